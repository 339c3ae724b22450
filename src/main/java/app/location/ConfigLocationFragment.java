/*
 * A settings screen that chooses where push alerts come from: all areas (mode 0), a list of
 * preferred areas (mode 1) or none (-1). On creation it fetches the latest location catalogue into
 * LocationDatabase, then fetches the user's interest list from the server, whether or not the
 * catalogue step worked. The request callbacks keep three things in step: the local interest
 * flags, the push group registrations and the stored mode. selectedMode holds the user's pending
 * choice and is copied into savedMode once the server confirms it. refreshViews redraws every
 * control from savedMode.
 */
package app.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import kr.go.syvatia.disasteralert_eng.activity.SettingActivity;

import app.api.InterestLocationCreateRequest;
import app.api.InterestLocationListRequest;
import app.api.InterestLocationRemoveRequest;
import app.api.LocationListLatestRequest;

import app.common.AppPrefs;
import app.common.DialogFactory;
import app.common.LayoutResIds;
import app.common.StringRes;
import app.common.ViewResIds;

import io.reactivex.disposables.CompositeDisposable;

import app.device.TimestampManager;

import app.disaster.data.LocationDetailLoader;
import app.disaster.data.LocationLoader;
import app.disaster.data.RetcodeLoader;
import app.disaster.data.RetcodeOnlyLoader;

import app.http.HttpRequest;
import app.http.OkHttpRequester;
import app.http.RequestHandler;
import app.http.RequestSubscriber;
import app.http.RequestTask;
import app.http.ResponseHolder;

import app.push.UpnsPushManager;

import app.widget.LoadingDialog;

/**
 * Implements three listener roles: view clicks, checkbox state changes, and the OkHttpRequester
 * result for the catalogue download.
 */
public class ConfigLocationFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, OkHttpRequester.ResultListener {

    /**
     * Used only in onSuccess, to write the "setLocationList" flag around the catalogue save.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Recreated on each catalogue request and each success; it reads and writes the stored
     * catalogue timestamp.
     */
    private TimestampManager locationHelper;
    /**
     * Cast from getActivity in onCreateView, so the host must be a SettingActivity. Every interest
     * request is submitted through it and removed from it again.
     */
    private SettingActivity settingActivity = null;

    /**
     * Only created when requestLocationList is called with show true. onSuccess, onFailure and
     * refreshViews dismiss it if present.
     */
    LoadingDialog loadingDialog;

    // 0: all areas, 1: preferred areas, -1: none
    private int selectedMode;
    /**
     * The mode last written to AppPrefs. refreshViews draws from this field, not from
     * selectedMode.
     */
    private int savedMode;

    private CheckBox nationalCheckBox;
    private CheckBox wishAreaCheckBox;

    private LinearLayout wishListLayout;
    private TextView interestLimitTextView;
    private Button addLocationButton;

    private CompositeDisposable dataHolder;
    private RequestTask requestManager;

    /**
     * A queue of interest locations still to be unregistered after switching to all areas.
     * onCheckedChanged fills it and unregisterCallback drains it one entry per response.
     */
    private List locationList;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with a null root, so the layout_ attributes on the layout's root view are not
        // applied against the container.
        View view = inflater.inflate(LayoutResIds.fragment_config_location, null);
        settingActivity = (SettingActivity) getActivity();

        // Starts the two-step load. The catalogue comes first; onSuccess or onFailure then calls
        // loadLocationList.
        requestLocationList(true,getActivity(),false);

        selectedMode = AppPrefs.getInterestLocationType(getActivity());
        // Both modes start from the stored type. They only differ between a user choice and the
        // server's answer to it.
        savedMode = selectedMode;

        ImageButton backButton = (ImageButton)view.findViewById(ViewResIds.backBtn);
        backButton.setOnClickListener(this);

        nationalCheckBox = (CheckBox)view.findViewById(ViewResIds.setNationalCheckBox);
        nationalCheckBox.setOnCheckedChangeListener(this);
        // This box has two listeners. A CompoundButton toggles, which fires onCheckedChanged,
        // before its click listener runs, so onClick sees the already-updated selectedMode.
        nationalCheckBox.setOnClickListener(this);

