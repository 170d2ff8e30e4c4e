/*
 * Runs a full-screen city map on which the user toggles nearby location categories, sight lists
 * and tours as markers, selects a marker to see a popup, and can route or navigate to it. Taps do
 * nothing until onSurfaceCreated has set mapView, and that callback also rebuilds the map state
 * after each pause. The map state is the restored categories, any pending sight request, the
 * selected and special pins, the photo markers and the last visible region. Shared fields tie this
 * together: categoryAnnotations keeps each category's markers for removal, poiAnnotations holds
 * what the camera fits, and currentSelAnnot is the enlarged marker the popup, routing and
 * navigation act on.
 */
package com.calvaza.android.guide.city;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.entity.TrackSight;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.guide.main.custom_walk.CsLocEditActivity;
import com.calvaza.android.guide.main.custom_walk.CsLocManageActivity;
import com.calvaza.android.guide.main.custom_walk.CsLocViewActivity;
import com.calvaza.android.guide.main.helpers.CameraActivity;
import com.calvaza.android.guide.main.helpers.GalleryViewActivity;
import com.calvaza.android.guide.main.self_guided.SfgSightInfoViewActivity;
import com.calvaza.android.guide.main.self_guided.SfgWalkInfoViewActivity;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.Compass;
import com.calvaza.android.util.GeoUtils;
import com.calvaza.android.util.ImageUtils;
import com.calvaza.android.util.MapUtils;
import com.calvaza.android.util.Utils;
import com.calvaza.android.util.zentatecUtil.SKToolsAdvicePlayer;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.map.SKAnimationSettings;
import com.zentatec.ngx.map.SKAnnotation;
import com.zentatec.ngx.map.SKCoordinateRegion;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.map.SKMapViewHolder;
import com.zentatec.ngx.map.SKScreenPoint;
import com.zentatec.ngx.map.maplistener.SKAnnotationListener;
import com.zentatec.ngx.map.maplistener.SKMapRegionChangedListener;
import com.zentatec.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.zentatec.ngx.map.maplistener.SKMapTapListener;
import com.zentatec.ngx.navigation.SKNavigationListener;
import com.zentatec.ngx.navigation.SKNavigationState;
import com.zentatec.ngx.routing.SKRouteInfo;
import com.zentatec.ngx.routing.SKRouteJsonAnswer;
import com.zentatec.ngx.routing.SKRouteListener;
import com.zentatec.ngx.routing.SKRouteManager;

import app.backup2.AppPreferences;
import app.backup2.BackupData;
import app.upgrade.DismissDialogClickListener;
import citymap.DistanceComparator;
import citymap.LocateMeClickListener;
import citymap.PoiItemClickListener;
import citymap.SearchQueryListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click, map-surface, annotation, tap, route, navigation and animation listener,
 * so every callback below reads and writes the same fields; the three animation callbacks are left
 * empty.
 */
public class CityOsmMapActivity extends AppCompatActivityLocationBase implements View.OnClickListener, SKMapSurfaceCreatedListener, SKRouteListener, Animation.AnimationListener, SKAnnotationListener, SKMapTapListener, SKNavigationListener {

	/**
	 * Set by other screens; the next onResume either rebuilds the map after deletions or resumes
	 * the route to the current selection, then clears it.
	 */
	public static boolean pendingMapRefresh = false;

	public SKMapViewHolder mapViewHolder;
	public SKMapSurfaceView mapView;

	public AppPreferences prefs;
	/**
	 * Last region reported by the tracker attached in RegionTrackerTask; when not null,
	 * onSurfaceCreated returns the map to it instead of the city centre.
	 */
	public SKCoordinateRegion lastMapRegion;

	public SearchView searchView;
	public RecyclerView recyclerView;
	/**
	 * Unique ID handed to the next camera photo marker; createTrackAnnot increments it after each
	 * use, so photo markers never share an ID within one activity instance.
	 */
	public int nextTrackAnnotId = 999777;

	public boolean taxiPoisVisible = false;
	public boolean publicServicesVisible = false;
	public boolean universityPoisVisible = false;
	public boolean hospitalPoisVisible = false;
	public boolean historicalPoisVisible = false;
	public boolean hotelPoisVisible = false;
	public boolean conveniencePoisVisible = false;
	public boolean recreationPoisVisible = false;
	public boolean busStationPoisVisible = false;
	public boolean restaurantPoisVisible = false;

	public boolean toursVisible = false;
	public boolean sightsVisible = false;
	/**
	 * Which sight list is shown: -1 for none, otherwise the 0 to 5 index used by
	 * onActionSheetMenuClick and saved in onPause.
	 */
	public int sightsFilterMode = -1;

	public boolean poiOptionsContainerVisible = false;
	/**
	 * Metadata of photos taken through the camera button; serialized to JSON when a photo marker
	 * is tapped so the gallery can page through them.
	 */
	public ArrayList<TrackSight> trackSights = new ArrayList<TrackSight>();
	public ArrayList<CustomAnnotation> trackAnnotations = new ArrayList<>();

	public Compass compass;

	public ConstraintLayout constraintLayout;
	public Animation popupShowAnimation;
	public Animation popupHideAnimation;

	public ImageView sightImage;
	public ImageView mustSeeImage;
	public TextView sightNameText;
	public TextView sightDistanceText;
	public TextView sightCategoryText;

	public LinearLayout routeModeLayout;

	public RadioButton walkRadioButton;
	public RadioButton carRadioButton;
	public RadioButton bicycleRadioButton;

	/**
	 * Each flag says whether the matching pin below should be re-added when the map surface is
	 * created again.
	 */
	public boolean customAnnotShown = false;
	public boolean searchAnnotShown = false;
	public boolean dummyPinAdded = false;

	public CustomAnnotation customAnnot;
	public CustomAnnotation searchAnnot;
	public CustomAnnotation dummyAnnot;
	/**
	 * The enlarged marker whose details fill the popup; routing, the detail buttons and distance
	 * updates all read it, and makeMarkerNormal sets it back to null.
	 */
	public CustomAnnotation currentSelAnnot;
	/**
	 * Target of the running navigation, set by launchNavigation; onSurfaceCreated treats it, like
	 * navigationActive, as a sign to recompute the route.
	 */
	public CustomAnnotation navigationAnnotation;

	/**
	 * Markers of the category shown last; fitAllPointsInScreen uses it to frame the camera, so
	 * each show method clears it first.
	 */
	public ArrayList<CustomAnnotation> poiAnnotations = new ArrayList<>();

	/**
	 * Markers per shown group, keyed by location category name or by "tours", "sights" and
	 * "personal", so a toggle can delete exactly what it added.
	 */
	public final HashMap<String, List<CustomAnnotation>> categoryAnnotations = new HashMap<>();

	public boolean myLocationOn = false;

	public boolean navigationActive = false;

	public boolean voiceNavigationOn = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The early return leaves every view field unset when the map library fails to load.
		super.onCreate(savedInstanceState);
		if (MapUtils.failedSKMapLibrary(this)) return;
		initContentView(R.layout.city_osm_map_panel, R.id.cityMapContainer, R.id.footerContainer, false);
		getHeader().setVisibility(View.GONE);

		// Fills the type-to-icon table that showLocationPois reads through getImageMapItem.
		SearchListAdapter.initImageMap();

		compass = new Compass(this);
		compass.needle = findViewById(R.id.needle);

		prefs = new AppPreferences(this);
		voiceNavigationOn = prefs.isNavigationVoiceEnabled();

		mapViewHolder = findViewById(R.id.map_surface_holder);

		View routePopup = findViewById(R.id.routePopup);

		constraintLayout = routePopup.findViewById(R.id.popupLayout);

		routeModeLayout = routePopup.findViewById(R.id.mode);

		walkRadioButton = routePopup.findViewById(R.id.walksRadioButton);
		carRadioButton = routePopup.findViewById(R.id.carRadioButton);
		bicycleRadioButton = routePopup.findViewById(R.id.bicycleRadioButton);

		sightNameText = routePopup.findViewById(R.id.sightNameTextView);
		sightDistanceText = routePopup.findViewById(R.id.sightDistanceTextView);
		sightCategoryText = routePopup.findViewById(R.id.sightCategoryTextView);
		sightImage = routePopup.findViewById(R.id.sightImageView);

		mustSeeImage = routePopup.findViewById(R.id.mustSeeImage);

		sightImage.setOnClickListener(this);

		routePopup.findViewById(R.id.routeInfoContainer).setOnClickListener(this);

		routePopup.findViewById(R.id.getRouteImageView).setOnClickListener(this);
		Utils.setOnTouchAlpha(routePopup.findViewById(R.id.getRouteImageView));

		routePopup.findViewById(R.id.walksRadioButtonContainer).setOnClickListener(this);
		routePopup.findViewById(R.id.carRadioButtonContainer).setOnClickListener(this);
		routePopup.findViewById(R.id.bicycleRadioButtonContainer).setOnClickListener(this);
		routePopup.findViewById(R.id.crossButton).setOnClickListener(this);

