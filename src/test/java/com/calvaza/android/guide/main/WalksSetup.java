package com.calvaza.android.guide.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.core.content.FileProvider;

import com.calvaza.android.common.CalvaZaStartActivity;
import com.calvaza.android.util.MapUtils;
import com.calvaza.android.util.Utils;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.map.SKAnnotation;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.map.SKScreenPoint;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.backup2.BackupData;

/** For the walk screens' tests: the launcher's first-start install, GPS fixes, map taps and what a map shows. */
public final class WalksSetup {

	/** What the launcher does on the first start: city loaded, map resources unpacked, bundled images copied. */
	public static void install() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Utils.initAppSettings(app);
		Utils.setCurrentCity(BackupData.getInstance(app).loadCity());
		CalvaZaStartActivity.copyFromAssetsDir(app.getAssets(), "images", Utils.ImagesBasePath);
		MapUtils.unZipSKMapFiles(app, MapUtils.getMapPath());
		File installed = new File(MapUtils.getMapPath(), ".installed.txt");
		while (!installed.exists()) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// FileProvider keeps the roots it resolved, and each test here has other app folders
		Field fileProviderRoots = FileProvider.class.getDeclaredField("sCache");
		fileProviderRoots.setAccessible(true);
		((Map<?, ?>) fileProviderRoots.get(null)).clear();
	}

	/** A GPS fix reaching the screen, a second after the last one (the location requests' interval). */
	public static void fix(Activity screen, double lat, double lon) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** A finger tap on the map where the coordinate is drawn. */
	public static void tap(SKMapSurfaceView map, SKCoordinate where) {
		SKScreenPoint point = map.coordinateToPoint(where);
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.getX(), point.getY(), 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point.getX(), point.getY(), 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/** The markers on the map, in the order they were added. */
	@SuppressWarnings("unchecked")
	public static List<SKAnnotation> markers(SKMapSurfaceView map) throws ReflectiveOperationException {
		Field field = SKMapSurfaceView.class.getDeclaredField("annotations");
		field.setAccessible(true);
		return new ArrayList<>(((Map<Integer, SKAnnotation>) field.get(map)).values());
	}

	/** The lines drawn on the map. */
	@SuppressWarnings("unchecked")
	public static List<List<SKCoordinate>> lines(SKMapSurfaceView map) throws ReflectiveOperationException {
		Field field = SKMapSurfaceView.class.getDeclaredField("polylines");
		field.setAccessible(true);
		return (List<List<SKCoordinate>>) field.get(map);
	}
}
