/*
 * Exercises the city map screen through its buttons, dialogs and simulated map touches. It covers
 * place categories, the sights filter, tours, search, dropped pins, locate-me, the legend, the
 * upgrade panel, camera photos and search row icons. Every test starts from a new install and a
 * visible screen with no fix and no loaded city. tap clicks and drains the main looper. touch
 * first advances the looper 1.5 s so the map has settled. Shown categories are read from
 * categoryAnnotations, keyed by category name.
 */
package com.calvaza.android.guide.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.guide.main.custom_walk.CsLocEditActivity;
import com.calvaza.android.guide.main.helpers.CameraActivity;
import com.calvaza.android.guide.main.helpers.GalleryViewActivity;
import com.calvaza.android.guide.main.self_guided.SfgWalkInfoViewActivity;
import com.calvaza.android.guide.upgrade.UpgradeActivity;
import com.calvaza.android.guide.main.WalksSetup;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.Utils;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.map.SKAnnotation;
import com.zentatec.ngx.map.SKCoordinateRegion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.backup2.AppPreferences;

/** The city map: places, sights, tours, search, dropped pins, "locate me", legend and the locked panel. */
@RunWith(RobolectricTestRunner.class)
public class CityOsmMapActivityTest {

	/**
	 * Kept so that a test can pause and resume the same screen and check what survives in between.
	 */
	private ActivityController<CityOsmMapActivity> controller;
	private CityOsmMapActivity map;