		popupShowAnimation = AnimationUtils.loadAnimation(this, R.anim.popup_show);
		popupShowAnimation.setAnimationListener(this);

		popupHideAnimation = AnimationUtils.loadAnimation(this, R.anim.popup_hide);
		popupHideAnimation.setAnimationListener(this);

		// The route popup starts hidden; showSightPopup reveals it when a marker is selected.
		constraintLayout.setVisibility(View.GONE);

		setTouchAndClickListener(findViewById(R.id.tb_tour_round));
		setTouchAndClickListener(findViewById(R.id.addPoiButt));
		setTouchAndClickListener(findViewById(R.id.showPoiButt));
		setTouchAndClickListener(findViewById(R.id.managePoiButt));
		setTouchAndClickListener(findViewById(R.id.searchPoiButt));
		setTouchAndClickListener(findViewById(R.id.busStationPoiButt));
		setTouchAndClickListener(findViewById(R.id.clearPoiButt));
		setTouchAndClickListener(findViewById(R.id.restaurantPoiButt));
		setTouchAndClickListener(findViewById(R.id.conveniencePoiButt));
		setTouchAndClickListener(findViewById(R.id.hotelPoiButt));
		setTouchAndClickListener(findViewById(R.id.recreationPoiButt));
		setTouchAndClickListener(findViewById(R.id.historicalPoiButt));
		setTouchAndClickListener(findViewById(R.id.hospitalPoiButt));
		setTouchAndClickListener(findViewById(R.id.publicPoiButt));
		setTouchAndClickListener(findViewById(R.id.taxiPoiButt));
		setTouchAndClickListener(findViewById(R.id.universityPoiButt));
		setTouchAndClickListener(findViewById(R.id.ivOPtions));
		setTouchAndClickListener(findViewById(R.id.poisContainerUpgrade));

		findViewById(R.id.legendButt).setOnClickListener(this);
		findViewById(R.id.myLocationButt).setOnClickListener(this);
		findViewById(R.id.cameraButt).setOnClickListener(this);

		recyclerView = findViewById(R.id.recyclerView);
		LinearLayoutManager llm = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(llm);
		searchView = findViewById(R.id.searchEditText);

		final Button cancelSearchButton = findViewById(R.id.cancelSearchButt);
		cancelSearchButton.setOnClickListener(this);
		searchView.setOnQueryTextListener(new SearchQueryListener(this));

		// Clears the saved list of shown categories, so a new instance of this screen starts with
		// an empty map; restoreShownPois only carries categories across a pause within the same
		// instance.
		final ArrayList<String> items = prefs.getList("OsmMapShownPois");
		items.clear();
		prefs.putList("OsmMapShownPois", items);
		findViewById(R.id.poisContainer).setVisibility(View.GONE);

