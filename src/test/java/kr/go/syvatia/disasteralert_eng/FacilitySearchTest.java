/*
 * Runs the facility search screens end to end through Robolectric against the ApiStandIn rule's
 * server. A menu button opens MainTabActivity for one facility kind. pickArea and pickSubArea fill
 * its area fields through SearchLocation and the sub-area dialog, search waits for the list
 * adapter to be replaced and reads the row titles, and openRow starts DetailInfo from a row.
 * Further tests drive ActivityMap from a detail, from a device position through a shadowed
 * Geocoder, and on return from the location settings, and also check back handling and the offline
 * dialog. Each helper reads what the previous step left on screen, so they run in that order, and
 * each waits with until on a visible change.
 */
package kr.go.syvatia.disasteralert_eng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static kr.go.syvatia.disasteralert_eng.ApiStandIn.until;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import app.common.MenuData;
import app.common.ViewResIds;
import kr.go.syvatia.disasteralert_eng.activity.ActivityMap;
import kr.go.syvatia.disasteralert_eng.activity.ActivityMenu;
import kr.go.syvatia.disasteralert_eng.activity.DetailInfo;
import kr.go.syvatia.disasteralert_eng.activity.MainTabActivity;
import kr.go.syvatia.disasteralert_eng.activity.SearchLocation;
import kr.go.syvatia.disasteralert_eng.activity.SettingActivity;

/** Facility search from the menu's buttons against the API stand-in: area lists, detail, nearby map. */
@RunWith(RobolectricTestRunner.class)
public class FacilitySearchTest {
	@Rule
	public final ApiStandIn api = new ApiStandIn();
	ApiServer server;
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		// Copies the rule's server so tests can check its requests. The static area cache below
		// keeps its value across tests run in one JVM, which is why it is cleared here.
		server = api.server;
		// the area list is loaded on the first pick, as after a fresh start
		MenuData.menuItemsById = null;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Activity overload that reads through the window's decor view, so both overloads share one
	 * lookup.
	 */
	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/**
	 * The button id decides which facility kind the tab searches, as the title asserts show; the
	 * tab is built from the start the menu recorded.
	 */
	MainTabActivity openFromMenu(int button) {
		ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class).setup().get();
		menu.findViewById(button).performClick();
		return Robolectric.buildActivity(MainTabActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
	}

	/** the latest activity started for a result, if it is of the given type */
	static Intent startedForResult(Activity from, Class<?> type) {
		// Peeks without consuming, so pickArea can poll with it and then take the same intent with
		// getNextStartedActivityForResult. Returns null when nothing is pending, when the intent
		// has no component, or when another class was started.
		ShadowActivity.IntentForResult started = shadowOf(from).peekNextStartedActivityForResult();
		return started != null && started.intent.getComponent() != null && started.intent.getComponent().getClassName().equals(type.getName()) ? started.intent : null;
	}

