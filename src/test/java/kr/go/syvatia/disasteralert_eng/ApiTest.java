package kr.go.syvatia.disasteralert_eng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;
import app.api.EmbassyDetailRequest;
import app.api.EmbassyListRequest;
import app.api.InterestLocationCreateRequest;
import app.api.InterestLocationRemoveRequest;
import app.api.LocationListLatestRequest;
import app.api.ShelterListByDongRequest;
import app.api.ShelterListRequest;
import app.common.AppPrefs;
import app.disaster.data.EmbassyDetailLoader;
import app.disaster.data.EmbassyListLoader;
import app.disaster.data.LocationDetailLoader;
import app.disaster.data.PoiLoader;
import app.disaster.data.RetcodeOnlyLoader;
import app.disaster.data.RowListLoader;
import app.http.HttpRequest;
import app.http.OkHttpRequester;
import app.http.RequestSubscriber;
import app.http.RequestTask;
import app.http.ResponseHolder;
import kr.go.syvatia.disasteralert_eng.activity.ActivityMenu;
import kr.go.syvatia.disasteralert_eng.entry.dataSet.Embassy;
import kr.go.syvatia.disasteralert_eng.entry.dataSet.MapPOI;

/** The app's HTTP jobs against the stand-in API server (stubs/server), reached as the HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {
	@Rule
	public final ApiStandIn api = new ApiStandIn();
	ApiServer server;
	Activity activity;

	@Before
	public void start() throws Exception {
		server = api.server;
		// A plain Activity, set up, serves as the context and owner of every request.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** runs the request through RequestTask as the screens do and returns what the handler got */
	ResponseHolder send(HttpRequest request, ResponseHolder loader) throws Exception {
		List<ResponseHolder> got = new ArrayList<>();
		new RequestTask(activity).subscribe(new RequestSubscriber(activity, request, loader, (r, response) -> got.add(response)));
		for (int i = 0; i < 500 && got.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(1, got.size());
		return got.get(0);
	}

	String retcode(HttpRequest request) throws Exception {
		// Works only for requests whose reply RetcodeOnlyLoader parses. The returned string is the
		// retcode, "1" or "0" in these tests.
		return ((RetcodeOnlyLoader) send(request, new RetcodeOnlyLoader())).getRetcode();
	}

	/**
	 * Both builders use interest type 1 and take the area by its location id.
	 */
	InterestLocationCreateRequest create(String locationId) {
		InterestLocationCreateRequest request = new InterestLocationCreateRequest(activity);
		request.setInterestType(1);
		request.setLocationId(locationId);
		return request;
	}

	InterestLocationRemoveRequest remove(String locationId) {
		InterestLocationRemoveRequest request = new InterestLocationRemoveRequest(activity);
		request.setInterestType(1);
		request.setLocationId(locationId);
		return request;
	}

	@Test
	public void menuStartUpRegistersTheDeviceAndPushGroupsOfItsInterestAreas() throws Exception {
		// The interest area is created first, so the menu start-up finds it in the device's
		// interest list.
		assertEquals("1", retcode(create("1111051500")));
		AppPrefs.setInterestLocationType(activity, 1);
		List<String> groups = new ArrayList<>();
		// Group requests go out as local broadcasts on ACTION_UPNS. This receiver records each one
		// as its bundle plus group_info.
		LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				groups.add(intent.getStringExtra("BUNDLE") + " " + intent.getStringExtra("group_info"));
			}
		}, new IntentFilter(activity.getPackageName() + ".ACTION_UPNS"));

		Robolectric.buildActivity(ActivityMenu.class).setup();
		// Waits for the unregister of group 900000, the last request expected.
		for (int i = 0; i < 500 && !groups.contains(".UPNS_UNREG_GROUP 900000"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(server.requests.contains("/EngAPI/createMobile2.do"));
		assertTrue(server.requests.contains("/EngAPI/getEngInterestLocationList.do"));
		assertEquals(1, server.devices.size());
		// Expects exactly two group requests in this order: register the area's group, then
		// unregister 900000.
		assertEquals(List.of(".UPNS_REG_GROUP 911110515", ".UPNS_UNREG_GROUP 900000"), groups);
	}

	@Test
	public void interestAreasAreStoredPerDeviceAndUnknownAreasRefused() throws Exception {
		// An unknown area id is refused with retcode 0.
		assertEquals("0", retcode(create("9999999999")));
		assertEquals("1", retcode(create("2611053000")));
		assertEquals("1", retcode(remove("2611053000")));
		// A second removal of the same area fails, because the first removal already took it away.
		assertEquals("0", retcode(remove("2611053000")));
	}

	@Test
	public void locationListComesInFullThenNotModifiedOnceCurrent() throws Exception {
		List<Object> got = new ArrayList<>();
		// The latch counts one callback for each of the two requests, whether it succeeds or
		// fails.
		CountDownLatch done = new CountDownLatch(2);
		OkHttpRequester.ResultListener listener = new OkHttpRequester.ResultListener() {
			@Override
			public void onSuccess(LocationDetailLoader result, Activity a) {
				result.onComplete();
				got.add(result.locations.size());
				done.countDown();
			}

			@Override
			public void onFailure(Throwable throwable) {
				got.add(throwable.getMessage());
				done.countDown();
			}
		};
		OkHttpRequester.getInstance().makeHttpRequest(new LocationListLatestRequest(null, activity), listener, activity, false);
		// A timestamp one second ahead of now, in yyyyMMddHHmmss form, is passed as the client's
		// version, so the server treats the list as current.
		String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() + 1000));
		// Waits for the first reply before sending the second, which fixes the order of the two
		// entries in got.
		for (int i = 0; i < 500 && got.isEmpty(); i++) Thread.sleep(10);
		OkHttpRequester.getInstance().makeHttpRequest(new LocationListLatestRequest(now, activity), listener, activity, false);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// The first request returns all 15 locations. The second ends in onFailure with the 304
		// status in its message.
		assertEquals(List.of(15, "onResponse code : 304"), got);
	}

	@Test
	public void blockingLocationListReportsAFailedConnection() throws Exception {
		// Stopping the server first makes the connection fail.
		server.stop();
		List<Throwable> failures = new ArrayList<>();
		OkHttpRequester.getInstance().makeHttpRequest(new LocationListLatestRequest(null, activity), new OkHttpRequester.ResultListener() {
			@Override
			public void onSuccess(LocationDetailLoader result, Activity a) {
			}

			@Override
			public void onFailure(Throwable throwable) {
				failures.add(throwable);
			}
		}, activity, true);
		// The last argument, true, makes the call blocking. The failure is therefore already
		// recorded when the call returns, with no waiting.
		assertEquals(1, failures.size());
	}

	@Test
	public void facilitiesAreFoundByDistanceAndByArea() throws Exception {
		ShelterListRequest near = new ShelterListRequest("1");
		// Searches around the given coordinates. The result ids are checked in the order the
		// loader returns them.
		near.configure((App) activity.getApplication(), "126.9779451", "37.5662952", "1", "build", "2");
		List<String> names = new ArrayList<>();
		for (Object poi : ((PoiLoader) send(near, new PoiLoader("build"))).getPois()) names.add(((MapPOI) poi).id02);
		assertEquals(List.of("1001", "1002"), names);

		// A search by area code, where exactly one row, named Jongno Police Station, is expected.
		ShelterListByDongRequest police = new ShelterListByDongRequest(activity, 7, "1111000000", "", "01");
		List<?> rows = ((RowListLoader) send(police, new RowListLoader())).getItems();
		assertEquals(1, rows.size());
		assertEquals("Jongno Police Station", ((Map<?, ?>) rows.get(0)).get("SISUL_NM"));
	}

	@Test
	public void embassiesAreListedAndDetailed() throws Exception {
		List<?> embassies = ((EmbassyListLoader) send(new EmbassyListRequest(activity), new EmbassyListLoader())).getEmbassies();
		assertEquals(6, embassies.size());
		// Spain is the fourth of six embassies. Its serial number then fetches the detail, whose
		// latitude must match to within 1e-9.
		Embassy spain = (Embassy) embassies.get(3);
		assertEquals("Spain", spain.getNation());
		EmbassyDetailLoader detail = (EmbassyDetailLoader) send(new EmbassyDetailRequest(activity, spain.getSn()), new EmbassyDetailLoader());
		assertEquals(37.5385, detail.getEmbassyDetail().getLatitude(), 1e-9);
	}

	@Test
	public void handlersGetNullWithoutNetworkOrServer() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With neither mobile nor wifi info, the app sees no network. The handler gets null and no
		// request reaches the server.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		assertNull(send(create("1111051500"), new RetcodeOnlyLoader()));
		assertTrue(server.requests.isEmpty());

		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		// With wifi back but the server stopped, the failure also ends in a null response.
		server.stop();
		assertNull(send(create("1111051500"), new RetcodeOnlyLoader()));
	}

	@Test
	public void aPostToAServerThatNeverAnswersTimesOutToNull() throws Exception {
		try (ServerSocket silent = new ServerSocket(0)) {
			// The silent socket accepts connections but never writes, so the request can only end
			// by timing out. The rule's after still stops the real server and clears the property.
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			List<ResponseHolder> got = new ArrayList<>();
			new RequestTask(activity).subscribe(new RequestSubscriber(activity, create("1111051500"), new RetcodeOnlyLoader(), (r, response) -> got.add(response)));
			// Up to roughly fifteen seconds, three times the limit used in send.
			for (int i = 0; i < 1500 && got.isEmpty(); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			assertEquals(1, got.size());
			assertNull(got.get(0));
		}
	}

	@Test
	public void aHandlerThatFailsIsCalledAgainWithNull() throws Exception {
		List<ResponseHolder> got = new ArrayList<>();
		new RequestTask(activity).subscribe(new RequestSubscriber(activity, create("1111051500"), new RetcodeOnlyLoader(), (r, response) -> {
			got.add(response);
			// Throwing on the first, non-null response makes RequestSubscriber call the handler
			// again, this time with null.
			if (response != null) throw new IllegalStateException();
		}));
		ApiStandIn.until(() -> got.size() == 2);
		assertNull(got.get(1));
	}
}
