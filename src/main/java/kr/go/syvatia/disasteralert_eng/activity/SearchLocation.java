/*
 * Shows a dimmed pop-up list of cities, each expanding into its districts, and returns the picked
 * place to the caller through setResult. onCreate builds group and child maps from the static
 * MenuData lists and binds them with a SimpleExpandableListAdapter. It reads MenuData.links for
 * the "JP" language and menuItems otherwise. A group click records the city label in the city
 * field. A child click joins that label with the district text and hands back both the name and
 * the location ID shown in the row's second text view.
 */
package kr.go.syvatia.disasteralert_eng.activity;

import app.notice.ViewUtil;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.common.AppPrefs;
import app.common.LayoutResIds;
import app.common.MenuData;
import app.common.ViewResIds;
import app.device.CommonUtils;

public class SearchLocation extends ExpandableListActivity {

	private ExpandableListAdapter adapter;
	/**
	 * Label read from the last clicked group's text view; the child click puts it in front of the
	 * district name.
	 */
	private String city;
    private String district;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // FLAG_DIM_BEHIND with dimAmount 0.5 darkens the activity beneath by half, while alpha 1
        // keeps this window itself fully opaque.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lpWindow = getWindow().getAttributes();
        lpWindow.alpha = 1f;
        lpWindow.dimAmount = 0.5f;
        getWindow().setAttributes(lpWindow);

        setContentView(LayoutResIds.expand_list_view);

        View panel = findViewById(ViewResIds.baseLayout);
        ViewUtil.adjustRootLayout(panel);
        // Tapping the background panel closes the list without calling setResult, so the caller
        // gets RESULT_CANCELED and no extras.
        panel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		String sty = getIntent().getStringExtra("sty");
		sty = (sty == null) ? "1" : sty;
		Log.i("sty", sty);

		ExpandableListView listView = (ExpandableListView) findViewById(android.R.id.list);

		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();

		// Each language branch turns a city list into one group map under key CITY and, per city,
		// one child map per district holding DISTRICT and LOCID.
		if("EN".equals(AppPrefs.getAppLanguage(this))){
			if(MenuData.menuItems != null) {
				for (int i = 0; i < MenuData.menuItems.size(); i++) {
					// Entries whose text is "null" in any letter case are skipped, so a group's
					// position can be lower than its index in the source list.
					if(!((String) MenuData.menuItems.get(i)).equalsIgnoreCase("null")) {
						Map<String, String> curGroupMap = new HashMap<String, String>();
						groupData.add(curGroupMap);

						curGroupMap.put("CITY", (String) MenuData.menuItems.get(i));
						List<String> districts = (List<String>) MenuData.menuItemsById.get(MenuData.menuItems.get(i));

						int len = districts.size();
						List<Map<String, String>> children = new ArrayList<Map<String, String>>();
						for (int j = 0; j < len; j++) {
							Map<String, String> curChildMap = new HashMap<String, String>();
							children.add(curChildMap);
							curChildMap.put("DISTRICT", districts.get(j) );
							// The location ID is looked up by city and district joined with one
							// space; city "A" and district "B" give the key "A B".
							curChildMap.put("LOCID", (String) MenuData.menuItemsByTitle.get(MenuData.menuItems.get(i) + " " + districts.get(j)));
						}
						childData.add(children);
					}
				}
			}
			else finish();
		}else if("JP".equals(AppPrefs.getAppLanguage(this))){
			if(MenuData.links != null) {
				for (int i = 0; i < MenuData.links.size(); i++) {
					if(!((String) MenuData.links.get(i)).equalsIgnoreCase("null")) {
						Map<String, String> curGroupMap = new HashMap<String, String>();
						groupData.add(curGroupMap);

						curGroupMap.put("CITY", (String) MenuData.links.get(i));
						List<String> districts = (List<String>) MenuData.linksById.get(MenuData.links.get(i));

						int len = districts.size();
						List<Map<String, String>> children = new ArrayList<Map<String, String>>();
						for (int j = 0; j < len; j++) {
							Map<String, String> curChildMap = new HashMap<String, String>();
							children.add(curChildMap);
							curChildMap.put("DISTRICT", districts.get(j) );
							curChildMap.put("LOCID", (String) MenuData.linksByTitle.get(MenuData.links.get(i) + " " + districts.get(j)));
						}
						childData.add(children);
					}
				}
			}
			else finish();
		}else{
			if(MenuData.menuItems != null) {
				for (int i = 0; i < MenuData.menuItems.size(); i++) {
					if(!((String) MenuData.menuItems.get(i)).equalsIgnoreCase("null")) {
						Map<String, String> curGroupMap = new HashMap<String, String>();
						groupData.add(curGroupMap);
						// For language code "04" the group shows the entry at the same index in
						// MenuData.links, while districts and IDs still come from menuItems; the
						// shown label is what later becomes city.
						if("04".equals(CommonUtils.languageCode(AppPrefs.getAppLanguage(this)))){
							curGroupMap.put("CITY", (String) MenuData.links.get(i));
						}else{
							curGroupMap.put("CITY", (String) MenuData.menuItems.get(i));
						}

						List<String> districts = (List<String>) MenuData.menuItemsById.get(MenuData.menuItems.get(i));

						int len = districts.size();
						List<Map<String, String>> children = new ArrayList<Map<String, String>>();
						for (int j = 0; j < len; j++) {
							Map<String, String> curChildMap = new HashMap<String, String>();
							children.add(curChildMap);
							curChildMap.put("DISTRICT", districts.get(j) );
							curChildMap.put("LOCID", (String) MenuData.menuItemsByTitle.get(MenuData.menuItems.get(i) + " " + districts.get(j)));
						}
						childData.add(children);
					}
				}
			}
			else finish();
		}

		// Group rows bind CITY to text1; district rows bind DISTRICT to text1 and LOCID to text2,
		// which the child click reads back.
		adapter = new SimpleExpandableListAdapter(this, groupData,
				LayoutResIds.expand_list_city,
				new String[] { "CITY" },
				new int[] { ViewResIds.text1 },
				childData,
				LayoutResIds.expand_list_district,
				new String[] { "DISTRICT", "LOCID" },
				new int[] { ViewResIds.text1, ViewResIds.text2 }
		);
		listView.setAdapter(adapter);

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            	TextView textView = (TextView)v.findViewById(ViewResIds.text1);
            	city = textView.getText().toString();
                // Sejong is picked at city level and returned with a fixed location ID
                if (city.equals("Sejong") || city.equals("\u4e16\u5b97\u7279\u5225\u81ea\u6cbb\u5e02")) {
                    Intent intent = new Intent();
                    intent.putExtra("location", city);
                    intent.putExtra("locationID", "3611000000");

                    setResult(RESULT_OK, intent);

                    finish();
                }

                // Returning false lets the list expand or collapse the group as usual; for the
                // matched city the activity is already finishing.
                return false;
            }
        });

		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,long id) {

				TextView textView = (TextView)v.findViewById(ViewResIds.text1);
				district = textView.getText().toString();

				Intent intent = new Intent();
				// A group labelled "A" and a row "B" return location "A B".
				intent.putExtra("location", city + " " + district);

				textView = (TextView)v.findViewById(ViewResIds.text2);
				// The ID comes from the row's text view, that is, the LOCID value the adapter
				// bound to text2.
				intent.putExtra("locationID", textView.getText().toString());

				setResult(RESULT_OK, intent);
				finish();

				return false;
			}
		});

	}

}
