/*
 * Resolves the app's launcher activity through the package manager, checks the two intro labels,
 * then waits for the delayed switch to the home screen. The switch comes from a timer thread
 * rather than the main looper. So the test sleeps in real time and polls the shadow's
 * started-activity queue instead of advancing Robolectric's clock.
 */
package com.calvaza.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.calvaza.android.guide.main.MainActivity;
import com.calvaza.android.u33.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher shows the city intro and opens the home screen 1.5 s later. */
@RunWith(RobolectricTestRunner.class)
public class CalvaZaStartActivityTest {

	@Test
	public void showsTheCityThenOpensTheHomeScreen() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.calvaza.android.u33");
		// Confirms the launch intent resolves to this activity before building it.
		assertEquals(CalvaZaStartActivity.class.getName(), launch.getComponent().getClassName());
		CalvaZaStartActivity start = Robolectric.buildActivity(CalvaZaStartActivity.class, launch).setup().get();

		assertEquals("Calvaza", ((TextView) start.findViewById(R.id.cityName)).getText().toString());
		assertEquals("Calvaza Map and Walks", ((TextView) start.findViewById(R.id.cityLocation)).getText().toString());
		// a timer thread opens the home screen after 1.5 s
		Intent home = null;
		// Up to 100 polls of 100 ms, about 10 s, far beyond the 1.5 s delay; if home is still
		// null, getComponent throws and the test fails.
		for (int i = 0; i < 100 && home == null; i++) {
			Thread.sleep(100);
			home = shadowOf(start).getNextStartedActivity();
		}
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// Masks out the clear-top bit, so other flags on the intent do not affect the check.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(start.isFinishing());
	}
}
