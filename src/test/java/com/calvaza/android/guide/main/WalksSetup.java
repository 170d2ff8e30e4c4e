package com.calvaza.android.guide.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.calvaza.android.common.CalvaZaStartActivity;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.guide.main.helpers.CameraActivity;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.AudioService;
import com.calvaza.android.util.MapUtils;
import com.calvaza.android.util.Utils;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.map.SKAnnotation;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.map.SKScreenPoint;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import app.backup2.BackupData;

/** For the screens' tests: the launcher's first-start install, opening a screen, GPS fixes, map taps, what a map
 *  shows, alerts, the interstitial, the camera, and a personal place. */
public final class WalksSetup {

	/** What the first start leaves: location allowed, city loaded, map resources unpacked, bundled images copied. */
	public static void install() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Permissions are granted before the settings are set up and the city is loaded.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Utils.initAppSettings(app);
		Utils.setCurrentCity(BackupData.getInstance(app).loadCity());
		CalvaZaStartActivity.copyFromAssetsDir(app.getAssets(), "images", Utils.ImagesBasePath);
		// Unpacking runs on another thread and writes .installed.txt last. This polls every 10 ms
		// with no limit, so an unzip that never finishes keeps the test waiting.
		MapUtils.unZipSKMapFiles(app, MapUtils.getMapPath());
		File installed = new File(MapUtils.getMapPath(), ".installed.txt");
		while (!installed.exists()) {
			Thread.sleep(10);
		}
		// Main-thread work posted during the install runs before any screen is built.
		shadowOf(Looper.getMainLooper()).idle();
		// FileProvider keeps the roots it resolved, and each test here has other app folders
		Field fileProviderRoots = FileProvider.class.getDeclaredField("sCache");
		fileProviderRoots.setAccessible(true);
		((Map<?, ?>) fileProviderRoots.get(null)).clear();
	}

	/** The screen started with one int extra, once the work it posted on start has run. */
	public static <T extends Activity> T open(Class<T> screen, String extra, int value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(extra, value);
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// The 100 ms lets work the screen posts with a short delay run, not only work that is due
		// at once.
		settle();
		return activity;
	}

	public static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** A GPS fix reaching the screen, a second after the last one (the location requests' interval). */
	public static void fix(Activity screen, double lat, double lon) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		// The fix is stamped with the current wall clock and elapsed clock, so its age is zero
		// when it arrives.
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The second idle runs what the delivered fix itself posts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger tap on the map where the coordinate is drawn. */
	public static void tap(SKMapSurfaceView map, SKCoordinate where) {
		touch(map, where, 50);
	}

	/** A finger on the map where the coordinate is drawn, held for holdMs (a long press from 500 ms). */
	public static void touch(SKMapSurfaceView map, SKCoordinate where, long holdMs) {
		// The map must already be laid out, or the coordinate does not map to a meaningful point.
		SKScreenPoint point = map.coordinateToPoint(where);
		long down = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, point.getX(), point.getY(), 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
		// Both events share the down time. Idling advances the clock, so with holdMs 1000 the up
		// event comes 1000 ms after the down.
		map.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, point.getX(), point.getY(), 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** The same place on the map; backups keep coordinates in floats. */
	public static void assertNear(SKCoordinate expected, SKCoordinate actual) {
		// 1e-5° is about 1.1 m. A float near 43 is only exact to about 3.8e-6°, so 43.2130 can
		// drift that far once stored.
		assertEquals(expected.getLatitude(), actual.getLatitude(), 1e-5);
		assertEquals(expected.getLongitude(), actual.getLongitude(), 1e-5);
	}

	/** The markers on the map, in the order they were added. */
	@SuppressWarnings("unchecked")
	public static List<SKAnnotation> markers(SKMapSurfaceView map) throws ReflectiveOperationException {
		Field field = SKMapSurfaceView.class.getDeclaredField("annotations");
		field.setAccessible(true);
		// The values are copied into a new list, so later marker changes do not alter what the
		// caller holds.
		return new ArrayList<>(((Map<Integer, SKAnnotation>) field.get(map)).values());
	}

	/** The lines drawn on the map. */
	@SuppressWarnings("unchecked")
	public static List<List<SKCoordinate>> lines(SKMapSurfaceView map) throws ReflectiveOperationException {
		Field field = SKMapSurfaceView.class.getDeclaredField("polylines");
		field.setAccessible(true);
		// The field's own list is returned, not a copy, so it shows lines drawn after this call.
		return (List<List<SKCoordinate>>) field.get(map);
	}

	/** The message of the last alert shown; "" while none is, or while a progress dialog is the last. */
	public static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The exact class check skips subclasses such as ProgressDialog, which extends
		// AlertDialog.
		return dialog == null || dialog.getClass() != AlertDialog.class ? "" : shadowOf(dialog).getMessage().toString();
	}

	/** What a screen of the locked guide starts on a tap: nothing until the interstitial is over, then its next screen. */
	public static Intent afterInterstitial(Activity screen) {
		shadowOf(Looper.getMainLooper()).idle();
		// Nothing may start while the interstitial is showing; six seconds of idling lets it end.
		assertNull(shadowOf(screen).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		return shadowOf(screen).getNextStartedActivity();
	}

	/** The camera screen the screen started hands over to the phone's camera app, which writes a picture; both return. */
	public static void takePhoto(Activity screen, Intent toCamera) throws IOException {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// Both the permission and the camera feature are set before CameraActivity starts.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		// The flag is static; it is reset so that a second photo in the same test still starts a
		// capture.
		CameraActivity.isCapturing = false;
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, toCamera).setup().get();
		Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// This stands in for the camera app: a 64 by 48 black JPEG is written where the screen
		// expects the picture, before the result is delivered.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(CameraActivity.currentFilePath));
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
		assertTrue(camera.isFinishing());
		// The camera screen's own result is passed back with the same intent the screen used to
		// start it.
		shadowOf(screen).receiveResult(toCamera, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		settle();
	}

	/** Listen in the screen's menu, and what Android then does: the audio service is started and bound, and its
	 *  English speech engine is ready. With holdSentences the engine is still speaking the first sentence when this
	 *  returns; without, the screen's looper lets it speak each sentence through to the end. */
	public static ShadowTextToSpeech listen(Activity screen, boolean holdSentences) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<AudioService> service = Robolectric.buildService(AudioService.class).create();
		// The binder is registered before the menu tap, so the screen's bind receives this
		// service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.get().onBind(null));
		screen.findViewById(R.id.iv_options).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.listenButt).performClick();
		service.withIntent(shadowOf(app).peekNextStartedService()).startCommand(0, 1);
		// English must be available before onInit, or the engine would not accept the language.
		ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
		TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
		if (holdSentences) {
			engine.setOnUtteranceProgressListener(null);
		}
		shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// the service splits the text and speaks on a thread of its own; the speed is the last it reports
		while (shadowOf(app).getBroadcastIntents().stream().noneMatch(sent -> AudioService.INCREASE_SPEECH_SPEED.equals(sent.getAction()))) {
			Thread.sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(engine);
	}

	/** A personal place in the old town, not saved yet. */
	public static Sight newPlace(String name) {
		Sight place = new Sight();
		place.setName(name);
		place.setSightDesc("Under the lime trees");
		// These are floats, as backups keep them.
		place.setLocationLat(43.2140f);
		place.setLocationLon(11.7360f);
		return place;
	}

	public static List<Integer> sightIds(List<Sight> sights) {
		List<Integer> ids = new ArrayList<>();
		for (Sight sight : sights) {
			ids.add(sight.getSightId());
		}
		return ids;
	}
}
