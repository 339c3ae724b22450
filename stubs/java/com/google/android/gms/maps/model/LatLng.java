// Stand-in for Google Maps (com.google.android.gms:play-services-maps), which needs Google Play
// services and is not available to this build. Only the members the app calls are here.
package com.google.android.gms.maps.model;

/**
 * A point given in degrees.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * Both values are kept as given, and equality is by identity. The real class clamps latitude
     * to -90..90, wraps longitude into -180..180 and compares points by value.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
