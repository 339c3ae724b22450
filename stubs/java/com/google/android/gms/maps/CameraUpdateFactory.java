// Stand-in for Google Maps (com.google.android.gms:play-services-maps), which needs Google Play
// services and is not available to this build. Only the members the app calls are here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /**
     * Works before any map is set up, while the real factory throws NullPointerException until
     * Maps has been initialized.
     */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(new CameraPosition(latLng, zoom));
    }
}
