package com.calvaza.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.guide.attractions.AttractionsActivity;
import com.calvaza.android.guide.main.MainActivity;
import com.calvaza.android.guide.main.WalksSetup;
import com.calvaza.android.u33.R;
import com.calvaza.android.u33.SyncServer;
import com.calvaza.android.util.Utils;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

	@Test
	public void retrieveOnAFreshInstallRestoresPlaceWalkAndBookmark() throws Exception {
		SyncServer.start();
		SyncServer.addGuide(331, 7033, "Calvaza");
		BackupData data = BackupActivityTest.signedIn("rita");
		int walkId = BackupActivityTest.savePlaceWalkAndBookmark(data);
		int placeId = data.getCsSights().get(0).getSightId();
		BackupActivityTest.backUp();
		assertEquals("Backup successful.", WalksSetup.alert());

		// a new install: the bundled databases come back from the assets, the start screen adds the guide
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(context.deleteDatabase(context.getDatabasePath("iWTData.sqlite").getPath()));
		assertTrue(context.deleteDatabase(context.getDatabasePath("catalog.sqlite").getPath()));
		data.saveGuideToCatalog(Utils.getCurrentCity());
		assertTrue(data.getCsSights().isEmpty());
		assertFalse(data.getSight(102).isBookMarked());
		MainActivity.forceRefresh = false;
		AttractionsActivity.forceRefresh = false;

		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		assertEquals("(1)", account.retrieveCountText.getText().toString());
		account.retrieveContainer.performClick();
		Intent next = shadowOf(account).getNextStartedActivity();
		RetrieveActivity retrieve = Robolectric.buildActivity(RetrieveActivity.class, next).setup().get();

		BackupActivityTest.tickCity(retrieve.recyclerView);
		retrieve.findViewById(R.id.submitButton).performClick();
		for (int i = 0; i < 400 && !"Retrieve successful".equals(WalksSetup.alert()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Retrieve successful", WalksSetup.alert());

		List<Sight> places = data.getCsSights();
		assertEquals(1, places.size());
		assertEquals(placeId, places.get(0).getSightId());
		assertEquals("Quiet bench", places.get(0).getName());
		assertEquals(43.2140f, places.get(0).getLocationLat(), 1e-4);
		assertEquals(11.7360f, places.get(0).getLocationLon(), 1e-4);
		Tour walk = data.getTour(walkId);
		assertTrue(walk.isCustomTour());
		assertEquals("Bench walk", walk.getTourName());
		assertEquals(Arrays.asList(105, places.get(0).getSightId()), WalksSetup.sightIds(walk.getTourSights()));
		assertTrue(data.getSight(102).isBookMarked());
		assertFalse(data.getSight(101).isBookMarked());

		// the home and attractions lists reload; the backup is no longer offered
		assertTrue(MainActivity.forceRefresh);
		assertTrue(AttractionsActivity.forceRefresh);
		assertEquals(View.VISIBLE, retrieve.noDataView.getVisibility());
	}
}
