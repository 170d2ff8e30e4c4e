/*
 * Robolectric tests of the walk info screen, opened by tour id. They check the title, the summary
 * line and the order of the sight list. They check that a sight opens behind an interstitial while
 * locked, and that the map asks for the upgrade until it is unlocked. Further tests cover the
 * text-size choice, which applies at once and to the next walk, and editing, which hands a custom
 * copy to the editor and on success replaces this screen with the saved walk's info. The last two
 * cover sight distances that refresh only past 15 m, and listening that the map button stops.
 */
package com.calvaza.android.guide.main.self_guided;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.guide.main.WalksSetup;
import com.calvaza.android.guide.main.custom_walk.CWBaseActivity;
import com.calvaza.android.guide.main.custom_walk.CWNameActivity;
import com.calvaza.android.guide.main.custom_walk.CsWalkInfoViewActivity;
import com.calvaza.android.guide.upgrade.UpgradeActivity;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.AudioService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.backup2.BackupData;

/** The sightseeing walk screen: what it shows, where its sights, map and menu lead. */
@RunWith(RobolectricTestRunner.class)
public class SfgWalkInfoViewActivityTest {

	@Before
	public void setUp() throws Exception {
		WalksSetup.install();
		// The static flag would otherwise carry a fix from another test. The distance test needs
		// to start with no location.
		AppCompatActivityLocationBase.locationFound = false;
	}

	private static SfgWalkInfoViewActivity open(int tourId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SfgWalkInfoViewActivity.class).putExtra("tourId", tourId);
		// setup runs the activity through its start-up lifecycle. Idling the main looper lets
		// posted work finish before the rows are read.
		SfgWalkInfoViewActivity walk = Robolectric.buildActivity(SfgWalkInfoViewActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return walk;
	}

