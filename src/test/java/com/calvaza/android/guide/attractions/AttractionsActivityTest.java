/*
 * Tests the sights tab against the bundled guide data: name order, search, the sort menu's
 * category, distance and must-see choices, opening a sight, and distance labels after fixes. setUp
 * resets shared static flags, loads the city, puts the current location at its centre, and saves
 * one personal place that the list must leave out. rows drains the looper and lays the list out on
 * a 1000x3000 area so that every row has a child view, then reads texts by position.
 */
package com.calvaza.android.guide.attractions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.City;
import com.calvaza.android.guide.main.self_guided.SfgSightInfoViewActivity;
import com.calvaza.android.guide.main.WalksSetup;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.GeoUtils;
import com.calvaza.android.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.backup2.BackupData;

/** The sights tab: the guide's sights, search, sorting, distances and the way to a sight. */
@RunWith(RobolectricTestRunner.class)
public class AttractionsActivityTest {

	private AttractionsActivity attractions;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// Both flags are static, so without this reset a fix or a pending refresh would carry over
		// from an earlier test.
		AppCompatActivityLocationBase.locationFound = false;
		AttractionsActivity.forceRefresh = false;
		Utils.initAppSettings(app);
		City city = BackupData.getInstance(app).loadCity();
		Utils.setCurrentCity(city);
		// With no fix, distances are measured from the city centre, which the distance order below
		// relies on.
		GeoUtils.setCurrentLocationByCity(city);
		// a personal place, which the sights tab leaves out
		assertTrue(BackupData.getInstance(app).saveSight(WalksSetup.newPlace("Quiet bench")) > 0);
		attractions = Robolectric.buildActivity(AttractionsActivity.class).setup().get();
	}

	/** The text of the view id in each row, as the list shows it. */
	private List<String> rows(int id) {
		shadowOf(Looper.getMainLooper()).idle();
		attractions.recyclerView.measure(0, 0);
		// Tall enough for all seven rows to be bound at once; a smaller area could leave later
		// rows without a view.
		attractions.recyclerView.layout(0, 0, 1000, 3000);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < attractions.recyclerView.getChildCount(); i++) {
			texts.add(((TextView) attractions.recyclerView.getChildAt(i).findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** Picks the item at the position of the sort button's menu. */
	private void sortMenu(int position) {
		attractions.findViewById(R.id.sortButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The popup's content is either the menu list itself or a container whose first child is
		// that list.
		ListView menu = content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0);
		// Positions used here: 0 toggles must-see, 2 sorts by category, 3 sorts by distance.
		menu.performItemClick(menu.getChildAt(position), position, menu.getItemIdAtPosition(position));
	}

	@Test
	public void listsTheGuideSightsByNameWithoutPersonalPlaces() {
		assertEquals(Arrays.asList("Calvaza Town Museum", "Cathedral of Saint Orsin", "Fountain of the Three Herons",
				"Lantern Tower", "Old Market Square", "Palazzo Verdelli", "Riverside Gardens"), rows(R.id.attractionName));
		assertEquals(Arrays.asList("Museum", "Church", "Monument", "Monument", "Square", "Palace", "Park"), rows(R.id.sightType));
		// The second row, the cathedral, is must-see; the third, the fountain, is not, and its
		// icon is hidden but keeps its space.
		assertEquals(View.VISIBLE, attractions.recyclerView.getChildAt(1).findViewById(R.id.mustSeeImage).getVisibility());
		assertEquals(View.INVISIBLE, attractions.recyclerView.getChildAt(2).findViewById(R.id.mustSeeImage).getVisibility());
	}

	@Test
	public void searchKeepsTheSightsWhoseNameHasTheText() {
		// Upper-case "TO" matches "Town" and "Tower", so matching ignores case; no other sight
		// name contains "to".
		attractions.searchView.setQuery("TO", false);
		assertEquals(Arrays.asList("Calvaza Town Museum", "Lantern Tower"), rows(R.id.attractionName));
		attractions.searchView.setQuery("", false);
		assertEquals(7, rows(R.id.attractionName).size());
	}

	@Test
	public void sortMenuOrdersByCategoryOrDistanceAndFiltersMustSee() {
		sortMenu(2);
		List<String> byCategory = Arrays.asList("Cathedral of Saint Orsin", "Fountain of the Three Herons", "Lantern Tower",
				"Calvaza Town Museum", "Palazzo Verdelli", "Riverside Gardens", "Old Market Square");
		// Sorted by type name (Church, Monument, Museum, Palace, Park, Square), with the two
		// monuments in name order.
		assertEquals(byCategory, rows(R.id.attractionName));
		// the last order stays while searching
		attractions.searchView.setQuery("a", false);
		attractions.searchView.setQuery("", false);
		assertEquals(byCategory, rows(R.id.attractionName));

		// from the city centre, where the location is until a fix comes
		sortMenu(3);
		// From the centre the square is nearest and the gardens farthest.
		assertEquals(Arrays.asList("Old Market Square", "Calvaza Town Museum", "Cathedral of Saint Orsin", "Palazzo Verdelli",
				"Lantern Tower", "Fountain of the Three Herons", "Riverside Gardens"), rows(R.id.attractionName));

		sortMenu(0);
		// Choosing item 0 once keeps only the two must-see sights; choosing it again shows all
		// seven.
		assertEquals(Arrays.asList("Cathedral of Saint Orsin", "Old Market Square"), rows(R.id.attractionName));
		sortMenu(0);
		assertEquals(7, rows(R.id.attractionName).size());
	}

	@Test
	public void rowOpensItsSightBehindTheInterstitial() {
		rows(R.id.attractionName);
		// In name order the third row is the fountain, guide sight 107.
		attractions.recyclerView.getChildAt(2).performClick();
		Intent sight = WalksSetup.afterInterstitial(attractions);
		assertEquals(SfgSightInfoViewActivity.class.getName(), sight.getComponent().getClassName());
		assertEquals(107, sight.getIntExtra("sightId", 0));
	}

	@Test
	public void distancesShowOnceLocatedAndRefreshAfterMovesOfMoreThan15Metres() {
		// Row 4 is the square. Without a fix its distance is a placeholder, even though the
		// location already sits at the centre.
		assertEquals("__.__", rows(R.id.sightDistance).get(4));
		WalksSetup.fix(attractions, 43.2152, 11.7348); // on the Old Market Square
		assertEquals("0.00 km", rows(R.id.sightDistance).get(4));
		assertEquals("0.23 km", rows(R.id.sightDistance).get(1)); // the cathedral
		WalksSetup.fix(attractions, 43.2153, 11.7348); // 11 m north: the list stays
		// 0.0001 degrees of latitude is about 11 m, under the 15 m threshold, so the list is not
		// refreshed and still reads 0.00 km.
		assertEquals("0.00 km", rows(R.id.sightDistance).get(4));
		WalksSetup.fix(attractions, 43.2156, 11.7348); // 44 m north of the first fix
		// 0.0004 degrees is about 44 m, shown in kilometres with two decimals as 0.04.
		assertEquals("0.04 km", rows(R.id.sightDistance).get(4));
	}
}
