package com.calvaza.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.calvaza.android.entity.City;
import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.zentatecUtil.CustomPrepareMapTextureListener;
import com.calvaza.android.util.zentatecUtil.SKToolsAdvicePlayer;
import com.calvaza.android.util.zentatecUtil.ZentatecAssetsHandler;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.SKMaps;
import com.zentatec.ngx.map.SKCoordinateRegion;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.map.SKMapViewHolder;
import com.zentatec.ngx.navigation.SKNavigationListener;
import com.zentatec.ngx.navigation.SKNavigationManager;
import com.zentatec.ngx.routing.SKRouteListener;
import com.zentatec.ngx.routing.SKRouteManager;
import com.zentatec.ngx.routing.SKViaPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.backup2.AppPreferences;

/**
 * Map helpers.
 */
public class MapUtils
{
	// Zipped map resources in the assets, unpacked into getMapPath() on the first start
	private static final String MAP_RESOURCES_ZIP = "SKMaps.zip";

	/**
	 * These are the zoom limits used by setMaximumZoomLimit.
	 */
	private static final float MIN_ZOOM_LEVEL = 0;
	private static final float MAX_ZOOM_LEVEL_LOCKED = 16;
	private static final float MAX_ZOOM_LEVEL_UNLOCKED = 19;
	// Closest zoom when fitting the map to points
	private static final float MAX_FIT_ZOOM_LEVEL = 17;
	// Room left around fitted points, in dp
	private static final int FIT_PADDING = 40;

	// Marker sizes in dp
	private static final int ANNOT_SIZE_SMALL = 32;
	private static final int ANNOT_SIZE_BIG = 48;
	private static final int ANNOT_SIZE_TRACK = 48;

	/**
	 * @return the length of the path in meters
	 */
	public static double getTrackDistance(List<SKCoordinate> path)
	{
		double distance = 0;
		// A path with fewer than two points gives 0.
		for (int i = 1; i < path.size(); i++)
		{
			distance += GeoUtils.distanceMt(path.get(i - 1), path.get(i));
		}
		return distance;
	}

	// ---- map library ----

	/**
	 * The map resources folder; ends with a separator.
	 */
	public static String getMapPath()
	{
		// Callers append names directly, relying on the trailing separator.
		return Utils.getAppRootFolder() + File.separator + "SKMaps" + File.separator;
	}

	/**
	 * The folder the city's map package is copied to from assets/map.
	 */
	public static String getMapPackagePath()
	{
		return getMapPath() + "PreinstalledMaps";
	}

	/**
	 * Unpacks the zipped map resources into the folder on a worker thread; once they are in place
	 * the library is initialised.
	 */
	public static void unZipSKMapFiles(Context context, final String path)
	{
		new ZentatecAssetsHandler(context, path, MAP_RESOURCES_ZIP, new CustomPrepareMapTextureListener()
		{
			@Override
			public void onMapTexturesPreparedCustom(boolean completed)
			{
				Utils.printMsg("onMapTexturesPreparedCustom()@" + completed);
				// When unpacking fails, the library stays uninitialised and failedSKMapLibrary
				// then closes the screens that need it.
				if (completed)
				{
					SKMaps.getInstance().initializeSKMaps(path);
				}
			}
		}).start();
	}

	public static boolean loadedSKMapLibrary()
	{
		return SKMaps.getInstance().isSKMapsInitialized();
	}

	public static void initializeSKMapLibrary(Activity activity)
	{
		// A failure is only logged. Screens check the result with failedSKMapLibrary.
		if (!SKMaps.getInstance().initializeSKMaps(getMapPath()))
		{
			Utils.printMsg("initializeSKMapLibrary() failed@" + activity.getLocalClassName());
		}
	}

	/**
	 * When the library is not initialised the activity is told so and finished; the caller then
	 * returns.
	 */
	public static boolean failedSKMapLibrary(Activity activity)
	{
		if (loadedSKMapLibrary())
		{
			return false;
		}
		Utils.showToast(activity, R.string.map_library_failed);
		activity.finish();
		return true;
	}

	// ---- map view settings ----

	public static SKMapSurfaceView initMapSurfaceView(SKMapViewHolder mapHolder)
	{
		return mapHolder.getMapSurfaceView();
	}

	public static void applySettingsOnMapView(SKMapSurfaceView mapView, boolean myLocationOn)
	{
		mapView.setCurrentPositionShown(myLocationOn);
	}

