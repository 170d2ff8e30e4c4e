// Stand-in for the map SDK's SKMapSurfaceCreatedListener (the native renderer can't run here).

package com.zentatec.ngx.map.maplistener;

import com.zentatec.ngx.map.SKMapViewHolder;

public interface SKMapSurfaceCreatedListener {

    void onSurfaceCreated(SKMapViewHolder mapHolder);
}
