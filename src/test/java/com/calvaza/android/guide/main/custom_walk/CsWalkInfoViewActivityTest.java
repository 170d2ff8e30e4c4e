/*
 * Checks how the info screen of a saved custom walk treats the walk's stored length. Each test
 * saves a walk with sights 102, 101 and 105 through BackupData, then opens the screen with that
 * tourId via WalksSetup.open, which also lets the posted start-up work run. When the stored length
 * is zero, the screen writes a route length and sets MainActivity.forceRefresh. When a length is
 * already set, neither the length nor the flag changes.
 */
package com.calvaza.android.guide.main.custom_walk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.widget.TextView;

import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.guide.main.MainActivity;
import com.calvaza.android.guide.main.WalksSetup;
import com.calvaza.android.u33.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.backup2.BackupData;

/** The info screen of a saved custom walk: the walk's length comes from its route. */
@RunWith(RobolectricTestRunner.class)
public class CsWalkInfoViewActivityTest {

	private BackupData data;

	@Before
	public void setUp() throws Exception {
		WalksSetup.install();
		// forceRefresh is static and outlives a test, so it is cleared here to reflect only the
		// screen opened now.
		MainActivity.forceRefresh = false;
		data = BackupData.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * Sights are looked up by id and kept in the order given; the id that saveTour assigns is
	 * returned.
	 */
	private int saveWalk(double meters, int... sightIds) {
		Tour walk = new Tour();
		walk.setTourName("My walk");
		walk.setTourDescription("");
		walk.setDistanceInMeters(meters);
		List<Sight> sights = new ArrayList<>();
		for (int id : sightIds) {
			sights.add(data.getSight(id));
		}
		walk.setTourSights(sights);
		return data.saveTour(walk);
	}

	private static CsWalkInfoViewActivity open(int tourId) {
		return WalksSetup.open(CsWalkInfoViewActivity.class, "tourId", tourId);
	}

	@Test
	public void routeLengthIsSavedForAWalkWithoutOne() {
		// A length of zero is what marks the walk as having none.
		int tourId = saveWalk(0, 102, 101, 105);
		CsWalkInfoViewActivity info = open(tourId);

		// the walking route through the sights in their order
		float[] leg = new float[1];
		// The legs are summed from each sight to the next as stored, giving two legs for three
		// sights.
		double meters = 0;
		List<Sight> sights = data.getTour(tourId).getTourSights();
		for (int i = 1; i < sights.size(); i++) {
			Location.distanceBetween(sights.get(i - 1).getLocationLat(), sights.get(i - 1).getLocationLon(), sights.get(i).getLocationLat(), sights.get(i).getLocationLon(), leg);
			meters += leg[0];
		}
		Tour saved = data.getTour(tourId);
		// The stored value must equal the leg sum rounded to whole meters, within half a meter.
		assertEquals(Math.round(meters), saved.getDistanceInMeters(), 0.5);
		assertEquals(38.6, saved.getDurationInMinutes(), 0.5);
		// The label rounds the values: 38.6 minutes shows as 39 min, and the meters show as
		// kilometres with one decimal.
		assertEquals("3 sights / 39 min / 0.6 km", ((TextView) info.findViewById(R.id.tvtour_duration)).getText().toString());
		assertTrue(MainActivity.forceRefresh);
	}

	@Test
	public void aWalkThatHasALengthKeepsIt() {
		int tourId = saveWalk(2500, 102, 101, 105);
		open(tourId);
		assertEquals(2500, data.getTour(tourId).getDistanceInMeters(), 0);
		assertFalse(MainActivity.forceRefresh);
	}
}