	private static Dialog menu(SfgWalkInfoViewActivity walk) {
		walk.findViewById(R.id.iv_options).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** The distance shown on the first sight's row. */
	private static String distanceShown(RecyclerView list) {
		// Position 0 is the first sight of the list, Old Market Square for walk 21.
		return ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sightDistance)).getText().toString();
	}

	@Test
	public void showsTheWalkAndOpensItsSights() {
		SfgWalkInfoViewActivity walk = open(21);
		assertEquals("Old Town Walk", ((TextView) walk.findViewById(R.id.tvtour_name)).getText().toString());
		// The summary reads sight count, then duration, then distance: "4 sights / 1 h 0 min / 1.5
		// km".
		assertEquals("4 sights / 1 h 0 min / 1.5 km", ((TextView) walk.findViewById(R.id.tvtour_duration)).getText().toString());

		RecyclerView list = walk.findViewById(R.id.recyclerView);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			TextView name = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.attractionName);
			names.add(name.getText().toString());
		}
		assertEquals(Arrays.asList("Old Market Square", "Cathedral of Saint Orsin", "Palazzo Verdelli", "Calvaza Town Museum"), names);

		// locked: the sight opens behind the interstitial
		list.findViewHolderForAdapterPosition(2).itemView.performClick();
		// The click does not start the sight at once. The helper gets past the interstitial and
		// returns the intent that follows it. Position 2 is the third sight, id 105.
		Intent sight = WalksSetup.afterInterstitial(walk);
		assertEquals(SfgSightInfoViewActivity.class.getName(), sight.getComponent().getClassName());
		assertEquals(105, sight.getIntExtra("sightId", 0));
	}

	@Test
	public void mapIsAFullVersionFeature() {
		SfgWalkInfoViewActivity walk = open(21);
		walk.findViewById(R.id.mapUpperLayout).performClick();
		Intent upgrade = shadowOf(walk).getNextStartedActivity();
		assertEquals(UpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
		// While locked, the map row opens UpgradeActivity with lockedFeature set.
		assertTrue(upgrade.getBooleanExtra("lockedFeature", false));

		Upgrade.upgradeAppToFullVersion();
		walk.findViewById(R.id.mapUpperLayout).performClick();
		Intent map = shadowOf(walk).getNextStartedActivity();
		assertEquals(SfgMapViewActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(21, map.getIntExtra("tourId", 0));
	}

	@Test
	public void textSizeTogglesAndIsRemembered() {
		SfgWalkInfoViewActivity walk = open(21);
		// Sizes are set in sp, so pixel sizes are checked as sp times scaledDensity: 18 sp by
		// default and 21 sp after one increase.
		float sp = walk.getResources().getDisplayMetrics().scaledDensity;
		TextView description = walk.findViewById(R.id.tourDescription);
		assertEquals(18 * sp, description.getTextSize(), 0.01);

		Dialog dialog = menu(walk);
		// The options button is disabled while its dialog is open, and enabled again once the
		// dialog closes.
		assertFalse(walk.optionsButton.isEnabled());
		dialog.findViewById(R.id.increaseTextContainer).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(21 * sp, description.getTextSize(), 0.01);
		assertTrue(walk.optionsButton.isEnabled());

		// Walk 22 also opens at 21 sp, so the size is stored beyond this screen.
		TextView next = open(22).findViewById(R.id.tourDescription);
		assertEquals(21 * sp, next.getTextSize(), 0.01);
	}

	@Test
	public void editStartsTheEditorWithACustomCopy() {
		SfgWalkInfoViewActivity walk = open(21);
		menu(walk).findViewById(R.id.editButtContainer).performClick();
		Intent editor = shadowOf(walk).getNextStartedActivity();
		assertEquals(CWNameActivity.class.getName(), editor.getComponent().getClassName());

		// Edit gives the editor a copy, not the walk itself. The copy is a custom tour with a new
		// id and the same name and sight order, while walk 21 stays non-custom both in memory and
		// in the database.
		Tour copy = CWBaseActivity.customTour;
		assertTrue(copy.isCustomTour());
		assertNotEquals(21, copy.getTourId());
		assertEquals("Old Town Walk", copy.getTourName());
		assertEquals(Arrays.asList(101, 102, 105, 103), WalksSetup.sightIds(copy.getTourSights()));
		assertFalse(walk.tour.isCustomTour());
		assertFalse(BackupData.getInstance(walk).getTour(21).isCustomTour());

		// the editor saved the walk: its info screen replaces this one
		int saved = BackupData.getInstance(walk).saveTour(copy);
		// This plays the editor's part. The saved id goes into the static savedTourId before the
		// OK result arrives, and the replacement info screen then opens with that id.
		CWBaseActivity.savedTourId = saved;
		shadowOf(walk).receiveResult(editor, Activity.RESULT_OK, null);
		assertTrue(walk.isFinishing());
		Intent info = shadowOf(walk).getNextStartedActivity();
		assertEquals(CsWalkInfoViewActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(saved, info.getIntExtra("tourId", 0));
		assertFalse(BackupData.getInstance(walk).getTour(21).isCustomTour());
	}

	@Test
	public void sightDistancesRefreshOnlyAfterAMoveOfMoreThan15m() {
		SfgWalkInfoViewActivity walk = open(21);
		RecyclerView list = walk.findViewById(R.id.recyclerView);
		// With no location, each row shows the placeholder __.__.
		assertEquals("__.__", distanceShown(list));
		// at the market square, then 12 m north twice
		WalksSetup.fix(walk, 43.2152, 11.7348);
		assertEquals("0.00 km", distanceShown(list));
		// A step of 0.000108 degrees of latitude is about 12 m, under the 15 m threshold, so the
		// row still reads 0.00 km. The next step is about 24 m from where the distances were last
		// refreshed, so it updates to 0.02 km.
		WalksSetup.fix(walk, 43.215308, 11.7348);
		assertEquals("0.00 km", distanceShown(list));
		WalksSetup.fix(walk, 43.215416, 11.7348);
		assertEquals("0.02 km", distanceShown(list));
	}

	@Test
	public void listenReadsTheWholeDescriptionUntilTheMapStopsIt() throws Exception {
		SfgWalkInfoViewActivity walk = open(21);
		ShadowTextToSpeech engine = WalksSetup.listen(walk, false);
		// The walk description is a single paragraph, spoken whole. After it ends, the button
		// reads Play again and next stays disabled.
		assertEquals(Arrays.asList("From the market square past the cathedral and the merchants' palace to the town museum."), engine.getSpokenTextList());
		assertEquals(View.VISIBLE, walk.findViewById(R.id.audio_toolbar).getVisibility());
		// spoken to the end: play starts again
		assertEquals("Play", ((TextView) walk.findViewById(R.id.audio_play)).getText().toString());
		assertFalse(walk.findViewById(R.id.audio_next).isEnabled());

		// Opening the map tears audio down as leaving the screen does. The engine is shut down,
		// the toolbar hidden, the receiver removed and the service unbound.
		walk.findViewById(R.id.mapUpperLayout).performClick();
		assertTrue(engine.isShutdown());
		assertEquals(View.GONE, walk.findViewById(R.id.audio_toolbar).getVisibility());
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(AudioService.AUDIO_READY)));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(walk.serviceConnection));
	}
}
