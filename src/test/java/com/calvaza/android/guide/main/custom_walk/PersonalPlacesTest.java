/*
 * Robolectric tests that drive personal places through their screens. A static pending pin opens
 * the editor, which saves a place into the shared BackupData store. The manage list shows that
 * place, opens its view screen and deletes it, and the view screen adds and removes its photos.
 * setUp resets the editor's static pending pin and the manage screen's static refresh flag, so
 * each test starts from the same values. The helpers fill in and save the editor, lay out a list
 * row, and build an unsaved custom place for the tests to save.
 */
package com.calvaza.android.guide.main.custom_walk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.guide.main.WalksSetup;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.Utils;
import com.zentatec.ngx.SKCoordinate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.backup2.BackupData;

/** Personal places: added from a map pin, listed, shown, deleted; their photos. */
@RunWith(RobolectricTestRunner.class)
public class PersonalPlacesTest {

	/**
	 * The app's BackupData instance, fetched in setUp; the tests save places and walks through it
	 * and read them back.
	 */
	private BackupData data;

	@Before
	public void setUp() throws Exception {
		WalksSetup.install();
		data = BackupData.getInstance(RuntimeEnvironment.getApplication());
		// The editor reads this static pin when it is built, so clearing it keeps a pin from one
		// test from reaching the next.
		CsLocEditActivity.pendingAnnotation = null;
		// photoIsTakenAndDeleted asserts this flag becomes true, so it starts false here so that
		// only the current test can set it.
		CsLocManageActivity.refreshNeeded = false;
	}

	/** The editor as the city map opens it for a long-pressed pin, filled in and saved. */
	private static CsLocEditActivity addPlace(String name, String description) {
		// The coordinates set on this pin are the ones newPlaceIsSavedListedAndShown expects on
		// the saved place, within 1e-4.
		CustomAnnotation pin = new CustomAnnotation(999666);
		pin.mType = "Custom";
		pin.setLocation(new SKCoordinate(43.2141, 11.7361));
		// The editor is built without an intent and takes its pin from this static field, so the
		// field must be set before buildActivity.
		CsLocEditActivity.pendingAnnotation = pin;
		CsLocEditActivity editor = Robolectric.buildActivity(CsLocEditActivity.class).setup().get();
		// The header confirms the editor opened for a new place before the fields are filled.
		assertEquals("Add Location", ((TextView) editor.findViewById(R.id.headerText)).getText().toString());
		((TextView) editor.findViewById(R.id.locationNameEditTextBox)).setText(name);
		((TextView) editor.findViewById(R.id.locationDescriptionEditTextBox)).setText(description);
		// The editor is returned after the save click so callers can check whether it finished
		// (saved) or stayed open (refused).
		editor.findViewById(R.id.saveButton).performClick();
		return editor;
	}

	private static View row(Activity activity, int position) {
		RecyclerView list = activity.findViewById(R.id.recyclerView);
		// A RecyclerView has no child views until it is measured and laid out. This 1080×1920 pass
		// creates the rows, and it is repeated on every call so the rows match the adapter's
		// latest state.
		list.measure(1080, 1920);
		list.layout(0, 0, 1080, 1920);
		return list.getChildAt(position);
	}

	/**
	 * Unsaved custom place at 43.2150, 11.7350 with an empty description; each test saves it
	 * through data itself.
	 */
	private static Sight oldWell() {
		Sight place = new Sight();
		place.setCustomSight(true);
		place.setName("Old well");
		place.setSightDesc("");
		place.setLocationLat(43.2150f);
		place.setLocationLon(11.7350f);
		return place;
	}

	@Test
	public void newPlaceIsSavedListedAndShown() {
		// The name is given with outer spaces; the name check below shows that the editor stores
		// it trimmed.
		CsLocEditActivity editor = addPlace(" Quiet bench ", "Under the lime trees");
		assertTrue(editor.isFinishing());
		assertNull(CsLocEditActivity.pendingAnnotation);
		// The later check of a size of 1 shows that this new place is the only personal place in
		// the store.
		Sight place = data.getCsSights().get(0);
		assertEquals("Quiet bench", place.getName());
		assertEquals(43.2141, place.getLocationLat(), 1e-4);
		assertEquals(11.7361, place.getLocationLon(), 1e-4);

		CsLocManageActivity manage = Robolectric.buildActivity(CsLocManageActivity.class).setup().get();
		assertFalse(manage.findViewById(R.id.footerContainer).isShown());
		View row = row(manage, 0);
		assertEquals("Quiet bench", ((TextView) row.findViewById(R.id.attractionName)).getText().toString());
		row.performClick();
		// The row click starts the view screen with the place's id under "sightId", and that same
		// intent is used to build CsLocViewActivity.
		Intent open = shadowOf(manage).getNextStartedActivity();
		assertEquals(place.getSightId(), open.getIntExtra("sightId", 0));
		CsLocViewActivity view = Robolectric.buildActivity(CsLocViewActivity.class, open).setup().get();
		assertEquals("Quiet bench", ((TextView) view.findViewById(R.id.tvSightName)).getText().toString());
		assertEquals("Under the lime trees", ((TextView) view.findViewById(R.id.tvSightDescription)).getText().toString());

		// the same name again is refused
		editor = addPlace("Quiet bench", "");
		// A refused save shows three ways: the editor stays open, the duplicate-name alert
		// appears, and the store still holds one place.
		assertFalse(editor.isFinishing());
		assertEquals(editor.getString(R.string.cs_location_duplicate_name), WalksSetup.alert());
		assertEquals(1, data.getCsSights().size());
	}

