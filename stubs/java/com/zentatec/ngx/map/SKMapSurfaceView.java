// Stand-in for the map SDK's SKMapSurfaceView (the native renderer can't run here): a plain View
// that keeps the annotations, lines and visible region set on it and draws them in web-mercator
// projection (256 dp tiles) on a blank background; no map tiles.

package com.zentatec.ngx.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.positioner.SKPosition;
import com.zentatec.ngx.positioner.SKPositionerManager;
import com.zentatec.ngx.routing.SKRouteInfo;
import com.zentatec.ngx.routing.SKRouteManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SKMapSurfaceView extends View {

    /**
     * A tap this close to an annotation, in dp, selects it.
     */
    private static final float TAP_RADIUS = 24;

    private final SKMapViewHolder holder;

    private final float density;

    private final Map<Integer, SKAnnotation> annotations = new LinkedHashMap<>();

    private final List<List<SKCoordinate>> polylines = new ArrayList<>();

    private SKCoordinate center = new SKCoordinate(0, 0);

    private float zoomLevel;

    private float minZoomLevel = 0;

    private float maxZoomLevel = 19;

    private float bearing;

    private float heading;

    private boolean currentPositionShown;

    private boolean followPosition;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final GestureDetector gestureDetector;

    private final Runnable routeObserver = new Runnable() {
        @Override
        public void run() {
            postInvalidate();
        }
    };

    private final Runnable positionObserver = new Runnable() {
        @Override
        public void run() {
            SKPosition position = SKPositionerManager.getInstance().getCurrentGPSPosition();
            if (followPosition && position != null) {
                animateToLocation(position.getCoordinate(), 0);
            } else if (currentPositionShown) {
                invalidate();
            }
        }
    };

    SKMapSurfaceView(Context context, SKMapViewHolder holder) {
        super(context);
        this.holder = holder;
        density = context.getResources().getDisplayMetrics().density;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                SKAnnotation annotation = annotationAt(e.getX(), e.getY());
                if (annotation != null && SKMapSurfaceView.this.holder.annotationListener != null) {
                    SKMapSurfaceView.this.holder.annotationListener.onAnnotationSelected(annotation);
                } else if (SKMapSurfaceView.this.holder.tapListener != null) {
                    SKMapSurfaceView.this.holder.tapListener.onSingleTap(new SKScreenPoint(e.getX(), e.getY()));
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (SKMapSurfaceView.this.holder.tapListener != null) {
                    SKMapSurfaceView.this.holder.tapListener.onDoubleTap(new SKScreenPoint(e.getX(), e.getY()));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (SKMapSurfaceView.this.holder.tapListener != null) {
                    SKMapSurfaceView.this.holder.tapListener.onLongPress(new SKScreenPoint(e.getX(), e.getY()));
                }
            }
        });
    }

    /**
     * A null annotation adds nothing (the app re-adds its selection after each route, also when
     * nothing is selected).
     *
     * @param animationType one of the SKAnimationSettings constants; the plain view draws no
     *                      animation
     */
    public void addAnnotation(SKAnnotation annotation, int animationType) {
        if (annotation == null) {
            return;
        }
        annotations.put(annotation.getUniqueID(), annotation);
        invalidate();
    }

    /**
     * Only an annotation already on the map, found by its unique id, is replaced.
     */
    public void updateAnnotation(SKAnnotation annotation) {
        if (annotations.containsKey(annotation.getUniqueID())) {
            annotations.put(annotation.getUniqueID(), annotation);
            invalidate();
        }
    }

    public void deleteAnnotation(int uniqueID) {
        annotations.remove(uniqueID);
        invalidate();
    }

    public void deleteAllAnnotationsAndCustomPOIs() {
        annotations.clear();
        invalidate();
    }

    /**
     * Draws a line through the points, under the annotations.
     */
    public void addPolyline(List<SKCoordinate> points) {
        polylines.add(new ArrayList<>(points));
        invalidate();
    }

    void clearSurface() {
        annotations.clear();
        polylines.clear();
        invalidate();
    }

    public void changeMapVisibleRegion(SKCoordinateRegion region, boolean animate) {
        moveTo(region.getCenter(), region.getZoomLevel());
    }

    public void animateToLocation(SKCoordinate location, int duration) {
        moveTo(location, zoomLevel);
    }

    private void moveTo(SKCoordinate newCenter, float newZoomLevel) {
        SKCoordinateRegion oldRegion = new SKCoordinateRegion(center, zoomLevel);
        center = newCenter;
        zoomLevel = Math.max(minZoomLevel, Math.min(maxZoomLevel, newZoomLevel));
        if (holder.regionChangedListener != null) {
            SKCoordinateRegion region = new SKCoordinateRegion(center, zoomLevel);
            holder.regionChangedListener.onMapRegionChangeStarted(oldRegion);
            holder.regionChangedListener.onMapRegionChanged(region);
            holder.regionChangedListener.onMapRegionChangeEnded(region);
        }
        holder.placeCallout();
        invalidate();
    }

    public SKCoordinate getMapCenter() {
        return center;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    /**
     * Keeps the zoom level within these limits from now on.
     */
    public void setZoomLimits(float minZoomLevel, float maxZoomLevel) {
        this.minZoomLevel = minZoomLevel;
        this.maxZoomLevel = maxZoomLevel;
        zoomLevel = Math.max(minZoomLevel, Math.min(maxZoomLevel, zoomLevel));
        invalidate();
    }

    /**
     * Turns the map so that the bearing, in degrees clockwise from north, points up.
     */
    public void animateToBearing(float bearing, boolean animated, int duration) {
        this.bearing = bearing;
        holder.placeCallout();
        invalidate();
    }

    public float getMapBearing() {
        return bearing;
    }

    public void reportNewHeading(float heading) {
        this.heading = heading;
    }

    /**
     * Draws the last position reported to SKPositionerManager.
     */
    public void setCurrentPositionShown(boolean currentPositionShown) {
        this.currentPositionShown = currentPositionShown;
        invalidate();
    }

    /**
     * Keeps the map centred on each position reported to SKPositionerManager.
     */
    public void setFollowPosition(boolean followPosition) {
        this.followPosition = followPosition;
    }

    public boolean isMapVisible() {
        return holder.isSurfaceCreated() && isShown();
    }

    private double worldSize() {
        return 256 * density * Math.pow(2, zoomLevel);
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    public SKScreenPoint coordinateToPoint(SKCoordinate coordinate) {
        double worldSize = worldSize();
        double dx = (mercatorX(coordinate.getLongitude()) - mercatorX(center.getLongitude())) * worldSize;
        double dy = (mercatorY(coordinate.getLatitude()) - mercatorY(center.getLatitude())) * worldSize;
        double angle = Math.toRadians(-bearing);
        return new SKScreenPoint((float) (dx * Math.cos(angle) - dy * Math.sin(angle) + getWidth() / 2.0),
                (float) (dx * Math.sin(angle) + dy * Math.cos(angle) + getHeight() / 2.0));
    }

    public SKCoordinate pointToCoordinate(SKScreenPoint point) {
        double worldSize = worldSize();
        double sx = point.getX() - getWidth() / 2.0;
        double sy = point.getY() - getHeight() / 2.0;
        double angle = Math.toRadians(bearing);
        double x = mercatorX(center.getLongitude()) + (sx * Math.cos(angle) - sy * Math.sin(angle)) / worldSize;
        double y = mercatorY(center.getLatitude()) + (sx * Math.sin(angle) + sy * Math.cos(angle)) / worldSize;
        return new SKCoordinate(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    private SKAnnotation annotationAt(float x, float y) {
        SKAnnotation nearest = null;
        double nearestDistance = TAP_RADIUS * density;
        for (SKAnnotation annotation : annotations.values()) {
            if (annotation.getLocation() == null) {
                continue;
            }
            SKScreenPoint point = coordinateToPoint(annotation.getLocation());
            double distance = Math.hypot(point.getX() - x, point.getY() - y);
            if (distance <= nearestDistance) {
                nearest = annotation;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    /**
     * Taps are taken only while the holder has a tap or annotation listener; otherwise they go on
     * to the holder.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (holder.tapListener == null && holder.annotationListener == null) {
            return super.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SKRouteManager.getInstance().addRouteObserver(routeObserver);
        SKPositionerManager.getInstance().addPositionObserver(positionObserver);
    }

    @Override
    protected void onDetachedFromWindow() {
        SKRouteManager.getInstance().removeRouteObserver(routeObserver);
        SKPositionerManager.getInstance().removePositionObserver(positionObserver);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xEE, 0xEA, 0xE2));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * density);
        paint.setColor(Color.rgb(0xD0, 0x60, 0x30));
        for (List<SKCoordinate> polyline : polylines) {
            drawLine(canvas, polyline);
        }
        SKRouteInfo route = SKRouteManager.getInstance().getCurrentRoute();
        if (route != null) {
            paint.setColor(Color.rgb(0x30, 0x70, 0xD0));
            drawLine(canvas, route.getRoutePoints());
        }

        paint.setStyle(Paint.Style.FILL);
        for (SKAnnotation annotation : annotations.values()) {
            if (annotation.getLocation() != null) {
                drawAnnotation(canvas, annotation);
            }
        }

        SKPosition position = SKPositionerManager.getInstance().getCurrentGPSPosition();
        if (currentPositionShown && position != null) {
            SKScreenPoint point = coordinateToPoint(position.getCoordinate());
            paint.setColor(Color.WHITE);
            canvas.drawCircle(point.getX(), point.getY(), 9 * density, paint);
            paint.setColor(Color.rgb(0x20, 0x90, 0xF0));
            canvas.drawCircle(point.getX(), point.getY(), 6 * density, paint);
        }
    }

    private void drawLine(Canvas canvas, List<SKCoordinate> points) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            SKScreenPoint point = coordinateToPoint(points.get(i));
            if (i == 0) {
                path.moveTo(point.getX(), point.getY());
            } else {
                path.lineTo(point.getX(), point.getY());
            }
        }
        canvas.drawPath(path, paint);
    }

    /**
     * Draws the annotation's view centred on its location, or a plain dot when it has none.
     */
    private void drawAnnotation(Canvas canvas, SKAnnotation annotation) {
        SKScreenPoint point = coordinateToPoint(annotation.getLocation());
        View view = annotation.getAnnotationView() == null ? null : annotation.getAnnotationView().getView();
        if (view == null) {
            paint.setColor(Color.rgb(0xC0, 0x20, 0x20));
            canvas.drawCircle(point.getX(), point.getY(), 6 * density, paint);
            return;
        }
        if (view.isLayoutRequested()) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            view.measure(measureSpec(params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.width),
                    measureSpec(params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        canvas.save();
        canvas.translate(point.getX() - view.getWidth() / 2f, point.getY() - view.getHeight() / 2f);
        view.draw(canvas);
        canvas.restore();
    }

    private static int measureSpec(int size) {
        return size >= 0 ? MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }
}
