/*
 * Drives the embassy screens through Robolectric against the server held by the ApiStandIn rule.
 * The menu's embassy button starts MainTabActivity, and its search button opens an
 * EmbassySelectDialog grouped by continent. Picking a nation starts EmbassyDetailInfo with an "sn"
 * extra, and the tests then use its phone, map and emergency buttons. The helpers openList, detail
 * and confirm build each screen and wait with ApiStandIn.until until asynchronous loads have
 * landed, so assertions only run on shown data. Only openList assigns the tab field, so it must
 * run before anything reads tab.
 */
package kr.go.syvatia.disasteralert_eng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static kr.go.syvatia.disasteralert_eng.ApiStandIn.until;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import app.common.ViewResIds;
import app.dialog.EmbassySelectDialog;
import app.gardato.EmbassyInfoFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import kr.go.syvatia.disasteralert_eng.activity.ActivityMap;
import kr.go.syvatia.disasteralert_eng.activity.ActivityMenu;
import kr.go.syvatia.disasteralert_eng.activity.EmbassyDetailInfo;
import kr.go.syvatia.disasteralert_eng.activity.MainTabActivity;

/** Embassy information from the menu's embassy button, against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class EmbassyInfoTest {
	/**
	 * JUnit builds a new test object for each test method, so every test gets its own rule and
	 * server; server.requests therefore lists only that test's requests.
	 */
	@Rule
	public final ApiStandIn api = new ApiStandIn();
	ApiServer server;
	/**
	 * Assigned by openList only; a test that never calls openList leaves this null.
	 */
	MainTabActivity tab;

	@Before
	public void start() throws Exception {
		server = api.server;
	}

	/** the menu's embassy button, then the search button; returns the list dialog */
	EmbassySelectDialog openList() throws Exception {
		ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class).setup().get();
		menu.findViewById(ViewResIds.embassyInfoBtn).performClick();
		// Robolectric records an activity start rather than launching it, so the tab is built here
		// from the intent the menu's click recorded.
		tab = Robolectric.buildActivity(MainTabActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		tab.findViewById(ViewResIds.bt_Search).performClick();
		// The dialog only appears once the list data has loaded, so the helper polls until the
		// latest dialog is an EmbassySelectDialog before casting it.
		until(() -> ShadowDialog.getLatestDialog() instanceof EmbassySelectDialog);
		return (EmbassySelectDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Builds the detail screen directly with the given sn and waits until embassyDetail is filled
	 * by the detail load; asserting earlier would read empty views.
	 */
	EmbassyDetailInfo detail(String sn) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmbassyDetailInfo.class).putExtra("sn", sn);
		EmbassyDetailInfo detail = Robolectric.buildActivity(EmbassyDetailInfo.class, intent).setup().get();
		until(() -> detail.embassyDetail != null);
		return detail;
	}

	/**
	 * Clicks the latest AlertDialog's positive button, then idles the main looper so work posted
	 * by the listener runs before the caller checks started activities.
	 */
	void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void menuButtonListsTheEmbassiesByContinentAndBackWorksOnceLoaded() throws Exception {
		// Each row joins a group's label with its children's labels, separated by spaces, all read
		// from the adapter's own views; group Europe with Germany and Spain gives "Europe Germany
		// Spain".
		ExpandableListView list = openList().findViewById(ViewResIds.custom_list_view);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<String> rows = new ArrayList<>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			StringBuilder row = new StringBuilder(((TextView) adapter.getGroupView(g, false, null, list).findViewById(ViewResIds.text1)).getText());
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				row.append(" ").append(((TextView) adapter.getChildView(g, c, false, null, list).findViewById(ViewResIds.text1)).getText());
			}
			rows.add(row.toString());
		}
		assertEquals(List.of("Asia Japan Thailand Vietnam", "Europe Germany Spain", "North America Canada"), rows);

		// The dialog is dismissed first so the key events reach the tab; both a down and an up
		// event are dispatched, as a real key press delivers them.
		ShadowDialog.getLatestDialog().dismiss();
		tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(tab.isFinishing());
	}

	@Test
	public void choosingANationShowsItsDetail() throws Exception {
		ExpandableListView list = openList().findViewById(ViewResIds.custom_list_view);
		// Group 1 is Europe and its child 1 is Spain, per the order asserted above.
		// performItemClick takes a flat position, which a child only has once its group is
		// expanded.
		list.expandGroup(1);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 0);
		assertEquals("Europe Spain", ((TextView) tab.findViewById(ViewResIds.et_SearchCountry)).getText().toString());

		// The same choice fills the search field with continent and nation and records the detail
		// start; its sn, "4", is fed to detail so the same record loads.
		Intent next = shadowOf(tab).getNextStartedActivity();
		assertEquals("4", next.getStringExtra("sn"));
		EmbassyDetailInfo detail = detail(next.getStringExtra("sn"));
		assertEquals("Spain", detail.nationText.getText().toString());
		assertEquals("17 Itaewon-ro 55-gil, Yongsan-gu, Seoul", detail.addressText.getText().toString());
		assertEquals("02-794-3581", detail.telText.getText().toString());
		assertEquals("02-796-8207", detail.faxText.getText().toString());
		// The second number row is shown because this record carries another telephone number.
		assertEquals(View.VISIBLE, detail.otherTelLayout.getVisibility());
		assertEquals("010-3793-5706", detail.otherTelText.getText().toString());
		detail.onBackPressed();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void phoneNumberOpensTheDialerWithItsDigits() throws Exception {
		EmbassyDetailInfo detail = detail("1");
		detail.telText.performClick();
		// The dialog for an ordinary number is checked not to carry the 119 text that the
		// emergency button's path uses.
		assertFalse(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString().contains("119"));
		confirm();
		// CALL_PHONE is not granted here, so confirming opens ACTION_DIAL, and the URI holds the
		// number's digits only.
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0221705200", dial.getDataString());
	}

	@Test
	public void mapButtonShowsTheEmbassyAtItsCoordinatesWithoutSearching() throws Exception {
		// Opening the map from a detail must centre the camera on the record's coordinates within
		// 1e-9 and keep one marker in poiByMarker.
		EmbassyDetailInfo detail = detail("4");
		detail.findViewById(ViewResIds.bt_Location).performClick();
		ActivityMap map = Robolectric.buildActivity(ActivityMap.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		until(() -> map.googleMap != null);
		shadowOf(Looper.getMainLooper()).idle();

		LatLng target = map.googleMap.getCameraPosition().target;
		assertEquals(37.5385, target.latitude, 1e-9);
		assertEquals(126.9971, target.longitude, 1e-9);
		assertEquals(1, map.poiByMarker.size());
		assertEquals("Spain", ((Marker) map.poiByMarker.keySet().iterator().next()).getTitle());
		// server.requests holds every path received in this test; equality with the detail path
		// alone proves the map sent no facility search.
		assertEquals(List.of("/EngAPI/embassyDetail.do"), server.requests);
		map.onBackPressed();
		assertTrue(map.isFinishing());
	}

	@Test
	public void emergencyButtonReaches119OfflineAndWithoutCallPermission() throws Exception {
		EmbassyDetailInfo detail = detail("1");
		// Clearing both the mobile and the wifi network info makes the device look offline; the
		// emergency path must still reach 119.
		ConnectivityManager cm = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);

		// Without CALL_PHONE, confirming the emergency dialog opens the dialer for 119.
		detail.findViewById(ViewResIds.emergencyBtn).performClick();
		confirm();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:119", dial.getDataString());

		// Once the permission is granted on the application, the same button and confirmation
		// place an ACTION_CALL directly.
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		detail.findViewById(ViewResIds.emergencyBtn).performClick();
		confirm();
		assertEquals(Intent.ACTION_CALL, shadowOf(detail).getNextStartedActivity().getAction());
	}
}
