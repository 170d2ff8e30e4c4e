// Stand-in for the map SDK's SKRouteInfo (the native renderer can't run here).

package com.zentatec.ngx.routing;

import com.zentatec.ngx.SKCoordinate;

import java.util.Collections;
import java.util.List;

public class SKRouteInfo {

    private final List<SKCoordinate> routePoints;

    private final int distance;

    SKRouteInfo(List<SKCoordinate> routePoints, int distance) {
        this.routePoints = Collections.unmodifiableList(routePoints);
        this.distance = distance;
    }

    /**
     * @return the route length in meters
     */
    public int getDistance() {
        return distance;
    }

    /**
     * @return the points from start, through the via points, to the destination
     */
    public List<SKCoordinate> getRoutePoints() {
        return routePoints;
    }
}
