// Stand-in for the map SDK's SKScreenPoint (the native renderer can't run here): a point on the
// map view, in pixels.

package com.zentatec.ngx.map;

public class SKScreenPoint {

    private final float x;

    private final float y;

    public SKScreenPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
