package app.backup2;

import static com.calvaza.android.guide.main.WalksSetup.sightIds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvaza.android.entity.DiscoveryGallery;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The data layer on the bundled databases, as the screens use it. */
@RunWith(RobolectricTestRunner.class)
public class BackupDataTest {

	private BackupData data;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		Utils.initAppSettings(context);
		data = BackupData.getInstance(context);
		Utils.setCurrentCity(data.loadCity());
	}

	static Tour newWalk(String name, Sight... sights) {
		Tour walk = new Tour();
		walk.setTourName(name);
		walk.setTourDescription("");
		walk.setDistanceInMeters(900);
		walk.setDurationInMinutes(25);
		walk.setTourSights(new ArrayList<>(Arrays.asList(sights)));
		return walk;
	}

	@Test
	public void walksLoadWithTheirSightsInOrder() {
		List<Integer> tourIds = new ArrayList<>();
		for (Tour tour : data.getTours()) {
			assertFalse(tour.isCustomTour());
			tourIds.add(tour.getTourId());
		}
		assertEquals(Arrays.asList(21, 22), tourIds);

		Tour walk = data.getTour(21);
		assertEquals("Old Town Walk", walk.getTourName());
		assertEquals(Arrays.asList(101, 102, 105, 103), sightIds(walk.getTourSights()));
		assertEquals(Arrays.asList(104, 107, 106, 103), sightIds(data.getTour(22).getTourSights()));
	}

	@Test
	public void discoveryWalkLoadsWithItsGallery() {
		List<Tour> walks = data.getDiscoveryWalkTours();
		assertEquals(1, walks.size());
		Tour walk = walks.get(0);
		assertEquals(31, walk.getTourId());
		assertTrue(walk.isDiscovery());
		assertEquals(6, walk.getPath().size());
		// json_data holds [lat, lon] pairs
		assertEquals(43.2, walk.getPath().get(0).getLatitude(), 0.1);

		List<DiscoveryGallery> gallery = data.getDiscoveryWalkGallery(31);
		assertEquals(3, gallery.size());
		assertEquals("/ctw_g1.png", gallery.get(0).getG_img_file());
		assertTrue(data.getDiscoveryWalkGallery(99).isEmpty());
	}

	@Test
	public void customWalkIsSavedAndDeleted() {
		Tour walk = newWalk("My loop", data.getSight(104), data.getSight(101), data.getSight(103));
		int tourId = data.saveTour(walk);
		assertTrue(tourId > 0);

		Tour saved = data.getTour(tourId);
		assertTrue(saved.isCustomTour());
		assertEquals("My loop", saved.getTourName());
		assertEquals(Arrays.asList(104, 101, 103), sightIds(saved.getTourSights()));

		// saving it again keeps one row and rewrites its sights
		saved.setTourSights(new ArrayList<>(Arrays.asList(data.getSight(102))));
		assertEquals(tourId, data.saveTour(saved));
		assertEquals(Arrays.asList(102), sightIds(data.getTour(tourId).getTourSights()));

		assertTrue(data.deleteTour(saved));
		assertNull(data.getTour(tourId));
		assertEquals(2, data.getTours().size());
	}
}
