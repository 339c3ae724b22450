// Stand-in for Google Maps (com.google.android.gms:play-services-maps), which needs Google Play
// services and is not available to this build. Only the members the app calls are here.
package com.google.android.gms.maps.model;

/**
 * A circle placed on a map by GoogleMap.addCircle. The radius is in metres.
 */
public final class Circle {
    private final LatLng center;
    private double radius;
    private final float strokeWidth;
    private final int fillColor;

    public Circle(CircleOptions options) {
        this.center = options.getCenter();
        this.radius = options.getRadius();
        this.strokeWidth = options.getStrokeWidth();
        this.fillColor = options.getFillColor();
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }
}
