/*
 * Robolectric tests for CameraActivity, which first asks for the camera permission with request
 * code 6. Only after the permission is granted does it start the system image capture, with
 * request code 18. The capture writes into a file under the app's external files directory, shared
 * through a content URI with write permission. setUp reports a camera on the device and resets the
 * static isCapturing flag before each test. The other tests show that a recreated screen starts no
 * second capture yet still returns the first URI, and that a denial shows a dialog which closes
 * the screen.
 */
package com.calvaza.android.guide.main.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.calvaza.android.guide.main.WalksSetup;
import com.calvaza.android.u33.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

/** The camera screen: permissions first, then the system camera into a file of the app. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

	// only the camera: Android 13 and later refuse the storage permissions to this app without asking
	private static final String[] PERMISSIONS = {Manifest.permission.CAMERA};

	@Before
	public void setUp() throws Exception {
		WalksSetup.install();
		// The device is made to report FEATURE_CAMERA_ANY before any test builds the screen.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		CameraActivity.isCapturing = false;
	}

	private static CameraActivity open() {
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
		// The main looper is idled so work posted during startup runs before the test inspects
		// what was started.
		shadowOf(Looper.getMainLooper()).idle();
		return camera;
	}

	/** Only the system's permission screen was started. */
	private static void assertNoCapture(CameraActivity camera) {
		// The framework starts the permission request as an activity. The next call returning null
		// shows that no capture intent followed it.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(camera).getNextStartedActivity().getAction());
		assertNull(shadowOf(camera).getNextStartedActivity());
	}

	/**
	 * Builds one result per requested permission, all set to the same value; with the single
	 * camera permission this is a one-element array.
	 */
	private static int[] results(int result) {
		int[] results = new int[PERMISSIONS.length];
		Arrays.fill(results, result);
		return results;
	}

	@Test
	public void asksForPermissionThenCapturesIntoAFileOfTheApp() {
		CameraActivity camera = open();
		ShadowActivity.PermissionsRequest asked = shadowOf(camera).getLastRequestedPermission();
		assertEquals(6, asked.requestCode);
		assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(asked.requestedPermissions));
		assertNoCapture(camera);

		// The permission is granted before the result is delivered, so any check the screen makes
		// of the permission also passes.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		camera.onRequestPermissionsResult(6, PERMISSIONS, results(PackageManager.PERMISSION_GRANTED));
		ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		assertEquals(18, capture.requestCode);
		// This flag lets the camera app write into the URI; the authority checked below equals the
		// app's package name.
		assertTrue((capture.intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", output.getScheme());
		assertEquals("com.calvaza.android.u33", output.getAuthority());
		assertEquals(new File(CameraActivity.currentFilePath).getName(), output.getLastPathSegment());
		// The file path begins with the directory from getExternalFilesDir(null).
		assertTrue(CameraActivity.currentFilePath.startsWith(camera.getExternalFilesDir(null).getAbsolutePath()));
		assertFalse(camera.isFinishing());
	}

	@Test
	public void aRotationWhileTheCameraIsOpenKeepsThePhoto() {
		// With the permission already granted, setup goes straight to the capture, whose output
		// URI is kept for comparison.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
		Uri output = shadowOf(controller.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

		// Recreating the screen stands for a rotation; controller.get() now returns the new
		// instance.
		controller.recreate();
		CameraActivity camera = controller.get();
		assertFalse(camera.isFinishing());
		assertNull(shadowOf(camera).getNextStartedActivityForResult());
		// The result comes with null data because the camera wrote to EXTRA_OUTPUT. The screen
		// still returns the first instance's URI as the "imageUri" extra.
		camera.onActivityResult(18, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		assertEquals(output.toString(), shadowOf(camera).getResultIntent().getStringExtra("imageUri"));
	}

	@Test
	public void aDenialExplainsAndCloses() {
		CameraActivity camera = open();
		camera.onRequestPermissionsResult(6, PERMISSIONS, results(PackageManager.PERMISSION_DENIED));
		assertNoCapture(camera);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(camera.getString(R.string.image_permission_denied), shadowOf(dialog).getMessage().toString());
		// After a denial the screen stays open until the dialog's button is pressed.
		assertFalse(camera.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The main looper is idled so the work posted by the button click runs before isFinishing
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(camera.isFinishing());
	}
}
