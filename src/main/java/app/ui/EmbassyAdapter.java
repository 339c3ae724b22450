/*
 * Feeds a two-level expandable list: each group is a key of the map passed to setData, shown as
 * its text, and each child is an Embassy from that key's list, shown by its nation. setData must
 * run before the list draws, because both view methods read groupKeys and the map without null
 * checks.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.go.syvatia.disasteralert_eng.entry.dataSet.Embassy;

import app.common.LayoutResIds;
import app.common.ViewResIds;

public class EmbassyAdapter extends BaseExpandableListAdapter {

    public Map<String, List<Embassy>> nationsByContinent;	// 대륙명, 국가명
	public List<String> groupKeys;						// 대륙명
	public LayoutInflater inflater;						// 레이아웃 객체

	public EmbassyAdapter(Context context) {
		super();
		// 레이아웃 객체 참조
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// 데이터 셋 설정
	public void setData(Map<String, List<Embassy>> nationsByContinent) {
		// The map is kept as given, so later edits to its lists show in counts and views, but
		// groupKeys is a snapshot that changes only when setData runs again.
		this.nationsByContinent = nationsByContinent;

		this.groupKeys = new ArrayList<String>();

		// Group positions follow the map's own keySet iteration order, so the order of groups on
		// screen depends on the kind of map passed in.
		for (String key : nationsByContinent.keySet()) {
			groupKeys.add(key);
		}
	}

	// 자식 아이템 반환
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null before setData or when a key has no list; an out-of-range position still
		// throws from List.get.
		if (groupKeys != null && nationsByContinent != null) {
			String key = groupKeys.get(groupPosition);
			List<Embassy> embassies = this.nationsByContinent.get(key);
			if (embassies != null) {
				return embassies.get(childPosition);
			}
		}
		return null;
	}

	// 자식 아이템 ID 값 반환
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child and group reports id 0, which matches hasStableIds returning false, so ids
		// can't be used to track rows.
		return 0;
	}

	// 자식 아이템 뷰 반환
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// 뷰가 없으면 생성
		if (convertView == null) {
			convertView = inflater.inflate(LayoutResIds.expand_list_nation, parent,
					false);
		}
		String key = groupKeys.get(groupPosition);
		// Unguarded here: a key with no list would throw, but getChildrenCount returns 0 for it,
		// so no child view is requested.
		Embassy embassy = this.nationsByContinent.get(key).get(childPosition);

		TextView textView = (TextView) convertView.findViewById(ViewResIds.text1);
		textView.setText(embassy.getNation());

		return convertView;
	}

	// 자식 아이템 개수
	@Override
	public int getChildrenCount(int groupPosition) {
		if (groupKeys != null && nationsByContinent != null) {
			String key = groupKeys.get(groupPosition);
			List<Embassy> embassies = this.nationsByContinent.get(key);
			if (embassies != null) {
				return embassies.size();
			}
		}
		return 0;
	}

	// 부모 아이템(대륙) 반환
	@Override
	public Object getGroup(int groupPosition) {
		if (groupKeys != null && nationsByContinent != null) {
			String key = groupKeys.get(groupPosition);
			// Returns the group's child list, not the key string that getGroupView shows.
			return this.nationsByContinent.get(key);
		}
		return null;
	}

	// 부모 아이템 개수
	@Override
	public int getGroupCount() {
		if (groupKeys != null) {
			return groupKeys.size();
		}
		return 0;
	}

	// 부모 아이템 ID 값 반환
	@Override
	public long getGroupId(int groupPosition) {

		return 0;
	}

	// 부모 아이템 뷰 반환
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// 뷰가 없으면 생성
		if (convertView == null) {
			convertView = inflater.inflate(LayoutResIds.expand_list_continent,
					parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(ViewResIds.text1);
		textView.setText(groupKeys.get(groupPosition));

		return convertView;
	}

	// 지정한 위치의 자식 뷰가 선택 가능 여부 반환
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
}