	/** taps the area field, picks city and district in SearchLocation and hands its result back */
	void pickArea(MainTabActivity tab, String city, String district) throws Exception {
		tab.findViewById(ViewResIds.et_selectLoc).performClick();
		// The area list is loaded on the first pick, so the picker's start may only come after a
		// request completes; polling waits for it.
		until(() -> startedForResult(tab, SearchLocation.class) != null);
		Intent request = shadowOf(tab).getNextStartedActivityForResult().intent;
		SearchLocation picker = Robolectric.buildActivity(SearchLocation.class, request).setup().get();
		ExpandableListView list = picker.findViewById(android.R.id.list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// The search has no upper bound, so the city must be in the list; the same holds for the
		// district below.
		int g = 0;
		while (!((Map<?, ?>) adapter.getGroup(g)).get("CITY").equals(city)) g++;
		// The group is clicked before the child so the child has a flat position;
		// getFlatListPosition needs the group expanded.
		list.performItemClick(adapter.getGroupView(g, false, null, list), list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
		int c = 0;
		while (!((Map<?, ?>) adapter.getChild(g, c)).get("DISTRICT").equals(district)) c++;
		list.performItemClick(adapter.getChildView(g, c, false, null, list), list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
		// Picking a district must finish the picker. Its result code and intent are then handed to
		// the tab by receiveResult, because separately built activities do not pass results to
		// each other.
		assertTrue(picker.isFinishing());
		shadowOf(tab).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(city + " " + district, text(tab, ViewResIds.et_selectLoc));
	}

	/** opens the sub-area picker once its list has come, and picks name */
	void pickSubArea(MainTabActivity tab, String name) throws Exception {
		// A click made before the list has come opens nothing usable, so each poll clicks again.
		// Only a showing dialog that holds emdListView ends the wait.
		until(() -> {
			tab.findViewById(ViewResIds.et_SearchEMD).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog != null && dialog.isShowing() && dialog.findViewById(ViewResIds.emdListView) != null;
		});
		ListView list = ShadowDialog.getLatestDialog().findViewById(ViewResIds.emdListView);
		int i = 0;
		while (!list.getAdapter().getItem(i).equals(name)) i++;
		// The adapter's items are compared with name directly, so they must be the name strings
		// themselves.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		assertEquals(name, text(tab, ViewResIds.et_SearchEMD));
	}

	/** taps a search button and returns the titles of the rows that come back */
	List<String> search(MainTabActivity tab, int button) throws Exception {
		// The old adapter is kept so the wait ends only once the search installs a new adapter
		// object; reusing the same adapter would not end the wait.
		ListView list = tab.findViewById(ViewResIds.lv_BuildingList);
		ListAdapter before = list.getAdapter();
		tab.findViewById(button).performClick();
		until(() -> list.getAdapter() != before);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Result rows carry tv_Title, while the no-content row has only tv_Msg, so its message
			// is read instead, as the empty sub-area test expects.
			titles.add(text(row, row.findViewById(ViewResIds.tv_Title) != null ? ViewResIds.tv_Title : ViewResIds.tv_Msg));
		}
		return titles;
	}

	/** taps a row of the list and starts the DetailInfo it asks for, once its record has come */
	DetailInfo openRow(MainTabActivity tab, int position) throws Exception {
		ListView list = tab.findViewById(ViewResIds.lv_BuildingList);
		// The row click records a DetailInfo start, built here. tv_Detail1 holds the facility
		// name, so non-empty text there means the record has arrived.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		DetailInfo detail = Robolectric.buildActivity(DetailInfo.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		until(() -> text(detail, ViewResIds.tv_Detail1).length() > 0);
		return detail;
	}

	/** taps the dialog's positive button; its listener runs from the main looper */
	static void confirm(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** what the Google Maps stand-in keeps of what the screen put on the map */
	static Object onMap(ActivityMap map, String field) throws Exception {
		// Reads a private field of GoogleMap by reflection, such as markers or
		// infoWindowClickListener, so tests can count what was drawn and fire the listener the
		// screen registered.
		Field kept = GoogleMap.class.getDeclaredField(field);
		kept.setAccessible(true);
		return kept.get(map.googleMap);
	}

	ActivityMap openMap(Intent intent, int markers) throws Exception {
		ActivityMap map = Robolectric.buildActivity(ActivityMap.class, intent).setup().get();
		// Waits for the screen's own marker list to reach the expected count with no request
		// pending, so later asserts do not see a half-drawn map.
		until(() -> map.markers.size() == markers && map.pendingRequests.size() == 0);
		return map;
	}

	@Test
	public void shelterSearchListsTheSheltersOfEachArea() throws Exception {
		MainTabActivity tab = openFromMenu(ViewResIds.button_search_shelter_menu);
		assertEquals("Search Shelters", text(tab, ViewResIds.text_title));

		pickArea(tab, "Seoul", "Jongno-gu");
		assertEquals(List.of("Gyeongbokgung Station Shelter", "Cheongunhyoja-dong Community Center Basement"), search(tab, ViewResIds.bt_Search));
		// A second pick replaces the first, and the rows change with it, so the list follows the
		// current area rather than growing.
		pickArea(tab, "Seoul", "Jung-gu");
		assertEquals(List.of("City Hall Station Underground Shelter", "Myeong-dong Underground Shopping Center"), search(tab, ViewResIds.bt_Search));
	}

	@Test
	public void aSubAreaNarrowsTheListAndOneWithoutSheltersShowsTheNoContentRow() throws Exception {
		MainTabActivity tab = openFromMenu(ViewResIds.button_search_shelter_menu);
		pickArea(tab, "Seoul", "Jongno-gu");
		pickSubArea(tab, "Sajik-dong");
		assertEquals(List.of("Gyeongbokgung Station Shelter"), search(tab, ViewResIds.bt_Search));

		pickArea(tab, "Busan", "Jung-gu");
		// Changing the area clears the sub-area field, so a new sub-area must be picked for the
		// new district.
		assertEquals("", text(tab, ViewResIds.et_SearchEMD));
		pickSubArea(tab, "Gwangbok-dong");
		// A sub-area without shelters yields a single message row, and the list then has no item
		// click listener, so that row opens nothing.
		assertEquals(List.of("No shelter information exists."), search(tab, ViewResIds.bt_Search));
		ListView list = tab.findViewById(ViewResIds.lv_BuildingList);
		assertNull(list.getOnItemClickListener());
	}

	@Test
	public void thePoliceButtonListsPoliceOfficesWithoutSubAreas() throws Exception {
		MainTabActivity tab = openFromMenu(ViewResIds.button_search_police_office);
		assertEquals("Search Police Offices", text(tab, ViewResIds.text_title));
		// Police offices use no sub-area, so its layout is gone and the search goes through
		// bt_search_without_emd; the requests show the police path by dong was called.
		assertEquals(View.GONE, tab.findViewById(ViewResIds.layout_Search_emd).getVisibility());

		pickArea(tab, "Seoul", "Jongno-gu");
		assertEquals(List.of("Jongno Police Station"), search(tab, ViewResIds.bt_search_without_emd));
		assertTrue(server.requests.contains("/EngAPI/linkPoliceListByDong.do"));
	}

	@Test
	public void aRowOpensItsDetailWithTheStandInsValues() throws Exception {
		MainTabActivity tab = openFromMenu(ViewResIds.button_search_shelter_menu);
		pickArea(tab, "Seoul", "Jung-gu");
		search(tab, ViewResIds.bt_Search);

		// Row 0 is the first title of the Jung-gu search. For shelters, area_text labels the third
		// value as capacity, and a non-blank old address keeps its row visible.
		DetailInfo detail = openRow(tab, 0);
		assertEquals("Shelter", text(detail, ViewResIds.text_title));
		assertEquals("City Hall Station Underground Shelter", text(detail, ViewResIds.tv_Detail1));
		assertEquals("101 Sejong-daero, Jung-gu, Seoul", text(detail, ViewResIds.tv_Detail2_new));
		assertEquals("31 Taepyeongno 1-ga, Jung-gu, Seoul", text(detail, ViewResIds.tv_Detail2));
		assertEquals(View.VISIBLE, detail.findViewById(ViewResIds.old_addr_layout).getVisibility());
		assertEquals("Capacity", text(detail, ViewResIds.area_text));
		assertEquals("2400", text(detail, ViewResIds.tv_Detail3));

		// a blank old address hides its row
		DetailInfo noOldAddress = openRow(tab, 1);
		assertEquals("Myeong-dong Underground Shopping Center", text(noOldAddress, ViewResIds.tv_Detail1));
		assertEquals(View.GONE, noOldAddress.findViewById(ViewResIds.old_addr_layout).getVisibility());
	}

	@Test
	public void detailButtonsOpenTheMapHomeSettingsAndCall119() throws Exception {
		MainTabActivity tab = openFromMenu(ViewResIds.button_search_fire_station);
		pickArea(tab, "Seoul", "Jung-gu");
		search(tab, ViewResIds.bt_search_without_emd);
		DetailInfo detail = openRow(tab, 0);
		// For a fire station, the third value is labelled as a telephone number instead of a
		// capacity.
		assertEquals("Tel:", text(detail, ViewResIds.area_text));
		assertEquals("02-2261-0119", text(detail, ViewResIds.tv_Detail3));

		// the map shows this fire station and the ones around it; its info window opens its detail
		detail.findViewById(ViewResIds.bt_Location).performClick();
		Intent mapIntent = shadowOf(detail).getNextStartedActivity();
		// The location button starts the map with infoType build_shelter for this fire station.
		assertEquals("build_shelter", mapIntent.getStringExtra("infoType"));
		// openMap waits for 2 entries in map.markers, while GoogleMap itself holds 3 markers, and
		// the first one drawn is this station.
		ActivityMap map = openMap(mapIntent, 2);
		assertEquals(View.GONE, map.findViewById(ViewResIds.ll_Bottom).getVisibility());
		List<?> markers = (List<?>) onMap(map, "markers");
		assertEquals(3, markers.size());
		assertEquals("Jung Fire Station", ((Marker) markers.get(0)).getTitle());
		((GoogleMap.OnInfoWindowClickListener) onMap(map, "infoWindowClickListener")).onInfoWindowClick((Marker) markers.get(0));
		assertEquals("Jung Fire Station", shadowOf(map).getNextStartedActivity().getStringExtra("title"));

		detail.findViewById(ViewResIds.homeBtn).performClick();
		assertEquals(ActivityMenu.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		detail.findViewById(ViewResIds.SettingBtn).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		// 119 is called only once CALL_PHONE is granted
		while (shadowOf(detail).getNextStartedActivity() != null) ;
		detail.findViewById(ViewResIds.emergencyBtn).performClick();
		confirm((AlertDialog) ShadowDialog.getLatestDialog());
		// Unlike EmbassyDetailInfo, which falls back to the dialer, this screen starts nothing at
		// all without CALL_PHONE.
		assertNull(shadowOf(detail).getNextStartedActivity());
		shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		detail.findViewById(ViewResIds.emergencyBtn).performClick();
		confirm((AlertDialog) ShadowDialog.getLatestDialog());
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:119", call.getDataString());
	}

	@Test
	public void aZeroPositionFromTheMapGivesNoMap() {
		// The coordinates arrive as the strings of 0.0. A zero position counts as none, so the
		// location button shows a toast and starts no map.
		Intent intent = new Intent(app, DetailInfo.class).putExtra("mType", 1).putExtra("isEngVersion", true)
				.putExtra("lat", String.valueOf(0.0)).putExtra("lon", String.valueOf(0.0)).putExtra("id01", "11").putExtra("id02", "1001");
		DetailInfo detail = Robolectric.buildActivity(DetailInfo.class, intent).setup().get();
		detail.findViewById(ViewResIds.bt_Location).performClick();
		assertEquals("No location information for this facility.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	/** a device in Seoul Jung-gu: the geocoder names the spot in the stand-in's names */
	@Implements(Geocoder.class)
	public static class JungGuGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.KOREAN);
			address.setAdminArea("Seoul");
			address.setLocality("Jung-gu");
			address.setSubLocality("Myeong-dong");
			return List.of(address);
		}
	}

	@Test
	@Config(shadows = JungGuGeocoder.class)
	public void theNearbyMapShowsFacilitiesAroundThePositionAndFewerWithin1km() throws Exception {
		// Fine location is granted, checkLoc is stored as true in Info_pref, and the network
		// provider gets a last known fix, so the tab takes its area from the device on open.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		app.getSharedPreferences("Info_pref", Context.MODE_PRIVATE).edit().putBoolean("checkLoc", true).commit();
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(37.5600);
		here.setLongitude(126.9850);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

		// on open the area comes from the position (getAddrCode.do)
		MainTabActivity tab = openFromMenu(ViewResIds.button_search_shelter_menu);
		until(() -> text(tab, ViewResIds.et_selectLoc).equals("Seoul Jung-gu"));

		tab.findViewById(ViewResIds.bt_Current).performClick();
		Intent intent = shadowOf(tab).getNextStartedActivity();
		assertEquals("build_m", intent.getStringExtra("infoType"));
		// within 2.5 km: City Hall, Myeong-dong and Gyeongbokgung, not Cheongunhyoja-dong
		ActivityMap map = openMap(intent, 3);
		// The device gets its own titled marker, and a circle is drawn around it.
		assertEquals("Current Location", map.myMarker.getTitle());
		assertTrue(map.circle != null);

		// the 1 km button sends 0.5 km: Myeong-dong alone
		map.findViewById(ViewResIds.bt_1km).performClick();
		// One marker and no pending request mark the end of the narrower search, after which the 1
		// km button is selected.
		until(() -> map.markers.size() == 1 && map.pendingRequests.size() == 0);
		assertTrue(map.findViewById(ViewResIds.bt_1km).isSelected());

		((GoogleMap.OnInfoWindowClickListener) onMap(map, "infoWindowClickListener")).onInfoWindowClick((Marker) map.markers.get(0));
		Intent detail = shadowOf(map).getNextStartedActivity();
		assertEquals(DetailInfo.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("mType", 0));
		assertEquals("1002", detail.getStringExtra("id02"));

		map.onBackPressed();
		assertTrue(map.isFinishing());
	}

	@Test
	public void theMapOpensOnReturnFromTheLocationSettings() throws Exception {
		// checkLoc is on but the network provider is off, so bt_Current first shows a dialog;
		// confirming it opens the location source settings for a result.
		app.getSharedPreferences("Info_pref", Context.MODE_PRIVATE).edit().putBoolean("checkLoc", true).commit();
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		MainTabActivity tab = openFromMenu(ViewResIds.button_search_shelter_menu);

		tab.findViewById(ViewResIds.bt_Current).performClick();
		confirm((AlertDialog) ShadowDialog.getLatestDialog());
		Intent settings = shadowOf(tab).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
		// The provider is turned on before the result arrives; even with result code 0 the tab
		// then starts ActivityMap.
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(tab).receiveResult(settings, 0, null);
		assertEquals(ActivityMap.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theEmbassyMapSearchesNothingAndItsInfoWindowCloses() throws Exception {
		// An embassy map gets its title, snippet and coordinates as string extras, and after the
		// looper idles, poiByMarker holds the embassy's marker.
		Intent intent = new Intent(app, ActivityMap.class).putExtra("infoType", "embassy").putExtra("type", "embassy")
				.putExtra("title", "Spain").putExtra("snippet", "17 Itaewon-ro 55-gil").putExtra("lat", "37.5385").putExtra("lon", "126.9971");
		ActivityMap map = Robolectric.buildActivity(ActivityMap.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Marker embassy = (Marker) map.poiByMarker.keySet().iterator().next();
		assertEquals("Spain", embassy.getTitle());
		// the camera has settled on the embassy, and no facility search was sent
		assertEquals(0, map.pendingRequests.size());

		((GoogleMap.OnInfoWindowClickListener) onMap(map, "infoWindowClickListener")).onInfoWindowClick(embassy);
		assertTrue(map.isFinishing());
	}

	@Test
	public void mainTabHoldsBackWhileARequestIsPending() throws Exception {
		MainTabActivity tab = openFromMenu(ViewResIds.button_search_medical_center);
		assertEquals("Search Medical Centers", text(tab, ViewResIds.text_title));
		pickArea(tab, "Seoul", "Jongno-gu");

		tab.findViewById(ViewResIds.bt_search_without_emd).performClick();
		// Back pressed while the medical search is pending leaves the tab open. Each poll below
		// presses back again until the request is done and back finishes the tab.
		tab.onBackPressed();
		assertFalse(tab.isFinishing());
		until(() -> {
			tab.onBackPressed();
			return tab.isFinishing();
		});
	}

	@Test
	public void offlineTheSearchOffersTheSafetyGuide() {
		MainTabActivity tab = openFromMenu(ViewResIds.button_search_shelter_menu);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no network info the search button shows a dialog; confirming it starts
		// MainTabActivity again with MenuData.menuIdKey set to 2.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		tab.findViewById(ViewResIds.bt_Search).performClick();
		AlertDialog offline = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm(offline);
		Intent guide = shadowOf(tab).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals(2, guide.getIntExtra(MenuData.menuIdKey, -1));
	}
}
