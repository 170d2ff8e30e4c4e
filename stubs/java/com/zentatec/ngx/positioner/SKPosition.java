// Stand-in for the map SDK's SKPosition (the native renderer can't run here).

package com.zentatec.ngx.positioner;

import android.location.Location;

import com.zentatec.ngx.SKCoordinate;

public class SKPosition {

    private final SKCoordinate coordinate;

    public SKPosition(double latitude, double longitude) {
        coordinate = new SKCoordinate(latitude, longitude);
    }

    public SKPosition(Location location) {
        this(location.getLatitude(), location.getLongitude());
    }

    public SKCoordinate getCoordinate() {
        return coordinate;
    }
}