	/**
	 * The small maps of the info screens show no position.
	 */
	public static void applySettingsOnMapSimple(SKMapSurfaceView mapView)
	{
		mapView.setCurrentPositionShown(false);
		mapView.setFollowPosition(false);
	}

	/**
	 * The scale follows the distance unit of the settings.
	 */
	public static void applySettingsOnMapScale(SKMapViewHolder mapHolder)
	{
		mapHolder.setScaleViewMetric(new AppPreferences(Utils.getAppContext()).isKmModeOn());
	}

	/**
	 * A locked guide can't zoom in as close as an unlocked one.
	 */
	public static void setMaximumZoomLimit(SKMapSurfaceView mapView, boolean unlocked)
	{
		mapView.setZoomLimits(MIN_ZOOM_LEVEL, unlocked ? MAX_ZOOM_LEVEL_UNLOCKED : MAX_ZOOM_LEVEL_LOCKED);
	}

	/**
	 * Shows the current position; with centerOnPosition the map also moves to it, which needs a
	 * known current location.
	 */
	public static void enableLocationSettingsOnMap(SKMapSurfaceView mapView, boolean centerOnPosition)
	{
		mapView.setCurrentPositionShown(true);
		if (centerOnPosition)
		{
			GeoUtils.reportCurrentSKPosition();
			mapView.animateToLocation(GeoUtils.getCurrentSKCoordinate(), 500);
		}
	}

	public static void disableLocationSettingsOnMap(SKMapSurfaceView mapView)
	{
		mapView.setCurrentPositionShown(false);
		mapView.setFollowPosition(false);
	}

	// ---- navigation ----

	/**
	 * Navigates the current route: the map follows the position and the screen stays on.
	 */
	public static void enableNavigationSettingsOnMap(SKMapSurfaceView mapView, Activity activity, SKNavigationListener listener)
	{
		// The listener is set before starting, so it receives the first events.
		SKNavigationManager.getInstance().setNavigationListener(listener);
		mapView.setCurrentPositionShown(true);
		mapView.setFollowPosition(true);
		// This flag is cleared again in stopNavigationSettingsOnMap.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		SKNavigationManager.getInstance().startNavigation();
	}

