/*
 * Robolectric tests of the full map of a walk, opened by tour id with the full version unlocked.
 * The first test checks the title and duration labels, the route polyline, and the numbered tour
 * pins against the unnumbered nearby pins. It then taps a pin to open its popup, asks for a route
 * from a location fix, and closes the route again. The second test takes the my-location button
 * through its alerts and its on/off toggle. The third checks that a user-built walk draws its
 * route through its own sights in order and numbers only those pins.
 */
package com.calvaza.android.guide.main.self_guided;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.guide.main.WalksSetup;
import com.calvaza.android.u33.R;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.map.SKAnnotation;
import com.zentatec.ngx.routing.SKRouteInfo;
import com.zentatec.ngx.routing.SKRouteManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.backup2.BackupData;

/** The full map of a sightseeing walk (a full-version feature): pins, popup, route, my location. */
@RunWith(RobolectricTestRunner.class)
public class SfgMapViewActivityTest {

	@Before
	public void setUp() throws Exception {
		WalksSetup.install();
		// The location flag is static, so a fix from an earlier test would carry over. Clearing it
		// makes the location alerts and the routing start with no known position.
		AppCompatActivityLocationBase.locationFound = false;
		// The route manager is a singleton shared across tests. Without clearing it,
		// getCurrentRoute could return a route left by an earlier test, and the null and point
		// checks would then test the wrong route.
		SKRouteManager.getInstance().clearCurrentRoute();
		// The map is a full-version feature, so every test here unlocks it before opening the
		// screen.
		Upgrade.upgradeAppToFullVersion();
	}

	private static SfgMapViewActivity openTour(int tourId) {
		return WalksSetup.open(SfgMapViewActivity.class, "tourId", tourId);
	}

	@Test
	public void tourPinsPopupAndRoute() throws Exception {
		SfgMapViewActivity map = openTour(21);
		assertEquals("Old Town Walk", ((TextView) map.findViewById(R.id.tour_name)).getText().toString());
		assertEquals("1.5 km / 1 h 0 min", ((TextView) map.findViewById(R.id.tour_duration)).getText().toString());
		// the walk's stored route, through its four sights
		List<List<SKCoordinate>> lines = WalksSetup.lines(map.mMapSurfaceView);
		assertEquals(1, lines.size());
		assertEquals(4, lines.get(0).size());

		List<Long> pins = new ArrayList<>();
		List<Long> nearby = new ArrayList<>();
		CustomAnnotation palazzo = null;
		// Markers are split on mIsNearBySight. Tour pins are numbered in the order they are met,
		// so the first must carry 1, the second 2, and so on. Nearby sights are collected apart
		// and not checked for a number.
		for (SKAnnotation marker : WalksSetup.markers(map.mMapSurfaceView)) {
			CustomAnnotation one = (CustomAnnotation) marker;
			if (one.mIsNearBySight) {
				nearby.add(one.mId);
			} else {
				pins.add(one.mId);
				assertEquals(pins.size(), one.numberOnPin);
			}
			if (one.mId == 105) {
				palazzo = one;
			}
		}
		// The tour order is 101, 102, 105, 103, not id order, so pin numbers follow the walk and
		// not the sight ids.
		assertEquals(Arrays.asList(101L, 102L, 105L, 103L), pins);
		assertEquals(Arrays.asList(104L, 106L, 107L), nearby);
		assertEquals(View.VISIBLE, map.findViewById(R.id.blockInfo).getVisibility());

		// Tapping the palazzo's location opens its popup and hides the tour info block, so only
		// one of the two panels shows at a time.
		WalksSetup.tap(map.mMapSurfaceView, palazzo.getLocation());
		assertEquals(View.VISIBLE, map.mPopupLayout.getVisibility());
		assertEquals(View.GONE, map.findViewById(R.id.blockInfo).getVisibility());
		assertEquals("Palazzo Verdelli", map.sightNameTextView.getText().toString());
		assertEquals("Palace", map.sightCategoryTextView.getText().toString());

		WalksSetup.fix(map, 43.2150, 11.7350);
		map.findViewById(R.id.getRouteImageView).performClick();
		// The route is only readable after queued main-looper work has run, so the looper is idled
		// for 10 ms first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		SKRouteInfo route = SKRouteManager.getInstance().getCurrentRoute();
		List<SKCoordinate> points = route.getRoutePoints();
		// The route starts at the fix and ends at the selected sight. Both ends are compared with
		// assertNear rather than exact equality.
		WalksSetup.assertNear(new SKCoordinate(43.2150, 11.7350), points.get(0));
		WalksSetup.assertNear(palazzo.getLocation(), points.get(points.size() - 1));
		assertTrue(route.getDistance() > 0);
		assertTrue(map.mNavigationActive);
		assertEquals(View.VISIBLE, map.findViewById(R.id.navigationVoiceButt).getVisibility());

		// Closing the route popup undoes all that the route set up: the current route, the
		// navigation flag, the selected annotation, the popup and the voice button. It also brings
		// the info block back.
		map.mRoutePopup.findViewById(R.id.crossButton).performClick();
		assertNull(SKRouteManager.getInstance().getCurrentRoute());
		assertFalse(map.mNavigationActive);
		assertNull(map.mCurrentSelectedAnnotation);
		assertEquals(View.GONE, map.mPopupLayout.getVisibility());
		assertEquals(View.GONE, map.findViewById(R.id.navigationVoiceButt).getVisibility());
		assertEquals(View.VISIBLE, map.findViewById(R.id.blockInfo).getVisibility());
	}

