/*
 * Shows a Google map that, depending on the "infoType" intent extra, either searches for
 * facilities around a given position or shows one chosen place as a marker. onCreate wires the
 * title bar and request objects and asks the fragment for the map. onMapReady then installs the
 * marker and info-window listeners, the distance buttons and a camera-idle listener, and branches
 * on the mode. Searches go out as ShelterListRequest through requestManager and are tracked in
 * pendingRequests until responseCallback drops them and passes the POIs to showPois on the UI
 * thread. poiByMarker links map markers to their MapPOI so an info-window tap can open DetailInfo
 * with that place's data.
 */
package kr.go.syvatia.disasteralert_eng.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.api.ShelterListRequest;
import app.common.DrawableResIds;
import app.common.AppPrefs;
import app.common.LayoutResIds;
import app.common.StringRes;
import app.common.ViewResIds;
import app.device.CommonUtils;
import app.disaster.data.PoiLoader;
import app.http.HttpRequest;
import app.http.RequestHandler;
import app.http.RequestSubscriber;
import app.http.RequestTask;
import app.http.ResponseHolder;
import app.notice.ViewUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import kr.go.syvatia.disasteralert_eng.App;
import kr.go.syvatia.disasteralert_eng.entry.dataSet.MapPOI;
import kr.go.syvatia.disasteralert_eng.entry.ui.TopTitleBar;

public class ActivityMap extends FragmentActivity implements OnMapReadyCallback {
    /**
     * Null until onMapReady; every method that adds markers, circles or moves the camera
     * dereferences it, so none of them may run before the map is ready.
     */
    public GoogleMap googleMap;
    public SupportMapFragment mapFragment;
    public TopTitleBar titleBar = null;
    /**
     * The five distance buttons are looked up in onMapReady, not onCreate; applyRadiusLevel
     * dereferences all of them.
     */
    public Button button1km;
    public Button button3km;
    public Button button2km;
    public Button button5km;
    public Button button10km;

    public LatLng myLocation = null;
    /**
     * Kept so the info-window adapter can recognise the own-location marker and lay out its
     * balloon differently.
     */
    public Marker myMarker = null;
    /**
     * Null until showMyLocation adds it; setCircleRadius checks for that before resizing.
     */
    public Circle circle = null;
    /**
     * Raw map from Marker to MapPOI, filled by showPois and showBuildMarker and read on an
     * info-window click; markers missing from it open nothing.
     */
    public Map poiByMarker;
    /**
     * Holds only the markers of the latest search result, so the next showPois can remove exactly
     * those from the map.
     */
    public List markers;

    /**
     * One Disposable per search in flight; onBackPressed reads its size.
     */
    public CompositeDisposable pendingRequests;
    public RequestTask requestManager;
    public App app;
    public String buildType;
    /**
     * Base position taken from the intent. applyRadiusLevel and requestCurrentArea search around
     * it, while camera-idle searches use the camera centre instead.
     */
    public double lat, lon;
    /**
     * Set to "build" only in the "build_m" mode; searchBuilds replaces null with "build", but
     * requestCurrentArea passes it as it is.
     */
    public String mType;
    /**
     * Radius in km of the last requestCurrentArea, which the camera-idle search also uses.
     */
    public String radius = "2.5";
    public final String tag = ActivityMap.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("ActivityIndicator", "ActivityMap: onCreate");
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so the layout and its strings are inflated with the Korean
        // configuration and default locale already in place.
        setKoreanLocale();

        // Android requires window features to be requested before any content is set, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(LayoutResIds.activity_map);

        ViewUtil.adjustRootLayout(this.findViewById(ViewResIds.mainLayout));

        // The application object is passed to every request's configure call and used for the
        // error toast in onMapReady.
        app = (App) getApplicationContext();

        // Both collections exist before the map is requested, so no callback can find them null.
        markers = new ArrayList<>();
        poiByMarker = new HashMap<>();
        titleBar = (TopTitleBar) findViewById(ViewResIds.top_title_bar);
        titleBar.setOnPrevButtonClickListener(closeClickListener);
        titleBar.setOnHomeButtonClickListener(homeClickListener);

