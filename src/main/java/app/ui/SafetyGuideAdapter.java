/*
 * Builds each safety guide row from item_safety_guide, caching its views in a ViewHolder stored as
 * the row's tag so that recycled rows skip findViewById. Items come from the ArrayAdapter's own
 * list through getItem. Tapping the row or the image border opens ActivityWeb with the item's link
 * under MenuData.urlKey.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.go.syvatia.disasteralert_eng.activity.ActivityWeb;
import kr.go.syvatia.disasteralert_eng.entry.dataSet.SafetyGuideDataSet;

import app.common.LayoutResIds;
import app.common.MenuData;
import app.common.ViewResIds;

/**
 * 안전 가이드 리스트용 adapter
 */
public class SafetyGuideAdapter extends ArrayAdapter<SafetyGuideDataSet> {

    /**
     * create holder instance
     */
    public class ViewHolder {

        public LinearLayout baseLayout;            // 아이템 전체 포함하고 있는 틀

        public RelativeLayout imageBorderLayout;   // 이미지 외곽 layout

        public RelativeLayout imageLayout;         // 이미지 있는 layout

        public TextView titleView;                 //sub title
    }

    /**
     * Used to build the Intent and call startActivity from the row click listeners.
     */
    public Context context = null;
    public LayoutInflater inflater = null;

    public SafetyGuideAdapter(Context context) {

        super(context, android.R.layout.simple_list_item_2);

        this.context = context;

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * (non-Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        ViewHolder holder;

        if(convertView == null) {

            view = inflater.inflate(LayoutResIds.item_safety_guide, null);

            holder = new ViewHolder();

            holder.baseLayout = (LinearLayout)view.findViewById(ViewResIds.baseLayout);

            // Made clickable only when the row is first created; the click listeners themselves
            // are attached on every getView call below.
            holder.baseLayout.setClickable(true);

            holder.imageBorderLayout = (RelativeLayout)view.findViewById(ViewResIds.imageBorderLayout);

            holder.imageBorderLayout.setClickable(true);

            holder.imageLayout = (RelativeLayout)view.findViewById(ViewResIds.image_layout);

            holder.titleView = (TextView)view.findViewById(ViewResIds.text_title);

            // The holder travels with the view as its tag; the else branch relies on every
            // inflated row having one.
            view.setTag(holder);
        }
        else
            holder = (ViewHolder)view.getTag();

        // Reads the ArrayAdapter's list, which starts empty because the constructor passes no
        // items.
        SafetyGuideDataSet data = getItem(position);

        holder.titleView.setText(data.title);

        // Zero counts as no image, and clears what a recycled row showed before.
        if(data.imageResID != 0)
            holder.imageLayout.setBackgroundResource(data.imageResID); // 이미지 삽입
        else
            holder.imageLayout.setBackground(null);

        // The listener is replaced on each bind because a recycled row must open the link of the
        // item it now shows; the anonymous class captures data from this call.
        holder.baseLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, ActivityWeb.class);

                intent.putExtra(MenuData.urlKey, data.link);

                context.startActivity(intent);
            }
        });

        // Same action as the row listener, so a tap on either area opens the same link.
        holder.imageBorderLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, ActivityWeb.class);

                intent.putExtra(MenuData.urlKey, data.link);

                context.startActivity(intent);
            }
        });

        return view;
    }
}