	/**
	 * Stops the navigation for now (the screen pauses); the listener is kept.
	 */
	public static void stopNavigationSettingsOnMap(SKMapSurfaceView mapView, Activity activity)
	{
		SKNavigationManager.getInstance().stopNavigation();
		SKToolsAdvicePlayer.getInstance().stop();
		mapView.setFollowPosition(false);
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Ends the navigation.
	 */
	public static void disableNavigationSettingsOnMap(SKMapSurfaceView mapView, Activity activity)
	{
		// Stopping keeps the listener so a paused navigation can restart with it. Only ending the
		// navigation clears it.
		stopNavigationSettingsOnMap(mapView, activity);
		SKNavigationManager.getInstance().setNavigationListener(null);
	}

	// ---- routes ----

	/**
	 * @return 1 walk, 2 car, 3 bicycle
	 */
	public static int getRouteMode()
	{
		return new AppPreferences(Utils.getAppContext()).getRouteMode();
	}

	public static void setRouteMode(int routeMode)
	{
		new AppPreferences(Utils.getAppContext()).setRouteMode(routeMode);
	}

	/**
	 * The city's area is the box between its two corners.
	 */
	public static boolean insideCity(City city, Location location)
	{
		double lat = location.getLatitude();
		double lon = location.getLongitude();
		// Min and max let the corners come in either order. Points on the edges count as inside.
		return lat >= Math.min(city.getLat1(), city.getLat2()) && lat <= Math.max(city.getLat1(), city.getLat2())
				&& lon >= Math.min(city.getLon1(), city.getLon2()) && lon <= Math.max(city.getLon1(), city.getLon2());
	}

	/**
	 * Calculates the route in the current route mode; the offline map covers only the city, so a
	 * destination outside it gets the out-of-map dialog instead.
	 *
	 * @param viaPoints may be null
	 * @param fitToRoute moves the map to show the whole route
	 */
	public static void prepareAndShowOfflineRoute(SKMapSurfaceView mapView, SKCoordinate start, SKCoordinate destination,
			List<SKViaPoint> viaPoints, City city, boolean fitToRoute)
	{
		// Only the destination is checked, not the start.
		if (!insideCity(city, GeoUtils.makeLocation(destination)))
		{
			Utils.showOutOfMapDialog(mapView.getContext());
			return;
		}
		calculateRoute(mapView, start, destination, viaPoints, getRouteMode(), fitToRoute);
	}

	/**
	 * A walking route from the first to the last point through the others.
	 *
	 * @param fitToRoute moves the map to show the whole route
	 */
	public static void ShowOfflineRoute(SKMapSurfaceView mapView, List<SKViaPoint> points, boolean fitToRoute)
	{
		if (points.isEmpty())
		{
			return;
		}
		// With four points, points 1 and 2 become via points. With one or two points the sublist
		// is empty, and Math.max keeps a single point from asking for subList(1, 0), which would
		// throw.
		calculateRoute(mapView, points.get(0).getPosition(), points.get(points.size() - 1).getPosition(),
				points.subList(1, Math.max(1, points.size() - 1)), SKRouteManager.ROUTE_MODE_PEDESTRIAN, fitToRoute);
	}

	/**
	 * The result goes to the screen the map is on when it is a route listener.
	 */
	private static void calculateRoute(SKMapSurfaceView mapView, SKCoordinate start, SKCoordinate destination,
			List<SKViaPoint> viaPoints, int routeMode, boolean fitToRoute)
	{
		// When the context is not a listener, the previously set listener stays and receives this
		// result.
		if (mapView.getContext() instanceof SKRouteListener)
		{
			// The listener is set before calculating, so the result does not go to the previous
			// listener.
			SKRouteManager.getInstance().setRouteListener((SKRouteListener) mapView.getContext());
		}

		SKRouteManager.getInstance().calculateRoute(start, destination, viaPoints, routeMode);

		// The map is fitted at once to the requested points, not to the shape of the calculated
		// route.
		if (fitToRoute)
		{
			List<SKCoordinate> points = new ArrayList<>();
			points.add(start);
			if (viaPoints != null)
			{
				for (SKViaPoint viaPoint : viaPoints)
				{
					points.add(viaPoint.getPosition());
				}
			}
			points.add(destination);
			fitMapToMarkerList(mapView, points);
		}
	}

	public static void drawRoute(SKMapSurfaceView mapView, List<SKCoordinate> points)
	{
		mapView.addPolyline(points);
	}

	// ---- fitting ----

	public static void fitAllPointsInScreen(SKMapSurfaceView mapView, List<CustomAnnotation> annotations)
	{
		List<SKCoordinate> points = new ArrayList<>();
		for (CustomAnnotation annotation : annotations)
		{
			points.add(annotation.getLocation());
		}
		fitMapToMarkerList(mapView, points);
	}

	/**
	 * Centres the map on the points' bounding box at the closest zoom that shows the whole box
	 * (web-mercator, 256 dp tiles).
	 */
	public static void fitMapToMarkerList(SKMapSurfaceView mapView, List<SKCoordinate> points)
	{
		if (points.isEmpty())
		{
			return;
		}
		// The bounds start at opposite extremes, so the first point sets all four.
		double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
		for (SKCoordinate point : points)
		{
			minLat = Math.min(minLat, point.getLatitude());
			maxLat = Math.max(maxLat, point.getLatitude());
			minLon = Math.min(minLon, point.getLongitude());
			maxLon = Math.max(maxLon, point.getLongitude());
		}

		float density = mapView.getResources().getDisplayMetrics().density;
		// This is a 256 dp tile in pixels, for example 512 at density 2.
		double tileSize = 256 * density;
		// The padding is 40 dp on each side, so a 1080 px map at density 2 leaves 920 px.
		double width = mapView.getWidth() - 2 * FIT_PADDING * density;
		double height = mapView.getHeight() - 2 * FIT_PADDING * density;
		// Spans are fractions of the world. At zoom z the world is tileSize * 2^z px wide, so the
		// zoom that fits is log2(size / (span * tileSize)). For example, 920 px over a span of
		// 0.001 with 512 px tiles gives about 10.8.
		double spanX = mercatorX(maxLon) - mercatorX(minLon);
		// Y grows southward, so the minimum latitude has the larger y.
		double spanY = mercatorY(minLat) - mercatorY(maxLat);
		// a zero span (one point) gives an infinite zoom, capped below
		double zoom = Math.min(log2(width / (spanX * tileSize)), log2(height / (spanY * tileSize)));

		// The centre is taken in Mercator y and turned back into a latitude, because the
		// projection stretches away from the equator and a plain average of latitudes would sit
		// off-centre. A y of 0.5 gives latitude 0.
		double centerY = (mercatorY(minLat) + mercatorY(maxLat)) / 2;
		double centerLat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * centerY))));
		SKCoordinate center = new SKCoordinate(centerLat, (minLon + maxLon) / 2);
		// The cap stops a single point, or points close together, from zooming in past 17.
		mapView.changeMapVisibleRegion(new SKCoordinateRegion(center, (float) Math.min(zoom, MAX_FIT_ZOOM_LEVEL)), false);
	}

	/**
	 * This maps -180 to 0, 0 to 0.5 and 180 to 1.
	 */
	private static double mercatorX(double longitude)
	{
		return (longitude + 180) / 360;
	}

	private static double mercatorY(double latitude)
	{
		// The result is 0.5 at the equator, falls toward 0 in the north and rises toward 1 in the
		// south. It is infinite at the poles.
		double sin = Math.sin(Math.toRadians(latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	private static double log2(double value)
	{
		// Math has no base-2 logarithm.
		return Math.log(value) / Math.log(2);
	}

	// ---- markers ----

	public static ImageView createImageViewForAnnotSmall(Context context)
	{
		return createImageViewForAnnot(context, ANNOT_SIZE_SMALL);
	}

	public static ImageView createImageViewForAnnotBig(Context context)
	{
		return createImageViewForAnnot(context, ANNOT_SIZE_BIG);
	}

	/**
	 * For a track photo thumbnail.
	 */
	public static ImageView createImageViewForAnnot(Activity activity)
	{
		ImageView imageView = createImageViewForAnnot(activity, ANNOT_SIZE_TRACK);
		// Fills the square and crops the overflow, for photo thumbnails.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return imageView;
	}

	private static ImageView createImageViewForAnnot(Context context, int sizeDp)
	{
		ImageView imageView = new ImageView(context);
		imageView.setAdjustViewBounds(true);
		setAnnotSize(imageView, sizeDp);
		return imageView;
	}

	/**
	 * Fits any image, such as a category icon, into the small marker size.
	 */
	public static void makeImageAnnotSmall(ImageView imageView)
	{
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		setAnnotSize(imageView, ANNOT_SIZE_SMALL);
	}

	public static void makeImageAnnotBig(ImageView imageView)
	{
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		setAnnotSize(imageView, ANNOT_SIZE_BIG);
	}

	private static void setAnnotSize(ImageView imageView, int sizeDp)
	{
		// Replaces any existing layout params with a square of sizeDp. For example, 32 dp at
		// density 3 is 96 px.
		int size = Math.round(sizeDp * imageView.getResources().getDisplayMetrics().density);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
	}

	/**
	 * A pin with the annotation's number on it.
	 */
	public static Drawable createDrawableForAnnotSmall(Context context, CustomAnnotation annotation)
	{
		return createNumberedPin(context, annotation.numberOnPin, ANNOT_SIZE_SMALL);
	}

	public static Drawable createDrawableForAnnotBig(Context context, CustomAnnotation annotation)
	{
		return createNumberedPin(context, annotation.numberOnPin, ANNOT_SIZE_BIG);
	}

	private static Drawable createNumberedPin(Context context, int number, int sizeDp)
	{
		int size = Math.round(sizeDp * context.getResources().getDisplayMetrics().density);
		Bitmap pin = BitmapFactory.decodeResource(context.getResources(), R.drawable.marker_number);
		// Decoded resources are immutable, so a mutable ARGB_8888 copy is made for the Canvas to
		// draw on.
		Bitmap bitmap = Bitmap.createScaledBitmap(pin, size, size, true).copy(Bitmap.Config.ARGB_8888, true);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(size * 0.5f);
		// ascent is negative, so this baseline puts the middle of the digits at the centre of the
		// pin. For example, a 96 px pin gets text size 48.
		float baseline = (size - paint.ascent() - paint.descent()) / 2;
		new Canvas(bitmap).drawText(String.valueOf(number), size / 2f, baseline, paint);

		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * Must-see sights are red, personal places (and a dropped pin) blue, other sights green.
	 */
	public static Drawable getMarkerDrawable(Context context, CustomAnnotation annotation)
	{
		int resId;
		// The checks run in order, so a must-see sight stays red even when it is also custom.
		if (annotation.mIsMustSee)
		{
			resId = R.drawable.marker_red;
		}
		else if (annotation.mIsCustomSight || annotation.matchType("Custom"))
		{
			resId = R.drawable.marker_blue;
		}
		else
		{
			resId = R.drawable.marker_green;
		}
		return Utils.getDrawable(context, resId);
	}

	public static Drawable getMarkerDrawableDefault(Context context)
	{
		return Utils.getDrawable(context, R.drawable.marker_green);
	}
}
