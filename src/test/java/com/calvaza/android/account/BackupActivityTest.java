package com.calvaza.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.calvaza.android.entity.City;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.guide.main.WalksSetup;
import com.calvaza.android.u33.R;
import com.calvaza.android.u33.SyncServer;
import com.calvaza.android.util.Utils;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.backup2.AppPreferences;
import app.backup2.BackupData;

/** Back Up: the items saved on the phone go to the server's backup of the city. */
@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {

	private BackupData data;

	@Before
	public void setUp() throws Exception {
		SyncServer.start();
		SyncServer.addGuide(331, 7033, "Calvaza");
		// Every test runs signed in as "bea".
		data = signedIn("bea");
	}

	@AfterClass
	public static void stopServer() {
		SyncServer.stop();
	}

	/** The city as the start screen leaves it, and a user signed in as LoginActivity leaves it. */
	static BackupData signedIn(String user) {
		Context context = RuntimeEnvironment.getApplication();
		Utils.initAppSettings(context);
		BackupData data = BackupData.getInstance(context);
		Utils.setCurrentCity(data.loadCity());
		// The city has to be in the catalog, or it is not listed for backup.
		data.saveGuideToCatalog(Utils.getCurrentCity());
		SyncServer.addAccount(user, user + "@example.com", "secret1");
		AppPreferences prefs = new AppPreferences(context);
		prefs.setUserName(user);
		prefs.setUserPassword("secret1");
		// 1 marks the user as signed in.
		prefs.setUserLoggedIn(1);
		return data;
	}

	/** A personal place, a custom walk through it and a bookmark, saved on the phone; returns the walk id. */
	static int savePlaceWalkAndBookmark(BackupData data) {
		Sight place = WalksSetup.newPlace("Quiet bench");
		data.saveSight(place);
		// The place is flagged custom after it is saved, so the flag is set only on this object,
		// before it joins the walk.
		place.setCustomSight(true);
		Tour walk = new Tour();
		walk.setTourName("Bench walk");
		walk.setTourDescription("");
		walk.setTourSights(new ArrayList<>(Arrays.asList(data.getSight(105), place)));
		int walkId = data.saveTour(walk);
		assertTrue(data.markSightAsBookMarked(102, 1));
		return walkId;
	}

	/** Opens Back Up, ticks the city and backs it up; returns the screen once the task has finished. */
	static BackupActivity backUp() throws InterruptedException {
		BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
		tickCity(backup.recyclerView);
		backup.findViewById(R.id.submitButton).performClick();
		// the alert comes after the progress dialogs of the request and of the task
		for (int i = 0; i < 400 && WalksSetup.alert().isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return backup;
	}

	/** Ticks the city's row of the Back Up or Retrieve list. */
	static void tickCity(RecyclerView list) {
		// Without a measure and a layout no row is bound, and findViewHolderForAdapterPosition
		// returns null.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		CheckBox row = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cityCheckBox);
		assertEquals("Calvaza", row.getText().toString());
		row.performClick();
	}

	@Test
	public void backUpUploadsTheSavedItems() throws Exception {
		int walkId = savePlaceWalkAndBookmark(data);

		BackupActivity backup = backUp();
		assertEquals("Backup successful.", WalksSetup.alert());

		SyncServer.Backup saved = SyncServer.account("bea").backups.get(7033);
		Map<String, JsonObject> places = saved.sections.get("post_cs_locations");
		assertEquals(1, places.size());
		assertEquals("Quiet bench", places.values().iterator().next().get("cs_name").getAsString());
		JsonObject walk = saved.sections.get("post_cs_tours").values().iterator().next();
		// The walk goes up under the id it has on the phone.
		assertEquals(walkId, walk.get("cs_id").getAsInt());
		assertEquals("Bench walk", walk.getAsJsonObject("cs_info").get("cs_name").getAsString());
		assertEquals(102, saved.sections.get("post_bookmarks").values().iterator().next().get("attr_cs_id").getAsInt());

		// nothing is left to back up, and the city carries the server's backup time
		assertTrue(data.getBackUpItems().isEmpty());
		assertEquals(View.VISIBLE, backup.noDataView.getVisibility());
		// The city stores the server's backup time as a string.
		assertEquals(String.valueOf(saved.unixTime), data.getDownloadedCityGuides().get(0).getBk_unix_date());
	}

	@Test
	public void aPhotoGoesUpWhenBackUpReopensAfterTheAppWasStopped() throws Exception {
		Sight place = WalksSetup.newPlace("Quiet bench");
		data.saveSight(place);
		data.addPhoto(data.getSight(101), "", "p101.jpg", "", 10);
		// Android restarts the stopped app on the Back Up screen, which does not load the city
		Utils.setCurrentCity(null);

		backUp();
		assertEquals("Backup successful.", WalksSetup.alert());
		Map<String, JsonObject> photos = SyncServer.account("bea").backups.get(7033).sections.get("post_personal_photos");
		// The photo goes up even though no current city was loaded.
		assertEquals("p101.jpg", photos.values().iterator().next().get("img_fname").getAsString());
	}

	@Test
	public void aBookmarkAndAStampInTheCityAreOfferedForBackup() {
		int cityId = Utils.getCurrentCity().getLocationId();
		assertTrue(data.markSightAsBookMarked(102, cityId));
		assertTrue(data.markSightAsStamped(103, cityId));
		assertTrue(data.getSight(102).isBookMarked());
		assertTrue(data.getSight(103).isStamped());

		List<City> items = data.getBackUpItems();
		// Both items belong to the same city, so only one entry is listed.
		assertEquals(1, items.size());
		assertEquals(Arrays.asList(102), WalksSetup.sightIds(data.getBookmarkReadyForBackup(items.get(0))));
		assertEquals(Arrays.asList(103), WalksSetup.sightIds(data.getStampedSightsReadyForBackup(items.get(0))));
	}
}