	@Test
	public void myLocationNeedsGpsAKnownLocationAndTheCity() {
		SfgMapViewActivity map = openTour(21);
		View locate = map.findViewById(R.id.myLocationButt);
		LocationManager gps = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);

		// The alerts come from a fixed order of checks: GPS off first, then no known location,
		// then a location outside the map.
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locate.performClick();
		assertEquals(map.getString(R.string.gps_disabled), WalksSetup.alert());

		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		locate.performClick();
		assertEquals(map.getString(R.string.location_unknown), WalksSetup.alert());

		// A fix at 45.4642, 9.19 gives the out-of-map alert, so my-location stays off.
		WalksSetup.fix(map, 45.4642, 9.1900);
		locate.performClick();
		assertEquals(map.getString(R.string.out_of_map), WalksSetup.alert());
		assertFalse(map.mMyLocationEnabled);

		WalksSetup.fix(map, 43.2150, 11.7350);
		// The latest dialog is kept so the next click can be shown to raise no new alert.
		Object outOfMap = ShadowAlertDialog.getLatestAlertDialog();
		locate.performClick();
		assertTrue(map.mMyLocationEnabled);
		assertSame(outOfMap, ShadowAlertDialog.getLatestAlertDialog());
		locate.performClick();
		assertFalse(map.mMyLocationEnabled);
	}

	@Test
	public void customWalkMapShowsTheRouteThroughItsSights() throws Exception {
		BackupData data = BackupData.getInstance(RuntimeEnvironment.getApplication());
		Tour walk = new Tour();
		walk.setTourName("My walk");
		walk.setTourDescription("");
		// The custom walk uses sights 104, 101 and 106, an order unlike walk 21's. saveTour
		// returns the id that opens the map.
		walk.setTourSights(new ArrayList<>(Arrays.asList(data.getSight(104), data.getSight(101), data.getSight(106))));
		SfgMapViewActivity map = openTour(data.saveTour(walk));

		List<SKCoordinate> sights = new ArrayList<>();
		for (Sight sight : walk.getTourSights()) {
			sights.add(new SKCoordinate(sight.getLocationLat(), sight.getLocationLon()));
		}
		// The route points must match the sights' coordinates one for one and in the walk's order.
		// The two lists are compared through their string forms.
		assertEquals(sights.toString(), SKRouteManager.getInstance().getCurrentRoute().getRoutePoints().toString());
		List<Integer> numbers = new ArrayList<>();
		for (SKAnnotation marker : WalksSetup.markers(map.mMapSurfaceView)) {
			numbers.add(((CustomAnnotation) marker).numberOnPin);
		}
		// Three markers carry 1, 2 and 3 for the walk's sights. The remaining four carry 0.
		assertEquals(Arrays.asList(1, 2, 3, 0, 0, 0, 0), numbers);
	}
}