        pendingRequests = new CompositeDisposable();
        requestManager = new RequestTask(this);

        // Try to obtain the map from the SupportMapFragment.
        if (mapFragment == null) {
            // The fragment comes from the inflated layout; getMapAsync delivers the map later
            // through onMapReady on the main thread.
            mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(ViewResIds.map_frament);
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while pendingRequests holds any entry; each request adds one and its
        // handled response removes it.
        if (pendingRequests != null && pendingRequests.size() > 0) {
            return;
        }

        super.onBackPressed();
    }

    /**
     * Shared by every search. The request mode picks the marker icon, and the request category is
     * read as kilometres and turned into metres for the circle, e.g. "2.5" gives 2500 m. Responses
     * in any other mode only lose their subscription.
     */
    public RequestHandler responseCallback = new RequestHandler() {
        @Override
        public void handle(HttpRequest requester, ResponseHolder respHolder) {
            // Dropped before the null check, so it also leaves when no response arrived.
            removeSubscription(requester.getSubscription());
            if (respHolder != null) {

                // These casts rely on each request having been built by searchBuilds or
                // requestCurrentArea, which pair a ShelterListRequest with a PoiLoader.
                PoiLoader loader = (PoiLoader) respHolder;
                ShelterListRequest request = (ShelterListRequest) requester;
                String requestType = request.getMode();
                if (requestType.equals("build")) {
                    // Level 1 sends "0.5", so the circle becomes 0.5 × 1000 = 500 m.
                    double distance = Double.valueOf(request.getCategory());
                    setCircleRadius(distance * 1000);
                    ActivityMap.this.showPois(loader.getPois(), DrawableResIds.marker_build);
                } else if (requestType.equals("cctv")) {
                    double distance = Double.valueOf(request.getCategory());
                    setCircleRadius(distance * 1000);
                    ActivityMap.this.showPois(loader.getPois(), DrawableResIds.marker_cctv);
                }
                Log.d(tag, "ResponseCallback mMyMarker: " + myMarker);
            }
        }
    };

    /**
     * Replaces the previous search result with the MapPOI entries in list, each drawn with the
     * icon resource markerid. An empty list just clears the old result. The work is posted to the
     * UI thread because map objects must be changed on the main thread.
     */
    public void showPois(final ArrayList list, final int markerid) {
        runOnUiThread(new Runnable() {
            public void run() {
                for (int cnt = 0; cnt < markers.size(); cnt++) {
                    ((Marker) (markers.get(cnt))).remove();
                }
                // Only the old results lose their POI: the marker of showBuildMarker is not in
                // markers, so it stays on the map and keeps its POI.
                poiByMarker.keySet().removeAll(markers);
                markers.clear();
                for (int i = 0; i < list.size(); i++) {
                    MapPOI poi = (MapPOI) list.get(i);
                    LatLng ll = new LatLng(poi.lat, poi.lon);
                    MarkerOptions marker = new MarkerOptions().position(ll).title(poi.title).snippet(poi.snippet).icon(BitmapDescriptorFactory.fromResource(markerid));
                    // Each new marker goes into both markers and poiByMarker, so the next call can
                    // remove it and an info-window tap can find its POI.
                    Marker addedMarker = googleMap.addMarker(marker);
                    markers.add(addedMarker);
                    poiByMarker.put(addedMarker, poi);
                }
            }
        });
    }

