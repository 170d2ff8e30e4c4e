// Stand-in for the map SDK's SKMapRegionChangedListener (the native renderer can't run here).

package com.zentatec.ngx.map.maplistener;

import com.zentatec.ngx.map.SKCoordinateRegion;

public interface SKMapRegionChangedListener {

    void onMapRegionChangeStarted(SKCoordinateRegion mapRegion);

    void onMapRegionChanged(SKCoordinateRegion mapRegion);

    void onMapRegionChangeEnded(SKCoordinateRegion mapRegion);
}
