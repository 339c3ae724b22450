/*
 * Shows the embassy lookup screen. Tapping the search field or button sends an embassy list
 * request tagged with the app language, as long as the network is available. The reply is sorted
 * by continent and then nation, grouped into a continent-keyed map and offered in a selection
 * dialog. Picking an entry writes its label into the search field and opens the detail activity
 * with the entry's sn. onCreateView creates the request task and the pending-request set that
 * loading, the callback and the back-key handler share, so none of those may run before it.
 */
package app.gardato;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kr.go.syvatia.disasteralert_eng.App;
import kr.go.syvatia.disasteralert_eng.activity.EmbassyDetailInfo;
import kr.go.syvatia.disasteralert_eng.activity.MainTabActivity;
import kr.go.syvatia.disasteralert_eng.entry.dataSet.Embassy;
import kr.go.syvatia.disasteralert_eng.entry.ui.TopTitleBar;

import app.api.EmbassyListRequest;
import app.common.AppPrefs;
import app.common.LayoutResIds;
import app.common.StringRes;
import app.common.ViewResIds;
import app.device.CommonUtils;
import app.dialog.EmbassySelectDialog;
import app.disaster.data.EmbassyListLoader;
import app.http.HttpRequest;
import app.http.RequestHandler;
import app.http.RequestSubscriber;
import app.http.RequestTask;
import app.http.ResponseHolder;

/**
 * 외국주재대사관 화면 UI
 */
public class EmbassyInfoFragment extends Fragment {

    /**
     * Serves both as a search trigger and as the place where the chosen entry's label is shown.
     */
    private TextView searchCountryView;

    /**
     * Holds the subscriptions of requests still in flight, and its size decides whether the back
     * key is swallowed.
     */
    public CompositeDisposable pendingRequests;
    public RequestTask dataLoader;