    /**
     * Maps each button to a level in applyRadiusLevel: bt_5km gives level 4 and bt_10km gives
     * level 5.
     */
    public View.OnClickListener distanceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == ViewResIds.bt_1km) {
                applyRadiusLevel(1);
            } else if (id == ViewResIds.bt_2km) {
                applyRadiusLevel(2);
            } else if (id == ViewResIds.bt_3km) {
                applyRadiusLevel(3);
            } else if (id == ViewResIds.bt_5km) {
                applyRadiusLevel(4);
            } else if (id == ViewResIds.bt_10km) {
                applyRadiusLevel(5);
            }
        }
    };

    /**
     * Buttons must already be assigned in onMapReady. An unknown level only clears the selection.
     * The requested distances differ from the button labels: level 1 sends "0.5" and level 5 sends
     * "2.5". Levels 4 and 5 share zoom 12.5. The camera move also fires onCameraIdle, which sends
     * a second search with the same distance at the camera center.
     */
    public final void applyRadiusLevel(int level) {
        // All buttons are cleared first so only the one for the chosen level ends up selected.
        button1km.setSelected(false);
        button2km.setSelected(false);
        button3km.setSelected(false);
        button5km.setSelected(false);
        button10km.setSelected(false);

        switch (level) {
            default:
                break;
            case 1:
                // requestCurrentArea stores the distance in radius before the camera moves, so the
                // search that onCameraIdle then sends uses the same distance.
                requestCurrentArea("0.5");
                moveCamera(lat, lon, 14f);
                button1km.setSelected(true);
                break;
            case 2:
                requestCurrentArea("1");
                moveCamera(lat, lon, 13.5f);
                button2km.setSelected(true);
                break;
            case 3:
                requestCurrentArea("1.5");
                moveCamera(lat, lon, 13f);
                button3km.setSelected(true);
                break;
            case 4:
                requestCurrentArea("2.0");
                moveCamera(lat, lon, 12.5f);
                button5km.setSelected(true);
                break;
            case 5:
                requestCurrentArea("2.5");
                moveCamera(lat, lon, 12.5f);
                button10km.setSelected(true);
                break;
        }
    }

    public View.OnClickListener closeClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * CLEAR_TOP with SINGLE_TOP brings back an existing ActivityMenu and closes the activities
     * above it, instead of stacking a new menu.
     */
    public View.OnClickListener homeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ActivityMap.this, ActivityMenu.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    };

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     */
    @Override
    public void onMapReady(GoogleMap map) {

        // The map is stored before the null check, so on a null map the field stays null and
        // nothing else is set up.
        this.googleMap = map;
        if (map != null) {
            String infoType = "";
            try {
                // Listeners are installed before any marker is added, so the first balloons
                // already use the custom layout.
                setupMapListeners();

                button1km = (Button) findViewById(ViewResIds.bt_1km);
                button2km = (Button) findViewById(ViewResIds.bt_2km);
                button3km = (Button) findViewById(ViewResIds.bt_3km);
                button5km = (Button) findViewById(ViewResIds.bt_5km);
                button10km = (Button) findViewById(ViewResIds.bt_10km);
                // Level 5 is preselected to match the applyRadiusLevel(5) call in the "build_m"
                // mode.
                button10km.setSelected(true);

                button1km.setOnClickListener(distanceClickListener);
                button2km.setOnClickListener(distanceClickListener);
                button3km.setOnClickListener(distanceClickListener);
                button5km.setOnClickListener(distanceClickListener);
                button10km.setOnClickListener(distanceClickListener);

                // This bottom bar stays visible only in the "build_m" mode; both single-marker
                // modes hide it.
                final LinearLayout linearLayout = findViewById(ViewResIds.ll_Bottom);
                // Every time the camera settles, a search is sent around the new center with the
                // chosen radius. This includes programmatic moves from moveCamera.
                googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        CameraPosition currentCenter = googleMap.getCameraPosition();

                        LatLng nowlatlng = currentCenter.target;
                        Double currentLat = nowlatlng.latitude;
                        Double currentLon = nowlatlng.longitude;

                        // radius is the value from the last requestCurrentArea call, or its
                        // default "2.5" before any such call.
                        searchBuilds(radius, currentLat, currentLon);

                        Log.d(ActivityMap.class.getSimpleName(), "onCameraIdle currentCenter: " + nowlatlng);
                    }
                });

                // Selects the mode. A value other than the three handled here leaves the map with
                // its listeners and buttons but with no marker or search.
                infoType = getIntent().getStringExtra("infoType");
                if (infoType.equals("build_m")) {
                    titleBar.setTitleText(getResources().getString(StringRes.current_location));
                    mType = "build";
                    // The fallback coordinates are used only when the caller sent no lat or lon
                    // extra.
                    lat = getIntent().getDoubleExtra("lat", 37.5662952);
                    lon = getIntent().getDoubleExtra("lon", 126.9779451);

                    Log.d(tag, "current mLat: " + lat);
                    Log.d(tag, "current mLon: " + lon);

                    // Passed to every ShelterListRequest; the info-window click also parses it as
                    // an integer.
                    buildType = getIntent().getStringExtra("type");
                    // Initial circle of 500 m. Once the level-5 reply arrives, setCircleRadius
                    // resizes it to 2500 m.
                    showMyLocation(lat, lon, DrawableResIds.marker_my, 500);
                    // Level 5 sends a 2.5 km search around lat/lon, moves the camera to zoom 12.5
                    // and marks button10km.
                    this.applyRadiusLevel(5);
                } else if (infoType.equals("build_shelter")) {
                    titleBar.setTitleText(getResources().getString(StringRes.title_detail_eng));
                    linearLayout.setVisibility(LinearLayout.GONE);
                    String mTitle = getIntent().getStringExtra("title");
                    String mContents = getIntent().getStringExtra("snippet");
                    // A blank "snippet" extra is replaced by "snippetNew".
                    if (mContents.trim() != null && mContents.trim().isEmpty()) {
                        mContents = getIntent().getStringExtra("snippetNew");
                    }
                    buildType = getIntent().getStringExtra("type");
                    // In this mode the coordinates arrive as strings; a non-numeric one throws
                    // NumberFormatException, which the catch below turns into a toast and finish.
                    lat = Double.valueOf(getIntent().getStringExtra("lat"));
                    lon = Double.valueOf(getIntent().getStringExtra("lon"));

                    // The camera move fires onCameraIdle, whose searchBuilds sets mType to "build"
                    // and searches around this point, so search results can appear around the
                    // single marker.
                    moveCamera(lat, lon, 14f);
                    String typeId = getIntent().getStringExtra("typeId");
                    MapPOI poi = new MapPOI();
                    poi.title = mTitle;
                    poi.snippet = mContents;
                    poi.lat = lat;
                    poi.lon = lon;
                    poi.typeId = typeId;
                    poi.id01 = getIntent().getStringExtra("id01");
                    poi.id02 = getIntent().getStringExtra("id02");
                    // The POI, with its type and ids, is stored against the marker so a tap on its
                    // balloon opens DetailInfo.
                    this.showBuildMarker(mTitle, mContents, lat, lon, DrawableResIds.marker_build, poi);

                } else if (infoType.equals("embassy")) {
                    titleBar.setTitleText(getResources().getString(StringRes.embassy_info));
                    linearLayout.setVisibility(LinearLayout.GONE);
                    String mTitle = getIntent().getStringExtra("title");
                    String mContents = getIntent().getStringExtra("snippet");
                    buildType = getIntent().getStringExtra("type");
                    lat = Double.valueOf(getIntent().getStringExtra("lat"));
                    lon = Double.valueOf(getIntent().getStringExtra("lon"));

                    Log.d(tag, "infoType: " + getIntent().getStringExtra("infoType"));
                    Log.d(tag, "mBuildType: " + buildType);
                    Log.d(tag, "mLat: " + lat);
                    Log.d(tag, "mLon: " + lon);

                    // In embassy mode the camera-idle search returns at once when the type extra
                    // is "embassy", so only this one marker is shown.
                    moveCamera(lat, lon, 14f);
                    MapPOI poi = new MapPOI();
                    poi.title = mTitle;
                    poi.snippet = mContents;
                    poi.lat = lat;
                    poi.lon = lon;
                    // This POI has no type or ids; when the type extra is "embassy", an
                    // info-window tap closes the screen rather than opening it.
                    this.showBuildMarker(mTitle, mContents, lat, lon, DrawableResIds.marker_build, poi);
                }
            } catch (NumberFormatException e) {
                app.showToast(this, "The coordinates of the selected location error");
                finish();
            }
        }
    }

    /**
     * radius is in metres. The circle is kept in a field so setCircleRadius can resize it later.
     * In the fill color the leading byte is alpha, so the fill is partly transparent.
     */
    public final void showMyLocation(final double lat, final double lon,
                                     final int iconId, final double radius) {
        runOnUiThread(new Runnable() {
            public void run() {
                myLocation = new LatLng(lat, lon);
                MarkerOptions myMarkerOpt = new MarkerOptions()
                        .position(myLocation)
                        .title(getString(StringRes.current_location))
                        .snippet("Description")
                        .icon(BitmapDescriptorFactory.fromResource(iconId));
                // Kept in myMarker so the info-window adapter can compare later markers against
                // it.
                myMarker = googleMap.addMarker(myMarkerOpt);

                CircleOptions options = new CircleOptions();
                options.center(myLocation);
                options.radius(radius);
                // Zero stroke width draws the circle with no outline, only the fill.
                options.strokeWidth(0);
                options.fillColor(Color.parseColor("#4490B8D8"));

                circle = googleMap.addCircle(options);
            }
        });
    }

    /**
     * Does nothing until showMyLocation has created the circle, so in the single-marker modes it
     * has no effect. radius is in metres.
     */
    public final void setCircleRadius(final double radius) {
        // Posted to the UI thread so responseCallback can call it whatever thread the response
        // arrives on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (circle != null) {
                    circle.setRadius(radius);
                }
            }
        });
    }

    /**
     * Unlike showPois, the marker is not added to markers, so later search results leave it and
     * its POI in place.
     */
    public final void showBuildMarker(final String title, final String contents, final double lat, final double lon, final int iconId, final MapPOI poi) {
        runOnUiThread(new Runnable() {
            public void run() {
                LatLng ll = new LatLng(lat, lon);
                MarkerOptions marker = new MarkerOptions().position(ll).title(title).snippet(contents).icon(BitmapDescriptorFactory.fromResource(iconId));
                Marker addedMarker = googleMap.addMarker(marker);
                poiByMarker.put(addedMarker, poi);
            }
        });
    }

    /**
     * Installs three map listeners: a custom balloon layout, a marker click that only opens the
     * balloon, and a balloon click that opens the place's details.
     */
    public final void setupMapListeners() {
        //Info Window Adapter 커스터마이징
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            // Use default InfoWindow frame
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the default balloon frame, and the map then asks
                // getInfoContents for the inner view.
                return null;
            }

            // Defines the contents of the InfoWindow
            @Override
            public View getInfoContents(Marker marker) {
                Log.d(ActivityMap.this.tag, "getInfoContents: ");
                // Getting view from the layout file custom_marker_layout
                View myContentsView = getLayoutInflater().inflate(LayoutResIds.custom_marker_layout, null);
                Log.d(ActivityMap.this.tag, "myContentsView: " + myContentsView);
                TextView tvTitle = ((TextView) myContentsView.findViewById(ViewResIds.balloon_item_title));

                tvTitle.setText(marker.getTitle());
                Log.d(ActivityMap.this.tag, "marker.getTitle(): " + marker.getTitle());
                TextView tvSnippet = ((TextView) myContentsView.findViewById(ViewResIds.balloon_item_snippet));
                tvSnippet.setText(marker.getSnippet());

                Log.d(ActivityMap.this.tag, "mMyMarker: " + myMarker);
                Log.d(ActivityMap.this.tag, "marker: " + marker);

                // The own-location balloon shows only a centred title and no snippet.
                if (myMarker != null && marker.equals(myMarker)) {
                    tvTitle.setGravity(Gravity.CENTER);
                    tvSnippet.setVisibility(View.GONE);
                }

                return myContentsView;
            }
        });

        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                // Hiding first and showing again redraws the balloon with fresh contents;
                // returning true also stops the default click handling, so the camera does not
                // move and no camera-idle search is sent.
                if (marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                }
                marker.showInfoWindow();
                //event consumed.
                return true;
            }
        });

        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(final Marker marker) {
                Log.d(ActivityMap.this.tag, "mBuildType: " + buildType);
                // When the type extra is "embassy", tapping the balloon closes the screen.
                if (buildType.equals("embassy")) {
                    finish();
                    return;
                }
                marker.hideInfoWindow();
                // Markers without a stored POI, such as the own-location marker, give null here
                // and open nothing.
                MapPOI item = (MapPOI) poiByMarker.get(marker);
                String language = CommonUtils.languageCode(AppPrefs.getAppLanguage(ActivityMap.this));
                if (item != null) {
                    Log.i("ActiviyMap", "##### typeId=" + item.typeId);
                    Intent intent = new Intent(ActivityMap.this, DetailInfo.class);
                    intent.putExtra("title", item.title);
                    intent.putExtra("snippet", item.snippet);
                    intent.putExtra("snippetNew", item.snippet);
                    intent.putExtra("lat", String.valueOf(item.lat));
                    intent.putExtra("lon", String.valueOf(item.lon));
                    // buildType must be an integer string here, since Integer.parseInt throws on
                    // any other text.
                    intent.putExtra("mType", Integer.parseInt(buildType));
                    intent.putExtra("typeId", item.typeId);
                    intent.putExtra("id01", String.valueOf(item.id01));
                    intent.putExtra("id02", String.valueOf(item.id02));
                    intent.putExtra("isEngVersion", true);
                    intent.putExtra("languageCode", language);
                    ActivityMap.this.startActivity(intent);
                }
            }
        });
    }

    /**
     * A null item or a null set is ignored, so callers need no checks of their own.
     */
    public void removeSubscription(Disposable item) {
        if (item != null && pendingRequests != null) {
            pendingRequests.remove(item);
        }
    }

    /**
     * Jumps to the position at once, with no animation; onCameraIdle fires once the camera has
     * settled.
     */
    public final void moveCamera(double lat, double lon, float level) {
        LatLng cameraLatLng = new LatLng(lat, lon);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraLatLng, level));
    }

    /**
     * Sets both the JVM default locale and the base context's resource configuration to Korean.
     */
    public final void setKoreanLocale() {
        //언어설정 한국
        Locale locale = Locale.KOREAN;
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Searches around a given point, which onCameraIdle supplies as the camera centre, with the
     * longitude passed before the latitude as in requestCurrentArea. The subscription is added to
     * pendingRequests so back is ignored until responseCallback removes it.
     */
    public final void searchBuilds(String distance, Double lat, Double lng) {
        Log.d("ActivityMap", "mBuildType: " + buildType);
        Log.d("ActivityMap", "mType: " + mType);
        Log.d("ActivityMap", "lng: " + lng);
        Log.d("ActivityMap", "lat: " + lat);
        // Embassy mode shows its one marker and has no facilities to search for.
        if ("embassy".equals(buildType)) return;
        // Without this default, a search started from a single-marker mode would send a null mode.
        if (mType == null) mType = "build";
        ShelterListRequest request = new ShelterListRequest(buildType);
        request.configure(app, "" + lng, "" + lat, distance, mType, "2");

        PoiLoader loader = new PoiLoader(mType);

        RequestSubscriber subscription = new RequestSubscriber(this, request, loader, responseCallback);
        requestManager.subscribe(subscription);
        pendingRequests.add(subscription.getSubscription());
    }

    /**
     * Searches around the lat/lon fields rather than the camera centre and stores distance in
     * radius, which later camera-idle searches reuse.
     */
    public final void requestCurrentArea(String distance) {
        radius = distance;
        ShelterListRequest request = new ShelterListRequest(buildType);
        request.configure(app, "" + lon, "" + lat, distance, mType, "2");

        PoiLoader loader = new PoiLoader(mType);

        RequestSubscriber subscription = new RequestSubscriber(this, request, loader, responseCallback);
        requestManager.subscribe(subscription);
        pendingRequests.add(subscription.getSubscription());
    }
}
