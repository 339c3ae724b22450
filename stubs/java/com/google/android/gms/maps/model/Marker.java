// Stand-in for Google Maps (com.google.android.gms:play-services-maps), which needs Google Play
// services and is not available to this build. Only the members the app calls are here.
package com.google.android.gms.maps.model;

/**
 * A marker placed on a map by GoogleMap.addMarker. It stays on the map until remove is called.
 */
public final class Marker {
    /**
     * The map's marker list, from which remove takes this marker out.
     */
    private final java.util.List<Marker> owner;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private boolean infoWindowShown;

    public Marker(java.util.List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void remove() {
        infoWindowShown = false;
        owner.remove(this);
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /**
     * Several markers can report a shown info window at once, and no adapter is asked for a view;
     * the real map shows only one info window at a time.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }
}
