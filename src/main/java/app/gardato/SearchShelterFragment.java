/*
 * Lets the user choose an area and, for some categories, a sub-area, then lists the matching
 * facilities; tapping a row opens DetailInfo. The area comes either from the SearchLocation
 * activity (request code 0) or from the current position, which searchNearbyShelters turns into an
 * area code through areaCallback. Every network call is wrapped in a RequestSubscriber that is
 * registered with the host MainTabActivity, and each callback removes its request before reading
 * the result. The state shared across steps is areaCode, the parallel sub-area arrays and the last
 * known coordinates. onActivityCreated must set prefs and tabActivity before the first request,
 * and the location gates check consent first and then the network provider.
 */
package app.gardato;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.go.syvatia.disasteralert_eng.App;
import kr.go.syvatia.disasteralert_eng.activity.ActivityMap;
import kr.go.syvatia.disasteralert_eng.activity.DetailInfo;
import kr.go.syvatia.disasteralert_eng.activity.MainTabActivity;
import kr.go.syvatia.disasteralert_eng.activity.SearchLocation;
import kr.go.syvatia.disasteralert_eng.entry.ui.TopTitleBar;

import app.device.CommonUtils;

import app.common.AnimRes;
import app.common.AppPrefs;
import app.common.CurrentLocation;
import app.common.LayoutResIds;
import app.common.MenuData;
import app.common.StringRes;
import app.common.ViewResIds;

import app.http.HttpRequest;
import app.http.RequestHandler;
import app.http.RequestSubscriber;
import app.http.ResponseHolder;

import app.api.AddressCodeRequest;
import app.api.KbmLinkRequest;
import app.api.LocationListRequest;
import app.api.LocationSearchRequest;
import app.api.ShelterListByDongRequest;

import app.disaster.data.DataListLoader;
import app.disaster.data.ItemListLoader;
import app.disaster.data.ObjectListLoader;
import app.disaster.data.RowListLoader;
import app.disaster.data.SidoMapLoader;

/**
 * Searches facilities by area for the category in type. Types 1, 5, 6 and 7 search by sub-area
 * through ShelterListByDongRequest. Every other type searches by area code through KbmLinkRequest.
 */
public class SearchShelterFragment extends Fragment {
	/**
	 * This is the fully qualified class name, used as the log tag.
	 */
	private String tag = getClass().getName();
	/**
	 * Call setType before onActivityCreated, which reads type to pick the title and decide whether
	 * the sub-area row is shown.
	 */
	public int type = 1;
	/**
	 * A new Intent is built on every row click, so this only ever holds the most recent one.
	 */
	private Intent detailIntent;

	/**
	 * This stays null until onActivityCreated opens "Info_pref". It holds the "checkLoc" consent
	 * flag.
	 */
	private SharedPreferences prefs;
	/**
	 * Starting coordinates used until searchNearbyShelters replaces them with the current
	 * location. They are passed to the map in startLocationAction.
	 */
	private double latitude = 37.5662952;
	private double longitude = 126.9779451;
	/**
	 * This shows the chosen area name. Its text is also sent to ActivityMap as "addr".
	 */
	private TextView locationView;
	/**
	 * This shows the chosen sub-area name. searchFacilities sends its text as the dong name, which
	 * is an empty string when no sub-area has been picked.
	 */
	private TextView emdView;
	/**
	 * This shows the result rows or the single placeholder row. Each response replaces its adapter
	 * and its item click listener.
	 */
	private ListView buildingList;
	/**
	 * Each search callback replaces this with a new SimpleAdapter.
	 */
	private SimpleAdapter adapter;
	/**
	 * This stays null until an area is chosen. searchFacilities refuses to search while it is
	 * null, and loadEmdList sends it.
	 */
	private String areaCode;
	/**
	 * A null value means the sub-area list has not loaded for the current area, and showEmdDialog
	 * then stays closed.
	 */
	private String[] emdNames;
	private String[] emdCodes;
	/**
	 * This button is shown, inside searchWithoutEmdFrame, for every type other than 1. It runs the
	 * same search as bt_Search.
	 */
	private Button searchWithoutEmdButton;
	/**
	 * The pos of startLocationAction that sent the user to the location settings, resumed on
	 * return.
	 */
	private int pendingLocationAction = 0;

