// Stand-in for the map SDK's SKMapViewHolder (the native renderer can't run here): the layout
// view holding the map surface and its callout. The surface is created once the holder is laid
// out, and again on onResume after onPause; each time it starts without annotations or lines,
// and the surface created listener is told.

package com.zentatec.ngx.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zentatec.ngx.map.maplistener.SKAnnotationListener;
import com.zentatec.ngx.map.maplistener.SKMapRegionChangedListener;
import com.zentatec.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.zentatec.ngx.map.maplistener.SKMapTapListener;

public class SKMapViewHolder extends FrameLayout {

    public enum SKAttributionPosition {
        BOTTOM_MIDDLE
    }

    private final SKMapSurfaceView mapSurfaceView;

    private final SKCalloutView calloutView;

    private SKMapSurfaceCreatedListener surfaceCreatedListener;

    SKAnnotationListener annotationListener;

    SKMapTapListener tapListener;

    SKMapRegionChangedListener regionChangedListener;

    private boolean scaleViewEnabled;

    /**
     * Horizontal and vertical offset, then the two RelativeLayout rules that anchor the scale.
     */
    private int[] scaleViewPosition;

    private SKAttributionPosition attributionPosition;

    private boolean scaleViewMetric = true;

    private boolean surfaceCreated;

    private boolean paused;

    public SKMapViewHolder(Context context) {
        this(context, null);
    }

    public SKMapViewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        mapSurfaceView = new SKMapSurfaceView(context, this);
        addView(mapSurfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        calloutView = new SKCalloutView(context);
        addView(calloutView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public SKMapSurfaceView getMapSurfaceView() {
        return mapSurfaceView;
    }

    public SKCalloutView getCalloutView() {
        return calloutView;
    }

    public void setMapSurfaceCreatedListener(SKMapSurfaceCreatedListener surfaceCreatedListener) {
        this.surfaceCreatedListener = surfaceCreatedListener;
    }

    public void setMapAnnotationListener(SKAnnotationListener annotationListener) {
        this.annotationListener = annotationListener;
    }

    public void setMapTapListener(SKMapTapListener tapListener) {
        this.tapListener = tapListener;
    }

    public void setMapRegionChangedListener(SKMapRegionChangedListener regionChangedListener) {
        this.regionChangedListener = regionChangedListener;
    }

    public boolean isScaleViewEnabled() {
        return scaleViewEnabled;
    }

    public void setScaleViewEnabled(boolean scaleViewEnabled) {
        this.scaleViewEnabled = scaleViewEnabled;
    }

    public void setScaleViewPosition(int horizontalOffset, int verticalOffset, int horizontalRule, int verticalRule) {
        scaleViewPosition = new int[]{horizontalOffset, verticalOffset, horizontalRule, verticalRule};
    }

    /**
     * @param scaleViewMetric true for kilometres and metres, false for miles and feet
     */
    public void setScaleViewMetric(boolean scaleViewMetric) {
        this.scaleViewMetric = scaleViewMetric;
    }

    public void setAttributionsLayout(Context context, SKAttributionPosition attributionPosition) {
        this.attributionPosition = attributionPosition;
    }

    /**
     * The surface is given up until onResume.
     */
    public void onPause() {
        paused = true;
        surfaceCreated = false;
    }

    public void onResume() {
        paused = false;
        if (isLaidOut()) {
            createSurface();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeCallout();
        if (!paused) {
            createSurface();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        surfaceCreated = false;
    }

    private void createSurface() {
        if (surfaceCreated) {
            return;
        }
        surfaceCreated = true;
        mapSurfaceView.clearSurface();
        post(new Runnable() {
            @Override
            public void run() {
                if (surfaceCreated && surfaceCreatedListener != null) {
                    surfaceCreatedListener.onSurfaceCreated(SKMapViewHolder.this);
                }
            }
        });
    }

    boolean isSurfaceCreated() {
        return surfaceCreated;
    }

    /**
     * Puts the callout's bottom centre its vertical offset above its coordinate.
     */
    void placeCallout() {
        if (calloutView.getLocation() == null) {
            return;
        }
        SKScreenPoint point = mapSurfaceView.coordinateToPoint(calloutView.getLocation());
        float offset = calloutView.getVerticalOffset() * getResources().getDisplayMetrics().density;
        calloutView.setTranslationX(point.getX() - calloutView.getWidth() / 2f);
        calloutView.setTranslationY(point.getY() - calloutView.getHeight() - offset);
    }
}
