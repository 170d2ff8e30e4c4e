/*
 * Robolectric tests of the custom walk wizard: name, attractions (as a list or a map), start
 * point, and route with save. The steps share state through static fields: CWBaseActivity's
 * customTour, initPending, edit mode and savedTourId, plus MainActivity.forceRefresh. setUp
 * therefore resets the flags, and one test fills customTour itself to begin at the start-point
 * step. Each step is built from the intent the previous step started for result. Every looper is
 * drained afterwards because list filtering runs off the main thread. The saved walks are read
 * back through BackupData.
 */
package com.calvaza.android.guide.main.custom_walk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.guide.main.MainActivity;
import com.calvaza.android.guide.main.WalksSetup;
import com.calvaza.android.u33.R;
import com.zentatec.ngx.map.SKAnnotation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.backup2.BackupData;
import customwalk.SightDropListener;

/** The custom walk editor: a new walk step by step, editing a saved one, reordering, the attraction filters. */
@RunWith(RobolectricTestRunner.class)
public class CustomWalkTest {

	@Before
	public void setUp() throws Exception {
		WalksSetup.install();
		// initPending is static and survives between tests. It starts set here;
		// droppedSightChangesTheSavedOrder clears it so the walk it prepares is used.
		CWBaseActivity.initPending = true;
		MainActivity.forceRefresh = false;
	}

	/** Runs posted work, the list filter's thread included. */
	private static void idle() {
		// Other loopers are drained first, then the main one again, so that results the filter
		// thread posts back to the main thread also run.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * This consumes the for-result intent, so it fails with a null pointer if the step started
	 * nothing. It also asserts the target class before building that activity.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> step) {
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(step.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(step, intent).setup().get();
		idle();
		return activity;
	}

	/** The rows of the attractions list, as the list shows them. */
	private static List<View> rows(CWSelectAttractionsActivity select) {
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < select.sightAdapter.getCount(); i++) {
			// Only positions with a negative view type are treated as sight rows; all other
			// positions are skipped.
			if (select.sightAdapter.getItemViewType(i) < 0) {
				rows.add(select.sightAdapter.getView(i, null, select.listView));
			}
		}
		return rows;
	}

