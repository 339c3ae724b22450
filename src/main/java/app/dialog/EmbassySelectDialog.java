/*
 * Shows embassies in a two-level expandable list and reports the one the user taps. The map and
 * the listener are fixed at construction. onCreate hands the map to an EmbassyAdapter, which
 * supplies the groups and their children. A child click reads the Embassy at that position back
 * from the adapter, closes the dialog and passes the Embassy to the listener.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;

import java.util.List;
import java.util.Map;

import kr.go.syvatia.disasteralert_eng.entry.dataSet.Embassy;

import app.common.LayoutResIds;
import app.common.ViewResIds;
import app.ui.EmbassyAdapter;

/**
 * Lists the embassies by continent (groups) and nation (children). Tapping a nation closes the
 * dialog and hands that Embassy to the listener.
 */
public class EmbassySelectDialog extends Dialog implements ExpandableListView.OnChildClickListener {

	/**
	 * The dialog calls this once for the child that was tapped, and only after the dialog has been
	 * dismissed.
	 */
	public interface OnEmbassySelectListener {
		void onEmbassySelected(Embassy embassy);
	}

	/**
	 * Each key is a group label and its list holds that group's children. The map is given to the
	 * adapter once, in onCreate.
	 */
	private final Map<String, List<Embassy>> embassiesByContinent;
	private final OnEmbassySelectListener listener;
	/**
	 * This is created in onCreate, and onChildClick reads from it, so a child click depends on
	 * onCreate having run first.
	 */
	private EmbassyAdapter adapter;

	public EmbassySelectDialog(Activity activity, Map<String, List<Embassy>> embassiesByContinent,
			OnEmbassySelectListener listener) {
		super(activity);
		this.embassiesByContinent = embassiesByContinent;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutResIds.fragment_custom_list);

		adapter = new EmbassyAdapter(getContext());
		adapter.setData(embassiesByContinent);

		ExpandableListView listView = (ExpandableListView) findViewById(ViewResIds.custom_list_view);
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(this);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// The group and child positions index into the adapter's data, and the cast assumes every
		// child is an Embassy.
		Embassy embassy = (Embassy) adapter.getChild(groupPosition, childPosition);
		// Dismissing first means the dialog is already closing when the listener runs.
		dismiss();
		listener.onEmbassySelected(embassy);
		// Returning true marks the click as handled.
		return true;
	}
}
