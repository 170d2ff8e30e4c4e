/*
 * Robolectric tests for the discovery walk screen, always opened for walk 31 of the installed data
 * through a "tourId" extra. One test checks the name, the description and the pager counter. It
 * then follows an image click into GalleryViewActivity, which receives its paths and authors
 * through static fields rather than the intent. Another checks that the map leads to the upgrade
 * screen until the full version is set, and then draws one six-point path and seven markers. The
 * last checks that listening speaks the description and that destroying the screen releases the
 * speech engine, the receiver and the service.
 */
package com.calvaza.android.guide.main.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.guide.main.WalksSetup;
import com.calvaza.android.guide.main.helpers.GalleryViewActivity;
import com.calvaza.android.guide.upgrade.UpgradeActivity;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.AudioService;
import com.zentatec.ngx.SKCoordinate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.List;

/** The discovery walk screen: texts, gallery pager and its full-screen gallery; the walk's map. */
@RunWith(RobolectricTestRunner.class)
public class DscWalkInfoViewActivityTest {

	@Before
	public void setUp() throws Exception {
		WalksSetup.install();
	}

	private static DscWalkInfoViewActivity open(int tourId) {
		return WalksSetup.open(DscWalkInfoViewActivity.class, "tourId", tourId);
	}

	@Test
	public void showsTheWalkAndOpensItsGallery() {
		DscWalkInfoViewActivity walk = open(31);
		assertEquals("Hidden Courtyards", WalksSetup.text(walk, R.id.dsc_name));
		assertEquals("Wander the back lanes of the wool quarter and find the courtyards the guidebooks miss.", WalksSetup.text(walk, R.id.dsc_info));
		// The counter is one-based: page index 0 of the three gallery images shows as "1 / 3".
		assertEquals("1 / 3", WalksSetup.text(walk, R.id.tvindex));

		walk.pager.setCurrentItem(1, false);
		// settle lets the pager finish its page change before the counter is read.
		WalksSetup.settle();
		assertEquals("2 / 3", WalksSetup.text(walk, R.id.tvindex));
		RecyclerView pages = (RecyclerView) walk.pager.getChildAt(0);
		((DscWalkInfoViewActivity.SightImagesAdapter.SightImageViewHolder) pages.findViewHolderForAdapterPosition(1)).image.performClick();
		Intent gallery = shadowOf(walk).getNextStartedActivity();
		assertEquals(GalleryViewActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(1, gallery.getIntExtra("index", 0));
		// The paths and authors are set on GalleryViewActivity's static fields, one entry per
		// page, before the gallery starts.
		assertEquals(Arrays.asList("/ctw_g1.png", "/ctw_g2.png", "/ctw_g3.png"), GalleryViewActivity.imagePaths);
		assertEquals(3, GalleryViewActivity.authors.size());
		assertEquals("Calvaza Tourist Office", GalleryViewActivity.authors.get(1));
	}

	@Test
	public void mapIsAFullVersionFeatureThatDrawsThePath() throws Exception {
		DscWalkInfoViewActivity walk = open(31);
		walk.findViewById(R.id.mapUpperLayout).performClick();
		// Before the upgrade, the map tap starts UpgradeActivity instead of the map.
		assertEquals(UpgradeActivity.class.getName(), shadowOf(walk).getNextStartedActivity().getComponent().getClassName());

		Upgrade.upgradeAppToFullVersion();
		walk.findViewById(R.id.mapUpperLayout).performClick();
		// After the upgrade the same tap starts DscMapViewActivity, passing the same tourId on.
		Intent next = shadowOf(walk).getNextStartedActivity();
		assertEquals(DscMapViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(31, next.getIntExtra("tourId", 0));

		DscMapViewActivity map = Robolectric.buildActivity(DscMapViewActivity.class, next).setup().get();
		WalksSetup.settle();
		// The path is one polyline of six coordinates; only its first and last points are checked,
		// and only to within assertNear's tolerance.
		List<List<SKCoordinate>> lines = WalksSetup.lines(map.mapSurfaceView);
		assertEquals(1, lines.size());
		assertEquals(6, lines.get(0).size());
		WalksSetup.assertNear(new SKCoordinate(43.2121, 11.7310), lines.get(0).get(0));
		WalksSetup.assertNear(new SKCoordinate(43.2175, 11.7371), lines.get(0).get(5));
		// every sight as a nearby marker
		assertEquals(7, WalksSetup.markers(map.mapSurfaceView).size());
	}

	@Test
	public void listenReadsTheDescriptionUntilTheScreenCloses() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, DscWalkInfoViewActivity.class).putExtra("tourId", 31);
		// a screen that never listened unregisters nothing
		Robolectric.buildActivity(DscWalkInfoViewActivity.class, intent).setup().destroy();

		// This second screen does listen, so its teardown below has a speech engine, a receiver
		// and a service connection to release.
		ActivityController<DscWalkInfoViewActivity> screen = Robolectric.buildActivity(DscWalkInfoViewActivity.class, intent).setup();
		// Listening speaks the walk description and shows the audio toolbar.
		ShadowTextToSpeech engine = WalksSetup.listen(screen.get(), true);
		assertEquals("Wander the back lanes of the wool quarter and find the courtyards the guidebooks miss.", engine.getLastSpokenText());
		assertEquals(View.VISIBLE, screen.get().findViewById(R.id.audio_toolbar).getVisibility());

		screen.pause().stop().destroy();
		assertTrue(engine.isShutdown());
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(AudioService.AUDIO_READY)));
		// The screen's connection appears among the unbound connections, which shows the screen
		// unbound the audio service when destroyed.
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(screen.get().serviceConnection));
	}
}
