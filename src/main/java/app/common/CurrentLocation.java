/*
 * Turns the device location into an address string or into a LocationInfo row from
 * LocationDatabase. The two constructors prepare separate state. The one-argument form subscribes
 * this listener to network-provider updates, keeps the newest fix in lastLocation, and serves
 * getAddress, getLatitude and getLongitude. The Host form prepares the English geocoder that
 * findRegion uses. getCurrentLocation works after either, since it fetches the location service
 * from appContext on each call.
 */
package app.common;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import app.location.LocationDatabase;
import app.location.LocationInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 사용자의 현재 위치를 주기적으로 가져와서 관리해 주는 클래스
 */

public class CurrentLocation implements LocationListener {
    public Context context=null;
    public final Context appContext;
    public Location lastLocation = null;
    public static List listeners = new ArrayList();
    public double cur_lat = 0, cur_long = 0;

    public final float minDistance = 100;
    public final long  minTime = 1000 * 60;
    public LocationManager networkManager = null;
    public LocationManager appLocationManager = null;
    public Geocoder koreanGeocoder, englishGeocoder;
    public Geocoder koreanAppGeocoder, englishAppGeocoder;


    public CurrentLocation(Context context) {
        this.context = context;

        //getCurrentLocation probider 정보
        try {
            networkManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // May be null when the network provider has no cached fix; getLatitude and
            // getLongitude then return their defaults until onLocationChanged fires.
            lastLocation = networkManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            // 네트워크 변경이 있을 때, 위치 업데이트를 받도록 함
            networkManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        } catch (SecurityException e) {
            // A missing location permission lands here; networkManager may already be set even
            // though no updates are registered.
            Log.e( "CurrentLocation", "SecurityException " + e);
        } catch (Exception e) {
            Log.e( "CurrentLocation", "Exception " + e);
        }

        // Geocoder 준비
        koreanGeocoder = new Geocoder(context, Locale.KOREAN);
        englishGeocoder = new Geocoder(context, Locale.ENGLISH);
        appContext = context;
    }

    public CurrentLocation(Context context, Host host) {
        // The Host argument is never read; it only picks this overload. That leaves context,
        // networkManager and the other constructor's geocoders null.
        appContext = context;

        appLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Geocoder 준비
        koreanAppGeocoder = new Geocoder(context, Locale.KOREAN);
        englishAppGeocoder = new Geocoder(context, Locale.ENGLISH);
    }

    public Location getCurrentLocation() {
        Location location = null;

        try {
            appLocationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
            // Prefers the network provider's cached fix and falls back to GPS; returns null when
            // neither has one or the permission is missing.
            location = appLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (location == null){
                location = appLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        } catch (SecurityException ex) {
            Log.e("Exception", "" + ex);
        }

        return location;
    }

    public LocationInfo findRegion(Location location) {
        if (location == null) {
            return null;
        }

        double latitude=0, longitude = 0;

        latitude = location.getLatitude();
        longitude = location.getLongitude();

        LocationInfo myLocation = null;

        try {
            // Reverse-geocodes to at most one English address; getFromLocation throws IOException
            // when the geocoding service cannot answer.
            List<Address> addresses = englishAppGeocoder.getFromLocation(latitude, longitude, 1);

            if (addresses != null && addresses.size() > 0) {

                Address address = addresses.get(0);

                // AdminArea
                String adminArea = address.getAdminArea();
                String locality = address.getLocality();
                String subLocality = address.getSubLocality();

                // Example: a locality of Yeongi-gun becomes admin area Sejong with an empty
                // locality and sublocality, so the lookups below run with gugun "".
                if (locality != null && locality.equals("Yeongi-gun")) {
                    // 연기군은 세종특별자치시로 처리
                    adminArea = "Sejong";
                    locality = "";
                    subLocality = "";
                }
                if (locality != null && locality.equals("Gunwi")) {
                    // 경북 군위군은 대구광역시로 분류되어 있음
                    adminArea = "Daegu";
                    locality = "Gunwi-gun";
                }

                // 사용자 current location 가져오기
                LocationDatabase locationDatabase = LocationDatabase.getInstance(appContext);
                // The admin area is tried as a sido first, matching the sublocality and then the
                // locality as gugun. If no sido matches it, the locality is tried as the sido,
                // with the sublocality as gugun.
                if (locationDatabase.selectLocationsBySido(adminArea, 0).size() > 0) {
                    myLocation = locationDatabase.selectLocationByGugun(adminArea, subLocality, 0);
                    if (myLocation == null) {
                        myLocation = locationDatabase.selectLocationByGugun(adminArea, locality, 0);
                    }
                } else if (locationDatabase.selectLocationsBySido(locality, 0).size() > 0) {
                    myLocation = locationDatabase.selectLocationByGugun(locality, subLocality, 0);
                }

                if (myLocation != null) {
                    // Marks the matched row as an interest location; a null result means no
                    // address or no matching row.
                    myLocation.setInterest(true);
                }
            }
        } catch (IOException exception) {
            Log.e("Exception", "" + exception);
        }

        return myLocation;
    }

    public interface Host {
    }

    public String getAddress() {
        String cur_addr=null;
        if (lastLocation !=null) {
            cur_lat = lastLocation.getLatitude();
            cur_long = lastLocation.getLongitude();


            List<Address> addList = null;
            try {
                addList = koreanGeocoder.getFromLocation(
                        cur_lat, cur_long, 1);

                if (addList != null && addList.size() > 0) {
                    cur_addr = addList.get(0).getAdminArea() + " " + addList.get(0).getLocality() + " " + addList.get(0).getSubLocality();
                    // Missing parts print as "null", and the two replaces drop them: "A null C"
                    // becomes "A C", and "A B null" becomes "A B ".
                    cur_addr =cur_addr.replace("null ","");
                    cur_addr =cur_addr.replace("null","");
                }

            } catch (IOException e) {
                Log.e( "Exception", "" + e);
            }
        }
        // Updates are removed even when no address was found, so lastLocation stops changing after
        // this call. This needs networkManager, which only the one-argument constructor sets.
        networkManager.removeUpdates(this);
        return cur_addr;
    }

    public double getLatitude() {
        double latitude;

        if (lastLocation == null) {
            // default latitude
            latitude = 37.5662952;
        } else {
            latitude = lastLocation.getLatitude();
        }

        return latitude;
    }
    public double getLongitude() {
        double longitude;
        if (lastLocation == null) {
            // default longitude
            longitude = 126.9779451;
        } else {
            longitude = lastLocation.getLongitude();
        }

        return longitude;
    }

    ////////////////////////////
    // LocationListener 구현
    ////////////////////////////
    @Override
    public void onLocationChanged(Location location) {
        // Called by LocationManager for each network-provider update registered in the
        // constructor, until getAddress removes them.
        lastLocation = location;
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }
}
