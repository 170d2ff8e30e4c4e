/*
 * Robolectric tests of the map of a recorded track. Setup restores a track as a backup would: two
 * small JPEGs are written to the image folder, and the JSON is parsed with Gson into a
 * PostUserTrack stored through BackupData. The tests open the map by track id and check the path
 * polyline and the photo markers. They check that tapping a marker opens the gallery at that
 * photo. They also check that delete asks first, keeps everything on no, and on yes removes the
 * track and finishes the screen.
 */
package com.calvaza.android.guide.main.tracks;

import static com.calvaza.android.guide.main.WalksSetup.assertNear;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;

import com.calvaza.android.account.entity.PostUserTrack;
import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.guide.main.MainActivity;
import com.calvaza.android.guide.main.WalksSetup;
import com.calvaza.android.guide.main.helpers.GalleryViewActivity;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.Utils;
import com.google.gson.Gson;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.map.SKAnnotation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import app.backup2.BackupData;

/** A recorded track on the map: its path and photos; deleting it. */
@RunWith(RobolectricTestRunner.class)
public class TrackMapViewActivityTest {

	// a track as a backup carries it: path rows and photo coordinates are [lon, lat]
	private static final String TRACK = "{\"pack_id\":331,\"tr_id\":5001,\"unix_time\":\"1700000000\",\"tr_info\":{\"tr_name\":\"Evening stroll\","
			+ "\"path\":[[11.7348,43.2152],[11.7331,43.2168],[11.7365,43.2181]],"
			+ "\"images\":[{\"coord\":[11.7340,43.2160],\"dev_fname\":\"trk_1.jpg\"},{\"coord\":[11.7360,43.2178],\"dev_fname\":\"trk_2.jpg\"}]}}";

	/**
	 * Kept so the tests can check whether track 5001 is still stored.
	 */
	private BackupData data;

	@Before
	public void setUp() throws Exception {
		WalksSetup.install();
		// The flag is static, so it is cleared here. The delete test can then show that the delete
		// itself sets it.
		MainActivity.forceRefresh = false;
		// restored as a retrieve restores it: the photos unpacked, the track row from its json
		new File(Utils.ImagesCustomPath).mkdirs();
		for (String photo : Arrays.asList("trk_1.jpg", "trk_2.jpg")) {
			try (FileOutputStream out = new FileOutputStream(Utils.getImagePath(photo))) {
				// Writes small real 40 by 30 JPEGs at quality 90, so the files named in the track
				// exist as images.
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		data = BackupData.getInstance(RuntimeEnvironment.getApplication());
		data.updateTrackBackup(new Gson().fromJson(TRACK, PostUserTrack.class));
	}

	private static TrackMapViewActivity open(int trackId) {
		return WalksSetup.open(TrackMapViewActivity.class, "trackId", trackId);
	}

	@Test
	public void showsThePathAndOpensAPhotoFromItsMarker() throws Exception {
		TrackMapViewActivity map = open(5001);
		List<List<SKCoordinate>> lines = WalksSetup.lines(map.mapSurfaceView);
		assertEquals(1, lines.size());
		List<SKCoordinate> path = lines.get(0);
		assertEquals(3, path.size());
		// Path points come back as latitude, longitude, the reverse of the JSON order: [11.7348,
		// 43.2152] becomes 43.2152, 11.7348.
		assertNear(new SKCoordinate(43.2152, 11.7348), path.get(0));
		assertNear(new SKCoordinate(43.2181, 11.7365), path.get(2));

		List<SKAnnotation> markers = WalksSetup.markers(map.mapSurfaceView);
		assertEquals(2, markers.size());
		// Markers keep the JSON image order, so index 1 is trk_2.jpg. It is named by its file and
		// placed at its swapped coordinates.
		CustomAnnotation second = (CustomAnnotation) markers.get(1);
		assertTrue(second.mIsTrackSight);
		assertEquals("trk_2.jpg", second.mName);
		assertNear(new SKCoordinate(43.2178, 11.7360), second.getLocation());

		WalksSetup.tap(map.mapSurfaceView, second.getLocation());
		Intent gallery = shadowOf(map).getNextStartedActivity();
		assertEquals(GalleryViewActivity.class.getName(), gallery.getComponent().getClassName());
		// The gallery opens at index 1, the tapped photo. The static
		// GalleryViewActivity.imagePaths holds all of the track's photos in order.
		assertEquals(1, gallery.getIntExtra("index", 0));
		assertEquals(Arrays.asList("trk_1.jpg", "trk_2.jpg"), GalleryViewActivity.imagePaths);
	}

	@Test
	public void deleteAsksThenRemovesTheTrack() {
		TrackMapViewActivity map = open(5001);
		map.findViewById(R.id.deleteTrackButt).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// No closes the question and keeps both the stored track and the screen.
		ask.findViewById(R.id.no_dialog_button).performClick();
		assertFalse(ask.isShowing());
		assertNotNull(data.loadTrack(5001));
		assertFalse(map.isFinishing());

		// This time the container is clicked, so both the button and its container raise the
		// question.
		map.findViewById(R.id.deleteTrackButtContainer).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes_dialog_button).performClick();
		assertNull(data.loadTrack(5001));
		// Yes deletes the stored track, sets the static MainActivity.forceRefresh and finishes the
		// map.
		assertTrue(MainActivity.forceRefresh);
		assertTrue(map.isFinishing());
	}
}