    /**
     * 닫기 버튼 클릭
     */
    public View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EmbassyInfoFragment.this.getActivity().finish();
        }
    };

    /**
     * 메인화면 이동 버튼 클릭
     */
    public View.OnClickListener homeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EmbassyInfoFragment.this.getActivity().finish();
        }
    };

    /**
     * 검색 버튼 클릭
     */
    public View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The offline check comes first, so no request is built and the host, which is cast to
            // MainTabActivity, shows its offline dialog instead.
            if (!App.isNetworkAvailable(getActivity())) {
                ((MainTabActivity) getActivity()).showDialog(MainTabActivity.DIALOG_OFFLINE);
                return;
            }

            // The button and the search field share this listener, and a click from any other view
            // id does nothing.
            if (v.getId() == ViewResIds.bt_Search || v.getId() == ViewResIds.et_SearchCountry) {
                loadEmbassies();
            }
        }
    };

    /**
     * 외국주재대사관 데이터 로드 콜백
     */
    public RequestHandler loadCallback = new RequestHandler() {

        @Override
        public void handle(HttpRequest request, ResponseHolder response) {
            // Runs before the null check, so the finished request leaves the pending set even
            // when there is no response.
            removeRequest(request);

            if (response != null) {
                // The cast holds because loadEmbassies always pairs the request with an
                // EmbassyListLoader. A null list ends the callback without showing a dialog.
                List<Embassy> enList = ((EmbassyListLoader) response).getEmbassies();

                if (enList != null) {
                    // Sorting before grouping matters because LinkedHashMap keeps insertion order.
                    // Continents therefore appear sorted, and each continent's list is already
                    // ordered by nation. For example, (Europe, France), (Asia, Japan), (Europe,
                    // Austria) become Asia→[Japan], Europe→[Austria, France].
                    Collections.sort(enList, new ContinentComparator());

                    Map<String, List<Embassy>> map = new LinkedHashMap<String, List<Embassy>>();

                    for (Embassy em : enList) {
                        List<Embassy> gl = map.get(em.getContinent());
                        if (gl == null) {
                            gl = new ArrayList<Embassy>();
                            map.put(em.getContinent(), gl);
                        }
                        gl.add(em);
                    }

                    showCountryDialog(map);
                }
            }
        }
    };

    public void removeRequest(HttpRequest request) {
        // pendingRequests is null until onCreateView has run.
        if (request != null && pendingRequests != null)
            pendingRequests.delete(request.getSubscription());
    }

    /**
     * 외국주재대사관 데이터 로드
     */
    private void loadEmbassies() {

        // The stored language preference is turned into a code and sent as the languageCode
        // parameter.
        final String language_code = CommonUtils.languageCode(AppPrefs.getAppLanguage(getContext()));
        HttpRequest request = new EmbassyListRequest(getActivity());
        request.addParam("languageCode", language_code);
        ResponseHolder loader = new EmbassyListLoader();

        // The subscriber ties the request, the loader and the callback together, so
        // loadCallback.handle later receives this same request and can drop its subscription.
        RequestSubscriber subscriber = new RequestSubscriber(getActivity(), request, loader, loadCallback);
        // dataLoader and pendingRequests are created in onCreateView, so this must not run before
        // it.
        dataLoader.subscribe(subscriber);
        // Recording the subscription is what makes the back key be held until the callback removes
        // it.
        pendingRequests.add(subscriber.getSubscription());
    }

    /**
     * 국가정보다이얼로그를 표시한다.
     */
    private void showCountryDialog(Map<String, List<Embassy>> map) {
        EmbassySelectDialog dlg = new EmbassySelectDialog(getActivity(), map, countrySelectListener);
        dlg.show();
    }

    public EmbassySelectDialog.OnEmbassySelectListener countrySelectListener = new EmbassySelectDialog.OnEmbassySelectListener() {

        @Override
        public void onEmbassySelected(Embassy em) {
            // The label is the continent and nation joined by one space, for example "Asia Japan".
            searchCountryView.setText(em.getContinent() + " " + em.getNation());

            Intent intent = new Intent(getActivity(), EmbassyDetailInfo.class);
            // The detail screen receives only the entry's sn, under the key "sn".
            intent.putExtra("sn", em.getSn());
            startActivity(intent);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutResIds.fragment_embassy_info, null);

        TopTitleBar title_view = (TopTitleBar) view.findViewById(ViewResIds.top_title_bar);
        title_view.setTitleText(getResources().getString(StringRes.embassy_info));
        title_view.setOnPrevButtonClickListener(finishListener);
        title_view.setOnHomeButtonClickListener(homeListener);

        searchCountryView = (TextView) view.findViewById(ViewResIds.et_SearchCountry);
        Button searchBtn = (Button) view.findViewById(ViewResIds.bt_Search);
        searchCountryView.setOnClickListener(searchClickListener);
        searchBtn.setOnClickListener(searchClickListener);

        // A new request set and loader are created each time the view is created.
        pendingRequests = new CompositeDisposable();
        dataLoader = new RequestTask(getActivity());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs here rather than in onCreateView because requireView needs the view that
        // onCreateView has already returned.
        setupKeyListener();
    }

    public final void setupKeyListener() {
        // Get focus
        View view = requireView();
        // The root view needs focus in touch mode, or it would not receive key events for the
        // listener below.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) -> {

            // Handle back button
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && pendingRequests != null) {
                // Back is consumed only on key-up and only while pendingRequests.size() is above zero.
                // Otherwise false lets normal back handling run.
                if (pendingRequests.size() > 0) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * 본주재대사관을 대륙>국가 순으로 정렬하기 위한 비교 클래스
     */
    public static class ContinentComparator implements Comparator {

        /**
         * Compares continents first and uses the nation only to break ties, both with
         * case-sensitive String.compareTo. A null continent or nation on em1 throws
         * NullPointerException.
         */
        public int compareEmbassies(Embassy em1, Embassy em2) {
            int continentRes = em1.getContinent().compareTo(em2.getContinent());
            if (continentRes != 0) {
                return continentRes;
            }

            return em1.getNation().compareTo(em2.getNation());
        }

        @Override
        public int compare(Object o1, Object o2) {

            // This is a raw Comparator, so any element that is not an Embassy throws
            // ClassCastException here.
            return compareEmbassies((Embassy) o1, (Embassy) o2);
        }

    }
}
