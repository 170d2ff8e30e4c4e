// Stand-in for the map SDK's SKRouteListener (the native renderer can't run here).

package com.zentatec.ngx.routing;

public interface SKRouteListener {

    enum SKRoutingErrorCode {
        INVALID_ROUTE_POINTS
    }

    void onRouteCalculationCompleted(SKRouteInfo routeInfo);

    void onRouteCalculationFailed(SKRoutingErrorCode errorCode);

    void onAllRoutesCompleted();

    void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer jsonAnswer);

    void onOnlineRouteComputationHanging(int timeWithoutAnswer);
}
