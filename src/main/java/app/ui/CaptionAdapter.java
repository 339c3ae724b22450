package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.util.Pair;

import java.util.List;

import app.common.LayoutResIds;
import app.common.ViewResIds;

/**
 * caption 있는 row 아이템용
 */
public class CaptionAdapter extends ArrayAdapter<Pair<String, String>> {

    public Context context;
    public List<Pair<String, String>> items;

    public CaptionAdapter(Context context, List<Pair<String, String>> items) {

        // Resource 0 is passed because getView always inflates list_item_with_caption itself.
        super(context, 0, items);

        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {

            // Passing parent with false gives the layout params from the parent without attaching
            // the view. The list attaches it.
            convertView = LayoutInflater.from(context).inflate(LayoutResIds.list_item_with_caption, parent, false);
        }

        // Lookup view for data population
        TextView tvText = (TextView) convertView.findViewById(ViewResIds.item_text);

        TextView tvCaption = (TextView) convertView.findViewById(ViewResIds.item_caption);

        Pair<String, String> param = items.get(position);

        // A null or empty caption is hidden with GONE. VISIBLE is set explicitly because a
        // recycled row may have been hidden earlier.
        if(param.second != null && !param.second.isEmpty()) {

            tvCaption.setText(param.second);

            tvCaption.setVisibility(View.VISIBLE);
        }
        else
            tvCaption.setVisibility(View.GONE);

        // Populate the data into the template view using the data object
        tvText.setText(param.first);

        // Return the completed view to render on screen
        return convertView;
    }

}