		// The map view is not ready yet; these listeners lead to onSurfaceCreated, which assigns
		// mapView.
		mapViewHolder.setMapSurfaceCreatedListener(this);
		mapViewHolder.setMapAnnotationListener(this);
		mapViewHolder.setMapTapListener(this);

	}

	/**
	 * Loads the locations of one category, sorts them by distance from the current position with
	 * DistanceComparator, trims long lists, and shows each with a small icon picked by its type.
	 * The markers are filed under the category name so the matching toggle can remove them later.
	 * The camera is then fitted to this category alone.
	 */
	public final void showLocationPois(String category) {
		Utils.printMsg("showPoisFromLocationsDb()@mTag(from db):" + category);

		DistanceComparator distanceComparator = new DistanceComparator();

		List<CustomAnnotation> anns = BackupData.getInstance(this).getLocationsByType(
				category, GeoUtils.getCurrentSKCoordinate());

		Collections.sort(anns, distanceComparator);

		if (anns.size() >= 20) {
			anns = anns.subList(0, 19);
		}
		if (anns != null && anns.size() > 0) {
			ArrayList<CustomAnnotation> pois = new ArrayList<>(anns);
			Utils.printMsg("showLocationsPois()@mTag:" + category);
			ArrayList<CustomAnnotation> categoryMarkers = new ArrayList<>();

			// Cleared so the camera fit below covers only this category; markers of other
			// categories stay on the map.
			poiAnnotations.clear();

			for (CustomAnnotation poi : pois) {
				ImageView annotationView = MapUtils.createImageViewForAnnotSmall(this);
				annotationView.setAdjustViewBounds(false);
				annotationView.setImageDrawable(Utils.getDrawable(
						getContext(), SearchListAdapter.getImageMapItem(poi.mType)));
				MapUtils.makeImageAnnotSmall(annotationView);
				poi.setImageView(annotationView);

				poiAnnotations.add(poi);
				categoryMarkers.add(poi);
			}

			// The key must be the same string the toggle passes to removeAnnotations, such as
			// "medical" for the hospital button.
			categoryAnnotations.put(category, categoryMarkers);

			for (CustomAnnotation annotation : categoryMarkers) {
				mapView.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
			}

			MapUtils.fitAllPointsInScreen(mapView, poiAnnotations);
		}
	}

	/**
	 * A null list, meaning the group was never shown, is ignored. Otherwise each marker is deleted
	 * from the map by unique ID and dropped from poiAnnotations.
	 */
	public final void removeAnnotations(List<CustomAnnotation> pois) {
		if (pois != null) {
			for (SKAnnotation annot : pois) {
				mapView.deleteAnnotation(annot.getUniqueID());
			}

			poiAnnotations.removeAll(pois);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 18 is the one the camera button passes to startActivityForResult; the photo
		// metadata and its marker are stored before the map surface comes back.
		if (requestCode == 18 && CameraActivity.imageUriProcess(this)) {
			File file = new File(CameraActivity.resImagePath);
			double fileSize = file.length();
			trackSights.add(new TrackSight(CameraActivity.resImageName, GeoUtils.getCurrentSKCoordinate(), fileSize));
			trackAnnotations.add(createTrackAnnot(CameraActivity.resImagePath, CameraActivity.resImageName));
		}
	}

	/**
	 * Returns the map to its empty state. It hides the popup and route modes, deletes every
	 * annotation, forgets the selection and the special pins, clears the category map and flags,
	 * resets all button highlights, and turns off location and navigation.
	 */
	public void resetAllMapObjects() {
		Utils.printMsg("resetAllMapObjects()");
		constraintLayout.setVisibility(View.GONE);
		constraintLayout.startAnimation(popupHideAnimation);
		routeModeLayout.setVisibility(View.GONE);
		getNavLayout().setVisibility(View.VISIBLE);

		Utils.printMsg("clearActionOnMap()");

		Utils.printMsg("removeAllPois()");
		if (mapView != null)
			mapView.deleteAllAnnotationsAndCustomPOIs();
		poiAnnotations.clear();
		// Dropped without shrinking the marker, because every annotation was just deleted from the
		// map.
		currentSelAnnot = null;

		customAnnotShown = false;
		dummyPinAdded = false;
		searchAnnotShown = false;

		categoryAnnotations.clear();

		resetCategoryFlags();

		toggleCategoryIconShadow(R.id.tb_tour_round, false);
		toggleCategoryIconShadow(R.id.restaurantPoiButt, false);
		toggleCategoryIconShadow(R.id.conveniencePoiButt, false);
		toggleCategoryIconShadow(R.id.hospitalPoiButt, false);
		toggleCategoryIconShadow(R.id.recreationPoiButt, false);
		toggleCategoryIconShadow(R.id.historicalPoiButt, false);
		toggleCategoryIconShadow(R.id.busStationPoiButt, false);
		toggleCategoryIconShadow(R.id.hotelPoiButt, false);
		toggleCategoryIconShadow(R.id.universityPoiButt, false);
		toggleCategoryIconShadow(R.id.taxiPoiButt, false);
		toggleCategoryIconShadow(R.id.publicPoiButt, false);

		disableMyLocationOnMap();
		disableNavigation();
		updateNavigationButtons();
	}

	/**
	 * Highlights a category button while its markers are shown and restores the plain background
	 * when they are hidden.
	 */
	public void toggleCategoryIconShadow(int viewId, boolean enable) {
		findViewById(viewId).setBackgroundResource(enable ? R.drawable.category_icons_shadow :
				R.drawable.category_icons_background);
	}

	@Override
	public void onClick(final View v) {
		// Every button is ignored until onSurfaceCreated has set mapView.
		if (mapView == null) return;
		if (v.getId() == R.id.clearPoiButt) {
			resetAllMapObjects();
		} else if (v.getId() == R.id.addPoiButt) {
			removeNavigation();
			// The dialog's locate-me button is handled by LocateMeClickListener; cancel only
			// dismisses it.
			final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(R.layout.dialog_save_location);
			dialog.show();
			dialog.findViewById(R.id.cancel).setOnClickListener(
					new DismissDialogClickListener(dialog));
			dialog.findViewById(R.id.locateme).setOnClickListener(
					new LocateMeClickListener(this, dialog));
		} else if (v.getId() == R.id.ivOPtions) {
			findViewById(R.id.poisContainer).setVisibility(
					poiOptionsContainerVisible ? View.GONE : View.VISIBLE);
			// Flips the flag after the visibility change, so the next tap undoes it.
			poiOptionsContainerVisible = poiOptionsContainerVisible ? false : true;
		} else if (v.getId() == R.id.managePoiButt) {
			startActivity(new Intent(this, CsLocManageActivity.class));
		} else if (v.getId() == R.id.showPoiButt) {
			removeNavigation();
			showActionSheet();
		} else if (v.getId() == R.id.tb_tour_round) {
			toggleTours();
		} else if (v.getId() == R.id.searchPoiButt) {
			removeNavigation();
			findViewById(R.id.searchBoxContainer).setVisibility(View.VISIBLE);
			searchView.onActionViewExpanded();
		} else if (v.getId() == R.id.cancelSearchButt) {
			findViewById(R.id.searchBoxContainer).setVisibility(View.GONE);
			searchView.onActionViewCollapsed();
		} else if (v.getId() == R.id.busStationPoiButt) {
			toggleBusStationPois();
		} else if (v.getId() == R.id.restaurantPoiButt) {
			toggleRestaurantPois();
		} else if (v.getId() == R.id.conveniencePoiButt) {
			toggleConveniencePois();
		} else if (v.getId() == R.id.hotelPoiButt) {
			toggleHotelPois();
		} else if (v.getId() == R.id.recreationPoiButt) {
			toggleRecreationPois();
		} else if (v.getId() == R.id.historicalPoiButt) {
			toggleHistoricalPois();
		} else if (v.getId() == R.id.hospitalPoiButt) {
			toggleHospitalPois();
		} else if (v.getId() == R.id.universityPoiButt) {
			toggleUniversityPois();
		} else if (v.getId() == R.id.publicPoiButt) {
			togglePublicServicePois();
		} else if (v.getId() == R.id.taxiPoiButt) {
			toggleTaxiPois();
		} else if (v.getId() == R.id.myLocationButt) {
			if (myLocationOn) {
				disableMyLocationOnMap();
			} else {
				enableMyLocationIfPossible();
			}
		} else if (v.getId() == R.id.poisContainerUpgrade) {
			Utils.openUpgradeActivity(this, false);
		} else if (v.getId() == R.id.cameraButt) {
			Intent cameraIntent = new Intent(getContext(), CameraActivity.class);
			startActivityForResult(cameraIntent, 18);
		} else if (v.getId() == R.id.legendButt) {
			startActivity(new Intent(this, CityOsmHelpDialogActivity.class));
		} else if (v.getId() == R.id.sightImageView || v.getId() == R.id.routeInfoContainer) {
			// A long-press pin opens the editor so it can be saved. Tours, sights and saved
			// locations open their own detail screens. Any other marker, such as a category
			// location, opens the editor as a new saved location.
			if (isDummyAnnot(currentSelAnnot)) {
				openLocationEditor(dummyAnnot);
			} else if (currentSelAnnot.matchType("Custom") ||
					currentSelAnnot.matchType("sighttype") ||
					currentSelAnnot.matchType("tourtype")) {
				// open the detail view of the selected tour, sight or saved location
				Utils.printMsg("navigateToDetailView()/currentSelAnnot.mType:" + currentSelAnnot.mType);
				if (!isDummyAnnot(currentSelAnnot)) {
					if (currentSelAnnot.matchType("tourtype")) {
						Intent intent = new Intent(this, SfgWalkInfoViewActivity.class);
						intent.putExtra("tourId", (int) currentSelAnnot.mId);
						startActivity(intent);
					} else if (currentSelAnnot.matchType("sighttype")) {
						Intent intent = new Intent(this, SfgSightInfoViewActivity.class);
						intent.putExtra("sightId", (int) currentSelAnnot.mId);
						startActivity(intent);
					} else if (currentSelAnnot.matchType("Custom")) {
						Intent intent = new Intent(this, CsLocViewActivity.class);
						intent.putExtra("sightId", (int) currentSelAnnot.mId);
						startActivity(intent);
					}
				}
			} else {

				openLocationEditor(currentSelAnnot);
			}
		} else if (v.getId() == R.id.crossButton) {
			removeNavigation();
		} else if (v.getId() == R.id.getRouteImageView) {
			// With the guide locked, routing to sights and saved locations leads to the upgrade
			// screen, while tours and category locations can still be routed. The same button then
			// starts or cancels navigation.
			if (!Upgrade.isGuideUnlocked() &&
					(currentSelAnnot.matchType("sighttype") || currentSelAnnot.matchType("Custom"))) {
				Utils.openUpgradeActivity(this, true);
			} else {
				if (navigationActive) {
					disableNavigation();
					updateNavigationButtons();
				} else {
					// Mode 0 keeps the route mode stored by MapUtils; the radio containers below
					// pass 1, 2 or 3 to store a new one and recompute.
					startRouteOnTapRouteInfo(0, true);
				}
			}

		} else if (v.getId() == R.id.walksRadioButtonContainer) {
			startRouteOnTapRouteInfo(1, true);
		} else if (v.getId() == R.id.carRadioButtonContainer) {
			startRouteOnTapRouteInfo(2, true);
		} else if (v.getId() == R.id.bicycleRadioButtonContainer) {
			startRouteOnTapRouteInfo(3, true);
		} else if (v.getId() == R.id.navigationVoiceButt) {
			// Only reachable once onRouteCalculationCompleted has registered this button; the
			// choice is also saved to preferences so it survives restarts.
			voiceNavigationOn = !voiceNavigationOn;
			updateNavigationButtons();
			prefs.setNavigationVoiceEnabled(voiceNavigationOn);
		}
	}

	/**
	 * Hands the annotation to the editor through a static field before starting it, and refuses
	 * points outside the current city, with an alert instead.
	 */
	public final void openLocationEditor(CustomAnnotation annotation) {
		if (MapUtils.insideCity(Utils.getCurrentCity(), GeoUtils.makeLocation(annotation.getLocation()))) {
			Intent intent = new Intent(this, CsLocEditActivity.class);
			CsLocEditActivity.pendingAnnotation = annotation;
			startActivity(intent);
		} else {
			Utils.showAlertDialog(getContext(), "Can not save, too far from city center.");
		}
	}

	/**
	 * Static requests exchanged with other screens. requestMode 1 asks onSurfaceCreated to select
	 * sight requestSightId, mode 2 refreshes it only if it is already selected, and any mode is
	 * cleared after one use. pendingDeleteIds makes onResume rebuild the map.
	 */
	public static final class PoiRequest {
		public static int requestMode;
		public static int requestSightId;
		public static ArrayList<Integer> pendingDeleteIds = new ArrayList<>();
	}

	/**
	 * Null-safe check for the long-press pin, which addDummyAnnotation always creates with unique
	 * ID 999666.
	 */
	public static boolean isDummyAnnot(CustomAnnotation annotation) {
		return annotation != null && annotation.getUniqueID() == 999666;
	}

	/**
	 * Method called to start the route calculation
	 *
	 * @param routeType 1 pedestrian, 2 car, 3 bicycle, 0 keeps the current mode
	 */
	public void startRouteOnTapRouteInfo(int routeType, boolean navigate) {
		// Nothing to route to without a selected marker.
		if (currentSelAnnot == null) {
			return;
		}

		applyRouteMode(routeType);

		// The route is computed from the current position only when location can be used. With
		// navigate set, navigationActive is raised first, so onAllRoutesCompleted goes on to
		// launchNavigation. The mode buttons are shown either way.
		if (enableMyLocationIfPossible()) {
			if (navigate) {
				navigationActive = true;
			}

			MapUtils.prepareAndShowOfflineRoute(mapView, GeoUtils.getCurrentSKCoordinate(),
					currentSelAnnot.getLocation(), null, Utils.getCurrentCity(), true);
		}

		routeModeLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * On the first call after the holder was lost, it looks the holder up again and re-registers
	 * the listeners. Otherwise it applies the map settings and configures the scale bar once.
	 * Example: at screen density 2 the offsets round to 8 and 114 pixels.
	 */
	public void applySettingsOnMapView() {
		if (mapViewHolder == null) {
			mapViewHolder = findViewById(R.id.map_surface_holder);
			mapViewHolder.setMapSurfaceCreatedListener(this);
			mapViewHolder.setMapAnnotationListener(this);
			mapViewHolder.setMapTapListener(this);
		} else {
			MapUtils.applySettingsOnMapView(mapView, myLocationOn);

			if (!mapViewHolder.isScaleViewEnabled()) {
				mapViewHolder.setAttributionsLayout(this, SKMapViewHolder.SKAttributionPosition.BOTTOM_MIDDLE);
				int horizontalOffset = Math.round(Utils.ScreenDensity * 3.809f);
				int verticalOffset = Math.round(Utils.ScreenDensity * 57.142f);
				mapViewHolder.setScaleViewPosition(horizontalOffset, verticalOffset, 9, 10);
				mapViewHolder.setScaleViewEnabled(true);
				MapUtils.applySettingsOnMapScale(mapViewHolder);
			}
		}
	}

	@Override
	public void onSurfaceCreated(final SKMapViewHolder mapHolder) {
		try {
			// mapView must exist before any step below, since each of them draws on it.
			mapView = MapUtils.initMapSurfaceView(mapHolder);
			compass.setMapView(mapView);

			this.applySettingsOnMapView();
			// The maximum zoom depends on whether the guide has been unlocked.
			MapUtils.setMaximumZoomLimit(mapView, Upgrade.isGuideUnlocked());

			// Re-shows the categories saved by onPause; their flags were reset there, so each
			// toggle shows rather than hides.
			restoreShownPois();

			// While navigation is active, location display is left to the route restart further
			// down.
			if (myLocationOn && !navigationActive) {
				enableMyLocationOnMap(false);
			}

			if (PoiRequest.requestMode > 0) {

				BackupData backupData = BackupData.getInstance(this);
				Sight sight = backupData.getSight(PoiRequest.requestSightId);

				if (sight != null) {
					customAnnot = CustomAnnotation.createAnnot(sight);
					ImageView annotationView = MapUtils.createImageViewForAnnotSmall(this);
					annotationView.setImageDrawable(MapUtils.getMarkerDrawable(this, customAnnot));
					customAnnot.setImageView(annotationView);
					Utils.printMsg("init@customAnnot.mId@" + customAnnot.mId);
					Utils.printMsg("init@customAnnot.mName@" + customAnnot.mName);

					if (PoiRequest.requestMode == 1) {
						dummyPinAdded = false;
						currentSelAnnot = customAnnot;

						makeMarkerDouble(currentSelAnnot);

					} else if (PoiRequest.requestMode == 2 && currentSelAnnot != null && customAnnot.getUniqueID() == currentSelAnnot.getUniqueID()) {
						currentSelAnnot = customAnnot;
						makeMarkerDouble(currentSelAnnot);
					}
					customAnnotShown = true;
				}
				PoiRequest.requestMode = 0;
			}

			boolean isCustomAnnotSelected = false;
			boolean isDummyAnnotSelected = false;
			boolean isSearchAnnotSelected = false;

			if (currentSelAnnot != null) {

				Utils.printMsg("init@currentSelAnnot.mId@" + currentSelAnnot.mId);
				Utils.printMsg("init@currentSelAnnot.mName@" + currentSelAnnot.mName);

				// Works out which special pin is the selection, so it is added once here and
				// skipped in the blocks below.
				if (dummyPinAdded && isDummyAnnot(currentSelAnnot)) {
					isDummyAnnotSelected = true;
				} else if (customAnnotShown && customAnnot.getUniqueID() == currentSelAnnot.getUniqueID()) {
					isCustomAnnotSelected = true;
				} else if (searchAnnotShown && searchAnnot.getUniqueID() == currentSelAnnot.getUniqueID()) {
					isSearchAnnotSelected = true;
				}

				mapView.addAnnotation(currentSelAnnot, SKAnimationSettings.ANIMATION_NONE);

				mapView.updateAnnotation(currentSelAnnot);

				setAnnotationDetailOnPopup(currentSelAnnot);

				// Recomputes the route to the selection without starting navigation again;
				// navigationActive stays as it was.
				if (navigationActive || navigationAnnotation != null) {
					startRouteOnTapRouteInfo(0, false);

				}

			}

			// Puts back the special pins that are shown but not selected, since the selected one
			// was already added above.
			if (!isDummyAnnotSelected && dummyPinAdded && dummyAnnot != null) {
				Utils.printMsg("init@!isDummyAnnotSelected@" + dummyAnnot.mId);
				mapView.addAnnotation(dummyAnnot, SKAnimationSettings.ANIMATION_NONE);
			}

			if (!isCustomAnnotSelected && customAnnotShown && customAnnot != null) {
				Utils.printMsg("init@!isCustomAnnotSelected@" + customAnnot.mId);
				mapView.addAnnotation(customAnnot, SKAnimationSettings.ANIMATION_NONE);
			}

			if (!isSearchAnnotSelected && searchAnnotShown && searchAnnot != null) {
				Utils.printMsg("init@!isSearchAnnotSelected@" + searchAnnot.mId);
				mapView.addAnnotation(searchAnnot, SKAnimationSettings.ANIMATION_NONE);
			}

			// The camera button's photo markers; the surface is created again on each return from the camera.
			for (CustomAnnotation trackAnnot : trackAnnotations) {
				mapView.addAnnotation(trackAnnot, SKAnimationSettings.ANIMATION_NONE);
			}

			// The saved region is applied after a one-second delay; with none saved, the camera
			// goes to the city centre at the city's own zoom.
			if (lastMapRegion != null) {
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						mapView.changeMapVisibleRegion(lastMapRegion, false);
					}
				}, 1000);


			} else {
				City currentCity = Utils.getCurrentCity();

				mapView.changeMapVisibleRegion(new SKCoordinateRegion(currentCity.getSKCoordinate(), currentCity.getCenterZoom()), false);
			}

			// start tracking the visible region once the map is shown
			new Handler(Looper.getMainLooper()).postDelayed(new RegionTrackerTask(), 2000);

		} catch (Exception e) {
			// Any failure while rebuilding the map is only printed, leaving whatever had been
			// drawn so far.
			e.printStackTrace();
		}
	}

	/**
	 * Attaches the region listener only if the map exists and is visible; otherwise lastMapRegion
	 * is not updated until the next surface creation.
	 */
	public final class RegionTrackerTask implements Runnable {
		@Override
		public void run() {
			if (mapView != null && mapView.isMapVisible()) {
				mapViewHolder.setMapRegionChangedListener(
						new SKMapRegionChangedListener() {
							@Override
							public void onMapRegionChanged(SKCoordinateRegion skCoordinateRegion) {
								lastMapRegion = skCoordinateRegion;
							}

							@Override
							public void onMapRegionChangeStarted(
									SKCoordinateRegion skCoordinateRegion) {

							}

							@Override
							public void onMapRegionChangeEnded(SKCoordinateRegion skCoordinateRegion) {

							}
						}
				);
			}

		}
	}

	/**
	 * Add annotation as current. Mark on map with animation.
	 *
	 * @param latLng Location
	 */
	public final void addDummyAnnotation(SKCoordinate latLng) {
		// Keeps at most one long-press pin by deleting the previous one under the shared ID before
		// a new one is added.
		Utils.printMsg("addDummyAnnotAsCurrent()@isDummyPinAdded:" + dummyPinAdded);
		if (dummyPinAdded) {
			mapView.deleteAnnotation(999666);
		}

		dummyAnnot = new CustomAnnotation(999666);
		dummyAnnot.setUniqueID(999666);
		dummyAnnot.mId = 999666L;
		// Typed "Custom" so the marker drawable and the click handling treat it like a saved
		// location.
		dummyAnnot.mType = "Custom";
		dummyAnnot.setLocation(latLng);

		ImageView annotationView = MapUtils.createImageViewForAnnotBig(this);
		annotationView.setImageDrawable(MapUtils.getMarkerDrawable(this, dummyAnnot));
		dummyAnnot.setImageView(annotationView);

		mapView.addAnnotation(dummyAnnot, SKAnimationSettings.ANIMATION_PULSE_CCP);

		dummyPinAdded = true;

		// The new pin becomes the selection and opens the popup at once, drawn large with a pulse
		// animation.
		this.currentSelAnnot = dummyAnnot;
		showSightPopup(dummyAnnot);
	}

	/**
	 * Index 0 shows all sights, 1 saved personal locations, 2 bookmarked, 3 those with photos, 4
	 * stamped and 5 must-see. Tours and any current sight list are hidden first. An empty result
	 * shows an alert, except for index 0, and leaves sightsVisible false; other indexes, such as
	 * -1 from restoreShownPois, do nothing after the hiding.
	 */
	public void onActionSheetMenuClick(int index) {
		Utils.printMsg("onActionSheetMenuClick# " + index);
		if (sightsVisible) {
			hideSights();
		}
		if (toursVisible) {
			hideTours();
		}

		ArrayList<CustomAnnotation> anns = new ArrayList<>();
		if (index == 0) {
			for (Sight sight : BackupData.getInstance(this).getAllSights()) {
				anns.add(CustomAnnotation.createAnnot(sight));
			}

			if (anns.size() > 0) {
				showSightAnnotations(anns);
				// Records the mode only once markers are shown, so onPause saves an accurate
				// state.
				setActionSheetPos(index);
			}
		} else if (index == 1) {
			for (Sight sight : BackupData.getInstance(this).getCsSights()) {
				anns.add(CustomAnnotation.createAnnot(sight));
			}

			if (anns.size() > 0) {
				showSightAnnotations(anns);
				setActionSheetPos(index);
			} else {
				Utils.showAlertDialog(this, getString(R.string.not_found_cs_location));
				sightsVisible = false;
			}
		} else if (index == 2) {
			for (Sight sight : BackupData.getInstance(this).getAllBookmarkedSights()) {
				anns.add(CustomAnnotation.createAnnot(sight));
			}

			if (anns.size() > 0) {
				showSightAnnotations(anns);
				setActionSheetPos(index);
			} else {
				Utils.showAlertDialog(this, getString(R.string.not_found_bk_sights));
				sightsVisible = false;
			}
		} else if (index == 3) {
			for (Sight s : BackupData.getInstance(this).getAllSights()) {
				if (s.loadPhotos().size() > 0) {
					anns.add(CustomAnnotation.createAnnot(s));
				}
			}

			if (anns.size() > 0) {
				showSightAnnotations(anns);
				setActionSheetPos(index);
			} else {
				Utils.showAlertDialog(this, getString(R.string.not_found_ph_sights));
				sightsVisible = false;
			}
		} else if (index == 4) {
			for (Sight sight : BackupData.getInstance(this).getAllStampedSights()) {
				anns.add(CustomAnnotation.createAnnot(sight));
			}

			if (anns.size() > 0) {
				showSightAnnotations(anns);
				setActionSheetPos(index);
			} else {
				Utils.showAlertDialog(this, getString(R.string.not_found_st_sights));
				sightsVisible = false;
			}
		} else if (index == 5) {
			for (Sight sight : BackupData.getInstance(this).getAllMustSeeSights()) {
				anns.add(CustomAnnotation.createAnnot(sight));
			}

			if (anns.size() > 0) {
				showSightAnnotations(anns);
				setActionSheetPos(index);
			} else {
				Utils.showAlertDialog(this, getString(R.string.not_found_sights));
				sightsVisible = false;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Passes whether the route popup is hidden to the base layout handling.
		processContentView(constraintLayout.getVisibility() == View.GONE, false);

		// The upgrade entry in the category panel is shown only while the guide is locked.
		findViewById(R.id.poisContainerUpgrade).setVisibility(Upgrade.isGuideUnlocked() ? View.GONE : View.VISIBLE);

		if (pendingMapRefresh) {
			MapUtils.applySettingsOnMapScale(mapViewHolder);

			Utils.printMsg("CityOsmMapActivity.PoiRefresher.delIds.size()@" + PoiRequest.pendingDeleteIds.size());

			// Pending deletions invalidate drawn markers, so the whole map is reset and the
			// current search query, if any, is run again.
			if (PoiRequest.pendingDeleteIds.size() > 0) {

				PoiRequest.pendingDeleteIds.clear();

				resetAllMapObjects();
				String text = ((SearchView) findViewById(R.id.searchEditText)).getQuery().toString();
				if (text.length() > 0) {
					searchPois(text);
				}
			} else {
				// Without deletions it only resumes routing to the current selection, which does
				// nothing if there is none.
				startRouteOnTapRouteInfo(0, true);
			}

			pendingMapRefresh = false;
		}

		// Stops region tracking until RegionTrackerTask attaches it again after the surface is
		// recreated.
		mapViewHolder.setMapRegionChangedListener(null);
		mapViewHolder.onResume();

		// The route manager reports to one listener, so this screen reclaims it on every resume.
		SKRouteManager.getInstance().setRouteListener(this);

		compass.start();

		// A long-press pin with its popup closed still needs the navigation bar visible.
		if (dummyPinAdded && (constraintLayout.getVisibility() == View.GONE)) {
			getNavLayout().setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Combines sights matching the text with saved locations matching it, the latter looked up
	 * relative to the current position, and replaces the result list's adapter on each query.
	 */
	public final void searchPois(String text) {
		final ArrayList<CustomAnnotation> annotationArrayList = new ArrayList<>();
		final List<Sight> pois = BackupData.getInstance(this).getSightsBySearch(text);
		final ArrayList<CustomAnnotation> tempAnnotationArrayList = BackupData.getInstance(this).getLocationsBySearch(text, GeoUtils.getCurrentSKCoordinate());

		for (Sight sight : pois) {
			annotationArrayList.add(CustomAnnotation.createAnnot(sight));
		}

		annotationArrayList.addAll(tempAnnotationArrayList);

		SearchListAdapter adapter = new SearchListAdapter(annotationArrayList);
		adapter.setOnItemClickListener(new PoiItemClickListener(this, annotationArrayList, 0));
		recyclerView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Unlike resetAllMapObjects, it keeps every marker: it shrinks and deselects the current one,
	 * hides the popup, shows the navigation bar and stops navigation.
	 */
	public void removeNavigation() {
		Utils.printMsg("removeNavigation()");
		makeMarkerNormal();
		constraintLayout.setVisibility(View.GONE);
		constraintLayout.startAnimation(popupHideAnimation);
		routeModeLayout.setVisibility(View.GONE);
		getNavLayout().setVisibility(View.VISIBLE);
		disableNavigation();
		updateNavigationButtons();
	}

	public void showActionSheet() {
		new SightCategoryDialog(this, R.style.CustomDialogTheme).show();

	}

	/**
	 * Called only after sight markers have been drawn; the index is what onPause saves.
	 */
	public void setActionSheetPos(int index) {
		sightsVisible = true;
		sightsFilterMode = index;
	}

	/**
	 * Offers the six sight lists; each choice dismisses the dialog and passes its index to
	 * onActionSheetMenuClick, and cancel only dismisses.
	 */
	public final class SightCategoryDialog extends Dialog implements View.OnClickListener {

		public SightCategoryDialog(Context context, int themeResId) {
			super(context, themeResId);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.setCanceledOnTouchOutside(false);
			setContentView(R.layout.dialog_city_sights_categories);
			findViewById(R.id.show_all_sights).setOnClickListener(this);
			findViewById(R.id.show_saved_sights).setOnClickListener(this);
			findViewById(R.id.show_bookmarked_sights).setOnClickListener(this);
			findViewById(R.id.show_photo_sights).setOnClickListener(this);
			findViewById(R.id.show_stamped_sights).setOnClickListener(this);
			findViewById(R.id.show_msee_sights).setOnClickListener(this);
			findViewById(R.id.cancel).setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			this.dismiss();
			if (v.getId() == R.id.show_all_sights) {
				onActionSheetMenuClick(0);
			} else if (v.getId() == R.id.show_saved_sights) {
				onActionSheetMenuClick(1);
			} else if (v.getId() == R.id.show_bookmarked_sights) {
				onActionSheetMenuClick(2);
			} else if (v.getId() == R.id.show_photo_sights) {
				onActionSheetMenuClick(3);
			} else if (v.getId() == R.id.show_stamped_sights) {
				onActionSheetMenuClick(4);
			} else if (v.getId() == R.id.show_msee_sights) {
				onActionSheetMenuClick(5);
			}
		}

	}

	/**
	 * Opens the main screen without calling super.
	 */
	@Override
	public void onBackPressed() {
		Utils.openMainActivity(getContext());
	}

	/**
	 * Turns off the location layer and switches the location button to its off icon.
	 */
	public void disableMyLocationOnMap() {
		MapUtils.disableLocationSettingsOnMap(mapView);
		myLocationOn = false;

		findViewById(R.id.myLocationButt).setBackgroundResource(R.drawable.findme_off);
	}

	/**
	 * Returns true only when GPS is on, a position is known and inside the current city. A known
	 * position outside the city turns location off and shows the out-of-map dialog. No known
	 * position shows a dialog, and GPS off turns location off with a no-GPS dialog. Location
	 * display is switched on only if it was off.
	 */
	public final boolean enableMyLocationIfPossible() {
		boolean success = false;
		if (Utils.isGpsEnabled(getContext())) {
			Location currentLocation = null;
			if (!isLocationAssigned()) {
				Utils.showLocationUnknownDialog(this);
			} else if ((currentLocation = Utils.getCurrentLocation()) != null) {
				if (MapUtils.insideCity(Utils.getCurrentCity(), currentLocation)) {
					success = true;
					if (!myLocationOn) {
						enableMyLocationOnMap(true);
					}
				} else {
					disableMyLocationOnMap();
					Utils.showOutOfMapDialog(this);
				}
			}
		} else {
			disableMyLocationOnMap();

			Utils.showNoGpsDialog(this);
		}
		return success;
	}

	/**
	 * Sets myLocationOn and the button icon; the flag argument is passed through to MapUtils.
	 */
	public final void enableMyLocationOnMap(boolean flag) {
		MapUtils.enableLocationSettingsOnMap(mapView, flag);

		myLocationOn = true;

		findViewById(R.id.myLocationButt).setBackgroundResource(R.drawable.findme_on);
	}

	@Override
	public void onLocationChanged(Location location) {
		super.onLocationChanged(location);

		GeoUtils.reportCurrentSKPosition();

		// The popup distance is refreshed only while a marker is selected and the base class
		// reports real movement.
		if (currentSelAnnot != null && isLocationMoved(location)) {
			showDistanceToSight(currentSelAnnot.getLocation());
		}
	}

	@Override
	public void onPause() {
		// Navigation settings are stopped but navigationActive is kept, so onSurfaceCreated can
		// recompute the route after returning.
		if (navigationActive) {
			MapUtils.stopNavigationSettingsOnMap(mapView, this);
		}

		mapViewHolder.onPause();

		compass.stop();

		// Saves each shown group under a fixed key that restoreShownPois matches exactly;
		// historical places are stored as "museumPoiVisible".
		ArrayList<String> items = new ArrayList<>();

		if (sightsVisible) {
			items.add("sightsVisible");

			if (sightsFilterMode == 0) {
				items.add("allSightsVisible");
			} else if (sightsFilterMode == 1) {
				items.add("allPersonalSight");
			} else if (sightsFilterMode == 2) {
				items.add("allBookMarkSight");
			} else if (sightsFilterMode == 3) {
				items.add("allPhotosSights");
			} else if (sightsFilterMode == 4) {
				items.add("allStampedSights");
			} else if (sightsFilterMode == 5) {
				items.add("allMseeSights");
			}


		}
		if (toursVisible) {
			items.add("tourVisible");
		}

		if (busStationPoisVisible) {
			items.add("busStationVisible");
		}
		if (restaurantPoisVisible) {
			items.add("restaurantVisible");
		}
		if (taxiPoisVisible) {
			items.add("taxiPoiVisible");
		}
		if (publicServicesVisible) {
			items.add("publicPoiVisible");
		}
		if (universityPoisVisible) {
			items.add("universityPoiVisible");
		}
		if (hospitalPoisVisible) {
			items.add("hospitalPoiVisible");
		}
		if (historicalPoisVisible) {
			items.add("museumPoiVisible");
		}
		if (hotelPoisVisible) {
			items.add("hotelPoiVisible");
		}
		if (conveniencePoisVisible) {
			items.add("conveniencePoiVisible");
		}
		if (recreationPoisVisible) {
			items.add("recreationPoiVisible");
		}

		prefs.putList("OsmMapShownPois", items);

		// Flags are reset after saving so that the restore's toggles show the categories instead
		// of hiding them.
		resetCategoryFlags();

		super.onPause();
	}

	public final void resetCategoryFlags() {
		sightsVisible = false;
		sightsFilterMode = -1;
		toursVisible = false;

		busStationPoisVisible = false;
		restaurantPoisVisible = false;
		taxiPoisVisible = false;
		publicServicesVisible = false;
		universityPoisVisible = false;
		hospitalPoisVisible = false;
		historicalPoisVisible = false;
		hotelPoisVisible = false;
		conveniencePoisVisible = false;
		recreationPoisVisible = false;
	}

	/**
	 * Replays the categories saved by onPause through their normal show methods, then clears the
	 * saved list so they are not restored twice. The sight mode is the last mode key found in the
	 * list, and onActionSheetMenuClick is called with it.
	 */
	public final void restoreShownPois() {
		ArrayList<String> items = prefs.getList("OsmMapShownPois");
		for (String item : items) {
			if (item.equals("sightsVisible")) {
				sightsFilterMode = -1;
				for (final String shows : items) {
					if (shows.contains("allSightsVisible")) {
						sightsFilterMode = 0;
					} else if (shows.contains("allPersonalSight")) {
						sightsFilterMode = 1;
					} else if (shows.contains("allBookMarkSight")) {
						sightsFilterMode = 2;
					} else if (shows.contains("allPhotosSights")) {
						sightsFilterMode = 3;
					} else if (shows.contains("allStampedSights")) {
						sightsFilterMode = 4;
					} else if (shows.contains("allMseeSights")) {
						sightsFilterMode = 5;
					}
				}

				onActionSheetMenuClick(sightsFilterMode);
			} else if (item.equals("tourVisible")) {
				toggleTours();
			} else if (item.equals("busStationVisible")) {
				toggleBusStationPois();
			} else if (item.equals("restaurantVisible")) {
				toggleRestaurantPois();
			} else if (item.equals("taxiPoiVisible")) {
				toggleTaxiPois();
			} else if (item.equals("publicPoiVisible")) {
				togglePublicServicePois();
			} else if (item.equals("universityPoiVisible")) {
				toggleUniversityPois();
			} else if (item.equals("hospitalPoiVisible")) {
				toggleHospitalPois();
			} else if (item.equals("museumPoiVisible")) {
				toggleHistoricalPois();
			} else if (item.equals("hotelPoiVisible")) {
				toggleHotelPois();
			} else if (item.equals("conveniencePoiVisible")) {
				toggleConveniencePois();
			} else if (item.equals("recreationPoiVisible")) {
				toggleRecreationPois();
			}
		}
		items.clear();
		prefs.putList("OsmMapShownPois", items);
	}

	/**
	 * Shows or hides the tour markers; showing first hides any sight list, so tours and sights are
	 * never on the map together.
	 */
	public final void toggleTours() {
		Utils.printMsg("showHideAllTours() / tourVisible: " + toursVisible);
		if (toursVisible) {
			hideTours();
		} else {
			if (sightsVisible) {
				hideSights();
			}

			List<Tour> arrayOfTours = BackupData.getInstance(this).getTours();

			ArrayList<CustomAnnotation> pois = new ArrayList<>();
			for (Tour tr : arrayOfTours) {
				// Tours with fewer than two sights get no marker.
				if (tr.getTourSights().size() > 1) {
					pois.add(CustomAnnotation.createAnnot(tr));
				}
			}
			Utils.printMsg("arrayOfTours.size() " + arrayOfTours.size());
			Utils.printMsg("pois.size() " + pois.size());
			ArrayList<CustomAnnotation> tourMarkers = new ArrayList<>();

			poiAnnotations.clear();

			int index = 0;
			for (CustomAnnotation ca : pois) {
				// Pins are numbered 1, 2, 3 in the order the tours are returned, and the number is
				// drawn into the marker image.
				ca.numberOnPin = (++index);
				ImageView annotationView = MapUtils.createImageViewForAnnotSmall(this);
				annotationView.setImageDrawable(MapUtils.createDrawableForAnnotSmall(this, ca));
				ca.setImageView(annotationView);
				poiAnnotations.add(ca);

				mapView.addAnnotation(ca, SKAnimationSettings.ANIMATION_NONE);

				tourMarkers.add(ca);

			}
			categoryAnnotations.put("tours", tourMarkers);

			MapUtils.fitAllPointsInScreen(mapView, poiAnnotations);

			toggleCategoryIconShadow(R.id.tb_tour_round, true);
			toursVisible = true;

		}
	}

	/**
	 * Called only while tours are visible, so the flip leaves toursVisible false.
	 */
	public final void hideTours() {
		removeAnnotations(categoryAnnotations.get("tours"));
		toursVisible = !toursVisible;

		toggleCategoryIconShadow(R.id.tb_tour_round, false);
	}

	/**
	 * Sight lists are filed under "sights" or "personal", so both are removed; like hideTours, it
	 * is only called while the flag is true.
	 */
	public final void hideSights() {
		removeAnnotations(categoryAnnotations.get("sights"));
		removeAnnotations(categoryAnnotations.get("personal"));

		sightsVisible = !sightsVisible;
	}

	/**
	 * Each toggle below follows the same pattern: remove the category's markers if shown,
	 * otherwise load them with showLocationPois, then flip the flag and the button highlight. The
	 * category string is both the data-store type and the categoryAnnotations key.
	 */
	public final void toggleHotelPois() {
		if (hotelPoisVisible) {
			removeAnnotations(categoryAnnotations.get("accomodation"));
		} else {
			showLocationPois("accomodation");
		}

		hotelPoisVisible = !hotelPoisVisible;
		toggleCategoryIconShadow(R.id.hotelPoiButt, hotelPoisVisible);
	}

	public final void toggleConveniencePois() {
		if (conveniencePoisVisible) {
			removeAnnotations(categoryAnnotations.get("convenience"));
		} else {
			showLocationPois("convenience");
		}

		conveniencePoisVisible = !conveniencePoisVisible;
		toggleCategoryIconShadow(R.id.conveniencePoiButt, conveniencePoisVisible);
	}

	public final void toggleRecreationPois() {
		if (recreationPoisVisible) {
			removeAnnotations(categoryAnnotations.get("recreation"));
		} else {
			showLocationPois("recreation");
		}

		recreationPoisVisible = !recreationPoisVisible;
		toggleCategoryIconShadow(R.id.recreationPoiButt, recreationPoisVisible);
	}

	public final void toggleRestaurantPois() {
		if (restaurantPoisVisible) {
			removeAnnotations(categoryAnnotations.get("restaurant"));
		} else {
			showLocationPois("restaurant");
		}

		restaurantPoisVisible = !restaurantPoisVisible;
		toggleCategoryIconShadow(R.id.restaurantPoiButt, restaurantPoisVisible);
	}

	public final void toggleBusStationPois() {
		if (busStationPoisVisible) {
			removeAnnotations(categoryAnnotations.get("public_transport"));
		} else {
			showLocationPois("public_transport");
		}

		busStationPoisVisible = !busStationPoisVisible;
		toggleCategoryIconShadow(R.id.busStationPoiButt, busStationPoisVisible);
	}

	public final void togglePublicServicePois() {
		if (publicServicesVisible) {
			removeAnnotations(categoryAnnotations.get("public_services"));
		} else {
			showLocationPois("public_services");
		}

		publicServicesVisible = !publicServicesVisible;
		toggleCategoryIconShadow(R.id.publicPoiButt, publicServicesVisible);
	}

	public final void toggleUniversityPois() {
		if (universityPoisVisible) {
			removeAnnotations(categoryAnnotations.get("education"));
		} else {
			showLocationPois("education");
		}

		universityPoisVisible = !universityPoisVisible;
		toggleCategoryIconShadow(R.id.universityPoiButt, universityPoisVisible);
	}

	public final void toggleTaxiPois() {
		if (taxiPoisVisible) {
			removeAnnotations(categoryAnnotations.get("car_rentals_and_others"));
		} else {
			showLocationPois("car_rentals_and_others");
		}

		taxiPoisVisible = !taxiPoisVisible;
		toggleCategoryIconShadow(R.id.taxiPoiButt, taxiPoisVisible);
	}

	public final void toggleHospitalPois() {
		if (hospitalPoisVisible) {
			removeAnnotations(categoryAnnotations.get("medical"));
		} else {
			showLocationPois("medical");
		}

		hospitalPoisVisible = !hospitalPoisVisible;
		toggleCategoryIconShadow(R.id.hospitalPoiButt, hospitalPoisVisible);
	}

	public final void toggleHistoricalPois() {
		if (historicalPoisVisible) {
			removeAnnotations(categoryAnnotations.get("historical"));
		} else {
			showLocationPois("historical");
		}

		historicalPoisVisible = !historicalPoisVisible;
		toggleCategoryIconShadow(R.id.historicalPoiButt, historicalPoisVisible);
	}

	/**
	 * Redraws the selected marker at small size and clears the selection. Sights and saved
	 * locations get their type marker and tours their numbered marker; any other marker keeps its
	 * current image, only shrunk. It does nothing without a selection.
	 */
	public void makeMarkerNormal() {
		Utils.printMsg("makeMarkerNormal()");

		if (currentSelAnnot == null) {
			return;
		}

		Utils.printMsg("makeMarkerNormal@annot.mId:" + currentSelAnnot.mId);
		Utils.printMsg("makeMarkerNormal@annot.mType" + currentSelAnnot.mType);
		Utils.printMsg("makeMarkerNormal@annot.mName" + currentSelAnnot.mName);

		ImageView imgView = MapUtils.createImageViewForAnnotSmall(this);
		if (currentSelAnnot.matchType("sighttype") ||
				currentSelAnnot.matchType("Custom")) {
			imgView.setImageDrawable(MapUtils.getMarkerDrawable(this, currentSelAnnot));
		} else if (currentSelAnnot.matchType("tourtype")) {
			imgView.setImageDrawable(MapUtils.createDrawableForAnnotSmall(this, currentSelAnnot));
		} else {
			imgView.setAdjustViewBounds(false);
			imgView.setImageDrawable(((ImageView) currentSelAnnot.getAnnotationView().getView()).getDrawable());
			MapUtils.makeImageAnnotSmall(imgView);
		}
		currentSelAnnot.setImageView(imgView);

		mapView.addAnnotation(currentSelAnnot, SKAnimationSettings.ANIMATION_NONE);
		mapView.updateAnnotation(currentSelAnnot);

		currentSelAnnot = null;
	}

	/**
	 * The enlarged counterpart of makeMarkerNormal; it also makes the given annotation the
	 * selection.
	 */
	public void makeMarkerDouble(CustomAnnotation annot) {
		Utils.printMsg("makeMarkerDouble()");
		Utils.printMsg("makeMarkerDouble@annot.mId:" + annot.mId);
		Utils.printMsg("makeMarkerDouble@annot.mType:" + annot.mType);
		Utils.printMsg("makeMarkerDouble@annot.mName:" + annot.mName);

		ImageView imgView = MapUtils.createImageViewForAnnotBig(this);
		if (annot.matchType("sighttype") ||
				annot.matchType("Custom")) {
			imgView.setImageDrawable(MapUtils.getMarkerDrawable(this, annot));
		} else if (annot.matchType("tourtype")) {
			imgView.setImageDrawable(MapUtils.createDrawableForAnnotBig(this, annot));
		} else {
			imgView.setAdjustViewBounds(false);
			imgView.setImageDrawable(((ImageView) annot.getAnnotationView().getView()).getDrawable());
			MapUtils.makeImageAnnotBig(imgView);
			Utils.printMsg("imgView.getLayoutParams().width@" + imgView.getLayoutParams().width);
		}
		annot.setImageView(imgView);
		mapView.addAnnotation(annot, SKAnimationSettings.ANIMATION_NONE);

		mapView.updateAnnotation(annot);

		currentSelAnnot = annot;
	}

	/**
	 * Fills the popup. An unnamed annotation shows the new-pin label and the no-photo icon. A
	 * named one shows its thumbnail unless the path is empty or contains "/attr/0000.jpg". Saved
	 * locations load from the image folder, sights and tours from the bundled images. The must-see
	 * badge, distance and category line follow.
	 */
	public void setAnnotationDetailOnPopup(CustomAnnotation annot) {
		try {
			routeModeLayout.setVisibility(View.GONE);

			if (annot.mName == null || annot.mName.equals("")) {
				sightNameText.setText(getString(R.string.new_pin_save));
				sightImage.setImageResource(R.drawable.img_no_photo_icon);
			} else {
				sightNameText.setText(annot.mName);

				if (annot.mThumbnailPath == null || annot.mThumbnailPath.equals("") || annot.mThumbnailPath.contains("/attr/0000.jpg")) {
					sightImage.setImageResource(R.drawable.img_no_photo_icon);
				} else if (annot.matchType("Custom")) {
					sightImage.setImageBitmap(ImageUtils.getBitmapFromFileScaled(Utils.getImagePath(annot.mThumbnailPath), this));
				} else if (annot.matchType("sighttype") ||
						annot.matchType("tourtype")) {
					sightImage.setImageBitmap(Utils.getBitmapFromImages(annot.mThumbnailPath));
				}

			}
			mustSeeImage.setVisibility(annot.mIsMustSee ? View.VISIBLE : View.GONE);

			showDistanceToSight(annot.getLocation());
			if (annot.mCategory == null || annot.mCategory.isEmpty()) {
				sightCategoryText.setVisibility(View.GONE);

			} else {
				sightCategoryText.setText(annot.mCategory);
				sightCategoryText.setVisibility(View.VISIBLE);
			}

			currentSelAnnot = annot;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a photo marker at the current position with a 100 by 100 thumbnail of the file; if
	 * decoding fails, the marker is still created, only without that image.
	 */
	public CustomAnnotation createTrackAnnot(String path, String name) {
		ImageView annotationView = MapUtils.createImageViewForAnnot(getActivity());
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);

			annotationView.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}

		CustomAnnotation annot = new CustomAnnotation(nextTrackAnnotId);
		annot.mName = name;
		annot.setImageView(annotationView);
		annot.mIsTrackSight = true;
		annot.setLocation(GeoUtils.getCurrentSKCoordinate());

		nextTrackAnnotId++;
		return annot;
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnnotationSelected(SKAnnotation annotation) {
		if (annotation instanceof CustomAnnotation) {
			CustomAnnotation annot = (CustomAnnotation) annotation;
			// Photo markers open the gallery at the index returned by setTrackList, with the photo
			// list as JSON, or null when there are no photos or serialization fails.
			if (annot.mIsTrackSight) {
				String jsonList = null;
				if (trackSights.size() > 0) {
					try {
						Gson gson = new Gson();

						jsonList = gson.toJson(trackSights);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				int index = GalleryViewActivity.setTrackList(annot.mName, jsonList);

				Intent intent = new Intent(getContext(), GalleryViewActivity.class);
				intent.putExtra("index", index);
				startActivity(intent);
			} else {
				if (currentSelAnnot != null) {
					// Tapping the already selected marker changes nothing; selecting another one
					// first shrinks the old marker and cancels any navigation to it.
					if (currentSelAnnot.getUniqueID() == annot.getUniqueID()) {
						return;
					} else {
						makeMarkerNormal();

						if (navigationActive) {
							disableNavigation();
							updateNavigationButtons();
						}
					}
				}

				makeMarkerDouble(annot);
				showSightPopup(annot);
			}
		}
	}

	public void setTouchAndClickListener(View v) {
		v.setOnClickListener(this);
		Utils.setOnTouchAlpha(v);
	}

	@Override
	public void onRouteCalculationCompleted(SKRouteInfo routeInfo) {
		if (navigationActive) {
			findViewById(R.id.navigationVoiceButt).setOnClickListener(this);
		}
		if (currentSelAnnot != null) {
			showDistanceToSight(currentSelAnnot.getLocation());

		}
	}

	@Override
	public void onRouteCalculationFailed(SKRoutingErrorCode skRoutingErrorCode) {

	}

	/**
	 * Fires after route calculation; when startRouteOnTapRouteInfo asked to navigate, navigation
	 * starts here.
	 */
	@Override
	public void onAllRoutesCompleted() {
		if (navigationActive) {
			launchNavigation();
		}
	}

	/**
	 * Keeps the target so a rebuilt map can resume the route, enables location tracking and
	 * navigation display, and re-checks the stored route mode.
	 */
	public void launchNavigation() {
		navigationAnnotation = currentSelAnnot;

		enableMyLocationOnMap(true);
		MapUtils.enableNavigationSettingsOnMap(mapView, this, this);
		routeModeLayout.setVisibility(View.VISIBLE);

		// apply the stored route mode
		applyRouteMode(0);

		navigationActive = true;
		updateNavigationButtons();
	}

	/**
	 * While navigating, the voice button is shown, the location button hidden and the route button
	 * shows cancel; otherwise the reverse.
	 */
	public final void updateNavigationButtons() {
		findViewById(R.id.navigationVoiceButt).setVisibility(navigationActive ? View.VISIBLE : View.GONE);
		findViewById(R.id.navigationVoiceButt).setBackgroundResource(voiceNavigationOn ?
				R.drawable.voice_navigation_on : R.drawable.voice_navigation_off);

		findViewById(R.id.myLocationButt).setVisibility(navigationActive ? View.GONE : View.VISIBLE);
		findViewById(R.id.getRouteImageView).setBackgroundResource(navigationActive ?
				R.drawable.cancel_route_default : R.drawable.get_route_default);

	}

	/**
	 * Returns true only if navigation was running and has now been stopped, with the route cleared
	 * and the target forgotten.
	 */
	public boolean disableNavigation() {
		if (navigationActive) {
			MapUtils.disableNavigationSettingsOnMap(mapView, this);

			navigationActive = false;
			SKRouteManager.getInstance().clearCurrentRoute();
			navigationAnnotation = null;

			return true;
		}

		return false;
	}

	/**
	 * Checks the radio button of the route mode; a positive mode is stored first,
	 * otherwise the stored one is used.
	 */
	public final void applyRouteMode(int routeType) {
		walkRadioButton.setChecked(false);
		carRadioButton.setChecked(false);
		bicycleRadioButton.setChecked(false);

		if (routeType > 0) {
			MapUtils.setRouteMode(routeType);
		} else {
			routeType = MapUtils.getRouteMode();
		}

		if (routeType == 2) {
			carRadioButton.setChecked(true);
		} else if (routeType == 3) {
			bicycleRadioButton.setChecked(true);
		} else {
			walkRadioButton.setChecked(true);
		}
	}

	/**
	 * Centres the map on the marker over 500 ms and animates the popup in only if it was hidden,
	 * so repeated selections don't replay the animation.
	 */
	public void showSightPopup(CustomAnnotation annot) {
		mapView.animateToLocation(annot.getLocation(), 500);

		if (constraintLayout.getVisibility() == View.GONE) {
			constraintLayout.setVisibility(View.VISIBLE);
			constraintLayout.startAnimation(popupShowAnimation);
		}

		getNavLayout().setVisibility(View.GONE);

		setAnnotationDetailOnPopup(annot);

		currentSelAnnot = annot;
	}

	/**
	 * Ends navigation and tells the user; a stray callback after navigation has stopped is
	 * ignored.
	 */
	@Override
	public void onDestinationReached() {
		if (navigationActive) {
			disableNavigation();

			updateNavigationButtons();
			Utils.showAlertDialog(getContext(), getString(R.string.destination_reached_msg));
		}
	}

	@Override
	public void onSignalNewAdviceWithInstruction(String s) {

	}

	@Override
	public void onSignalNewAdviceWithAudioFiles(String[] strings, boolean specialSoundFile) {
		// Spoken advice plays only during navigation with voice turned on.
		if (navigationActive && voiceNavigationOn) {
			SKToolsAdvicePlayer.getInstance().playAdvice(strings, 1);
		}
	}

	@Override
	public void onSpeedExceededWithInstruction(String s, boolean b) {

	}

	@Override
	public void onSpeedExceededWithAudioFiles(String[] strings, boolean b) {

	}

	@Override
	public void onUpdateNavigationState(SKNavigationState skNavigationState) {

	}

	@Override
	public void onReRoutingStarted() {

	}

	@Override
	public void onFreeDriveUpdated(String s, String s1, String s2, SKNavigationState.SKStreetType skStreetType, double v, double v1) {

	}

	@Override
	public void onViaPointReached(int i) {

	}

	@Override
	public void onVisualAdviceChanged(boolean b, boolean b1, SKNavigationState skNavigationState) {

	}

	@Override
	public void onTunnelEvent(boolean b) {

	}

	@Override
	public void onOnlineRouteComputationHanging(int i) {
	}

	@Override
	public void onServerLikeRouteCalculationCompleted(final SKRouteJsonAnswer json) {

	}

	@Override
	public void onLongPress(SKScreenPoint skScreenPoint) {
		Utils.printMsg("onLongPress()");
		if (mapView != null) {
			// The previous long-press pin is not shrunk, because addDummyAnnotation deletes and
			// replaces it.
			if (!isDummyAnnot(currentSelAnnot)) {
				this.makeMarkerNormal();
			}
			SKCoordinate skCoordinate = this.mapView.pointToCoordinate(skScreenPoint);
			Utils.printMsg("onLongPress()@skCoordinate:" + skCoordinate.toString());
			this.addDummyAnnotation(skCoordinate);
		}
	}

	@Override
	public void onSingleTap(SKScreenPoint skScreenPoint) {

	}

	@Override
	public void onDoubleTap(SKScreenPoint skScreenPoint) {

	}

	/**
	 * Draws each annotation with its type marker, files it under "personal" if it is a custom
	 * sight or "sights" otherwise, and fits the camera to the whole set. A group is stored only if
	 * it is not empty.
	 */
	public final void showSightAnnotations(ArrayList<CustomAnnotation> annots) {
		ArrayList<CustomAnnotation> sfgAnn = new ArrayList<>();
		ArrayList<CustomAnnotation> csAnn = new ArrayList<>();

		poiAnnotations.clear();

		for (CustomAnnotation annot : annots) {
			ImageView annotationView = MapUtils.createImageViewForAnnotSmall(this);
			annotationView.setImageDrawable(MapUtils.getMarkerDrawable(this, annot));
			annot.setImageView(annotationView);

			poiAnnotations.add(annot);

			if (annot.mIsCustomSight) {
				csAnn.add(annot);
			} else {
				sfgAnn.add(annot);
			}

			mapView.addAnnotation(annot, SKAnimationSettings.ANIMATION_NONE);
		}

		if (sfgAnn.size() > 0) {
			categoryAnnotations.put("sights", sfgAnn);
			Utils.printMsg("sfgAnn.size()@" + sfgAnn.size());
		}

		if (csAnn.size() > 0) {
			categoryAnnotations.put("personal", csAnn);
			Utils.printMsg("csAnn.size()@" + csAnn.size());
		}

		Utils.printMsg("poiMarkers.size()@" + poiAnnotations.size());

		MapUtils.fitAllPointsInScreen(mapView, poiAnnotations);
	}

	/**
	 * Shows the distance in kilometres from the current position, or the placeholder "__.__" while
	 * no position is known.
	 */
	public void showDistanceToSight(SKCoordinate location) {
		// show distance of poi annot from our location
		String distance = Utils.isLocationAssigned() ?
				Utils.formatDistanceAwayString(GeoUtils.distanceKm(location, GeoUtils.getCurrentSKCoordinate())) :
				"__.__";

		sightDistanceText.setText(distance);
	}
}
