package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The zip steps of backup and retrieve. */
@RunWith(RobolectricTestRunner.class)
public class BackupManagerTest {

	@Before
	public void setUp() {
		Utils.initAppSettings(RuntimeEnvironment.getApplication());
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
