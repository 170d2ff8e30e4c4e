// Stand-in for the map SDK's SKViaPoint (the native renderer can't run here).

package com.zentatec.ngx.routing;

import com.zentatec.ngx.SKCoordinate;

public class SKViaPoint {

    private final int uniqueId;

    private final SKCoordinate position;

    public SKViaPoint(int uniqueId, SKCoordinate position) {
        this.uniqueId = uniqueId;
        this.position = position;
    }

    public SKCoordinate getPosition() {
        return position;
    }
}
