// Stand-in for Google Maps (com.google.android.gms:play-services-maps), which needs Google Play
// services and is not available to this build. Only the members the app calls are here.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
