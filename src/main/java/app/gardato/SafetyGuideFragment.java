/*
 * Builds the safety guide list from three resource arrays, and each row opens its bundled HTML
 * asset in the web activity. onActivityCreated wires the title bar, creates the adapter, fills it
 * through addGuides and registers the fragment as the list's hierarchy listener. Once the list
 * holds four child rows, a handler message spreads the leftover list height into the divider
 * height. addGuides and item clicks both use the adapter, so they require onActivityCreated to
 * have run.
 */
package app.gardato;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import kr.go.syvatia.disasteralert_eng.activity.ActivityWeb;
import kr.go.syvatia.disasteralert_eng.entry.dataSet.SafetyGuideDataSet;
import kr.go.syvatia.disasteralert_eng.entry.ui.TopTitleBar;

import app.common.ArrayRes;
import app.common.LayoutResIds;
import app.common.MenuData;
import app.common.StringRes;
import app.common.ViewResIds;
import app.ui.SafetyGuideAdapter;

/**
 * 안전행동요령 화면 UI 클래스
 *
 */
public class SafetyGuideFragment extends Fragment implements ViewGroup.OnHierarchyChangeListener {

    private ListView listView;
    private SafetyGuideAdapter guideAdapter = null;
    public TopTitleBar titleBar = null;

    public final int defaultState = 0;

    /**
     * 닫기버튼 클릭 리스너
     */
    public View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().finish();
        }
    };

    /**
     * 메인으로버튼 클릭 리스너
     */
    public View.OnClickListener homeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().finish();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutResIds.fragment_safety_guide, null);
    }

    // 번호의 끝 두 자리를 0을 채운 문자열로 만든다.
    private String pad2(Integer n) {
        // Adding 1000 before taking the last two characters pads to two digits: 7 gives "1007" and
        // then "07", 12 gives "1012" and then "12". Values of 100 or more keep only their last two
        // digits, so 123 gives "23".
        String v = Integer.toString(1000 + n);
        return v.substring(v.length() - 2, v.length());
    }

    /**
     * ArrayList 로 부터 안전행동요령 정보리스트를 얻은다음 화면에 표시한다.
     */
    public final void addGuides(ArrayList<SafetyGuideDataSet> guideList) {
        // Change notification is turned off so that each add does not refresh the list, and the
        // single notifyDataSetChanged below redraws once.
        guideAdapter.setNotifyOnChange(false);
        for (int idx = 0; idx < guideList.size(); idx++)
            guideAdapter.add(guideList.get(idx));
        guideAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // getView is usable here because onCreateView returned the inflated layout.
        titleBar = (TopTitleBar) getView().findViewById(ViewResIds.top_title_bar);
        titleBar.setTitleText(getResources().getString(StringRes.safety_guide));
        titleBar.setOnPrevButtonClickListener(finishListener);
        titleBar.setOnHomeButtonClickListener(homeListener);

        listView = (ListView) getView().findViewById(ViewResIds.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * 요령항목에 대하여 HTML을 현시하는 화면에로 이행
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // The position indexes the adapter directly, because the list has no header rows.
                SafetyGuideDataSet info = guideAdapter.getItem(position);
                Intent intent_web = new Intent(getActivity(), ActivityWeb.class);
                intent_web.putExtra(MenuData.urlKey, info.link);
                getActivity().startActivity(intent_web);
            }
        });

        // The listener is attached before the adapter is set, so rows created for the adapter
        // reach onChildViewAdded.
        listView.setOnHierarchyChangeListener(this);
        guideAdapter = new SafetyGuideAdapter(getActivity());
        listView.setAdapter(guideAdapter);

        ArrayList<SafetyGuideDataSet> guideList = new ArrayList<SafetyGuideDataSet>();
        String[] titles = getResources().getStringArray(ArrayRes.safety_guide_titles);
        String[] links = getResources().getStringArray(ArrayRes.safety_guide_links);
        int[] thumbs = getResources().getIntArray(ArrayRes.safety_guide_thumbs);

        int i = 0;
        // titles, links and thumbs are parallel arrays. links and thumbs need at least as many
        // entries as titles, and each link must start with "/" to follow the asset prefix.
        for (String title : titles) {
            SafetyGuideDataSet guide = new SafetyGuideDataSet();
            guide.title = title;
            guide.link = "file:///android_asset" + links[i];
            Resources res = getResources();
            // Thumb NN names drawable vod_img_NN, as on the menu's cards. If no drawable
            // matches, the ID is 0.
            guide.imageResID = res.getIdentifier("vod_img_" + pad2(thumbs[i++]), "drawable", getActivity().getPackageName());

            guideList.add(guide);
        }
        this.addGuides(guideList);

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onChildViewAdded(View view, View view1) {
        // The divider adjustment is queued only when the child count reaches exactly four, so
        // further rows do not queue it again.
        if (listView.getChildCount() == 4) {
            // The message is handled later from the looper's queue, not inside this hierarchy
            // callback.
            dividerHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onChildViewRemoved(View view, View view1) {

    }

    /**
     * 리스트 높이에 맞게 항목 사이 구분선 높이를 조정한다.
     */
    public Handler dividerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    int itemHeight = listView.getChildAt(0).getMeasuredHeight();
                    int listItemCnt = listView.getChildCount();
                    int listHeight = listView.getMeasuredHeight();
                    int dividerHeight = 0;
                    if (listItemCnt > 1) {
                        // The first row's height stands for every row, and integer division
                        // truncates. For example, a list 1000 high with 4 rows of 200 gives (1000
                        // - 800) / 4 = 50.
                        dividerHeight = (listHeight - (itemHeight * listItemCnt)) / listItemCnt;
                    }
                    // When the rows fill or overflow the list, the result is zero or negative and
                    // the existing divider height is left unchanged.
                    if (dividerHeight > 0) {
                        listView.setDividerHeight(dividerHeight);
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage also run.
            return false;
        }
    });
}