	@Before
	public void setUp() throws Exception {
		WalksSetup.install();
		// a fresh process: no fix yet, the city (and the location at its centre) loaded anew
		AppCompatActivityLocationBase.locationFound = false;
		Utils.setCurrentCity(null);
		// visible() attaches the screen to a window, so its views are laid out and touches can
		// reach the map.
		controller = Robolectric.buildActivity(CityOsmMapActivity.class).setup().visible();
		map = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tap(int id) {
		map.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger on the map at the coordinate once the map has settled, held for holdMs (a long press from 500 ms). */
	private void touch(SKCoordinate at, long holdMs) {
		// Advances the looper's clock instead of sleeping, so the wait costs no real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		WalksSetup.touch(map.mapView, at, holdMs);
	}

	private static List<String> names(List<CustomAnnotation> annotations) {
		List<String> names = new ArrayList<>();
		for (CustomAnnotation annotation : annotations) {
			names.add(annotation.mName);
		}
		return names;
	}

	@Test
	public void opensCentredOnTheCity() {
		// The loaded city's centre, at zoom 14.
		assertEquals(43.2150, map.mapView.getMapCenter().getLatitude(), 1e-9);
		assertEquals(11.7350, map.mapView.getMapCenter().getLongitude(), 1e-9);
		assertEquals(14, map.mapView.getZoomLevel(), 0);
	}

	@Test
	public void placeCategoryShowsTheNearestPlacesUntilTappedAgainAndOutlivesAPause() {
		// The fix is next to the pub, so the pub comes first when places are listed nearest first.
		WalksSetup.fix(map, 43.2163, 11.7405); // by the pub
		tap(R.id.ivOPtions);
		assertEquals(View.VISIBLE, map.findViewById(R.id.poisContainer).getVisibility());
		// The restaurant category shows three places, nearest to the fix first.
		tap(R.id.restaurantPoiButt);
		List<CustomAnnotation> shown = map.categoryAnnotations.get("restaurant");
		assertEquals(Arrays.asList("The Heron Pub", "Caffe dei Portici", "Trattoria La Calva"), names(shown));
		SKCoordinate trattoria = shown.get(2).getLocation();
		// A 50 ms press is a tap on the marker, which opens its popup.
		touch(trattoria, 50);
		assertEquals("Trattoria La Calva", map.sightNameText.getText().toString());
		tap(R.id.crossButton);

		controller.pause();
		// On pause, the shown categories are saved under OsmMapShownPois as names ending in
		// "Visible".
		assertEquals(Arrays.asList("restaurantVisible"), new AppPreferences(map).getList("OsmMapShownPois"));
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
		// After resume the restaurant markers are back, so the same tap finds the trattoria again.
		touch(trattoria, 50);
		assertEquals(View.VISIBLE, map.findViewById(R.id.popupLayout).getVisibility());
		assertEquals("Trattoria La Calva", map.sightNameText.getText().toString());
		tap(R.id.crossButton);

		// Tapping the category a second time removes its markers.
		tap(R.id.restaurantPoiButt);
		touch(trattoria, 50);
		assertEquals("no marker left there", View.GONE, map.findViewById(R.id.popupLayout).getVisibility());
	}

	@Test
	public void clearTakesTheTappedMarkerAwayWithTheRest() throws Exception {
		tap(R.id.restaurantPoiButt);
		// With no fix, the order is measured from the city centre, and there the pub is third.
		touch(map.categoryAnnotations.get("restaurant").get(2).getLocation(), 50);
		assertEquals("The Heron Pub", map.sightNameText.getText().toString());

		// Clear removes every marker, including the one whose popup was open.
		tap(R.id.clearPoiButt);
		assertTrue(WalksSetup.markers(map.mapView).isEmpty());
		// Opening search afterwards brings no markers back.
		tap(R.id.searchPoiButt);
		assertTrue(WalksSetup.markers(map.mapView).isEmpty());
	}

	@Test
	public void sightsFilterShowsTheChosenSightsOrSaysNoneWereFound() {
		tap(R.id.showPoiButt);
		ShadowDialog.getLatestDialog().findViewById(R.id.show_all_sights).performClick();
		assertEquals(7, map.categoryAnnotations.get("sights").size());

		tap(R.id.showPoiButt);
		ShadowDialog.getLatestDialog().findViewById(R.id.show_msee_sights).performClick();
		// Must-see leaves the same two sights the sights tab's must-see filter keeps.
		assertEquals(Arrays.asList("Old Market Square", "Cathedral of Saint Orsin"), names(map.categoryAnnotations.get("sights")));

		tap(R.id.showPoiButt);
		ShadowDialog.getLatestDialog().findViewById(R.id.show_bookmarked_sights).performClick();
		// A new install has no bookmarks, so the alert shows and the sights stay hidden.
		assertEquals(map.getString(R.string.not_found_bk_sights), WalksSetup.alert());
		assertFalse(map.sightsVisible);
	}

	@Test
	public void searchFindsSightsAndPlacesByNameAndShowsTheTappedOne() {
		tap(R.id.searchPoiButt);
		assertEquals(View.VISIBLE, map.findViewById(R.id.searchBoxContainer).getVisibility());
		// Lower-case "mar" matches "Market" in any position and across types: the sight first,
		// then an ATM, a bus stop and a market.
		map.searchView.setQuery("mar", false);
		RecyclerView results = map.recyclerView;
		results.measure(0, 0);
		results.layout(0, 0, 1000, 2000);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < results.getChildCount(); i++) {
			rows.add(((TextView) results.getChildAt(i).findViewById(R.id.text1)).getText().toString());
		}
		assertEquals(Arrays.asList("Old Market Square", "Market Square ATM", "Market Square Stop", "Valley Market"), rows);

		// The third row is the bus stop; choosing it closes search and opens its popup.
		results.getChildAt(2).performClick();
		assertEquals(View.GONE, map.findViewById(R.id.searchBoxContainer).getVisibility());
		assertEquals(View.VISIBLE, map.findViewById(R.id.popupLayout).getVisibility());
		assertEquals("Market Square Stop", map.sightNameText.getText().toString());
	}

	@Test
	public void longPressInTheCityDropsAPinToSaveButNotOutsideIt() {
		SKCoordinate centre = map.mapView.getMapCenter();
		// Held for 1000 ms, twice the long-press threshold, which drops a new pin at the centre.
		touch(centre, 1000);
		assertEquals(map.getString(R.string.new_pin_save), map.sightNameText.getText().toString());
		// The popup of a new pin opens the place editor, with the pin handed over in a static
		// field.
		tap(R.id.routeInfoContainer);
		Intent edit = shadowOf(map).getNextStartedActivity();
		assertEquals(CsLocEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(centre.getLatitude(), CsLocEditActivity.pendingAnnotation.getLocation().getLatitude(), 1e-6);
		assertEquals(centre.getLongitude(), CsLocEditActivity.pendingAnnotation.getLocation().getLongitude(), 1e-6);

		// the user pans to the hills north of the city
		map.mapView.changeMapVisibleRegion(new SKCoordinateRegion(new SKCoordinate(43.30, 11.735), 14), false);
		touch(map.mapView.getMapCenter(), 1000);
		tap(R.id.routeInfoContainer);
		assertNull(shadowOf(map).getNextStartedActivity());
		assertEquals("Can not save, too far from city center.", WalksSetup.alert());
	}

	@Test
	public void toursToggleShowsANumberedMarkerPerWalk() {
		tap(R.id.tb_tour_round);
		List<CustomAnnotation> tours = map.categoryAnnotations.get("tours");
		assertEquals(Arrays.asList("Old Town Walk", "Towers and Gardens"), names(tours));
		// Tour markers are numbered from 1 in list order.
		assertEquals(1, tours.get(0).numberOnPin);
		assertEquals(2, tours.get(1).numberOnPin);
		SKCoordinate second = tours.get(1).getLocation();
		touch(second, 50);
		tap(R.id.routeInfoContainer);
		Intent walk = shadowOf(map).getNextStartedActivity();
		assertEquals(SfgWalkInfoViewActivity.class.getName(), walk.getComponent().getClassName());
		// The second tour's popup opens the walk info screen for tour 22.
		assertEquals(22, walk.getIntExtra("tourId", 0));
		tap(R.id.crossButton);

		// The second toggle removes the tour markers.
		tap(R.id.tb_tour_round);
		touch(second, 50);
		assertEquals("no marker left there", View.GONE, map.findViewById(R.id.popupLayout).getVisibility());
	}

	@Test
	public void legendOpensWithSectionsThatOpenAndClose() {
		tap(R.id.legendButt);
		Intent legend = shadowOf(map).getNextStartedActivity();
		assertEquals(CityOsmHelpDialogActivity.class.getName(), legend.getComponent().getClassName());

		CityOsmHelpDialogActivity help = Robolectric.buildActivity(CityOsmHelpDialogActivity.class, legend).setup().get();
		String[] sections = {"foodAndDrinks", "shopping", "medical", "recreation", "historical", "publicTransport",
				"accomodation", "education", "carRental", "publicServices"};
		for (String section : sections) {
			// Ids are resolved by name, the section name plus "Sub" for its submenu; a missing
			// name gives id 0, a null view and a failed test.
			View sub = help.findViewById(help.getResources().getIdentifier(section + "Sub", "id", help.getPackageName()));
			View header = help.findViewById(help.getResources().getIdentifier(section, "id", help.getPackageName()));
			assertEquals(section, View.GONE, sub.getVisibility());
			header.performClick();
			assertEquals(section, View.VISIBLE, sub.getVisibility());
			header.performClick();
			assertEquals(section, View.GONE, sub.getVisibility());
		}
		help.findViewById(R.id.done).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void locateMeNeedsGpsAFixAndAPlaceInTheCity() {
		LocationManager manager = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
		// Checked in this order: GPS provider off, then no fix, then a fix outside the map area.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		tap(R.id.myLocationButt);
		assertEquals(map.getString(R.string.gps_disabled), WalksSetup.alert());

		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		tap(R.id.myLocationButt);
		assertEquals(map.getString(R.string.location_unknown), WalksSetup.alert());

		WalksSetup.fix(map, 43.30, 11.735); // the hills north of the city
		tap(R.id.myLocationButt);
		assertEquals(map.getString(R.string.out_of_map), WalksSetup.alert());
		// A fix outside the map area leaves locate-me off.
		assertFalse(map.myLocationOn);

		WalksSetup.fix(map, 43.2181, 11.7365); // at the Lantern Tower
		// Locate-me from the add-place dialog drops a new pin at the fix, so its distance reads
		// 0.00 km.
		tap(R.id.addPoiButt);
		ShadowDialog.getLatestDialog().findViewById(R.id.locateme).performClick();
		assertTrue(map.myLocationOn);
		assertEquals(map.getString(R.string.new_pin_save), map.sightNameText.getText().toString());
		assertEquals("0.00 km", map.sightDistanceText.getText().toString());
		assertEquals(43.2181, map.currentSelAnnot.getLocation().getLatitude(), 1e-9);
	}

	@Test
	public void lockedPlacesPanelOffersTheUpgrade() {
		tap(R.id.ivOPtions);
		View upgrade = map.findViewById(R.id.poisContainerUpgrade);
		assertEquals(View.VISIBLE, upgrade.getVisibility());
		upgrade.performClick();
		Intent next = shadowOf(map).getNextStartedActivity();
		assertEquals(UpgradeActivity.class.getName(), next.getComponent().getClassName());
		// The read defaults to true, so a false result means the intent carried lockedFeature set
		// to false.
		assertFalse(next.getBooleanExtra("lockedFeature", true));

		Upgrade.upgradeAppToFullVersion();
		// After unlocking, a pause and resume hide the panel on the same view object.
		controller.pause().resume();
		assertEquals(View.GONE, upgrade.getVisibility());
	}

	@Test
	public void everyShownCategoryAndTheSightsFilterComeBackAfterAPause() {
		// All ten place categories, in the order of the ten flags checked after resume.
		int[] buttons = {R.id.restaurantPoiButt, R.id.conveniencePoiButt, R.id.hospitalPoiButt, R.id.recreationPoiButt,
				R.id.historicalPoiButt, R.id.busStationPoiButt, R.id.hotelPoiButt, R.id.universityPoiButt, R.id.taxiPoiButt,
				R.id.publicPoiButt};
		for (int button : buttons) {
			tap(button);
		}
		tap(R.id.showPoiButt);
		// The must-see choice is what brings back the sightsFilterMode of 5 checked at the end.
		ShadowDialog.getLatestDialog().findViewById(R.id.show_msee_sights).performClick();

		controller.pause();
		// Pause turns these flags off, so the true values after resume come from what was saved.
		assertFalse(map.restaurantPoisVisible || map.sightsVisible);
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(true, true, true, true, true, true, true, true, true, true),
				Arrays.asList(map.restaurantPoisVisible, map.conveniencePoisVisible, map.hospitalPoisVisible,
						map.recreationPoisVisible, map.historicalPoisVisible, map.busStationPoisVisible, map.hotelPoisVisible,
						map.universityPoisVisible, map.taxiPoisVisible, map.publicServicesVisible));
		assertTrue(map.sightsVisible);
		assertEquals(5, map.sightsFilterMode);
	}

	@Test
	public void cameraPhotosShowWhereTakenAndOpenTheGalleryAtTheTappedOne() throws Exception {
		List<SKCoordinate> at = Arrays.asList(new SKCoordinate(43.2130, 11.7320), new SKCoordinate(43.2181, 11.7365));
		List<String> photos = new ArrayList<>();
		for (SKCoordinate where : at) {
			// Each photo is taken with a fix at its spot, so its marker lands where it was taken.
			WalksSetup.fix(map, where.getLatitude(), where.getLongitude());
			tap(R.id.cameraButt);
			Intent toCamera = shadowOf(map).getNextStartedActivityForResult().intent;
			// Paused while the camera result is produced and resumed afterwards, the order a
			// returning camera screen causes.
			controller.pause();
			WalksSetup.takePhoto(map, toCamera);
			controller.resume();
			shadowOf(Looper.getMainLooper()).idle();
			// Static field holding the name of the photo just taken.
			photos.add(CameraActivity.resImageName);
		}
		List<SKAnnotation> markers = WalksSetup.markers(map.mapView);
		assertEquals(2, markers.size());
		WalksSetup.assertNear(at.get(0), markers.get(0).getLocation());
		WalksSetup.assertNear(at.get(1), markers.get(1).getLocation());

		// Tapping the second marker opens the gallery at index 1, with both photos in the order
		// they were taken.
		touch(at.get(1), 50);
		Intent gallery = shadowOf(map).getNextStartedActivity();
		assertEquals(GalleryViewActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(1, gallery.getIntExtra("index", 0));
		assertEquals(photos, GalleryViewActivity.imagePaths);
	}

	@Test
	public void searchRowsShowTheCategoryIconOfTheirType() {
		// Types and icons are paired by index: sighttype, bus_stop and residential share the tours
		// icon, Custom gets the no-photo image, and atm and castle have their own icons.
		String[] types = {"sighttype", "Custom", "atm", "castle", "bus_stop", "residential"};
		int[] icons = {R.drawable.category_show_tours, R.drawable.img_no_photo_icon, R.drawable.category_atm,
				R.drawable.category_castle, R.drawable.category_show_tours, R.drawable.category_show_tours};
		List<CustomAnnotation> results = new ArrayList<>();
		for (String type : types) {
			CustomAnnotation result = new CustomAnnotation(results.size());
			result.mName = type;
			result.mType = type;
			results.add(result);
		}
		SearchListAdapter adapter = new SearchListAdapter(results);
		for (int i = 0; i < types.length; i++) {
			// createViewHolder and bindViewHolder are RecyclerView's public entry points, so each
			// row is built without laying out a list.
			SearchListAdapter.SearchViewHolder row = adapter.createViewHolder(map.recyclerView, adapter.getItemViewType(i));
			adapter.bindViewHolder(row, i);
			// Compares the resource the background was created from, with the type as the failure
			// message.
			assertEquals(types[i], icons[i], shadowOf(row.iconView.getBackground()).getCreatedFromResId());
		}
	}
}
