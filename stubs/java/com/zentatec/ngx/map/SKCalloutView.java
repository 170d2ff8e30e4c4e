// Stand-in for the map SDK's SKCalloutView (the native renderer can't run here): a bubble the map
// holder places above a coordinate.

package com.zentatec.ngx.map;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.zentatec.ngx.SKCoordinate;

public class SKCalloutView extends FrameLayout {

    private SKCoordinate location;

    private float verticalOffset;

    SKCalloutView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void setCustomView(View customView) {
        removeAllViews();
        addView(customView);
    }

    /**
     * @param verticalOffset how far above its coordinate the bubble's bottom sits, in dp
     */
    public void setVerticalOffset(float verticalOffset) {
        this.verticalOffset = verticalOffset;
    }

    public void showAtLocation(SKCoordinate location, boolean animate) {
        this.location = location;
        setVisibility(VISIBLE);
        ((SKMapViewHolder) getParent()).placeCallout();
    }

    public void hide() {
        setVisibility(GONE);
    }

    SKCoordinate getLocation() {
        return location;
    }

    float getVerticalOffset() {
        return verticalOffset;
    }
}
