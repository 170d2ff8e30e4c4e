/*
 * Robolectric tests of BackupManager on the app's own folders. They cover a zip and unzip round
 * trip of a backup, an unzip that must refuse an entry escaping its target, copying track photos
 * when one is missing, and the failure alert of a retrieve that restores nothing. Each test first
 * sets up the app paths through Utils.initAppSettings.
 */
package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.calvaza.android.entity.TrackSight;
import com.calvaza.android.guide.main.WalksSetup;
import com.calvaza.android.util.Utils;
import com.google.gson.Gson;
import com.zentatec.ngx.SKCoordinate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/** The zip and image steps of backup and retrieve, and what retrieve reports. */
@RunWith(RobolectricTestRunner.class)
public class BackupManagerTest {

	@Before
	public void setUp() {
		// The folder paths read below, such as RetrieveBaseDir and ImagesCustomPath, come from the
		// settings set up here.
		Utils.initAppSettings(RuntimeEnvironment.getApplication());
	}

	@Test
	public void zipsTheBackupAndUnzipsIt() throws Exception {
		// The backup directory must exist before the json item and the image are written into it.
		BackupManager.createBackupDirectory();
		BackupManager.copyBackupItemInFile("{\"post_bookmarks\":[]}");
		File image = new File(BackupManager.getImagesDestFolder(), "p1.jpg");
		Files.write(image.toPath(), new byte[]{7, 8, 9});
		// zipDirectory(true) writes zipFile.zip into the app root folder, which is the path
		// unzipped below.
		assertTrue(BackupManager.zipDirectory(true));

		File target = new File(Utils.RetrieveBaseDir);
		BackupManager.getInstance().unzipZipFile(Utils.getAppRootFolder() + File.separator + "zipFile.zip", target.getPath());
		// The json item comes back with one trailing newline after the written text.
		assertEquals("{\"post_bookmarks\":[]}\n",
				new String(Files.readAllBytes(new File(target, "json.txt").toPath()), StandardCharsets.UTF_8));
		assertTrue(Arrays.equals(new byte[]{7, 8, 9}, Files.readAllBytes(new File(target, "images/p1.jpg").toPath())));
	}

	@Test
	public void unzipRefusesAnEntryOutsideTheTarget() throws Exception {
		File zip = new File(Utils.getAppRootFolder(), "evil.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The entry name climbs one level above the target folder with ../, so writing it
			// would land beside the target.
			out.putNextEntry(new ZipEntry("../evil.txt"));
			out.write(1);
			out.closeEntry();
		}
		File target = new File(Utils.getAppRootFolder(), "target");
		try {
			BackupManager.getInstance().unzipZipFile(zip.getPath(), target.getPath());
			// Reached only if unzipZipFile returned without refusing the entry.
			fail("an entry outside the target was written");
		} catch (Exception expected) {
			// thrown sneakily: unzipZipFile declares none
			assertTrue(expected instanceof IOException);
			// The refusal must come before any file is written outside the target.
			assertFalse(new File(Utils.getAppRootFolder(), "evil.txt").exists());
		}
	}

	@Test
	public void aTracksMissingPhotoLeavesItsOtherPhotosInTheBackup() throws Exception {
		new File(Utils.ImagesCustomPath).mkdirs();
		// Only t2.jpg is written into the custom images folder, so t1.jpg has no file on the
		// phone.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(Utils.getImagePath("t2.jpg")));
		SKCoordinate where = new SKCoordinate(43.2178, 11.7360);
		BackupManager.backUpTrackImages(new Gson().toJson(Arrays.asList(new TrackSight("t1.jpg", where), new TrackSight("t2.jpg", where))));
		assertFalse(new File(BackupManager.getImagesDestFolder(), "t1.jpg").exists());
		assertTrue(new File(BackupManager.getImagesDestFolder(), "t2.jpg").exists());
	}

	@Test
	public void aRetrieveThatRestoresNothingSaysItFailed() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// With the retrieved item zip deleted there is nothing to restore.
		new File(Utils.RetrieveItemZipPath).delete();
		BackupManager.getInstance().SynchItemIntoDatabase(screen, "");
		// Polls at most 400 times with 50 ms waits, about 20 seconds, running queued main looper
		// tasks between waits until the background work posts its alert.
		for (int i = 0; i < 400 && WalksSetup.alert().isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Retrieve failed", WalksSetup.alert());
	}
}