	@Test
	public void placeIsDeletedOnlyWhileNoWalkUsesIt() {
		// The walk holds sight 101 from the installed data plus this place, so the place is in use
		// when the first delete is tried.
		Sight place = oldWell();
		data.saveSight(place);
		Tour walk = new Tour();
		walk.setTourName("Well walk");
		walk.setTourDescription("");
		walk.setTourSights(new ArrayList<>(Arrays.asList(data.getSight(101), place)));
		data.saveTour(walk);

		CsLocManageActivity manage = Robolectric.buildActivity(CsLocManageActivity.class).setup().get();
		// The delete button is taken from this first layout and clicked twice below: once while
		// the walk uses the place, and once after the walk is removed.
		View delete = row(manage, 0).findViewById(R.id.deleteButton);
		// Outside edit mode the row's delete checkbox is hidden; the edit button shows it, and
		// checking it reveals the delete button.
		assertEquals(View.GONE, row(manage, 0).findViewById(R.id.deleteIcon).getVisibility());
		manage.findViewById(R.id.editButton).performClick();
		row(manage, 0).findViewById(R.id.deleteIcon).performClick();
		assertEquals(View.VISIBLE, row(manage, 0).findViewById(R.id.deleteButton).getVisibility());
		delete.performClick();
		// A refused delete shows the in-walk alert and leaves the place both in the adapter and in
		// the store.
		assertEquals(manage.getString(R.string.cs_location_in_walk), WalksSetup.alert());
		assertEquals(1, manage.adapter.getItemCount());
		assertEquals(1, data.getCsSights().size());

		// Removing the walk frees the place, so the same button now removes it from both the list
		// and the store.
		data.deleteTour(walk);
		delete.performClick();
		assertEquals(0, manage.adapter.getItemCount());
		assertTrue(data.getCsSights().isEmpty());
	}

	@Test
	public void uncheckedPlaceKeepsItsDeleteButtonHidden() {
		data.saveSight(oldWell());
		CsLocManageActivity manage = Robolectric.buildActivity(CsLocManageActivity.class).setup().get();
		manage.findViewById(R.id.editButton).performClick();
		// Checking and then unchecking the box leaves the delete button hidden.
		row(manage, 0).findViewById(R.id.deleteIcon).performClick();
		row(manage, 0).findViewById(R.id.deleteIcon).performClick();
		assertEquals(View.GONE, row(manage, 0).findViewById(R.id.deleteButton).getVisibility());

		// a location fix redraws the distances
		WalksSetup.fix(manage, 43.2152, 11.7348);
		// The fix differs from the place by 0.0002° in latitude (about 22 m) and 0.0002° in
		// longitude (about 16 m at this latitude). That is about 27 m, shown with two decimals as
		// "0.03 km".
		assertEquals("0.03 km", ((TextView) row(manage, 0).findViewById(R.id.sightDistance)).getText().toString());
		// Redrawing the distances keeps the unchecked box and the hidden delete button.
		assertFalse(((CheckBox) row(manage, 0).findViewById(R.id.deleteIcon)).isChecked());
		assertEquals(View.GONE, row(manage, 0).findViewById(R.id.deleteButton).getVisibility());
	}

	@Test
	public void photoIsTakenAndDeleted() throws Exception {
		Sight place = oldWell();
		data.saveSight(place);
		CsLocViewActivity view = WalksSetup.open(CsLocViewActivity.class, "sightId", place.getSightId());

		// The options click opens a dialog whose add-photo button starts the camera for a result;
		// takePhoto then delivers that result back to the view screen.
		view.findViewById(R.id.iv_options).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.addPhotoButt).performClick();
		Intent toCamera = shadowOf(view).getNextStartedActivityForResult().intent;
		WalksSetup.takePhoto(view, toCamera);

		// A saved photo adds one record to the place, puts its file under Utils.ImagesCustomPath,
		// adds a page to the adapter and sets the manage screen's refresh flag.
		assertEquals(1, place.loadPhotos().size());
		File photo = new File(Utils.ImagesCustomPath, place.loadPhotos().get(0).getPhoto_file());
		assertTrue(photo.exists());
		assertEquals(1, view.photoAdapter.getItemCount());
		assertTrue(CsLocManageActivity.refreshNeeded);

		// The pager's first child is the RecyclerView that holds its pages; it is measured and
		// laid out so page 0 exists to click.
		RecyclerView pages = (RecyclerView) view.viewPager.getChildAt(0);
		pages.measure(1080, 720);
		pages.layout(0, 0, 1080, 720);
		pages.getChildAt(0).findViewById(R.id.deleteSightImg).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// In this confirmation dialog the negative button is the one that deletes, as the
		// assertions below show.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The main looper is idled so the work posted by the delete runs before the record, the
		// file and the adapter count are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(place.loadPhotos().isEmpty());
		assertFalse(photo.exists());
		assertEquals(0, view.photoAdapter.getItemCount());
	}
}