	/** The attractions step of a new walk, as a list. */
	private static CWSelectAttractionsActivity selectForANewWalk() {
		// Edit mode off means a new walk. With isLstBtnChecked set to true, the screen opens on
		// the list rather than the map.
		CWBaseActivity.setCustomTourInEditMode(false);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CWSelectAttractionsActivity.class).putExtra("isLstBtnChecked", true);
		CWSelectAttractionsActivity select = Robolectric.buildActivity(CWSelectAttractionsActivity.class, intent).setup().get();
		idle();
		return select;
	}

	private static List<String> names(CWSelectAttractionsActivity select) {
		List<String> names = new ArrayList<>();
		for (View row : rows(select)) {
			names.add(((TextView) row.findViewById(R.id.attractionName)).getText().toString());
		}
		return names;
	}

	private static CheckBox checkBox(CWSelectAttractionsActivity select, String name) {
		// Rows are built afresh on every call. A name that is not listed gives index -1 and
		// throws.
		return (CheckBox) rows(select).get(names(select).indexOf(name)).findViewById(R.id.checkBox1);
	}

	private static List<String> markers(CWSelectAttractionsActivity select) throws ReflectiveOperationException {
		List<String> names = new ArrayList<>();
		for (SKAnnotation marker : WalksSetup.markers(select.mapSurfaceView)) {
			names.add(((CustomAnnotation) marker).mName);
		}
		return names;
	}

	@Test
	public void newWalkIsBuiltStepByStepAndSaved() {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		ExpandableListView groups = home.get().listView;
		// Group 2 is the Custom Walks group on the home list.
		groups.performItemClick(new View(home.get()), groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(2)), 0);
		idle();
		Intent start = shadowOf(home.get()).getNextStartedActivity();
		CWNameActivity name = Robolectric.buildActivity(CWNameActivity.class, start).setup().get();
		// Next is off while the name is empty. Three spaces already enable it, although the save
		// below refuses such a name.
		assertFalse(name.nextView.isEnabled());
		EditText nameField = name.findViewById(R.id.tourName);
		nameField.setText("   ");
		assertTrue(name.nextView.isEnabled());
		// listBlock chooses list mode. peek leaves the intent queued so that next() can still
		// consume it.
		name.findViewById(R.id.listBlock).performClick();
		name.nextView.performClick();
		assertTrue(shadowOf(name).peekNextStartedActivityForResult().intent.getBooleanExtra("isLstBtnChecked", false));

		CWSelectAttractionsActivity select = next(name, CWSelectAttractionsActivity.class);
		assertSame(select.listView, select.viewSwitcher.getCurrentView());
		for (String sight : Arrays.asList("Lantern Tower", "Riverside Gardens", "Old Market Square")) {
			checkBox(select, sight).performClick();
		}
		select.nextView.performClick();

		// the nearest-neighbour order from the first sight checked
		CWSelectStartPointActivity startPoint = next(select, CWSelectStartPointActivity.class);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < startPoint.sightAdapter.getCount(); i++) {
			View row = startPoint.sightAdapter.getView(i, null, startPoint.sightList);
			shown.add(((TextView) row.findViewById(R.id.sightName)).getText().toString());
		}
		assertEquals(Arrays.asList("Lantern Tower", "Old Market Square", "Riverside Gardens"), shown);
		startPoint.nextView.performClick();

		CWViewWalkRouteActivity route = next(startPoint, CWViewWalkRouteActivity.class);
		assertEquals("Walk Distance: 1.0 km\nWalk Duration: 45 min", route.routeDetailsView.getText().toString());

		// a name of only spaces is refused
		route.saveButton.performClick();
		assertEquals(route.getString(R.string.cs_undefined_tour_name), WalksSetup.alert());
		assertFalse(route.isFinishing());

		nameField.setText(" Riverside loop ");
		route.saveButton.performClick();
		assertTrue(route.isFinishing());
		assertTrue(MainActivity.forceRefresh);
		// The saved walk is found by the static savedTourId that the save leaves behind.
		Tour saved = null;
		for (Tour tour : BackupData.getInstance(route).getTours()) {
			if (tour.getTourId() == CWBaseActivity.savedTourId) {
				saved = tour;
			}
		}
		assertTrue(saved.isCustomTour());
		assertEquals("Riverside loop", saved.getTourName());
		assertEquals(Arrays.asList(104, 101, 106), WalksSetup.sightIds(saved.getTourSights()));
		// Length is allowed 50 m either side of 1000, and duration half a minute either side of
		// 45.
		assertEquals(1000, saved.getDistanceInMeters(), 50);
		assertEquals(45, saved.getDurationInMinutes(), 0.5);

		// each earlier step closes as the result comes back
		shadowOf(startPoint).receiveResult(new Intent(startPoint, CWViewWalkRouteActivity.class), Activity.RESULT_CANCELED, null);
		shadowOf(select).receiveResult(new Intent(select, CWSelectStartPointActivity.class), Activity.RESULT_CANCELED, null);
		shadowOf(name).receiveResult(new Intent(name, CWSelectAttractionsActivity.class), Activity.RESULT_CANCELED, null);
		assertTrue(startPoint.isFinishing() && select.isFinishing() && name.isFinishing());
	}

	@Test
	public void editingASavedWalkUpdatesIt() {
		BackupData data = BackupData.getInstance(RuntimeEnvironment.getApplication());
		Tour walk = new Tour();
		walk.setTourName("Three sights");
		walk.setTourDescription("");
		walk.setTourSights(new ArrayList<>(Arrays.asList(data.getSight(102), data.getSight(101), data.getSight(105))));
		int tourId = data.saveTour(walk);
		// The walk count before editing; an equal count afterwards shows the walk was updated, not
		// added.
		int walks = data.getTours().size();

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CsWalkInfoViewActivity.class).putExtra("tourId", tourId);
		CsWalkInfoViewActivity info = Robolectric.buildActivity(CsWalkInfoViewActivity.class, intent).setup().get();
		idle();
		info.findViewById(R.id.iv_options).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.editButtContainer).performClick();
		CWNameActivity name = next(info, CWNameActivity.class);
		assertEquals("Three sights", ((EditText) name.findViewById(R.id.tourName)).getText().toString());
		name.nextView.performClick();

		CWSelectAttractionsActivity select = next(name, CWSelectAttractionsActivity.class);
		select.toggleButton.performClick();
		List<String> checked = new ArrayList<>();
		for (View row : rows(select)) {
			if (((CheckBox) row.findViewById(R.id.checkBox1)).isChecked()) {
				checked.add(((TextView) row.findViewById(R.id.attractionName)).getText().toString());
			}
		}
		// These are the three saved sights, seen checked in list order. Unchecking the cathedral
		// drops sight 102 and leaves 101 and 105.
		assertEquals(Arrays.asList("Cathedral of Saint Orsin", "Old Market Square", "Palazzo Verdelli"), checked);
		checkBox(select, "Cathedral of Saint Orsin").performClick();
		// In edit mode the save here closes the attractions step directly, without the start-point
		// and route steps.
		select.saveButton.performClick();

		assertTrue(select.isFinishing());
		assertEquals(tourId, CWBaseActivity.savedTourId);
		assertEquals(walks, data.getTours().size());
		assertEquals(Arrays.asList(101, 105), WalksSetup.sightIds(data.getTour(tourId).getTourSights()));
	}

	@Test
	public void droppedSightChangesTheSavedOrder() {
		BackupData data = BackupData.getInstance(RuntimeEnvironment.getApplication());
		// what the attractions step leaves for this one
		CWBaseActivity.setCustomTourInEditMode(false);
		// With initPending cleared, the start-point step uses the customTour set just below
		// instead of starting a new one.
		CWBaseActivity.initPending = false;
		CWBaseActivity.customTour = new Tour();
		CWBaseActivity.customTour.setCustomTour(true);
		CWBaseActivity.customTour.setTourName("Towers");
		CWBaseActivity.customTour.getTourSights().addAll(Arrays.asList(data.getSight(104), data.getSight(106), data.getSight(101)));
		CWSelectStartPointActivity startPoint = Robolectric.buildActivity(CWSelectStartPointActivity.class).setup().get();
		// Sights given as 104, 106, 101 are shown as 104, 101, 106: the nearest-neighbour order
		// from the first sight.
		assertEquals(Arrays.asList(104, 101, 106), WalksSetup.sightIds(startPoint.sights));

		// The edit toggle switches the label to Done. Pressing it again below ends editing before
		// Next.
		startPoint.editView.performClick();
		assertEquals("Done", startPoint.editView.getText().toString());
		// Moving the item at index 2 (106) to index 0 gives 106, 104, 101, which is the order
		// saved.
		new SightDropListener(startPoint).drop(2, 0);
		startPoint.editView.performClick();
		startPoint.nextView.performClick();
		CWViewWalkRouteActivity route = next(startPoint, CWViewWalkRouteActivity.class);
		route.saveButton.performClick();

		assertEquals(Arrays.asList(106, 104, 101), WalksSetup.sightIds(data.getTour(CWBaseActivity.savedTourId).getTourSights()));
	}

	@Test
	public void aScrolledRowShowsItsOwnSightsChoice() {
		CWSelectAttractionsActivity select = selectForANewWalk();
		List<Integer> sightRows = new ArrayList<>();
		for (int i = 0; i < select.sightAdapter.getCount(); i++) {
			if (select.sightAdapter.getItemViewType(i) < 0) {
				sightRows.add(i);
			}
		}
		// Clicking the first sight row's checkbox selects its sight and adds it to customTour.
		View row = select.sightAdapter.getView(sightRows.get(0), null, select.listView);
		((CheckBox) row.findViewById(R.id.checkBox1)).performClick();
		Sight chosen = select.sightAdapter.getItem(sightRows.get(0)).entity;
		assertTrue(chosen.isSelected());

		// the list reuses the row for a sight that is not chosen
		select.sightAdapter.getView(sightRows.get(1), row, select.listView);
		assertFalse(((CheckBox) row.findViewById(R.id.checkBox1)).isChecked());
		assertTrue(chosen.isSelected());
		assertEquals(Arrays.asList(chosen), CWBaseActivity.customTour.getTourSights());
	}

	@Test
	public void attractionsAreFilteredAndSorted() throws Exception {
		CWSelectAttractionsActivity select = selectForANewWalk();
		View sort = select.findViewById(R.id.sortButton);

		sort.performClick();
		assertTrue(select.sortListDialog.isShowing());
		select.sortByCategoryButton.performClick();
		assertFalse(select.sortListDialog.isShowing());
		// Sorting by category keeps all seven sights, only in a new order, and closes the dialog.
		assertEquals(Arrays.asList("Cathedral of Saint Orsin", "Fountain of the Three Herons", "Lantern Tower", "Calvaza Town Museum",
				"Palazzo Verdelli", "Riverside Gardens", "Old Market Square"), names(select));
		sort.performClick();
		select.showMustSeeButton.performClick();
		assertEquals(Arrays.asList("Cathedral of Saint Orsin", "Old Market Square"), names(select));

		// typing searches all sights again; the dialog's choices keep the text
		select.searchView.setQuery("Ar", false);
		idle();
		assertEquals(Arrays.asList("Old Market Square", "Riverside Gardens"), names(select));
		sort.performClick();
		// Typing moved the dialog's filter back to all sights. Sorting by name then keeps the text
		// filter's two results.
		assertTrue(select.showAllSightsButton.isChecked());
		select.sortByNameButton.performClick();
		assertEquals(Arrays.asList("Old Market Square", "Riverside Gardens"), names(select));

		// the map's filter dialog
		select.searchView.setQuery("", false);
		idle();
		// With the query cleared and the view toggled to the map, the same sort button opens the
		// map's dialog instead.
		select.toggleButton.performClick();
		sort.performClick();
		assertTrue(select.sortMapDialog.isShowing());
		select.displayMustSeeButton.performClick();
		assertFalse(select.sortMapDialog.isShowing());
		assertEquals(Arrays.asList("Cathedral of Saint Orsin", "Old Market Square"), markers(select));
	}

	@Test
	public void mapFilterHoldsWhenTheMapComesBack() throws Exception {
		CWBaseActivity.setCustomTourInEditMode(false);
		// Built without the list extra, and the map dialog's must-see choice is used straight
		// away.
		ActivityController<CWSelectAttractionsActivity> screen = Robolectric.buildActivity(CWSelectAttractionsActivity.class).setup();
		idle();
		CWSelectAttractionsActivity select = screen.get();
		select.findViewById(R.id.sortButton).performClick();
		select.displayMustSeeButton.performClick();
		assertEquals(2, markers(select).size());

		// back from a sight opened over this screen
		screen.pause().stop().restart().start().resume();
		idle();
		assertEquals(Arrays.asList("Cathedral of Saint Orsin", "Old Market Square"), markers(select));
	}
}
