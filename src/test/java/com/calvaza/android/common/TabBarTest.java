/*
 * Drives the bottom navigation of the tab screens. Each tab id should start its own screen, the
 * current screen's tab starts nothing, and the upgrade tab hides once the guide is unlocked. Both
 * location permissions are granted before each test, so the location-based screens build with
 * permission already held. select sets the item, drains the main looper so the listener's work
 * runs, and returns the next started intent or null.
 */
package com.calvaza.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.guide.attractions.AttractionsActivity;
import com.calvaza.android.guide.city.CityOsmMapActivity;
import com.calvaza.android.guide.main.MainActivity;
import com.calvaza.android.guide.more.MoreActivityGuide;
import com.calvaza.android.guide.upgrade.UpgradeActivity;
import com.calvaza.android.u33.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bottom tab bar of every tab screen. */
@RunWith(RobolectricTestRunner.class)
public class TabBarTest {

	@Before
	public void setUp() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	private static Intent select(AppCompatActivityBase screen, int tab) {
		screen.bottomNavigation.setSelectedItemId(tab);
		shadowOf(Looper.getMainLooper()).idle();
		// Each call takes one intent off the shadow's queue, so a selection's result never shows
		// up in a later call.
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void eachTabOpensItsScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] tabs = {R.id.cityMapContainer, R.id.upgradeContainer, R.id.sightContainer, R.id.moreContainer};
		Class<?>[] screens = {CityOsmMapActivity.class, UpgradeActivity.class, AttractionsActivity.class, MoreActivityGuide.class};
		// Tabs and screens are paired by index, so both arrays must keep the same length and
		// order.
		for (int i = 0; i < tabs.length; i++) {
			assertEquals(screens[i].getName(), select(main, tabs[i]).getComponent().getClassName());
		}
		// The home tab is checked from another screen, because selecting the current screen's own
		// tab starts nothing.
		MoreActivityGuide more = Robolectric.buildActivity(MoreActivityGuide.class).setup().get();
		assertEquals(MainActivity.class.getName(), select(more, R.id.mainMenuContainer).getComponent().getClassName());
	}

	@Test
	public void currentScreensTabIsSelectedAndStartsNothing() {
		AttractionsActivity attractions = Robolectric.buildActivity(AttractionsActivity.class).setup().get();
		assertEquals(R.id.sightContainer, attractions.bottomNavigation.getSelectedItemId());
		// Building the screen starts nothing by itself, so the null that follows comes from
		// reselecting the tab alone.
		assertNull(shadowOf(attractions).getNextStartedActivity());
		assertNull(select(attractions, R.id.sightContainer));
	}

	@Test
	public void upgradeTabIsHiddenOnceUnlocked() {
		MainActivity locked = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(locked.bottomNavigation.getMenu().findItem(R.id.upgradeContainer).isVisible());

		// Unlocked between the two builds, so the hidden item belongs to the second screen only.
		Upgrade.upgradeAppToFullVersion();
		MainActivity unlocked = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(unlocked.bottomNavigation.getMenu().findItem(R.id.upgradeContainer).isVisible());
	}
}