        wishAreaCheckBox = (CheckBox)view.findViewById(ViewResIds.setWishAreaCheckBox);
        wishAreaCheckBox.setOnCheckedChangeListener(this);

        wishListLayout = (LinearLayout)view.findViewById(ViewResIds.wishListLayout);
        interestLimitTextView = (TextView)view.findViewById(ViewResIds.interestLimitTextView);
        addLocationButton = (Button)view.findViewById(ViewResIds.addLocationBtn);
        addLocationButton.setOnClickListener(this);

        dataHolder = new CompositeDisposable();
        requestManager = new RequestTask(getActivity());

        return view;
    }

    /**
     * Asks the server for type-1 interest locations. LocationLoader parses the reply and
     * locationListCallback receives it. The activity both runs the request and keeps its
     * subscription.
     */
    public void loadLocationList() {
        InterestLocationListRequest request = new InterestLocationListRequest(getActivity());
        request.setInterestType(1);
        LocationLoader loader = new LocationLoader();
        RequestSubscriber subscription = new RequestSubscriber(getActivity(), request, loader, locationListCallback);
        settingActivity.submitRequest(subscription);
        settingActivity.addSubscription(subscription.getSubscription());
    }

    /**
     * show controls whether the loading dialog appears. blocking is only passed through to the
     * requester.
     */
    public void requestLocationList(Boolean show, Activity activity, Boolean blocking){

        if(show){

            loadingDialog = new LoadingDialog(activity);
            loadingDialog.show();
            loadingDialog.setCancelable(true);

        }

        Log.d("OKHTTP", "requestLocationList()");

        locationHelper = new TimestampManager(activity);
        // The timestamp stored after the last successful catalogue save is sent with this request.
        String timestamp = locationHelper.getTimestamp(activity);

        HttpRequest request = new LocationListLatestRequest(timestamp, activity);
        Log.d("ConfigLocationFragment", "requestLocationList() url : " + request.getUrl());

        // Passing this as the listener routes the result to onSuccess or onFailure with the same
        // activity.
        OkHttpRequester.getInstance().makeHttpRequest(request,this, activity,blocking );

}

    @Override
    public void onSuccess(LocationDetailLoader loader, Activity activity ) {

        String ins = loader.getBody();
        if( ins != null ) {

            prefs = activity.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
            // The flag is set to "NO" before parsing and inserting. If either step throws, the
            // flag stays "NO" and marks the catalogue as incomplete.
            prefsEditor.putString("setLocationList", "NO");
            prefsEditor.apply();

            List locations = loader.parseLocations( ins );
            LocationDatabase.getInstance( activity ).insertLocations( locations );

            locationHelper = new TimestampManager( activity );
            // The timestamp is saved only after the insert, so a failed insert does not move it
            // forward.
            String timestamp = locationHelper.currentTimestamp();
            locationHelper.saveTimestamp( timestamp, activity );

            prefsEditor.putString("setLocationList", "YES");
            prefsEditor.apply();

            Log.d("OKHTTP", "onSuccess: REQUEST DONE");

        }

        // Dismissed whether or not a body arrived.
        if(loadingDialog!=null)
                        loadingDialog.dismiss();

        // The interest list is loaded only after the catalogue step, on both success and failure.
        // Its callbacks look up locations in LocationDatabase.
        loadLocationList();


    }

    /**
     * The catalogue stays as it was locally. The flow goes on to the interest list exactly as
     * after a success.
     */
    @Override
    public void onFailure(Throwable error) {

        if(loadingDialog!=null) {
            loadingDialog.dismiss();
        }

        loadLocationList();
    }


    /**
     * Handles the interest-list reply. A null loader means the reply could not be loaded; the
     * views are still redrawn from the current savedMode.
     */
    private RequestHandler locationListCallback = new RequestHandler() {
        @Override
        public void handle(HttpRequest request, ResponseHolder loader) {

            settingActivity.removeRequest(request);

            if( loader != null ){
                // This local list shadows the locationList field, so the unregister queue is left
                // untouched here.
                List locationList = ((LocationLoader)loader).getLocations();
                LocationDatabase db = LocationDatabase.getInstance(getActivity());
                // Interests are cleared before the update, so the server list fully replaces the
                // local interest flags rather than adding to them.
                db.clearInterests();
                db.updateInterests(locationList);
                registerGroups(locationList);

                // A non-empty server list means preferred areas, stored and drawn alike.
                if(locationList.size() > 0) {
                    // A saved all-areas choice is kept even when interests exist. Mode -1 or 1
                    // becomes 1; for example, savedMode -1 and two returned locations persist mode
                    // 1.
                    if(savedMode != 0) {
                        savedMode = selectedMode = 1;
                        AppPrefs.setInterestLocationType(getActivity(), 1);
                    }
                }
            }

            refreshViews();


        }
    };

    /**
     * Subscribes to one push group per location, named "9" plus the first 8 characters of its id;
     * id "1234567890" gives "912345678". Each id must have at least 8 characters, or substring
     * throws.
     */
    public void registerGroups(List locationList) {
        if(locationList == null || locationList.size() == 0) return;
        String groupId;
        for(int i = 0 ; i < locationList.size() ; i++) {

            LocationInfo locationInfo = (LocationInfo) locationList.get(i);
            groupId = locationInfo.getId().substring(0, 8);
            Log.e("upns", "interest register group id =9" + groupId);
            UpnsPushManager.getInstance().regGroup(getActivity(), "9"+groupId);
        }
        // The all-areas group "900000" is dropped. This is only reached when at least one location
        // was registered, because of the early return above.
        UpnsPushManager.getInstance().unregGroup(getActivity(), "900000");
    }

    /**
     * Handles a register reply. A retcode of "1" means success; writing "1".equals(...) also
     * treats a null retcode as failure.
     */
    private RequestHandler registerCallback = new RequestHandler() {
        @Override
        public void handle(HttpRequest request, ResponseHolder loader) {

            settingActivity.removeRequest(request);

            if (loader != null) {

                InterestLocationCreateRequest cRequest = (InterestLocationCreateRequest)request;
                boolean result = "1".equals(((RetcodeLoader)loader).getRetcode());

                if (result) {

                    LocationDatabase db = LocationDatabase.getInstance(getActivity());
                    // The id came from a location picked in LocationDialog, and it is looked up
                    // again here so its interest flag can be set and saved.
                    LocationInfo locationInfo = db.selectLocation(cRequest.getLocationId());
                    locationInfo.setInterest(true);
                    db.updateInterest(locationInfo);

                    String groupId = cRequest.getLocationId().substring(0, 8);
                    Log.e("upns", "register group id =" + groupId);
                    UpnsPushManager.getInstance().regGroup(getActivity(), "9"+groupId);

                    // The pending choice is committed only after a confirmed registration.
                    savedMode = selectedMode;
                    AppPrefs.setInterestLocationType(getActivity(), savedMode);
                }

            }

            // Redrawn on every outcome, so a failed registration shows the unchanged saved state.
            refreshViews();
        }
    };

    /**
     * Handles an unregister reply. On success it clears the interest flag, leaves the push group
     * and commits the pending mode. Then it continues any queued unregistering.
     */
    private RequestHandler unregisterCallback = new RequestHandler() {
        @Override
        public void handle(HttpRequest request, ResponseHolder loader) {

            settingActivity.removeRequest(request);

            if (loader != null) {
                InterestLocationRemoveRequest rRequest = (InterestLocationRemoveRequest)request;
                RetcodeOnlyLoader rLoader = (RetcodeOnlyLoader)loader;

                String locationId = rRequest.getLocationId();

                boolean result = rLoader.getRetcode().equals("1");

                if (result) {
                    LocationDatabase db = LocationDatabase.getInstance(getActivity());
                    LocationInfo locationInfo = db.selectLocation(locationId);
                    locationInfo.setInterest(false);
                    db.updateInterest(locationInfo);

                    String groupId = locationId.substring(0, 8);
                    Log.e("upns", "unregister group id =" + groupId);
                    UpnsPushManager.getInstance().unregGroup(getActivity(), "9"+groupId);

                    savedMode = selectedMode;
                    AppPrefs.setInterestLocationType(getActivity(), savedMode);
                }

                // The handled id is removed from the queue whatever the retcode was, so one failed
                // removal does not stop the chain.
                if(locationList != null && locationList.size() > 0) {

                    for(Object aLocationList : locationList) {
                        LocationInfo info = (LocationInfo) aLocationList;
                        if( locationId.equals(info.getId()) ) {
                            // The break right after remove keeps the for-each loop from stepping
                            // on after the list has changed under it.
                            locationList.remove(info);
                            break;
                        }
                    }

                    // remove the remaining interest locations one by one
                    if(locationList.size() > 0) {
                        // The next request is chained only from the previous reply. For example, a
                        // queue [A, B]: A's reply leaves [B] and requests B; B's reply leaves []
                        // and reaches refreshViews. The early return skips the redraw until the
                        // queue is empty.
                        String idToDelete = ((LocationInfo)locationList.get(0)).getId();
                        requestUnregister(idToDelete);
                        return;
                    }

                }
            }

            refreshViews();
        }
    };

    /**
     * Closes the picker first, then registers the chosen location. Cancelling with no location
     * sends nothing.
     */
    private LocationDialog.LocationSelectListener locationPickedListener = new LocationDialog.LocationSelectListener() {

        @Override
        public void onLocationSelected(Dialog dialog, LocationInfo info) {
            dialog.dismiss();

            if (info != null) {

                requestRegister(info.getId());
            }
        }
    };

    /**
     * Adds a type-1 interest. The reply goes to registerCallback through the activity's request
     * tracking.
     */
    private void requestRegister(String locationId) {

        InterestLocationCreateRequest request = new InterestLocationCreateRequest(getActivity());
        request.setInterestType(1);
        request.setLocationId(locationId);
        RetcodeLoader loader = new RetcodeLoader();
        RequestSubscriber subscription = new RequestSubscriber(getActivity(), request, loader, registerCallback);
        settingActivity.submitRequest(subscription);
        settingActivity.addSubscription(subscription.getSubscription());
    }

    /**
     * Removes a type-1 interest. The reply goes to unregisterCallback, which may chain further
     * removals from locationList.
     */
    private void requestUnregister(String locationId ) {

        InterestLocationRemoveRequest request = new InterestLocationRemoveRequest(getActivity());
        request.setInterestType(1);
        request.setLocationId(locationId);
        RetcodeOnlyLoader loader = new RetcodeOnlyLoader();
        RequestSubscriber subscription = new RequestSubscriber(getActivity(), request, loader, unregisterCallback);
        settingActivity.submitRequest(subscription);
        settingActivity.addSubscription(subscription.getSubscription());
    }

    /**
     * refreshViews calls setChecked, and that re-enters this method whenever a box's state
     * actually changes. Each branch therefore has to settle on a mode that redraws the same way.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        int id = buttonView.getId();

        if (id == ViewResIds.setNationalCheckBox) { // 전국 버튼 클릭

            if (isChecked) {

                selectedMode = 0;

                LocationDatabase locationDatabase = LocationDatabase.getInstance(getActivity());

                // The location row with this fixed id, when present, is flagged as an interest.
                LocationInfo locationInfo = locationDatabase.selectLocation("0000000000");
                if (locationInfo != null) {
                    locationInfo.setInterest(true);
                    locationDatabase.updateInterest(locationInfo);
                }

                List idList = locationDatabase.selectInterestLocations(true);
                if (idList.size() > 0) {
                    // All current interests are queued and removed one by one. savedMode stays
                    // unchanged until the first successful unregister commits selectedMode 0.
                    locationList = idList;
                    requestUnregister(((LocationInfo)idList.get(0)).getId());
                }
                else {

                    // With nothing to unregister, the mode is committed and redrawn at once.
                    savedMode = 0;
                    AppPrefs.setInterestLocationType(getActivity(), savedMode);

                    refreshViews();
                }

                String groupId = "900000";
                // The all-areas group is joined right away, without waiting for the queued
                // removals.
                UpnsPushManager.getInstance().regGroup(getActivity(), groupId);

            }
            else {

                // Unchecking falls back to preferred areas only if that was the saved mode. For
                // example, savedMode 0 gives -1.
                if (savedMode == 1) {
                    selectedMode = 1;
                } else {
                    selectedMode = -1;
                }

                LocationDatabase locationDatabase = LocationDatabase.getInstance(getActivity());
                LocationInfo locationInfo = locationDatabase.selectLocation("0000000000");
                if (locationInfo != null) {
                    locationInfo.setInterest(false);
                    locationDatabase.updateInterest(locationInfo);
                }

                savedMode = selectedMode;
                AppPrefs.setInterestLocationType(getActivity(), savedMode);

                refreshViews();

                String groupId = "900000";
                UpnsPushManager.getInstance().unregGroup(getActivity(), groupId);

            }

        }
        else if (id == ViewResIds.setWishAreaCheckBox) {

            // When the box is unchecked and savedMode is not 1, selectedMode is left as it is. So
            // when refreshViews unchecks this box in mode 0, the mode stays 0.
            if (isChecked)
                selectedMode = 1;
            else if (!isChecked && savedMode == 1)
                selectedMode = -1;

            savedMode = selectedMode;

            AppPrefs.setInterestLocationType(getActivity(), savedMode);

            refreshViews();

        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if(id == ViewResIds.addLocationBtn) { // 선호지역 등록
            // The count is the number of rows currently drawn in wishListLayout, which
            // populateWishList builds from the database.
            if(wishListLayout.getChildCount() < 10)  // 10개 미만일때만 통과
                (new LocationDialog(getActivity(), locationPickedListener)).show();
            else {
                String title = getString(StringRes.notice);
                String message = getString(StringRes.possibleSet10);

                Dialog dialog = DialogFactory.createConfirmDialog(getActivity(), title,message , null);
                dialog.show();

            }
        }
        else if(id == ViewResIds.removeBtn) { // 선호지역 삭제

            // The tag is the LocationInfo attached to this row's button by populateWishList.
            final LocationInfo info = (LocationInfo) v.getTag();

            DialogInterface.OnClickListener removeListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        requestUnregister(info.getId());
                    }
                }
            };

            // 확인, 취소
            Dialog dialog = DialogFactory.createChoiceDialog(getActivity(), null, getString(StringRes.ask_interest_location_remove), getString(StringRes.confirm), getString(StringRes.cancel), removeListener);
            // The buttons are restyled on show because AlertDialog only creates its buttons when
            // the dialog is shown; before that getButton returns null. A weight of 1.0 on both
            // makes them share the width equally.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {

                    AlertDialog alertDialog = (AlertDialog) dialog;
                    Button negative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

                    negative.setLayoutParams(p);
                    positive.setLayoutParams(p);

                    negative.invalidate();
                    positive.invalidate();

                }
            });
            dialog.show();

        }
        else if (id == ViewResIds.backBtn) {
            // Pops this fragment synchronously.
            getFragmentManager().popBackStackImmediate();
        } else if (id == ViewResIds.setNationalCheckBox) {

            // Thanks to the toggle-then-click order, this notice appears right after the all-areas
            // box is turned on.
            if (selectedMode == 0) {
                String title = getResources().getString(StringRes.area_head);
                String message = getResources().getString(StringRes.non_area_body);

                Dialog dialog = DialogFactory.createConfirmDialog(getActivity(), title, message, null);
                dialog.show();
            }
        }
    }


    /**
     * Redraws from savedMode. When push agreement is off, both boxes are unchecked and the list is
     * hidden whatever the mode is.
     */
    private void refreshViews() {
        if(loadingDialog!=null)
            loadingDialog.dismiss();

        // 피나 공지 off시, 전국 및 설정지역 비활성화.
        if (AppPrefs.isPushAlarmAgree(getActivity()))
        {
            // Only mode 1 shows the list and the add button, and only it rebuilds the rows. An
            // unexpected mode value leaves the views as they were.
            switch (savedMode) {
                case 0:
                    nationalCheckBox.setChecked(true);
                    wishAreaCheckBox.setChecked(false);
                    wishListLayout.setVisibility(View.GONE);
                    interestLimitTextView.setVisibility(View.GONE);
                    addLocationButton.setVisibility(View.GONE);
                    break;
                case 1:
                    nationalCheckBox.setChecked(false);
                    wishAreaCheckBox.setChecked(true);
                    wishListLayout.setVisibility(View.VISIBLE);
                    interestLimitTextView.setVisibility(View.GONE);
                    addLocationButton.setVisibility(View.VISIBLE);

                    populateWishList();
                    break;

                case -1:
                    nationalCheckBox.setChecked(false);
                    wishAreaCheckBox.setChecked(false);
                    wishListLayout.setVisibility(View.GONE);
                    interestLimitTextView.setVisibility(View.GONE);
                    addLocationButton.setVisibility(View.GONE);
                    break;
            }

        }

        else {

            nationalCheckBox.setChecked(false);
            wishAreaCheckBox.setChecked(false);
            wishListLayout.setVisibility(View.GONE);
            interestLimitTextView.setVisibility(View.GONE);
            addLocationButton.setVisibility(View.GONE);

        }

        // The accessibility text is formatted with the checked state as the string "true" or
        // "false".
        nationalCheckBox.setContentDescription(String.format(getString(StringRes.setting_all_area_description), nationalCheckBox.isChecked()+""));
        wishAreaCheckBox.setContentDescription(String.format(getString(StringRes.setting_preferred_location_description), wishAreaCheckBox.isChecked()+""));

    }

    /**
     * Rebuilds every row from the database's interest locations, so the rows always match the
     * stored flags rather than the last server reply.
     */
    private void populateWishList() {

        wishListLayout.removeAllViews();

        List locationList = LocationDatabase.getInstance(getActivity()).selectInterestLocations(true);
        int count = locationList.size();

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < count; i++) {

            LocationInfo info = (LocationInfo) locationList.get(i);
            View view = layoutInflater.inflate(LayoutResIds.wish_list_item, null);
            String name = "";

            // The name field is chosen by the app language, with the default name for any other
            // language. Underscores become spaces.
            if("TW".equals(AppPrefs.getAppLanguage(getActivity()))){
                name = info.getNameChn1().replace("_", " ");
            }else if("CN".equals(AppPrefs.getAppLanguage(getActivity()))){
                name = info.getNameChn2().replace("_", " ");
            }else if("JP".equals(AppPrefs.getAppLanguage(getActivity()))){
                name = info.getNameJp().replace("_", " ");
            }else{
                name = info.getName().replace("_", " ");
            }

            String id = info.getId();

            // For ids starting with "36", the second word is dropped. For example, "A B C" becomes
            // "A C".
            if( id.startsWith("36")){

                String[] values = name.split(" ");

                StringBuilder sb = new StringBuilder();

                for(int j = 0 ; j < values.length ; j++){

                    if(j != 1){
                        if(sb.length() > 0){
                            sb.append(" ");
                        }
                        sb.append(values[j]);
                    }
                }

                name = sb.toString();
            }

            // Ids ending in "00000" get the region_all suffix appended.
            if(id.endsWith("00000") || id.endsWith("00000000")){

                name = name + getString(StringRes.region_all);

            }

            TextView locationText = (TextView) view.findViewById(ViewResIds.locationTextView);
            locationText.setText(name);

            Button removeButton = (Button) view.findViewById(ViewResIds.removeBtn);
            // The remove button carries its LocationInfo, and onClick reads it back to unregister
            // that location.
            removeButton.setTag(info);
            removeButton.setOnClickListener(this);

            wishListLayout.addView(view);

        }

    }

}
