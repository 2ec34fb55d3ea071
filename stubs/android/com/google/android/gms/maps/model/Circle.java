// Stand-in for Google Play services' map circle: radius and visibility kept in memory.
package com.google.android.gms.maps.model;

public final class Circle {

    private final double radius;
    private boolean visible = true;

    public Circle(CircleOptions options) {
        this.radius = options.radius;
    }

    public double getRadius() {
        return radius;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