	/**
	 * 탑 타이틀바
	 */
	private TopTitleBar titleBar = null;
	/**
	 * The row holding the sub-area field. It is hidden for every type other than 1.
	 */
	private LinearLayout emdLayout;
	private FrameLayout searchWithoutEmdFrame;
	/**
	 * This is assigned in onActivityCreated. Every request is registered here, and every callback
	 * removes its request here.
	 */
	private MainTabActivity tabActivity = null; // mainTabActivity 인스턴스

	/**
	 * 뒤로가기 버튼 리스너
	 */
	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// This finishes the host activity rather than popping the fragment.
			getActivity().finish();
		}
	};

	/**
	 * 홈 버튼 리스너
	 */
	View.OnClickListener homeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// This behaves the same as the back button and finishes the host activity.
			getActivity().finish();
		}
	};

	/**
	 * One listener serves all the buttons and fields. The cast below assumes the host is
	 * MainTabActivity.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// 네트워크 상태 체크
			if (!App.isNetworkAvailable(getActivity())) {
				((MainTabActivity) getActivity()).showDialog(MainTabActivity.DIALOG_OFFLINE);
				return;
			}

			int id = v.getId();
			// Both search buttons run the same search, and searchFacilities decides which request
			// to send based on type.
			if (id == ViewResIds.bt_Search || id == ViewResIds.bt_search_without_emd) {
				// 대피시설 검색하기
				searchFacilities();
			} else if (id == ViewResIds.et_SearchEMD) {
				// 하위지역 선택창 실행
				showEmdDialog();
			} else if (id == ViewResIds.bt_Current) {
				// 현재위치 지도 열기
				openMapForCurrentLocation();
			} else if (id == ViewResIds.et_selectLoc) {
				// 지역 검색창 열기
				selectLocation();
			}
		}
	};

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		@SuppressWarnings("rawtypes")
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			// Detail values are read back from the row's own text views rather than the adapter
			// data. Every row layout given an item click listener must therefore hold all these
			// ids.
			String language = CommonUtils.languageCode(AppPrefs
					.getAppLanguage(getContext()));
			detailIntent = new Intent(getActivity(), DetailInfo.class);

			TextView tv_Title = (TextView) view.findViewById(ViewResIds.tv_Title);
			TextView tv_Addr = (TextView) view.findViewById(ViewResIds.tv_Addr);
			TextView tv_Rddr = (TextView) view.findViewById(ViewResIds.tv_Rddr);
			TextView tv_Lat = (TextView) view.findViewById(ViewResIds.tv_Lat);
			TextView tv_Lon = (TextView) view.findViewById(ViewResIds.tv_Lon);
			TextView tv_TypeId = (TextView) view
					.findViewById(ViewResIds.tv_TypeId);
			TextView tv_Id01 = (TextView) view.findViewById(ViewResIds.tv_Id01);
			TextView tv_Id02 = (TextView) view.findViewById(ViewResIds.tv_Id02);

			detailIntent.putExtra("snippetNew", tv_Rddr.getText().toString());
			// This extra is always true from this screen.
			detailIntent.putExtra("isEngVersion", true);
			detailIntent.putExtra("languageCode", language);

			detailIntent.putExtra("title", tv_Title.getText().toString());
			detailIntent.putExtra("snippet", tv_Addr.getText().toString());
			// Latitude and longitude go to DetailInfo as strings here, unlike the doubles sent to
			// ActivityMap.
			detailIntent.putExtra("lat", tv_Lat.getText().toString());
			detailIntent.putExtra("lon", tv_Lon.getText().toString());
			detailIntent.putExtra("typeId", tv_TypeId.getText().toString());
			detailIntent.putExtra("id01", tv_Id01.getText().toString());
			detailIntent.putExtra("id02", tv_Id02.getText().toString());
			// This is sent as the int type, unlike the string "type" extra that goes to
			// ActivityMap.
			detailIntent.putExtra("mType", type);

			startActivity(detailIntent);
			// The hold animation is used for both the entering and the leaving screen.
			getActivity().overridePendingTransition(AnimRes.hold, AnimRes.hold);
		}
	};

	/**
	 * 지역 찾기 실행 콜백
	 */
	private RequestHandler searchLocationCallback = new RequestHandler() {

		@Override
		public void handle(HttpRequest request, ResponseHolder holder) {
			// Each callback unregisters its request first, so this also happens when holder is
			// null.
			tabActivity.removeRequest(request);

			if (holder == null)
				return;

			// The language preference picks the "sty" extra: TW gives 3, CN gives 4, JP gives 5,
			// and anything else gives 2.
			String mSty = "2";
			if ("TW".equals(AppPrefs.getAppLanguage(getActivity()))) {
				mSty = "3";
			} else if ("CN".equals(AppPrefs.getAppLanguage(getActivity()))) {
				mSty = "4";
			} else if ("JP".equals(AppPrefs.getAppLanguage(getActivity()))) {
				mSty = "5";
			}
			// SINGLE_TOP makes Android reuse a SearchLocation that is already at the top of the
			// task instead of starting another.
			Intent intent = new Intent(getActivity(), SearchLocation.class);
			intent.putExtra("sty", mSty);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Request code 0, so the chosen location comes back through onActivityResult case 0.
			startActivityForResult(intent, 0);
		}
	};

	/**
	 * 지역 정보 리스트 콜백
	 */
	RequestHandler areaCallback = new RequestHandler() {

		@Override
		public void handle(HttpRequest request, ResponseHolder holder) {
			tabActivity.removeRequest(request);

			if (holder == null)
				return;

			// The cast matches the DataListLoader that searchNearbyShelters pairs with this
			// callback. Each callback here casts to the loader type created together with its
			// subscriber.
			DataListLoader loader = (DataListLoader) holder;

			@SuppressWarnings("unchecked")
			List<Map<String, Object>> areaList = (List<Map<String, Object>>) loader
					.getItems();

			// When nothing matches, only a toast is shown and areaCode keeps its earlier value.
			if (areaList == null || areaList.size() == 0) {
				Toast.makeText(getActivity(), StringRes.load_loc_failed,
						Toast.LENGTH_SHORT).show();
				return;
			}

			try {
				// Only the first match is used. areaCode must be set before loadEmdList, which
				// sends it.
				Map<String, Object> area = areaList.get(0);
				// The "AREA_CD" and "AREA_NM" keys of the first row give the code and the name
				// that is displayed.
				areaCode = (String) area.get("AREA_CD");
				String areaName = (String) area.get("AREA_NM");

				locationView.setText(areaName);
				locationView.setContentDescription(String.format(
						getString(StringRes.area_selected_description),
						areaName));
				loadEmdList();
			} catch (NullPointerException e) {
				Log.e(tag, e.getMessage());
			} catch (Exception e) {
				Log.e(tag, e.getMessage());
			}
		}
	};

	/**
	 * emd 정보 리스트 콜백
	 */
	RequestHandler emdListCallback = new RequestHandler() {

		@Override
		public void handle(HttpRequest request, ResponseHolder holder) {
			tabActivity.removeRequest(request);

			if (holder == null)
				return;

			// This casts to the ObjectListLoader that loadEmdList creates.
			ObjectListLoader loader = (ObjectListLoader) holder;

			@SuppressWarnings("unchecked")
			List<Map<String, String>> emdList = (List<Map<String, String>>) loader
					.getItems();

			// The two arrays are index-parallel: emdNames[i] and emdCodes[i] come from the same
			// entry. The old arrays are replaced, not merged.
			emdNames = new String[emdList.size()];
			emdCodes = new String[emdList.size()];

			// For example, three returned entries produce two arrays of length 3, filled at
			// indexes 0 to 2.
			for (int i = 0; i < emdList.size(); i++) {
				Map<String, String> emdObj = emdList.get(i);

				// A missing key stores null at that index, because Map.get returns null for an
				// absent key.
				emdNames[i] = emdObj.get("NAME");
				emdCodes[i] = emdObj.get("CODE");
			}
		}
	};

	/**
	 * 대피시설 정보 리스트 콜백
	 */
	RequestHandler shelterCallback = new RequestHandler() {

		@Override
		public void handle(HttpRequest request, ResponseHolder holder) {
			tabActivity.removeRequest(request);

			if (holder == null)
				return;

			// This casts to the RowListLoader created in the sub-area branch of searchFacilities.
			RowListLoader loader = (RowListLoader) holder;

			@SuppressWarnings("unchecked")
			List<Map<String, Object>> shelterList = (List<Map<String, Object>>) loader.getItems();

			// For an empty result, a single placeholder row shows the message. The click listener
			// is removed so the placeholder cannot open DetailInfo.
			if (shelterList == null || shelterList.size() == 0) {
				// The placeholder holds only "SISUL_NM", which is bound to tv_Msg in the
				// nocontent_datalist row.
				Map<String, Object> msgMap = new HashMap<String, Object>();
				msgMap.put("SISUL_NM", getContext().getString(StringRes.no_shelter_info_exists));
				// A null result is replaced with a new list so the placeholder can be added to it.
				if (shelterList == null) shelterList = new ArrayList<Map<String, Object>>();
				shelterList.add(msgMap);
				String[] mFrom = { "SISUL_NM" };
				int[] mTo = { ViewResIds.tv_Msg };
				// The adapter's row layout must contain every id listed in mTo.
				adapter = new SimpleAdapter(getActivity(), shelterList,
						LayoutResIds.nocontent_datalist, mFrom, mTo);
				buildingList.setOnItemClickListener(null);
			} else {
				// Keys and view ids are paired by position, so keep both arrays the same length
				// and order. WGS84_X goes to tv_Lon and WGS84_Y goes to tv_Lat.
				String[] mFrom = { "SISUL_NM", "SISUL_RDDR", "SISUL_ADDR", "WGS84_X",
						"WGS84_Y", "TYPEID", "ID01", "ID02" };
				int[] mTo = { ViewResIds.tv_Title, ViewResIds.tv_Rddr, ViewResIds.tv_Addr, ViewResIds.tv_Lon,
						ViewResIds.tv_Lat, ViewResIds.tv_TypeId, ViewResIds.tv_Id01, ViewResIds.tv_Id02 };

				adapter = new SimpleAdapter(getActivity(), shelterList,
						LayoutResIds.building_shelter_datalist, mFrom, mTo);
				buildingList.setOnItemClickListener(itemClickListener);
			}

			// After either branch the adapter holds at least one row, a placeholder or a result,
			// so this shows the list.
			buildingList.setAdapter(adapter);

			if (adapter.getCount() > 0)
				buildingList.setVisibility(View.VISIBLE);
			else
				buildingList.setVisibility(View.GONE);
		}
	};

	/**
	 * 시설 정보 리스트 콜백
	 */
	RequestHandler facilityCallback = new RequestHandler() {

		@Override
		public void handle(HttpRequest request, ResponseHolder holder) {
			tabActivity.removeRequest(request);

			if (holder == null)
				return;

			// This casts to the ItemListLoader created in the KbmLinkRequest branch of
			// searchFacilities.
			ItemListLoader loader = (ItemListLoader) holder;
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> shelterList = (List<Map<String, Object>>) loader.getItems();

			if (shelterList.size() == 0) {
				Map<String, Object> msgMap = new HashMap<String, Object>();
				// The placeholder text here is a literal string, unlike the string resource used
				// by shelterCallback.
				msgMap.put("SISUL_NM", "Facility info does not exist.");
				shelterList.add(msgMap);
				String[] mFrom = { "SISUL_NM" };
				int[] mTo = { ViewResIds.tv_Msg };
				adapter = new SimpleAdapter(getActivity(), shelterList,
						LayoutResIds.nocontent_datalist, mFrom, mTo);
				buildingList.setOnItemClickListener(null);
			} else {
				// Same pairing as the shelter list, but without SISUL_RDDR, using the
				// building_datalist row layout.
				String[] mFrom = { "SISUL_NM", "SISUL_ADDR", "WGS84_X",
						"WGS84_Y", "TYPEID", "ID01", "ID02" };
				int[] mTo = { ViewResIds.tv_Title, ViewResIds.tv_Addr, ViewResIds.tv_Lon,
						ViewResIds.tv_Lat, ViewResIds.tv_TypeId, ViewResIds.tv_Id01, ViewResIds.tv_Id02 };
				adapter = new SimpleAdapter(getActivity(), shelterList,
						LayoutResIds.building_datalist, mFrom, mTo);
				buildingList.setOnItemClickListener(itemClickListener);
			}
			// This callback leaves the list's visibility unchanged.
			buildingList.setAdapter(adapter);
		}
	};

	/**
	 * Sub-area picker. It lists emdNames, so it may only be created while emdNames is non-null,
	 * which showEmdDialog checks.
	 */
	class EmdListDialog extends Dialog implements OnItemClickListener {
		/**
		 * This is an inner class, so it reads emdNames and writes emdView on the enclosing
		 * fragment.
		 */
		public EmdListDialog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// NOT_TOUCH_MODAL lets touches outside reach the screen behind. WATCH_OUTSIDE_TOUCH
			// delivers ACTION_OUTSIDE, which onTouchEvent uses to dismiss the dialog.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
					WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
			setContentView(LayoutResIds.dialog_emd_list);

			ListView emdListView = (ListView) findViewById(ViewResIds.emdListView);
			emdListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			// The adapter shows emdNames in order, so a list position is also the index into
			// emdNames.
			emdListView.setAdapter(new ArrayAdapter(getActivity(),
					LayoutResIds.emd_list_item, emdNames));
			emdListView.setOnItemClickListener(this);
		}

		@SuppressWarnings("rawtypes")
		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			// Only the name is stored. searchFacilities later sends this text as the dong name.
			emdView.setText(emdNames[position]);
			emdView.setContentDescription(String.format(
					getString(StringRes.subarea_selected_description),
					emdNames[position]));

			// The dialog closes only after the name has been written, so a selection is never
			// lost.
			dismiss();
		}

		@Override
		public boolean onTouchEvent(android.view.MotionEvent event) {
			// A touch outside the window closes the dialog, and the event is then still passed to
			// super.
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				this.dismiss();
			}
			return super.onTouchEvent(event);
		};
	}

	/**
	 * Clears the previous sub-area first, so the picker stays closed until the new list arrives.
	 * The sub-area row is shown and reloaded only for ids 1, 5, 6 and 7.
	 */
	private void resetSubArea(int areaId) {
		// Clearing both arrays makes showEmdDialog refuse to open until emdListCallback fills them
		// for the new area.
		emdNames = null;
		emdCodes = null;
		emdView.setText("");
		emdView.setContentDescription(getString(StringRes.subarea_description));

		if (areaId == 1 || areaId == 5 || areaId == 6
				|| areaId == 7) {
			emdView.setVisibility(View.VISIBLE);
			// loadEmdList sends the current areaCode, so that field must already hold the new
			// area's code, as onActivityResult ensures.
			loadEmdList();
		} else {
			emdView.setVisibility(View.GONE);
		}
	}

	/**
	 * 하위 지역 정보를 리로드한다.
	 */
	private void loadEmdList() {
		// The language code is derived from the app language preference and sent with the request.
		String language = CommonUtils.languageCode(AppPrefs
				.getAppLanguage(getContext()));
		LocationSearchRequest request = new LocationSearchRequest(getActivity(),
				areaCode, language);
		ObjectListLoader loader = new ObjectListLoader();
		RequestSubscriber subscriber = new RequestSubscriber(getActivity(),
				request, loader, emdListCallback);

		// Both the subscriber and its subscription are registered with the host, and
		// emdListCallback later removes the request.
		tabActivity.addSubscriber(subscriber);
		tabActivity.addSubscription(subscriber.getSubscription());
	}

	public boolean hasLocationPermission() {

		// This only checks the permissions. Nothing in this class asks the user for them.
		int permissionFine = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
		int permissionCoarse = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);

		// Either fine or coarse permission is enough.
		return permissionFine == PackageManager.PERMISSION_GRANTED || permissionCoarse == PackageManager.PERMISSION_GRANTED;

	}

	/**
	 * Location is used only after the user has agreed once. The agreement is kept as "checkLoc" in
	 * "Info_pref". Without it the consent dialog is shown and nothing else runs.
	 */
	private void checkLocationConsent() {
		// This is false until the user accepts the consent dialog once, and is stored with the
		// default false.
		if (!prefs.getBoolean("checkLoc", false)) {
			showLocationConsentDialog();
			return;
		}

		startLocationAction(0);
	}

	/**
	 * This has an effect only when called before onActivityCreated, which reads type once.
	 */
	public void setType(int type) {
		this.type = type;
	}

	private void showEmdDialog() {
		// The picker is used only for type 1, and only after an area is chosen and its sub-area
		// list has loaded.
		if (type != 1 || areaCode == null || emdNames == null)
			return;

		// The title comes from a string resource, and the list is built when the dialog's onCreate
		// runs.
		Dialog dialog = new EmdListDialog(getActivity());
		dialog.setTitle(StringRes.hint_msg_16_eng);
		dialog.show();
	}

	/**
	 * Without an area, only a toast is shown and no request is sent.
	 */
	private void searchFacilities() {
		if (areaCode == null) {
			Toast.makeText(getActivity(), StringRes.loc_select_b,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// For example, type 3 goes to KbmLinkRequest with the string "3", while type 5 goes to
		// ShelterListByDongRequest.
		if (type != 1 && type != 5 && type != 6
				&& type != 7) {
			// The type is sent as its decimal string.
			KbmLinkRequest request = new KbmLinkRequest(getActivity(), areaCode, "" + type);
			ItemListLoader loader = new ItemListLoader();
			RequestSubscriber subscriber = new RequestSubscriber(getActivity(),
					request, loader, facilityCallback);
			tabActivity.addSubscriber(subscriber);
			tabActivity.addSubscription(subscriber.getSubscription());
		} else {
			// For types 1, 5, 6 and 7 the code must be longer than 5 characters. A 5-character
			// code is refused with "select sub area".
			if (areaCode == null || areaCode.length() <= 5) {
				Toast.makeText(getActivity(), "select sub area",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// This is the displayed sub-area name, or an empty string when none has been picked.
			String dongName = emdView.getText().toString();
			String langCode = CommonUtils.languageCode(AppPrefs.getAppLanguage(getContext()));

			// The int type is passed through unchanged, together with the area code and the
			// language code.
			ShelterListByDongRequest req = new ShelterListByDongRequest(getActivity(),
					type, areaCode, dongName, langCode);
			RowListLoader loader = new RowListLoader();
			RequestSubscriber s = new RequestSubscriber(getActivity(), req, loader, shelterCallback);
			tabActivity.addSubscriber(s);
			tabActivity.addSubscription(s.getSubscription());
		}
	}

	/**
	 * pos 0 searches near the current position; pos 1 opens the map. Both need the network
	 * location provider.
	 */
	private void startLocationAction(int pos) {

		// Only the network provider is checked. GPS being enabled alone does not pass this check.
		LocationManager locationMgr = (LocationManager) getActivity().getSystemService(
					Context.LOCATION_SERVICE);
		// When the provider is off, the user is offered the location settings and pos is
		// remembered, so onActivityResult case 1 can retry.
		if (!locationMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			alert.setTitle(StringRes.dlg_network_title);
			alert.setMessage(StringRes.dlg_network_msg);
			alert.setPositiveButton(StringRes.btn_yes_eng, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(
									android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							// Request code 1. On return, onActivityResult resumes the same pos.
							pendingLocationAction = pos;
							startActivityForResult(intent, 1);
						}
					});

			// Choosing No only closes the dialog, and pos is not run.
			alert.setNegativeButton(StringRes.btn_no_eng, null);
			alert.show();
			return;
		}

		if (pos == 0) {
			searchNearbyShelters();
		} else if (pos == 1) {
			// Type 0 has no map category, so the map is not opened.
			if (type == 0) {
				Toast.makeText(getActivity(), StringRes.build_type,
						Toast.LENGTH_SHORT).show();
				return;
			}

			Log.e(tag, "mType : " + type);
			Intent intent = new Intent(getActivity(), ActivityMap.class);

			// ActivityMap receives the fixed infoType "build_m" with doubles for lat and lon and
			// the type as a string.
			intent.putExtra("infoType", "build_m");
			// Holds the defaults unless searchNearbyShelters has already run.
			intent.putExtra("lat", latitude);
			intent.putExtra("lon", longitude);
			intent.putExtra("addr", locationView.getText().toString());
			intent.putExtra("type", "" + type);

			startActivity(intent);
			getActivity().overridePendingTransition(AnimRes.hold, AnimRes.hold);
		}
	}

	/**
	 * Opening the map passes the same consent gate as checkLocationConsent, then calls
	 * startLocationAction with pos 1.
	 */
	private void openMapForCurrentLocation() {
		if (!prefs.getBoolean("checkLoc", false)) {
			showLocationConsentDialog();
			return;
		}

		startLocationAction(1);
	}

	private void showLocationConsentDialog() {
		// Accepting always continues with checkLocationConsent, which runs pos 0 (the nearby
		// search), including when the dialog was opened from the map button.
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle(StringRes.dlg_location_title_eng);
		alert.setMessage(StringRes.dlg_location_msg_eng);
		alert.setPositiveButton(StringRes.btn_yes_eng, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The consent is saved before re-entering checkLocationConsent, so the
						// second pass goes on to startLocationAction instead of showing this
						// dialog again.
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("checkLoc", true);
						// commit writes synchronously, so the flag is already stored when
						// checkLocationConsent reads it on the next line.
						editor.commit();
						checkLocationConsent();
					}
				});
		alert.setNegativeButton(StringRes.btn_no_eng, null);
		alert.show();
	}

	/**
	 * Both paths end in SearchLocation with request code 0, which onActivityResult handles.
	 */
	private void selectLocation() {
		String lang = CommonUtils.languageCode(AppPrefs.getAppLanguage(getContext()));

		// When the menu data is already loaded, SearchLocation opens directly. Otherwise the
		// location list is requested first and searchLocationCallback opens it. Both paths use
		// request code 0.
		if (MenuData.menuItemsById != null) {
			String sty = "2";
			// Language code "04" selects sty 5, and every other code selects 2. This differs from
			// the mapping in searchLocationCallback, which reads the raw language preference.
			if ("04".equals(lang)) {
				sty = "5";
			}
			startActivityForResult(new Intent(getActivity(), SearchLocation.class).putExtra(
					"sty", sty).addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		} else {
			// This path asks for the location list with the argument "2" and opens SearchLocation
			// only from searchLocationCallback.
			LocationListRequest req = new LocationListRequest("2");
			SidoMapLoader loader = new SidoMapLoader();
			RequestSubscriber s = new RequestSubscriber(getActivity(), req, loader,
					searchLocationCallback);

			tabActivity.addSubscriber(s);
			tabActivity.addSubscription(s.getSubscription());
		}
	}

	private void searchNearbyShelters() {
		// The current location is read once here. Its address, latitude and longitude are all
		// taken from this one object.
		CurrentLocation currentLocation = new CurrentLocation(getContext());
		String langCode = CommonUtils.languageCode(AppPrefs.getAppLanguage(getContext()));
		String mLocName = "";

		try {
			// If the address is null, mLocName stays empty and the request is still sent. The
			// bytes are decoded with the platform default charset.
			mLocName = new String(currentLocation.getAddress().getBytes("UTF-8"));
		} catch (NullPointerException e) {
			Log.e(tag, "mLocName is Null" + e.getMessage());
		} catch (UnsupportedEncodingException e) {
			Log.e(tag, "UTF-8 is unsupported" + e.getMessage());
		}

		// The coordinates replace the starting values even when the address lookup above failed.
		// Later, startLocationAction sends them to ActivityMap.
		latitude = currentLocation.getLatitude();
		longitude = currentLocation.getLongitude();

		// areaCallback receives the result, stores the first matching area code and then loads
		// that area's sub-areas.
		AddressCodeRequest request = new AddressCodeRequest(getActivity(), mLocName, langCode);
		DataListLoader loader = new DataListLoader();
		RequestSubscriber subscriber = new RequestSubscriber(getActivity(), request,
				loader, areaCallback);

		tabActivity.addSubscriber(subscriber);
		tabActivity.addSubscription(subscriber.getSubscription());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// This uses getView, so onCreateView must have returned the inflated layout.
		titleBar = (TopTitleBar) getView().findViewById(ViewResIds.top_title_bar);

		// This sets the default title, which the switch below may replace.
		titleBar.setTitleText(getResources().getString(StringRes.search_shelter));

		titleBar.setOnPrevButtonClickListener(backClickListener);
		titleBar.setOnHomeButtonClickListener(homeClickListener);

		// These two views are switched below according to type.
		emdLayout = (LinearLayout) getView().findViewById(ViewResIds.layout_Search_emd);
		searchWithoutEmdFrame = (FrameLayout) getView().findViewById(ViewResIds.frame_search_without_emd);

		searchWithoutEmdButton = (Button) getView().findViewById(ViewResIds.bt_search_without_emd);

		Button searchBtn = (Button) getView().findViewById(ViewResIds.bt_Search);
		Button current = (Button) getView().findViewById(ViewResIds.bt_Current);
		locationView = (TextView) getView().findViewById(ViewResIds.et_selectLoc);
		emdView = (TextView) getView().findViewById(ViewResIds.et_SearchEMD);
		buildingList = (ListView) getView().findViewById(ViewResIds.lv_BuildingList);

		current.setOnClickListener(clickListener);
		locationView.setOnClickListener(clickListener);
		emdView.setOnClickListener(clickListener);

		// Overrides the default title for the four sub-area types. Other types keep the shelter
		// title.
		switch (type) {
			case 1: titleBar.setTitleText(getResources().getString(StringRes.search_shelter)); break;
			case 5: titleBar.setTitleText(getResources().getString(StringRes.search_medical_center)); break;
			case 6: titleBar.setTitleText(getResources().getString(StringRes.search_fire_station)); break;
			case 7: titleBar.setTitleText(getResources().getString(StringRes.search_police_office)); break;
		}
		// The search buttons are wired after the title switch. Neither order depends on the other.
		searchBtn.setOnClickListener(clickListener);
		searchWithoutEmdButton.setOnClickListener(clickListener);

		// Only type 1 keeps the sub-area row. Other types get the button that searches without a
		// sub-area.
		if (type != 1) {
			emdLayout.setVisibility(View.GONE);
			searchWithoutEmdFrame.setVisibility(View.VISIBLE);
		}

		// prefs and tabActivity must be set before checkLocationConsent and any request, because
		// both are used there.
		prefs = getActivity().getSharedPreferences("Info_pref", Context.MODE_PRIVATE);
		// The cast assumes the host is MainTabActivity, and every request and callback depends on
		// it.
		tabActivity = (MainTabActivity) getActivity();

		// Without location permission no automatic nearby search runs, and the user must choose an
		// area by hand.
		if (hasLocationPermission()) {
			checkLocationConsent();
		}
		// super is called after the setup above.
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 0 comes from SearchLocation and request code 1 comes from the location
		// settings screen.
		switch (requestCode) {
			case 0:
				if (resultCode == Activity.RESULT_OK) {
					// When MenuData.falseFlag is set, the returned locationID is shown in a toast.
					if (MenuData.falseFlag) {
						Toast.makeText(getActivity(),
								data.getStringExtra("locationID"),
								Toast.LENGTH_SHORT).show();
					}
					String lang = CommonUtils.languageCode(AppPrefs.getAppLanguage(getContext()));
					// Language code "04" clears the field before the new name is set.
					if ("04".equals(lang)) {
						locationView.setText("");
					}
					// The returned "location" extra becomes the displayed name and is also used in
					// the content description.
					locationView.setText(data.getStringExtra("location"));
					locationView.setContentDescription(String.format(
							getString(StringRes.area_selected_description),
							data.getStringExtra("location")));

					// The returned locationID becomes the area code. resetSubArea then drops the
					// old sub-area and, for the sub-area types, reloads the list for the new code.
					areaCode = data.getStringExtra("locationID");
					resetSubArea(type);
				}
				break;

			// resultCode is ignored here. Both paths re-run the consent and provider checks, so if
			// the provider is still off the settings prompt appears again.
			case 1:
				if (pendingLocationAction == 1) {
					openMapForCurrentLocation();
				} else {
					checkLocationConsent();
				}
				break;
		}
	}

	/**
	 * This inflates the layout that onActivityCreated later reads through getView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With a null root, layout parameters from a parent container are not applied to the
		// inflated view.
		return inflater.inflate(LayoutResIds.fragment_search_shelter, null);
	}

}
