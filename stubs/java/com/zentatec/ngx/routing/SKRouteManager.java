// Stand-in for the map SDK's SKRouteManager (the native renderer can't run here): a route is the
// straight polyline start -> via points -> destination, its length the sum of the great-circle
// lengths of its legs, whatever the route mode.

package com.zentatec.ngx.routing;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.zentatec.ngx.SKCoordinate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SKRouteManager {

    public static final int ROUTE_MODE_PEDESTRIAN = 1;

    private static SKRouteManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final List<Runnable> routeObservers = new CopyOnWriteArrayList<>();

    private SKRouteListener routeListener;

    private SKRouteInfo currentRoute;

    public static synchronized SKRouteManager getInstance() {
        if (instance == null) {
            instance = new SKRouteManager();
        }
        return instance;
    }

    public void setRouteListener(SKRouteListener routeListener) {
        this.routeListener = routeListener;
    }

    /**
     * The result goes to the route listener on the main thread: onRouteCalculationCompleted then
     * onAllRoutesCompleted, or onRouteCalculationFailed when start or destination is missing.
     *
     * @param viaPoints may be null
     * @param routeMode 1 pedestrian, 2 car, 3 bicycle
     */
    public void calculateRoute(SKCoordinate start, SKCoordinate destination, List<SKViaPoint> viaPoints, int routeMode) {
        if (start == null || destination == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (routeListener != null) {
                        routeListener.onRouteCalculationFailed(SKRouteListener.SKRoutingErrorCode.INVALID_ROUTE_POINTS);
                    }
                }
            });
            return;
        }
        List<SKCoordinate> points = new ArrayList<>();
        points.add(start);
        if (viaPoints != null) {
            for (SKViaPoint viaPoint : viaPoints) {
                points.add(viaPoint.getPosition());
            }
        }
        points.add(destination);

        double distance = 0;
        float[] legLength = new float[1];
        for (int i = 1; i < points.size(); i++) {
            SKCoordinate from = points.get(i - 1);
            SKCoordinate to = points.get(i);
            Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude(), legLength);
            distance += legLength[0];
        }
        final SKRouteInfo route = new SKRouteInfo(points, (int) Math.round(distance));
        currentRoute = route;
        notifyRouteObservers();

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (routeListener != null) {
                    routeListener.onRouteCalculationCompleted(route);
                    routeListener.onAllRoutesCompleted();
                }
            }
        });
    }

    public void clearCurrentRoute() {
        currentRoute = null;
        notifyRouteObservers();
    }

    /**
     * @return the last calculated route, null once cleared
     */
    public SKRouteInfo getCurrentRoute() {
        return currentRoute;
    }

    public void addRouteObserver(Runnable observer) {
        routeObservers.add(observer);
    }

    public void removeRouteObserver(Runnable observer) {
        routeObservers.remove(observer);
    }

    private void notifyRouteObservers() {
        for (Runnable observer : routeObservers) {
            observer.run();
        }
    }
}
