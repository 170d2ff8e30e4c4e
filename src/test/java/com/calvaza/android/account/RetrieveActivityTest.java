/*
 * Tests restoring a backup from start to finish. Data is saved on the phone, backed up to the
 * local sync server, and wiped by deleting both app databases, then brought back through the
 * account and retrieve screens. Every test calls backUpAndReinstall and then retrieve, in that
 * order. retrieve polls until the restore posts its alert. recordTrack writes raw rows to the
 * tracks table so that tracks reach the backup in the form the phone stores them. The static
 * refresh flags of the home and attractions screens show whether the restore asked those screens
 * to reload.
 */
package com.calvaza.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.entity.TrackSight;
import com.calvaza.android.guide.attractions.AttractionsActivity;
import com.calvaza.android.guide.main.MainActivity;
import com.calvaza.android.guide.main.WalksSetup;
import com.calvaza.android.guide.main.tracks.TrackMapViewActivity;
import com.calvaza.android.u33.R;
import com.calvaza.android.u33.SyncServer;
import com.calvaza.android.util.Utils;
import com.google.gson.Gson;
import com.zentatec.ngx.SKCoordinate;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.backup2.BackupData;

/** Retrieve: on a new install the account screen offers the server's backup, and retrieving restores it. */
@RunWith(RobolectricTestRunner.class)
public class RetrieveActivityTest {

	@AfterClass
	public static void stopServer() {
		SyncServer.stop();
	}

	/** Backs up what the phone holds, then a new install: the bundled databases come back from the assets, the start
	 *  screen adds the guide. */
	private static void backUpAndReinstall(BackupData data) throws InterruptedException {
		// Backing up, signing in and seeding the place, walk and bookmark all come from
		// BackupActivityTest's static helpers.
		BackupActivityTest.backUp();
		// The backup must succeed here, or the retrieve count checked later would have nothing to
		// show.
		assertEquals("Backup successful.", WalksSetup.alert());
		Context context = RuntimeEnvironment.getApplication();
		// deleteDatabase returns true only when it removed something, so these checks also prove
		// both databases existed.
		assertTrue(context.deleteDatabase(context.getDatabasePath("iWTData.sqlite").getPath()));
		assertTrue(context.deleteDatabase(context.getDatabasePath("catalog.sqlite").getPath()));
		// Puts the current city's guide back into the newly created catalog.
		data.saveGuideToCatalog(Utils.getCurrentCity());
	}

