/*
 * Shows a map screen for either one tour or one sight, picked by the intent extras, with pins for
 * those sights plus all other known sights, a popup for the selected pin, and an optional offline
 * route and voice navigation to it. onCreate loads the tour or sight, wires views and registers
 * this activity as the map holder's surface and annotation listener; onSurfaceCreated then draws
 * the route and pins, restores a saved region and starts region tracking. Tapping a pin enlarges
 * it and fills the popup; the route buttons call startRouteOnTapRouteInfo, and once routing
 * finishes onAllRoutesCompleted calls launchNavigation if mNavigationActive was set.
 * mCurrentSelectedAnnotation, mNavigationActive and mMyLocationEnabled are shared by almost every
 * method and decide which branch each callback takes.
 */
package com.calvaza.android.guide.main.self_guided;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.backup2.AppPreferences;
import app.backup2.BackupData;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.guide.main.custom_walk.CsLocViewActivity;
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
import com.zentatec.ngx.map.maplistener.SKAnnotationListener;
import com.zentatec.ngx.map.maplistener.SKMapRegionChangedListener;
import com.zentatec.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.zentatec.ngx.navigation.SKNavigationListener;
import com.zentatec.ngx.navigation.SKNavigationState;
import com.zentatec.ngx.routing.SKRouteInfo;
import com.zentatec.ngx.routing.SKRouteJsonAnswer;
import com.zentatec.ngx.routing.SKRouteListener;
import com.zentatec.ngx.routing.SKRouteManager;
import com.zentatec.ngx.routing.SKViaPoint;

import java.util.ArrayList;
import java.util.List;

