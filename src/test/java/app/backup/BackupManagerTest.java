package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.calvaza.android.account.entity.RetrieveBackupEntity;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.backup2.BackupData;

/** Backup and retrieve: the JSON the app uploads restores the user's data, and the zip steps. */
@RunWith(RobolectricTestRunner.class)
public class BackupManagerTest {

	private Context context;
	private BackupData data;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		Utils.initAppSettings(context);
		data = BackupData.getInstance(context);
		Utils.setCurrentCity(data.loadCity());
	}

	@Test
	public void backupRestoresPlaceWalkAndBookmarkIntoFreshDatabases() {
		Sight place = new Sight();
		place.setName("Quiet bench");
		place.setSightDesc("Under the lime trees");
		place.setLocationLat(43.2140f);
		place.setLocationLon(11.7360f);
		int placeId = data.saveSight(place);
		place.setCustomSight(true);

		Tour walk = new Tour();
		walk.setTourName("Bench walk");
		walk.setTourDescription("");
		walk.setTourSights(new ArrayList<>(Arrays.asList(data.getSight(105), place)));
		int walkId = data.saveTour(walk);
		assertTrue(data.markSightAsBookMarked(102, 1));

		List<City> cities = Arrays.asList(Utils.getCurrentCity());
		String json = data.prepareBackupData(cities);
		assertNotNull(json);

		// a new install: the bundled databases come back from the assets
		assertTrue(context.deleteDatabase(new File(context.getDatabasePath("x").getParent(), "iWTData.sqlite").getPath()));
		assertTrue(data.getCsSights().isEmpty());
		assertFalse(data.getSight(102).isBookMarked());

		RetrieveBackupEntity backup = BackupManager.getInstance().prepareJsonObject(json);
		data.insertBackup(backup);

		List<Sight> places = data.getCsSights();
		assertEquals(1, places.size());
		Sight restored = places.get(0);
		assertEquals(placeId, restored.getSightId());
		assertEquals("Quiet bench", restored.getName());
		assertEquals(43.2140f, restored.getLocationLat(), 1e-4);
		assertEquals(11.7360f, restored.getLocationLon(), 1e-4);

		Tour restoredWalk = data.getTour(walkId);
		assertTrue(restoredWalk.isCustomTour());
		assertEquals("Bench walk", restoredWalk.getTourName());
		List<Integer> ids = new ArrayList<>();
		for (Sight sight : restoredWalk.getTourSights()) {
			ids.add(sight.getSightId());
		}
		assertEquals(Arrays.asList(105, placeId), ids);

		assertTrue(data.getSight(102).isBookMarked());
		assertFalse(data.getSight(101).isBookMarked());
	}

	@Test
	public void zipsTheBackupAndUnzipsIt() throws Exception {
		BackupManager.createBackupDirectory();
		BackupManager.copyBackupItemInFile("{\"post_bookmarks\":[]}");
		File image = new File(BackupManager.getImagesDestFolder(), "p1.jpg");
		Files.write(image.toPath(), new byte[]{7, 8, 9});
		assertTrue(BackupManager.zipDirectory(true));

		File target = new File(Utils.RetrieveBaseDir);
		BackupManager.getInstance().unzipZipFile(Utils.getAppRootFolder() + File.separator + "zipFile.zip", target.getPath());
		assertEquals("{\"post_bookmarks\":[]}\n",
				new String(Files.readAllBytes(new File(target, "json.txt").toPath()), StandardCharsets.UTF_8));
		assertTrue(Arrays.equals(new byte[]{7, 8, 9}, Files.readAllBytes(new File(target, "images/p1.jpg").toPath())));
	}

	@Test
	public void unzipRefusesAnEntryOutsideTheTarget() throws Exception {
		File zip = new File(Utils.getAppRootFolder(), "evil.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("../evil.txt"));
			out.write(1);
			out.closeEntry();
		}
		File target = new File(Utils.getAppRootFolder(), "target");
		try {
			BackupManager.getInstance().unzipZipFile(zip.getPath(), target.getPath());
			fail("an entry outside the target was written");
		} catch (Exception expected) {
			// thrown sneakily: unzipZipFile declares none
			assertTrue(expected instanceof IOException);
			assertFalse(new File(Utils.getAppRootFolder(), "evil.txt").exists());
		}
	}
}