	/** Account, then Retrieve: ticks the city and retrieves its backup; returns the screen once it is done. */
	private static RetrieveActivity retrieve() throws InterruptedException {
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		// The account has one backup on the server, and the retrieve row shows it as "(1)".
		assertEquals("(1)", account.retrieveCountText.getText().toString());
		account.retrieveContainer.performClick();
		// The account screen only starts the retrieve screen; the intent is taken from the shadow
		// and launched by hand.
		Intent next = shadowOf(account).getNextStartedActivity();
		RetrieveActivity retrieve = Robolectric.buildActivity(RetrieveActivity.class, next).setup().get();

		BackupActivityTest.tickCity(retrieve.recyclerView);
		retrieve.findViewById(R.id.submitButton).performClick();
		// Polls up to 400 times at 50 ms, about 20 s in all. Each round drains the main looper so
		// that posted UI work, including the alert, can run. If the message never appears, the
		// assertion that follows fails.
		for (int i = 0; i < 400 && !"Retrieve successful".equals(WalksSetup.alert()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Retrieve successful", WalksSetup.alert());
		return retrieve;
	}

	/** A track as the phone that recorded it keeps it (path rows [lon, lat]), marked for the next backup. */
	private static void recordTrack(SQLiteDatabase db, int trackId, String name, float[][] path, List<TrackSight> photos) {
		// The path is serialised by BackupData.toPathJson as [lon, lat] rows, and the photos as
		// Gson JSON, each into its own column of the tracks row.
		ContentValues track = new ContentValues();
		track.put("trackId", trackId);
		track.put("trackName", name);
		track.put("trackDuration", 0);
		track.put("trackRoute", BackupData.toPathJson(path));
		track.put("trackSights", new Gson().toJson(photos));
		track.put("isBackedUp", 1);
		db.insert("tracks", null, track);
	}

	@Test
	public void retrieveOnAFreshInstallRestoresPlaceWalkAndBookmark() throws Exception {
		SyncServer.start();
		SyncServer.addGuide(331, 7033, "Calvaza");
		BackupData data = BackupActivityTest.signedIn("rita");
		int walkId = BackupActivityTest.savePlaceWalkAndBookmark(data);
		int placeId = data.getCsSights().get(0).getSightId();
		backUpAndReinstall(data);
		// After the reinstall the personal places are gone and sight 102 is no longer bookmarked,
		// so everything asserted after retrieve must come from the server.
		assertTrue(data.getCsSights().isEmpty());
		assertFalse(data.getSight(102).isBookMarked());
		// Reset here so that the true values asserted at the end can only come from the restore.
		MainActivity.forceRefresh = false;
		AttractionsActivity.forceRefresh = false;

		RetrieveActivity retrieve = retrieve();

		List<Sight> places = data.getCsSights();
		assertEquals(1, places.size());
		// The place keeps its original id, which the restored walk refers to.
		assertEquals(placeId, places.get(0).getSightId());
		assertEquals("Quiet bench", places.get(0).getName());
		assertEquals(43.2140f, places.get(0).getLocationLat(), 1e-4);
		assertEquals(11.7360f, places.get(0).getLocationLon(), 1e-4);
		Tour walk = data.getTour(walkId);
		assertTrue(walk.isCustomTour());
		assertEquals("Bench walk", walk.getTourName());
		// The walk keeps its sight order: guide sight 105 first, then the restored place.
		assertEquals(Arrays.asList(105, places.get(0).getSightId()), WalksSetup.sightIds(walk.getTourSights()));
		assertTrue(data.getSight(102).isBookMarked());
		// Only the sight that was bookmarked comes back bookmarked; 101 stays unmarked.
		assertFalse(data.getSight(101).isBookMarked());

		// the home and attractions lists reload; the backup is no longer offered
		assertTrue(MainActivity.forceRefresh);
		assertTrue(AttractionsActivity.forceRefresh);
		assertEquals(View.VISIBLE, retrieve.noDataView.getVisibility());
	}

	@Test
	public void retrievedTracksAreListedAtHomeUntilDeleted() throws Exception {
		WalksSetup.install();
		SyncServer.start();
		SyncServer.addGuide(331, 7033, "Calvaza");
		BackupData data = BackupActivityTest.signedIn("tom");
		// two tracks recorded on the phone, waiting for its backup; the second has a photo
		new File(Utils.ImagesCustomPath).mkdirs();
		// Writes a real 40x30 JPEG under the custom images path, so the photo named in the second
		// track exists as a file.
		try (FileOutputStream out = new FileOutputStream(Utils.getImagePath("trk_9.jpg"))) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Flag 0 opens the app database read-write, so rows can be inserted directly.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("iWTData.sqlite").getPath(), null, 0);
		recordTrack(db, 5001, "Morning run", new float[][]{{11.7348f, 43.2152f}, {11.7331f, 43.2168f}}, new ArrayList<>());
		recordTrack(db, 5002, "Evening stroll", new float[][]{{11.7331f, 43.2168f}, {11.7365f, 43.2181f}},
				Arrays.asList(new TrackSight("trk_9.jpg", new SKCoordinate(43.2178, 11.7360))));
		db.close();
		data.markCityBackedUpStatus(1);
		backUpAndReinstall(data);
		retrieve();

		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = home.get();
		// With the retrieved tracks there are six groups. The group at position 3 has idx 3 and
		// holds both tracks, with the one inserted second at child index 1.
		assertEquals(6, main.adapter.getGroupCount());
		assertEquals(3, main.adapter.getGroup(3).getIdx());
		assertEquals(2, main.adapter.getChildrenCount(3));
		assertEquals("Evening stroll", main.adapter.getChild(3, 1).getTourName());
		main.listView.expandGroup(3);
		// The packed child position is turned into a flat list position, which counts the child
		// only because the group was expanded first.
		main.listView.performItemClick(new View(main), main.listView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(3, 1)), 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(5002, next.getIntExtra("trackId", 0));
		// Paused so that the later resume reloads the list after the track screen deletes its
		// track.
		home.pause();
		TrackMapViewActivity track = Robolectric.buildActivity(TrackMapViewActivity.class, next).setup().get();
		WalksSetup.settle();
		List<SKCoordinate> path = WalksSetup.lines(track.mapSurfaceView).get(0);
		assertEquals(2, path.size());
		// The stored row [11.7365, 43.2181] reads back as latitude 43.2181 and longitude 11.7365,
		// so the [lon, lat] order was swapped correctly on restore.
		assertEquals(43.2181, path.get(1).getLatitude(), 1e-5);
		assertEquals(11.7365, path.get(1).getLongitude(), 1e-5);
		// its photo where it was taken, though the backup carries coordinates as [lon, lat]
		WalksSetup.assertNear(new SKCoordinate(43.2178, 11.7360), WalksSetup.markers(track.mapSurfaceView).get(0).getLocation());
		track.findViewById(R.id.deleteTrackButt).performClick();
		// Confirms deletion in the dialog the delete button opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.yes_dialog_button).performClick();
		home.resume();
		assertEquals(1, main.adapter.getChildrenCount(3));
		assertEquals("Morning run", main.adapter.getChild(3, 0).getTourName());

		// the last one deleted as the track screen deletes it
		data.deleteTrack(main.adapter.getChild(3, 0));
		// Set so that the next resume rebuilds the home list.
		MainActivity.forceRefresh = true;
		home.pause().resume();
		// With no tracks left the group count drops from 6 to 5, and position 3 now holds the
		// group with idx 4: the tracks group is removed, not left empty.
		assertEquals(5, main.adapter.getGroupCount());
		assertEquals(4, main.adapter.getGroup(3).getIdx());
	}
}
