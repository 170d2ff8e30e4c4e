/*
 * Uses the home screen as a concrete subclass of the location base to test permission handling. It
 * covers a fix arriving with fine location granted, the location manager starting on coarse
 * permission alone, and the rationale dialog after a denial. The static locationFound flag is
 * shared across activities and is reset before each test so a fix from an earlier test does not
 * carry over. Permission results go straight into onRequestPermissionsResult with request code 5,
 * the code the screen itself asks with.
 */
package com.calvaza.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;

import com.calvaza.android.guide.main.MainActivity;
import com.calvaza.android.guide.main.WalksSetup;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The location base of every location screen: permission, fixes, the permission dialog. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	/**
	 * Coarse first, fine second: the grant arrays passed with it follow this order.
	 */
	private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

	@Before
	public void setUp() {
		AppCompatActivityLocationBase.locationFound = false;
	}

	@Test
	public void fixesReachTheAppOnceFineLocationIsGranted() {
		// Granted before the screen is built; the other tests build the screen without permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		WalksSetup.fix(main, 43.2152, 11.7348);

		assertEquals(43.2152, Utils.getCurrentLocation().getLatitude(), 1e-9);
		assertEquals(main.getString(R.string.gps_found), ShadowToast.getTextOfLatestToast());
		assertTrue(Utils.isLocationAssigned());
	}

	@Test
	public void approximateLocationAloneStartsTheLocationManager() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// No permission at setup, so no location manager yet.
		assertNull(main.locationManager);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		// Coarse granted and fine denied, in LOCATION's order; that alone creates the manager.
		main.onRequestPermissionsResult(5, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		assertNotNull(main.locationManager);
	}

	@Test
	public void deniedWithARationaleOffersAllowAndQuit() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(main);
		ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
		assertNotNull(asked);
		// When nothing is granted, setup itself asks for permission with code 5.
		assertEquals(5, asked.requestCode);
		assertNull(main.locationManager);

		// The rationale is enabled for coarse location so that the denial below shows the
		// explaining dialog.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
		main.onRequestPermissionsResult(5, LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		assertNull(main.locationManager);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNotNull(dialog.findViewById(R.id.quit));

		dialog.findViewById(R.id.allow).performClick();
		// Allow closes the dialog and makes a new permission request, a different object from the
		// first one.
		assertTrue(!dialog.isShowing());
		assertNotSame(asked, shadow.getLastRequestedPermission());
	}
}
