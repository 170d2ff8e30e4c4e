/*
 * Checks which server backups BackupManager.getFilteredItemsForRetrieve keeps, using server
 * backups built as City rows. A backup is kept only if its guide is in the phone's catalog and its
 * unix time is later than that city's stored backup time. Its byte size is then rewritten as a
 * megabyte label.
 */
package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvaza.android.entity.City;
import com.calvaza.android.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import app.backup2.BackupData;

/** Which of the server's backups the account screen offers to retrieve. */
@RunWith(RobolectricTestRunner.class)
public class RetrieveFilterTest {

	/**
	 * Builds a server backup with only the location id, backup unix time and byte size that the
	 * cases vary.
	 */
	private static City serverBackup(int locationId, String unixTime, String size) {
		City city = new City();
		city.setLocationId(locationId);
		city.setBk_unix_date(unixTime);
		city.setData_size(size);
		return city;
	}

	@Test
	public void offersOnlyNewerBackupsOfInstalledGuides() {
		Context context = RuntimeEnvironment.getApplication();
		Utils.initAppSettings(context);
		BackupData data = BackupData.getInstance(context);
		Utils.setCurrentCity(data.loadCity());
		data.saveGuideToCatalog(Utils.getCurrentCity());
		// The phone's last backup of location 7033 is recorded at unix time 1000.
		data.updateCityBackupTime(7033, "1000");

		// the phone's own last backup, and a guide not installed here
		List<City> offered = BackupManager.getInstance().getFilteredItemsForRetrieve(
				Arrays.asList(serverBackup(7033, "1000", "2048"), serverBackup(8000, "5000", "4096")));
		// 7033 at time 1000 is not newer than the stored 1000, and location 8000 is not in the
		// catalog, so neither is offered.
		assertTrue(offered.isEmpty());

		offered = BackupManager.getInstance().getFilteredItemsForRetrieve(
				Arrays.asList(serverBackup(8000, "5000", "4096"), serverBackup(7033, "1001", "3145728")));
		assertEquals(1, offered.size());
		assertEquals(7033, offered.get(0).getLocationId());
		// 3145728 bytes is 3 × 1024 × 1024, shown as 3.0 MB.
		assertEquals("3.0 MB", offered.get(0).getData_size());
	}
}
