/*
 * Drives the settings screen under Robolectric: it picks miles and then bicycle routing, checks
 * the formatted distances, the saved route mode and which static refresh flags each choice raises,
 * then opens a second instance to see the saved choices shown and changed back.
 */
package com.calvaza.android.guide.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.calvaza.android.guide.attractions.AttractionsActivity;
import com.calvaza.android.guide.city.CityOsmMapActivity;
import com.calvaza.android.guide.main.MainActivity;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.MapUtils;
import com.calvaza.android.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings: the distance unit and the route mode. */
@RunWith(RobolectricTestRunner.class)
public class TweaksActivityTest {

	@Test
	public void unitAndRouteModeAreSavedUsedAndMarkTheScreensForRefresh() {
		// The refresh flags are static and outlive one activity, so they are cleared first;
		// otherwise the later assertTrue could pass on values left from earlier.
		MainActivity.forceRefresh = false;
		AttractionsActivity.forceRefresh = false;
		CityOsmMapActivity.pendingMapRefresh = false;
		TweaksActivity tweaks = Robolectric.buildActivity(TweaksActivity.class).setup().get();
		assertEquals(View.VISIBLE, tweaks.findViewById(R.id.kilometer_imageview).getVisibility());
		assertEquals("1.00 km", Utils.formatDistanceAwayString(1));

		// After the miles click the same distances format in miles: 1 km gives 0.62 mi (1 ÷ 1.609
		// ≈ 0.621, two decimals) and 5 km gives 3.1 mi (5 × 0.621 ≈ 3.107, one decimal).
		tweaks.findViewById(R.id.miles_layout).performClick();
		assertEquals("0.62 mi", Utils.formatDistanceAwayString(1));
		assertEquals("3.1 mi", Utils.formatDistanceString(5));
		assertTrue(MainActivity.forceRefresh && AttractionsActivity.forceRefresh && CityOsmMapActivity.pendingMapRefresh);

		// Only two flags are cleared, so the route click is shown to set the map flag but not the
		// attractions flag; MainActivity.forceRefresh stays set from the miles click and is not
		// checked again.
		AttractionsActivity.forceRefresh = false;
		CityOsmMapActivity.pendingMapRefresh = false;
		tweaks.findViewById(R.id.rlRouteByBicycle).performClick();
		assertEquals(3, MapUtils.getRouteMode());
		assertTrue(CityOsmMapActivity.pendingMapRefresh);
		assertFalse(AttractionsActivity.forceRefresh);

		// opened again, the screen shows what was saved
		TweaksActivity again = Robolectric.buildActivity(TweaksActivity.class).setup().get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.miles_imageview).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.kilometer_imageview).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.ivRoutebyBicycle).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.ivRoutebyfoot).getVisibility());

		// Clicks on the second instance save too: kilometres bring back "1.00 km" and the car row
		// gives route mode 2.
		again.findViewById(R.id.kilometer_layout).performClick();
		again.findViewById(R.id.rlRouteByCar).performClick();
		assertEquals("1.00 km", Utils.formatDistanceAwayString(1));
		assertEquals(2, MapUtils.getRouteMode());
	}
}