public class SfgMapViewActivity extends AppCompatActivityLocationBase implements View.OnClickListener, SKMapSurfaceCreatedListener,
                                                                                          SKRouteListener,
                                                                                          Animation.AnimationListener,
                                                                                          SKAnnotationListener,
                                                                                          SKNavigationListener {
	/**
	 * Set by enableMyLocationOnMap and cleared by disableMyLocationOnMap; onSurfaceCreated reads
	 * it to re-apply location display on a new surface, and the my-location button uses it to
	 * toggle.
	 */
	public boolean      mMyLocationEnabled   = false;
	/**
	 * Set before the route is computed (by startRouteOnTapRouteInfo or the initNavigation extra in
	 * sight mode), so route and navigation callbacks use it to decide whether to launch, reset or
	 * play advice.
	 */
	public boolean      mNavigationActive    = false;
	/**
	 * Loaded from AppPreferences in onCreate and flipped by the voice button, which also saves the
	 * new value.
	 */
	public boolean      mNavigationVoiceEnabled = false;
	/**
	 * Starts true and is cleared by makeMarkerNormal, so once a pin has been deselected,
	 * initializeMapToShowSight no longer enlarges the sight pin or opens the popup on a later
	 * surface creation.
	 */
	public boolean      mPopupEnabled                 = true;
	public SKMapSurfaceView        mMapSurfaceView;
	public SKMapViewHolder         mMapViewHolder;
	public CustomAnnotation        mCurrentSelectedAnnotation;
	/**
	 * Set by launchNavigation and initializeMapToShowSight and cleared by disableNavigation; a
	 * non-null value makes onSurfaceCreated compute the route again.
	 */
	public CustomAnnotation        mNavigationAnnotation; //holds the annotation for which the route is last displayed
	public View                    mRoutePopup;
	public ConstraintLayout        mPopupLayout;
	public LinearLayout            mMode;
	public RadioButton             mWalksRadioButton;
	public RadioButton             mCarRadioButton;
	public RadioButton             mBicycleRadioButton;
	public TextView                sightNameTextView;
	public TextView                sightDistanceTextView;
	public TextView                sightCategoryTextView;
	public ImageView               mSightImageView;
	public ImageView               mMustSeeImageView;
	public Animation               popupShowAnimation;
	public Animation               popupHideAnimation;
	public Compass                 compass;
	public AppPreferences          mNavigationSettings;

	/**
	 * Chosen in onCreate: 1 when the tourId extra is positive, otherwise 2; it also selects which
	 * marker drawables the pin methods use.
	 */
	public int displayMode;   //1 for Tour , 2 for singleSight

	//only used if tour
	public int  tourId;
	public Tour mCurrentTour;

	//only used if singleSight
	public int   sightId;
	public Sight mCurrentSight;

	/**
	 * Written only by the listener that RegionTrackingTask installs, and applied again one second
	 * after each surface creation.
	 */
	public SKCoordinateRegion lastMapRegion;

	public City currentCity;

	/**
	 * Draws a custom tour's path through its sights' via points with MapUtils.ShowOfflineRoute,
	 * passing false as its third argument.
	 */
	public void ShowOfflineRouteForTour(SKMapSurfaceView mapSurfaceView, List<SKViaPoint> skViaPoints) {
		MapUtils.ShowOfflineRoute(mapSurfaceView, skViaPoints, false);
	}

	// 1 shows the block info (tour mode only) and hides the route popup, 0 hides the block info
	public void adjustBlockInfoPopup(int blockInfoVisibility) {
		// Any value other than 1 shows the route popup. For example, adjustBlockInfoPopup(1) in
		// sight mode hides the popup but leaves the block info as it was.
		mRoutePopup.setVisibility(blockInfoVisibility == 1 ? View.GONE : View.VISIBLE);
		if (blockInfoVisibility == 0)
			findViewById(R.id.blockInfo).setVisibility(View.GONE);
		else if (blockInfoVisibility == 1 && displayMode == 1)
			findViewById(R.id.blockInfo).setVisibility(View.VISIBLE);
	}

	public void applySettingsOnMapView() {
		// On the first call, with no holder yet, this only finds it and registers the listeners,
		// then returns; the settings are applied when onSurfaceCreated calls this again.
		if (mMapViewHolder == null) {
			mMapViewHolder = findViewById(R.id.map_surface_holder);
			mMapViewHolder.setMapSurfaceCreatedListener(this);
			mMapViewHolder.setMapAnnotationListener(this);
			return;
		}
		MapUtils.applySettingsOnMapView(mMapSurfaceView, mMyLocationEnabled);
		// The scale view is set up only once, so surfaces created later do not repeat the
		// attribution and scale setup.
		if (!mMapViewHolder.isScaleViewEnabled()) {
			final float ScreenDensity = Utils.ScreenDensity;
			mMapViewHolder.setAttributionsLayout(this, SKMapViewHolder.SKAttributionPosition.BOTTOM_MIDDLE);
			// Offsets are scaled by screen density and rounded; at density 2.0 they become 30 and
			// 114 pixels.
			mMapViewHolder.setScaleViewPosition(Math.round(15.238F * ScreenDensity), Math.round(57.142F * ScreenDensity), 9, 10);
			mMapViewHolder.setScaleViewEnabled(true);
			MapUtils.applySettingsOnMapScale(mMapViewHolder);
		}
	}

	/**
	 * A positive mode is stored in MapUtils; 0 keeps the stored mode. Mode 2 checks car, 3 checks
	 * bicycle, and any other value checks walking. For example, with 0 passed and 3 stored, only
	 * the bicycle button ends up checked.
	 */
	public final void updateRouteModeButtons(int routeModeToSet) {
		mWalksRadioButton.setChecked(false);
		mCarRadioButton.setChecked(false);
		mBicycleRadioButton.setChecked(false);

		int routeMode = routeModeToSet;
		if (routeModeToSet > 0)
			MapUtils.setRouteMode(routeModeToSet);
		else {
			routeMode = MapUtils.getRouteMode();
		}

		if (routeMode == 2) {
			mCarRadioButton.setChecked(true);
		} else if (routeMode == 3) {
			mBicycleRadioButton.setChecked(true);
		} else {    //default ped route mode
			mWalksRadioButton.setChecked(true);
		}
	}

	public void disableMyLocationOnMap() {
		MapUtils.disableLocationSettingsOnMap(mMapSurfaceView);
		mMyLocationEnabled = false;
		findViewById(R.id.myLocationButt).setBackgroundResource(R.drawable.findme_off);
	}

	/**
	 * Returns true only if navigation was active. Clearing mNavigationAnnotation stops
	 * onSurfaceCreated from computing the route again.
	 */
	public boolean disableNavigation() {
		if (mNavigationActive) {
			MapUtils.disableNavigationSettingsOnMap(mMapSurfaceView, this);
			mNavigationActive = false;
			SKRouteManager.getInstance().clearCurrentRoute();
			mNavigationAnnotation = null;
			return true;
		}

		return false;
	}

	/**
	 * Ends navigation and refreshes the buttons. A custom tour's via-point path is drawn again so
	 * the tour path shows after clearCurrentRoute.
	 */
	public final void resetRouteState() {
		disableNavigation();
		updateNavigationButtons();
		if (displayMode == 1 && mCurrentTour != null && mCurrentTour.isCustomTour())
			ShowOfflineRouteForTour(mMapSurfaceView, mCurrentTour.getTourSightsViaPoints());
	}

	/*
	 * Checks the location settings are enabled on mobile and checks location settings assignment, if ok launches the My Location
	 * Listener.
	 */
	public final boolean tryEnableMyLocation() {
		// Returns true only when GPS is on, a location is assigned, a current location exists and
		// it lies inside the current city. If the location is assigned but still null, it returns
		// false with no dialog and no change.
		if (Utils.isGpsEnabled(getContext())) {
			if (AppCompatActivityLocationBase.isLocationAssigned()) {
				if (Utils.getCurrentLocation() != null) {
					if (MapUtils.insideCity(currentCity, Utils.getCurrentLocation())) {
						if (!mMyLocationEnabled) {
							enableMyLocationOnMap(true);
						}
						return true;
					} else {
						disableMyLocationOnMap();
						Utils.showOutOfMapDialog(this);
					}
				}
			} else {
				Utils.showLocationUnknownDialog(this);
			}
		} else {
			disableMyLocationOnMap();
			Utils.showNoGpsDialog(this);
		}

		return false;
	}

	/**
	 * showLocation is passed through to MapUtils; onSurfaceCreated passes false and the route
	 * paths pass true.
	 */
	public final void enableMyLocationOnMap(boolean showLocation) {
		MapUtils.enableLocationSettingsOnMap(mMapSurfaceView, showLocation);
		mMyLocationEnabled = true;
		findViewById(R.id.myLocationButt).setBackgroundResource(R.drawable.findme_on);
	}

	/**
	 * Adds a small pin, flagged mIsNearBySight, for every sight except the tour's sights (tour
	 * mode) or the shown sight (sight mode). In tour mode it relies on onCreate having finished
	 * whenever mCurrentTour was null.
	 */
	public final void addNearbySightAnnotations() {
		//filter sights current in tour
		List<Sight> sightsToExclude = new ArrayList<Sight>();
		List<Sight> allSights       = BackupData.getInstance(this).getAllSights();
		if (displayMode == 1) {
			sightsToExclude = mCurrentTour.getTourSights();
		}
		else {
			sightsToExclude.add(mCurrentSight);
		}

		//debug
		Utils.printMsg("allSights.size()=" + allSights.size());

		for (int i = 0; i < sightsToExclude.size(); i++) {
			final Sight sight = sightsToExclude.get(i);
			//debug
			Utils.printMsg("exclude sight: " + sight.getSightId());
			// List.remove(Object) drops the first element equal to the sight, so exclusion depends
			// on Sight equality.
			allSights.remove(sight);
		}

		//debug
		Utils.printMsg("filtered allSights.size()=" + allSights.size());
		for (final Sight sight : allSights) {
			final CustomAnnotation annotation = CustomAnnotation.createAnnot(sight);
			annotation.mIsNearBySight         = true;
			final ImageView bitmapImage = MapUtils.createImageViewForAnnotSmall(this);
			bitmapImage.setImageDrawable(MapUtils.getMarkerDrawable(this, annotation));
			annotation.setImageView(bitmapImage);
			mMapSurfaceView.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
		}
	}

	/**
	 * Adds the sight's pin and centers the map on it at zoom 16. While mPopupEnabled is set, it
	 * enlarges the pin and opens the popup. makeMarkerDouble sets mCurrentSelectedAnnotation
	 * first, so setAnnotationDetailOnPopup receives this pin.
	 */
	public final void initializeMapToShowSight() {
		if (mCurrentSight == null)
			return;


		Utils.printMsg("initializeMapToShowSight()@" + mCurrentSight.getName());
		try {
			final CustomAnnotation annotation    = CustomAnnotation.createAnnot(mCurrentSight);
			final ImageView        bitmapImage = MapUtils.createImageViewForAnnotSmall(this);
			bitmapImage.setImageDrawable(MapUtils.getMarkerDrawable(this, annotation));
			annotation.setImageView(bitmapImage);
			mMapSurfaceView.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);

			if (mPopupEnabled) {
				makeMarkerDouble(annotation);
				if (mPopupLayout.getVisibility() == View.GONE) {
					mPopupLayout.setVisibility(View.VISIBLE);
					mPopupLayout.startAnimation(popupShowAnimation);
				}
				setAnnotationDetailOnPopup(mCurrentSelectedAnnotation);
				// With the initNavigation extra, this records the target, so the
				// mNavigationAnnotation check that onSurfaceCreated runs next starts a route to
				// it.
				if (mNavigationActive)
					mNavigationAnnotation = annotation;
			}
			final SKCoordinate mapCenter = new SKCoordinate(mCurrentSight.getLocationLat(), mCurrentSight.getLocationLon());
			int                zoomLevel = 16;
			mMapSurfaceView.changeMapVisibleRegion(new SKCoordinateRegion(mapCenter, zoomLevel), false);
		} catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * Must run before anything touches the popup views; onCreate calls it before
	 * adjustBlockInfoPopup.
	 */
	public void initViews() {
		findViewById(R.id.ivback).setOnClickListener(this);
		findViewById(R.id.myLocationButt).setOnClickListener(this);

		//Compass
		compass = new Compass(this);
		compass.needle = findViewById(R.id.needle);

		mRoutePopup         = findViewById(R.id.routePopup);
		mPopupLayout        = mRoutePopup.findViewById(R.id.popupLayout);
		mMode               = mRoutePopup.findViewById(R.id.mode);
		mWalksRadioButton   = mRoutePopup.findViewById(R.id.walksRadioButton);
		mCarRadioButton     = mRoutePopup.findViewById(R.id.carRadioButton);
		mBicycleRadioButton = mRoutePopup.findViewById(R.id.bicycleRadioButton);

		sightNameTextView     = mRoutePopup.findViewById(R.id.sightNameTextView);
		sightDistanceTextView = mRoutePopup.findViewById(R.id.sightDistanceTextView);
		sightCategoryTextView = mRoutePopup.findViewById(R.id.sightCategoryTextView);
		mSightImageView         = mRoutePopup.findViewById(R.id.sightImageView);
		mMustSeeImageView     = mRoutePopup.findViewById(R.id.mustSeeImage);
		mSightImageView.setOnClickListener(this);
		mRoutePopup.findViewById(R.id.routeInfoContainer).setOnClickListener(this);
		mRoutePopup.findViewById(R.id.getRouteImageView).setOnClickListener(this);
		Utils.setOnTouchAlpha(mRoutePopup.findViewById(R.id.getRouteImageView));
		mRoutePopup.findViewById(R.id.walksRadioButtonContainer).setOnClickListener(this);
		mRoutePopup.findViewById(R.id.carRadioButtonContainer).setOnClickListener(this);
		mRoutePopup.findViewById(R.id.bicycleRadioButtonContainer).setOnClickListener(this);
		mRoutePopup.findViewById(R.id.crossButton).setOnClickListener(this);

		//Animation
		popupShowAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.popup_show);
		// This activity listens to both animations; onAnimationStart sets the popup's visibility
		// when each one begins.
		popupShowAnimation.setAnimationListener(this);

		popupHideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.popup_hide);
		popupHideAnimation.setAnimationListener(this);

			//place popup
			mPopupLayout.setVisibility(View.GONE);
	}

	/**
	 * Custom tours draw their path through the sights' via points; other tours draw their stored
	 * route points. Pins are numbered from 1 in tour order, so a tour of three sights shows pins
	 * 1, 2 and 3.
	 */
	public final void initializeMapToShowTour() {

		if (mCurrentTour == null)
			return;

		Utils.printMsg("initializeMapToShowTour()@" + mCurrentTour.getTourName());
		if (mCurrentTour.isCustomTour())
			ShowOfflineRouteForTour(mMapSurfaceView, mCurrentTour.getTourSightsViaPoints());
		else
			MapUtils.drawRoute(mMapSurfaceView, mCurrentTour.getRoutePoints(this));
		final ArrayList<CustomAnnotation> annotations = new ArrayList<>();
		final List<Sight>                 allSights   = mCurrentTour.getTourSights();
		for (int i = 0; i < allSights.size(); i++) {
			final CustomAnnotation annotation    = CustomAnnotation.createAnnot(allSights.get(i));
			annotation.numberOnPin               = i + 1;
			final ImageView        bitmapImage = MapUtils.createImageViewForAnnotSmall(this);
			if (displayMode == 1)
				bitmapImage.setImageDrawable(MapUtils.createDrawableForAnnotSmall(this, annotation));
			else
				bitmapImage.setImageDrawable(MapUtils.getMarkerDrawable(this, annotation));
			annotation.setImageView(bitmapImage);
			mMapSurfaceView.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
			annotations.add(annotation);
		}
		// The map is fitted to all tour pins only while the mode bar is hidden, that is, while no
		// route has been started.
		if (mMode.getVisibility() != View.VISIBLE)
			MapUtils.fitAllPointsInScreen(mMapSurfaceView, annotations);
	}

	/**
	 * While navigating, the voice button shows, the my-location button hides, and the route button
	 * shows the cancel icon; otherwise the reverse.
	 */
	public final void updateNavigationButtons() {
		findViewById(R.id.navigationVoiceButt).setVisibility(mNavigationActive ? View.VISIBLE : View.GONE);
		findViewById(R.id.navigationVoiceButt)
				.setBackgroundResource(mNavigationVoiceEnabled ? R.drawable.voice_navigation_on :
						                      R.drawable.voice_navigation_off);
		findViewById(R.id.myLocationButt).setVisibility(mNavigationActive ? View.GONE : View.VISIBLE);
		findViewById(R.id.getRouteImageView)
				.setBackgroundResource(mNavigationActive ? R.drawable.cancel_route_default :
						                      R.drawable.get_route_default);
	}

	/*
	 * Starts the navigation on map with current point and selected annotation
	 */
	public void launchNavigation() {
		// Reached through onAllRoutesCompleted after a route has been computed; it records the
		// target and shows the mode bar with the stored route mode.
		mNavigationAnnotation = mCurrentSelectedAnnotation;
		enableMyLocationOnMap(true);
		MapUtils.enableNavigationSettingsOnMap(mMapSurfaceView, this, this);
		mMode.setVisibility(View.VISIBLE);
		updateRouteModeButtons(0);
		mNavigationActive = true;
		updateNavigationButtons();
	}

	/**
	 * Swaps in a big image: a generic marker in sight mode or for nearby pins, and the tour's own
	 * big drawable otherwise. It also makes the pin the current selection.
	 */
	public void makeMarkerDouble(CustomAnnotation annot) {
		final ImageView bitmapImage = MapUtils.createImageViewForAnnotBig(this);
		if (displayMode == 2 || annot.mIsNearBySight)
			bitmapImage.setImageDrawable(MapUtils.getMarkerDrawable(this, annot));
		else
			bitmapImage.setImageDrawable(MapUtils.createDrawableForAnnotBig(this, annot));
		annot.setImageView(bitmapImage);
		mMapSurfaceView.updateAnnotation(annot);
		mCurrentSelectedAnnotation = annot;
	}

	/**
	 * Shrinks the selected pin with the same drawable rules, then clears the selection and
	 * mPopupEnabled. It does nothing when no pin is selected.
	 */
	public void makeMarkerNormal() {
		if (mCurrentSelectedAnnotation != null) {
			final ImageView bitmapImage = MapUtils.createImageViewForAnnotSmall(this);
			if (displayMode == 2 || mCurrentSelectedAnnotation.mIsNearBySight)
				bitmapImage.setImageDrawable(MapUtils.getMarkerDrawable(this, mCurrentSelectedAnnotation));
			else
				bitmapImage.setImageDrawable(MapUtils.createDrawableForAnnotSmall(this,
				                                                                  mCurrentSelectedAnnotation));

			mCurrentSelectedAnnotation.setImageView(bitmapImage);
			mMapSurfaceView.updateAnnotation(mCurrentSelectedAnnotation);
			mCurrentSelectedAnnotation = null;
			mPopupEnabled              = false;
		}
	}

			@Override
		public void onAllRoutesCompleted() {
			// Only continues into navigation when a route was requested with navigation on.
			if (mNavigationActive)
				launchNavigation();
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			// Visibility is set when an animation starts, so the show animation plays on a visible
			// layout and the hide animation leaves it gone.
			if (animation.equals(popupShowAnimation))
				mPopupLayout.setVisibility(View.VISIBLE);
			else if (animation.equals(popupHideAnimation))
				mPopupLayout.setVisibility(View.GONE);
		}

		@Override
		public void onAnnotationSelected(SKAnnotation annot) {

			// The cast assumes every selected annotation is a CustomAnnotation, as are all pins
			// this activity adds. Selecting the pin that is already selected does nothing.
			CustomAnnotation annotation = (CustomAnnotation) annot;
			if (mCurrentSelectedAnnotation != null) {
				if (mCurrentSelectedAnnotation.getUniqueID() == annotation.getUniqueID()) return;

				// Switching to another pin shrinks the old one and, if a route is active, cancels
				// it so that no route points at the old pin.
				makeMarkerNormal();
				if (mNavigationActive) resetRouteState();
			}

			makeMarkerDouble(annotation);
			mMapSurfaceView.animateToLocation(annotation.getLocation(), 500);
			//enable popup
			if (mPopupLayout.getVisibility() == View.GONE) {
				mPopupLayout.setVisibility(View.VISIBLE);
				mPopupLayout.startAnimation(popupShowAnimation);
			}

			setAnnotationDetailOnPopup(annotation);
			// A pin tap shows the route popup and hides the tour's block info.
			adjustBlockInfoPopup(0);
		}

		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.myLocationButt) {
				if (mMyLocationEnabled) {
					disableMyLocationOnMap();
				} else {
					tryEnableMyLocation();
				}

			} else if (view.getId() == R.id.sightImageView || view.getId() == R.id.routeInfoContainer) {
				// Sight ids are stored in the annotation's mId and cast to int for comparison and
				// for the intent extra.
				final int currentSightId = (int) mCurrentSelectedAnnotation.mId;
				// In sight mode, tapping the sight this screen was opened for closes the map
				// instead of opening a new info screen.
				if (displayMode == 2 && currentSightId == sightId) {
					onBackPressed();
					finish();
				} else {
					Utils.printMsg("currentSelectedAnnotation.mIsCustomSight:" + mCurrentSelectedAnnotation.mIsCustomSight);
					Intent intent;
					// Custom sights open CsLocViewActivity; all others open
					// SfgSightInfoViewActivity, each given the id as the sightId extra.
					if (mCurrentSelectedAnnotation.mIsCustomSight)
						intent =
								new Intent(SfgMapViewActivity.this, CsLocViewActivity.class);
					else
						intent = new Intent(SfgMapViewActivity.this, SfgSightInfoViewActivity.class);


					intent.putExtra("sightId", currentSightId);
					startActivity(intent);
				}
			} else if (view.getId() == R.id.crossButton) {
				// The cross button hides the popup and mode bar, shrinks the pin and cancels any
				// route, and adjustBlockInfoPopup(1) brings back the block info in tour mode.
				adjustBlockInfoPopup(1);
				mPopupLayout.setVisibility(View.GONE);
				mPopupLayout.startAnimation(popupHideAnimation);
				mMode.setVisibility(View.GONE);
				makeMarkerNormal();
				resetRouteState();
			} else if (view.getId() == R.id.getRouteImageView) {
				if (mNavigationActive) {
					resetRouteState();
				} else {
					// Mode 0 keeps the stored route mode; true marks navigation active, so the
					// completed route launches navigation.
					startRouteOnTapRouteInfo(0, true);
				}
			} else if (view.getId() == R.id.walksRadioButtonContainer) {
				// Modes 1, 2 and 3 are walking, car and bicycle, matching updateRouteModeButtons.
				startRouteOnTapRouteInfo(1, true);
			} else if (view.getId() == R.id.carRadioButtonContainer) {
				startRouteOnTapRouteInfo(2, true);
			} else if (view.getId() == R.id.bicycleRadioButtonContainer) {
				startRouteOnTapRouteInfo(3, true);
			} else if (view.getId() == R.id.ivback) {
				onBackPressed();
			} else if (view.getId() == R.id.navigationVoiceButt) {
				// The voice button gets this listener only in onRouteCalculationCompleted while
				// navigating.
				mNavigationVoiceEnabled = !mNavigationVoiceEnabled;
				updateNavigationButtons();
				mNavigationSettings.setNavigationVoiceEnabled(mNavigationVoiceEnabled);
			}
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// If the map library fails, this returns before any layout or extras are set up.
			if (MapUtils.failedSKMapLibrary(this)) return;
			setContentView(R.layout.tour_walk_map_layout);

			final Intent intent = getIntent();
			tourId  = intent.getIntExtra("tourId", 0);
			sightId = intent.getIntExtra("sightId", 0);
			final boolean intentNavigationActive = intent.getBooleanExtra("initNavigation", false);

			// A positive tourId selects tour mode; otherwise sightId is looked up, and a missing
			// tour or sight ends the screen with a toast.
			if (tourId > 0) {
				displayMode   = 1;
				mCurrentTour = BackupData.getInstance(this).getTour(tourId);
				if (mCurrentTour == null) {
					//shouldn't happen
					Utils.showToast(this, R.string.not_found);
					finish();
					return;
				}

				Utils.printMsg("tourId@" + tourId);
				//Title
				TextView tourNameText = findViewById(R.id.tour_name);
				TextView durationText = findViewById(R.id.tour_duration);
				tourNameText.setText(mCurrentTour.getTourName());
				// Distance is converted from meters to kilometers before formatting; 4500 m is
				// passed as 4.5.
				durationText.setText(Utils.formatDistanceString(mCurrentTour.getDistanceInMeters() / 1000.0) +
				                     " / " +
				                     Utils.formatDurationString(mCurrentTour.getDurationInMinutes()));
			} else {
				displayMode     = 2;
				mCurrentSight = BackupData.getInstance(this).getSight(sightId);
				if (mCurrentSight == null) {
					//shouldn't happen
					Utils.showToast(this, R.string.not_found);
					finish();
					return;
				}

				// The initNavigation extra is only used in sight mode; initializeMapToShowSight
				// then records the navigation target.
				if (intentNavigationActive)
					mNavigationActive = true;
				Utils.printMsg("sightId@" + sightId);
			}

			currentCity      = Utils.getCurrentCity();
			// Setting the holder here means that applySettingsOnMapView, called from
			// onSurfaceCreated, takes its settings branch.
			mMapViewHolder     = findViewById(R.id.map_surface_holder);
			mNavigationSettings   = new AppPreferences(this);
			mNavigationVoiceEnabled =
					mNavigationSettings.isNavigationVoiceEnabled();
			initViews();
			adjustBlockInfoPopup(1);

			mMapViewHolder.setMapSurfaceCreatedListener(this);
			mMapViewHolder.setMapAnnotationListener(this);
		}

		@Override
		public void onDestinationReached() {
			// Cancels the route and tells the user the destination was reached, but only while
			// navigating.
			if (mNavigationActive) {
				resetRouteState();
				Utils.showAlertDialog(getContext(), getString(R.string.destination_reached_msg));
			}
		}

		@Override
		public void onFreeDriveUpdated(String s, String s1, String s2, SKNavigationState.SKStreetType skStreetType, double v, double v1) {
		}

		@Override
		public void onLocationChanged(Location location) {
			// The distance in the popup is refreshed only when a pin is selected and
			// isLocationMoved reports movement.
			super.onLocationChanged(location);
			GeoUtils.reportCurrentSKPosition();
			if (mCurrentSelectedAnnotation != null) {
				if (isLocationMoved(location))
					showDistanceToSight(mCurrentSelectedAnnotation.getLocation());
			}
		}

		@Override
		public void onOnlineRouteComputationHanging(int i) {
		}

		@Override
		public void onViaPointReached(int i) {
		}

		@Override
		public void onVisualAdviceChanged(boolean b, boolean b1, SKNavigationState skNavigationState) {
		}

		@Override
		public void onSpeedExceededWithAudioFiles(String[] strings, boolean b) {
		}

		@Override
		public void onSpeedExceededWithInstruction(String s, boolean b) {
		}

		@Override
		public void onPause() {
			// Navigation settings are stopped before the holder and compass pause, and only if
			// navigation was active.
			if (mNavigationActive) MapUtils.stopNavigationSettingsOnMap(mMapSurfaceView, this);

			mMapViewHolder.onPause();
			compass.stop();
			super.onPause();
		}

		@Override
		public void onUpdateNavigationState(SKNavigationState skNavigationState) {
		}

		@Override
		public void onResume() {
			super.onResume();
			// Region tracking is switched off on resume; it is installed again by the
			// RegionTrackingTask that onSurfaceCreated schedules.
			mMapViewHolder.setMapRegionChangedListener(null);
			mMapViewHolder.onResume();
			// The route listener is registered on every resume, so route callbacks reach this
			// activity.
			SKRouteManager.getInstance().setRouteListener(this);
			compass.start();
		}

		@Override
		public void onRouteCalculationCompleted(SKRouteInfo skRouteInfo) {
			// Only while navigating does the voice button get its click listener.
			if (mNavigationActive) {
				findViewById(R.id.navigationVoiceButt).setOnClickListener(this);
			}

			// re-add the selected annotation once the route is calculated
			if (mMapSurfaceView != null) mMapSurfaceView.addAnnotation(mCurrentSelectedAnnotation,
			                                                           SKAnimationSettings.ANIMATION_NONE);
		}

		@Override
		public void onRouteCalculationFailed(SKRoutingErrorCode skRoutingErrorCode) {
		}

		@Override
		public void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer skRouteJsonAnswer) {
		}

		@Override
		public void onSignalNewAdviceWithAudioFiles(String[] strings, boolean b) {
			// Voice advice plays only while navigating with voice turned on.
			if (mNavigationActive && mNavigationVoiceEnabled)
				SKToolsAdvicePlayer.getInstance().playAdvice(strings, 1);
		}

		@Override
		public void onSignalNewAdviceWithInstruction(String s) {
		}

		/**
		 * Invoked when surface is created. This method is used to set current position of map and other map settings.
		 */
		@Override
		public void onSurfaceCreated(SKMapViewHolder mapViewHolder) {

			try {
				mMapSurfaceView = MapUtils.initMapSurfaceView(mapViewHolder);
				compass.setMapView(mMapSurfaceView);

				applySettingsOnMapView();

				// Location display is restored without passing true to showLocation; while
				// navigating, launchNavigation enables it instead.
				if (mMyLocationEnabled) {
					if (!mNavigationActive)
						enableMyLocationOnMap(false);
				}

				Utils.printMsg("RequestAct@" + displayMode);
				if (displayMode == 1) {
					initializeMapToShowTour();

				} else if (displayMode == 2) {
					initializeMapToShowSight();
					adjustBlockInfoPopup(0);
				}

				//recalculate the route to the annotation that was navigated to before
				if (mNavigationAnnotation != null) {
					startRouteOnTapRouteInfo(0, false);
				}

				addNearbySightAnnotations();

				// The saved region is applied after one second, and the selected pin is enlarged
				// again then.
				if (lastMapRegion != null) {
					//restore the last visible region after a delay
					Handler handler2 = new Handler(Looper.getMainLooper());
					handler2.postDelayed(new Runnable() {
						@Override
						public void run() {
							mMapSurfaceView.changeMapVisibleRegion(lastMapRegion, false);
							if (mCurrentSelectedAnnotation != null)
								makeMarkerDouble(mCurrentSelectedAnnotation);
						}
					}, 1000);
				}

				//track the region
				Handler handler = new Handler(Looper.getMainLooper());
				// The listener is installed only after two seconds, so region changes made during
				// setup (fitting tour pins, the one-second restore) do not overwrite
				// lastMapRegion.
				handler.postDelayed(new RegionTrackingTask(), 2000);


			} catch (final Exception e) {
				e.printStackTrace();
			}
		}

	@Override
	public void onTunnelEvent(boolean b) {
	}

	/**
	 * Fills the popup from the annotation and hides the mode bar. If anything throws, the
	 * exception is printed and mCurrentSelectedAnnotation is left unchanged.
	 */
	public void setAnnotationDetailOnPopup(CustomAnnotation annot) {
		try {
			//set images
			mMode.setVisibility(View.GONE);
			// A thumbnail is loaded only for a non-empty path without the excluded fragment;
			// otherwise the no-photo icon is shown. Custom sights load a scaled bitmap from a file
			// path.
			if (annot.mThumbnailPath != null && !annot.mThumbnailPath.equals("") && !annot.mThumbnailPath.contains("/attr/0000.jpg")) {
				if (annot.mIsCustomSight)
					mSightImageView.setImageBitmap(ImageUtils.getBitmapFromFileScaled(Utils.getImagePath(annot.mThumbnailPath), getActivity()));
				else
					mSightImageView.setImageBitmap(Utils.getBitmapFromImages(annot.mThumbnailPath));
			}
			else {
				mSightImageView.setImageResource(R.drawable.img_no_photo_icon);
			}
			mMustSeeImageView.setVisibility(annot.mIsMustSee ? View.VISIBLE : View.GONE);

			//set text
			sightNameTextView.setText(annot.mName);

			showDistanceToSight(annot.getLocation());

			//sightCategoryTextView
			if (annot.mCategory != null && !annot.mCategory.isEmpty()) {
				sightCategoryTextView.setText(annot.mCategory);
				sightCategoryTextView.setVisibility(View.VISIBLE);
			}
			else
				sightCategoryTextView.setVisibility(View.GONE);
			mCurrentSelectedAnnotation = annot;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the formatted distance in kilometers from the current position to the sight, or
	 * "__.__" when no location is assigned.
	 */
	public void showDistanceToSight(final SKCoordinate sightCoordinate) {
		//distanceTo
		String distanceString = "__.__";
		if (Utils.isLocationAssigned()) {
			distanceString = Utils.formatDistanceAwayString(GeoUtils.distanceKm(sightCoordinate,
			                                                                    GeoUtils.getCurrentSKCoordinate()));
		}
		sightDistanceTextView.setText(distanceString);
	}

	/**
	 * Displays the route information on the map surface view and sets the selected annotation button state to visible.
	 */
		public void startRouteOnTapRouteInfo(final int routeMode, boolean initNavOnResMap) {
			// Needs a selected pin. The mode buttons are updated first, and the route is computed
			// only if my location could be enabled.
			if (mCurrentSelectedAnnotation == null) return;

			updateRouteModeButtons(routeMode);

			if (tryEnableMyLocation()) {
				// Callers passing false (onSurfaceCreated) leave mNavigationActive as it was; true
				// makes onAllRoutesCompleted launch navigation.
				if (initNavOnResMap)
					mNavigationActive = true;

				MapUtils.prepareAndShowOfflineRoute(mMapSurfaceView, GeoUtils.getCurrentSKCoordinate(), mCurrentSelectedAnnotation.getLocation(), null, currentCity, true);
			}

			// The mode bar is shown even when location could not be enabled and no route was
			// computed.
			mMode.setVisibility(View.VISIBLE);
		}

	/**
	 * Runs once on the main thread; if the map is missing or not visible, it returns without
	 * installing tracking and is not scheduled again.
	 */
	public final class RegionTrackingTask implements Runnable {

		@Override
		public void run() {
			if (mMapSurfaceView == null || !mMapSurfaceView.isMapVisible())
				return;

			mMapViewHolder.setMapRegionChangedListener(new SKMapRegionChangedListener() {
				@Override
				public void onMapRegionChangeStarted(SKCoordinateRegion skCoordinateRegion) {

				}

				@Override
				public void onMapRegionChanged(SKCoordinateRegion visibleRegion) {
					// Each region change replaces lastMapRegion, so it holds the most recent
					// visible region for restoring after the surface is created again.
					lastMapRegion = visibleRegion;
				}

				@Override
				public void onMapRegionChangeEnded(SKCoordinateRegion skCoordinateRegion) {

				}
			});
		}
	}
	}
