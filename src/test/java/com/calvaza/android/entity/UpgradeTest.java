/*
 * Feeds login replies straight into the home screen's processResponse with request code 20 and
 * checks the unlock state that results. The expiry is compared with the current time in seconds:
 * an hour ahead unlocks, a minute past locks, "unlimited" unlocks, and premium 0 locks even right
 * after an unlimited reply. A purchase through upgradeAppToFullVersion unlocks on its own.
 */
package com.calvaza.android.entity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.calvaza.android.guide.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** When the guide counts as unlocked: a purchase, or a premium from the login reply that has not run out. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

	@Test
	public void unlockedByAPurchaseOrAPremiumNotRunOut() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(Upgrade.isGuideUnlocked());

		// Epoch seconds, the unit the expiry field is written in.
		long now = System.currentTimeMillis() / 1000;
		main.processResponse(loginReply(1, String.valueOf(now + 3600)), 20);
		assertTrue(Upgrade.isGuideUnlocked());
		main.processResponse(loginReply(1, "unlimited"), 20);
		assertTrue(Upgrade.isGuideUnlocked());
		main.processResponse(loginReply(1, String.valueOf(now - 60)), 20);
		assertFalse(Upgrade.isGuideUnlocked());
		main.processResponse(loginReply(1, "unlimited"), 20);
		// Premium 0 undoes the unlimited reply just before it.
		main.processResponse(loginReply(0, ""), 20);
		assertFalse(Upgrade.isGuideUnlocked());

		Upgrade.upgradeAppToFullVersion();
		assertTrue(Upgrade.isGuideUnlocked());
	}

	/** The X-WS reply to acc_login. */
	private static String loginReply(int premium, String expiry) {
		// Only the premium flag and the expiry vary; every other field is fixed.
		return "{\"status\":1,\"msg\":\"ok\",\"screen_name\":\"eve\",\"user_id\":1,\"user_premium\":" + premium
				+ ",\"ur_premium_exp\":\"" + expiry + "\",\"user_points\":0,\"used_user_points\":0,\"user_codes\":\"\"}";
	}
}
