// Stand-in for the map SDK's SKNavigationManager (the native renderer can't run here): it follows
// the reported positions along the current route and tells the listener when the destination is
// reached. No voice or visual advice is made.

package com.zentatec.ngx.navigation;

import android.location.Location;

import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.positioner.SKPosition;
import com.zentatec.ngx.positioner.SKPositionerManager;
import com.zentatec.ngx.routing.SKRouteInfo;
import com.zentatec.ngx.routing.SKRouteManager;

import java.util.List;

public class SKNavigationManager {

    /**
     * A position this close to the route's last point, in meters, counts as arrived.
     */
    private static final float ARRIVAL_RADIUS = 20;

    private static SKNavigationManager instance;

    private SKNavigationListener navigationListener;

    private boolean navigating;

    private final Runnable positionObserver = new Runnable() {
        @Override
        public void run() {
            checkDestinationReached();
        }
    };

    public static synchronized SKNavigationManager getInstance() {
        if (instance == null) {
            instance = new SKNavigationManager();
        }
        return instance;
    }

    public void setNavigationListener(SKNavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    /**
     * Navigates the route last calculated by SKRouteManager.
     */
    public void startNavigation() {
        if (!navigating) {
            navigating = true;
            SKPositionerManager.getInstance().addPositionObserver(positionObserver);
        }
    }

    public void stopNavigation() {
        navigating = false;
        SKPositionerManager.getInstance().removePositionObserver(positionObserver);
    }

    private void checkDestinationReached() {
        SKRouteInfo route = SKRouteManager.getInstance().getCurrentRoute();
        SKPosition position = SKPositionerManager.getInstance().getCurrentGPSPosition();
        if (!navigating || route == null || position == null) {
            return;
        }
        List<SKCoordinate> points = route.getRoutePoints();
        SKCoordinate destination = points.get(points.size() - 1);
        float[] distance = new float[1];
        Location.distanceBetween(position.getCoordinate().getLatitude(), position.getCoordinate().getLongitude(),
                destination.getLatitude(), destination.getLongitude(), distance);
        if (distance[0] <= ARRIVAL_RADIUS) {
            stopNavigation();
            if (navigationListener != null) {
                navigationListener.onDestinationReached();
            }
        }
    }
}
