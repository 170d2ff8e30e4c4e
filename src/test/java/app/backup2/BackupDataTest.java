/*
 * Robolectric tests of BackupData on the bundled databases. They cover the sightseeing walks and
 * their ordered sights, the discovery walk with its path and gallery, and saving, resaving and
 * deleting a custom walk. They also cover upgrading database files set back to older versions, and
 * the results of a place insert that fails and of a photo delete. setUp sets up app paths and
 * makes the bundled city current before each test.
 */
package app.backup2;

import static com.calvaza.android.guide.main.WalksSetup.sightIds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvaza.android.entity.DiscoveryGallery;
import com.calvaza.android.entity.Photo;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.guide.main.WalksSetup;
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
		// Arrays.asList gives a fixed-size list, so the sights are copied into an ArrayList that
		// can grow or shrink.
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
		// The bundled data holds two sightseeing walks, 21 and 22, and no custom walk.
		assertEquals(Arrays.asList(21, 22), tourIds);

		Tour walk = data.getTour(21);
		assertEquals("Old Town Walk", walk.getTourName());
		// Sights come in walk order, not id order: 105 comes before 103.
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
		// An unknown walk id gives an empty gallery, not null.
		assertTrue(data.getDiscoveryWalkGallery(99).isEmpty());
	}

	@Test
	public void customWalkIsSavedAndDeleted() {
		Tour walk = newWalk("My loop", data.getSight(104), data.getSight(101), data.getSight(103));
		// saveTour returns the row id of the new walk, positive on success.
		int tourId = data.saveTour(walk);
		assertTrue(tourId > 0);

		Tour saved = data.getTour(tourId);
		assertTrue(saved.isCustomTour());
		assertEquals("My loop", saved.getTourName());
		assertEquals(Arrays.asList(104, 101, 103), sightIds(saved.getTourSights()));

		// saving it again keeps one row and rewrites its sights
		saved.setTourSights(new ArrayList<>(Arrays.asList(data.getSight(102))));
		// Saving a walk that already has its id updates that row and returns the same id.
		assertEquals(tourId, data.saveTour(saved));
		assertEquals(Arrays.asList(102), sightIds(data.getTour(tourId).getTourSights()));

		assertTrue(data.deleteTour(saved));
		assertNull(data.getTour(tourId));
		// After the delete only the two bundled walks remain.
		assertEquals(2, data.getTours().size());
	}

	/** A file of the app's database folder, opened as an older app version left it. */
	private static SQLiteDatabase open(Context context, String name) {
		new AppDatabaseHelper(context, name).close();
		// The file is opened by its path rather than through the helper, so its version and rows
		// can be set as an older app version would have left them.
		return SQLiteDatabase.openDatabase(AppDatabaseHelper.getDbPath(context, name), null, SQLiteDatabase.OPEN_READWRITE);
	}

	private static void setVersion(Context context, String name, int version) {
		SQLiteDatabase db = open(context, name);
		// The test relies on the next helper open seeing this older version and upgrading from it.
		db.setVersion(version);
		db.close();
	}

	@Test
	public void olderFilesAreUpgradedWithTheirPlacesAndPhotoDates() {
		Context context = RuntimeEnvironment.getApplication();
		// data from before version 48 with no old location file left: the upgrade goes on without it
		context.deleteDatabase("iWTLocation.sqlite");
		setVersion(context, "iWTData.sqlite", 47);
		new AppDatabaseHelper(context, "iWTData.sqlite").close();
		assertTrue(data.getCsSights().isEmpty());

		// with it, an old personal place without extra info comes over
		SQLiteDatabase locations = open(context, "iWTLocation.sqlite");
		// The name is padded with spaces and additInfo is NULL, so the upgrade is seen to trim the
		// name and give an empty description.
		locations.execSQL("INSERT INTO locations (id, name, type, lat, long, additInfo, bookmarked) VALUES (1500000000, ' Old well ', 'Custom', '43.2150', '11.7340', NULL, 1)");
		locations.close();
		// The version is set back again so the next open repeats the upgrade, now with the
		// location row present.
		setVersion(context, "iWTData.sqlite", 47);
		new AppDatabaseHelper(context, "iWTData.sqlite").close();
		List<Sight> places = data.getCsSights();
		assertEquals(1, places.size());
		assertEquals(1500000000, places.get(0).getSightId());
		assertEquals("Old well", places.get(0).getName());
		assertEquals("", places.get(0).getSightDesc());

		// photos from before version 51 get their date, the unix second of their id
		SQLiteDatabase photos = open(context, "collection.sqlite");
		// dateTime starts as a day.month.year text, and version 50 is before 51, so the upgrade
		// rewrites it.
		photos.execSQL("INSERT INTO photoes (id, attrId, photo_file, dateTime) VALUES (1700000000, 101, 'p.jpg', '14.11.2023')");
		photos.setVersion(50);
		photos.close();
		// open builds and closes the helper before reading, which runs the upgrade from version 50
		// on this file.
		photos = open(context, "collection.sqlite");
		try (Cursor dates = photos.rawQuery("SELECT dateTime FROM photoes WHERE id = ?", new String[]{"1700000000"})) {
			assertTrue(dates.moveToFirst());
			assertEquals(1700000000L, dates.getLong(0));
		}
		photos.close();
	}

	@Test
	public void aPlaceThatCannotBeSavedAndADeletedPhotoReportSo() {
		// a second place in the same second takes the same id, which the table holds once
		long now = Utils.getUnixTime();
		SQLiteDatabase db = open(RuntimeEnvironment.getApplication(), "iWTData.sqlite");
		// Ids for this second and the next two are taken, so the unix-second id saveSight would
		// use is already present even if the clock ticks during the test.
		for (long second = now; second < now + 3; second++) {
			db.execSQL("INSERT INTO sights (sightId, sightName, sightType) VALUES (?, 'Taken', -1)", new Object[]{second});
		}
		db.close();
		// saveSight returns 0 when the place cannot be inserted.
		assertEquals(0, data.saveSight(WalksSetup.newPlace("Bench")));

		Sight sight = data.getSight(101);
		// The sight gets one photo, so deletePhoto has a row to remove.
		data.addPhoto(sight, "", "p.jpg", "", 10);
		Photo photo = data.loadPhotos(sight).get(0);
		assertTrue(data.deletePhoto(photo));
		assertTrue(data.loadPhotos(sight).isEmpty());
	}
}
