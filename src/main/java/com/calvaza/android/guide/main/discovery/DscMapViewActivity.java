/*
 * Shows one discovery tour on a map, with a marker for every stored sight, and lets the user pick
 * a marker, read its details in a popup and get a walking, car or bicycle route to it. onCreate
 * loads the tour from the intent's tourId and registers for map callbacks. onSurfaceCreated then
 * builds the map, draws the tour path, adds markers and restores or fits the visible region.
 * Selecting a marker enlarges it and fills the popup. The route buttons go through
 * startRouteOnTapRouteInfo, which checks GPS and computes an offline route, and
 * onAllRoutesCompleted launches navigation when the navigating flag is set. The methods coordinate
 * through the shared fields selectedAnnotation, navigating, myLocationEnabled,
 * navigationAnnotation and lastMapRegion.
 */
package com.calvaza.android.guide.main.discovery;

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
import com.calvaza.android.entity.DiscoveryGallery;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.guide.main.custom_walk.CsLocViewActivity;
import com.calvaza.android.guide.main.self_guided.SfgSightInfoViewActivity;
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

import java.util.List;

public class DscMapViewActivity extends AppCompatActivityLocationBase
        implements View.OnClickListener, SKMapSurfaceCreatedListener, SKRouteListener, Animation.AnimationListener,
        SKAnnotationListener, SKNavigationListener {

    /**
     * Loaded in onCreate, which finishes the activity when it is null; its path is drawn on the
     * map and used to fit the initial view.
     */
    public Tour tour;
    public City city;
    public List<DiscoveryGallery> discoveryGalleries;
    public int tourId;

    /**
     * Tracks whether the map shows the user's position; it drives the find-me button image and is
     * re-applied when the map surface is recreated.
     */
    public boolean myLocationEnabled = false;
    /**
     * Set when a route is requested and cleared only by disableNavigation; it decides button
     * visibility and whether a finished route calculation launches navigation.
     */
    public boolean navigating = false;
    /**
     * Read from preferences in onCreate, flipped by the voice button and written back immediately.
     */
    public boolean navigationVoiceEnabled = false;

    public Compass compass;

    public ConstraintLayout popupLayout;
    public LinearLayout modeLayout;
    public Animation popupShowAnimation;
    public Animation popupHideAnimation;
    public ImageView sightImageView;
    public ImageView mustSeeImageView;
    public TextView sightNameTextView;
    public TextView sightDistanceTextView;
    public TextView sightCategoryTextView;
    public RadioButton walksRadioButton;
    public RadioButton carRadioButton;
    public RadioButton bicycleRadioButton;

    public SKMapViewHolder mapViewHolder;

    public SKMapSurfaceView mapSurfaceView;

    /**
     * Filled by the listener that RegionListenerRunnable installs; when the surface is recreated
     * it is restored so the user keeps the same view.
     */
    public SKCoordinateRegion lastMapRegion;
    /**
     * The enlarged marker whose details the popup shows, or null when nothing is selected; the
     * route and detail actions all work on it.
     */
    public CustomAnnotation selectedAnnotation;
    /**
     * Set when navigation starts and cleared by disableNavigation; when it is non-null on surface
     * creation, the route to the selected sight is computed again.
     */
    public CustomAnnotation navigationAnnotation;
    public AppPreferences navigationVoiceSettings;

    /**
     * The first call, with no holder yet, only finds the holder and registers listeners. Later
     * calls apply the map settings and set up the scale view once, using isScaleViewEnabled as the
     * guard. onCreate assigns the holder early, so onSurfaceCreated reaches the else branch.
     */
    public void applySettingsOnMapView() {
        if (mapViewHolder == null) {
            mapViewHolder = findViewById(R.id.map_surface_holder);
            mapViewHolder.setMapSurfaceCreatedListener(this);
            mapViewHolder.setMapAnnotationListener(this);
        } else {
            MapUtils.applySettingsOnMapView(mapSurfaceView, myLocationEnabled);

            if (!mapViewHolder.isScaleViewEnabled()) {
                mapViewHolder.setAttributionsLayout(this, SKMapViewHolder.SKAttributionPosition.BOTTOM_MIDDLE);
                // The offsets scale with screen density, e.g. at density 2.0 they become
                // round(30.476)=30 and round(57.142*2)=114 pixels.
                mapViewHolder.setScaleViewPosition(Math.round(15.238f * Utils.ScreenDensity), Math.round(57.142f * Utils.ScreenDensity), 9, 10);
                mapViewHolder.setScaleViewEnabled(true);
                MapUtils.applySettingsOnMapScale(mapViewHolder);
            }
        }
    }

    /**
     * Unchecks all three buttons, then checks one. A positive mode is stored through MapUtils;
     * zero or less reads the stored mode instead. Mode 2 maps to car, 3 to bicycle and any other
     * value to walking, so with 3 stored, selectRouteMode(0) checks bicycle.
     */
    public final void selectRouteMode(int routeMode) {
        walksRadioButton.setChecked(false);
        carRadioButton.setChecked(false);
        bicycleRadioButton.setChecked(false);

        if (routeMode > 0) {
            MapUtils.setRouteMode(routeMode);
        } else {
            routeMode = MapUtils.getRouteMode();
        }

        if (routeMode == 2) {
            carRadioButton.setChecked(true);
        } else if (routeMode == 3) {
            bicycleRadioButton.setChecked(true);
        } else {
            walksRadioButton.setChecked(true);
        }
    }

    public void disableMyLocationOnMap() {
        MapUtils.disableLocationSettingsOnMap(mapSurfaceView);

        myLocationEnabled = false;

        findViewById(R.id.myLocationButt).setBackgroundResource(R.drawable.findme_off);
    }

    /**
     * Returns true only if navigation was active, after stopping it on the map, clearing the route
     * and forgetting the navigation target. Callers refresh the buttons themselves with
     * updateNavigationButtons.
     */
    public boolean disableNavigation() {

        if (navigating) {

            MapUtils.disableNavigationSettingsOnMap(mapSurfaceView, this);

            navigating = false;

            SKRouteManager.getInstance().clearCurrentRoute();

            navigationAnnotation = null;

            return true;
        }

        return false;
    }

    /**
     * Returns true only when GPS is on, a location is assigned, the current location is non-null
     * and lies inside the city; in that case it also turns on the map location if it is off. With
     * GPS off or outside the city it turns the map location off and shows a dialog. An unassigned
     * location shows a dialog but leaves the map location as it is, and a null current location
     * returns false with no dialog.
     */
    public final boolean checkGpsAndLocation() {

        if (Utils.isGpsEnabled(getContext())) {

            if (!isLocationAssigned()) {

                Utils.showLocationUnknownDialog(this);

            } else if (Utils.getCurrentLocation() != null) {

                if (MapUtils.insideCity(city, Utils.getCurrentLocation())) {

                    if (!myLocationEnabled) enableMyLocationOnMap(true);

                    return true;
                }

                disableMyLocationOnMap();

                Utils.showOutOfMapDialog(this);
            }

        } else {

            disableMyLocationOnMap();

            Utils.showNoGpsDialog(this);
        }

        return false;
    }

    /**
     * The refresh flag is passed to MapUtils; user actions pass true, and re-applying after
     * surface creation passes false.
     */
    public final void enableMyLocationOnMap(boolean refresh) {

        MapUtils.enableLocationSettingsOnMap(mapSurfaceView, refresh);

        myLocationEnabled = true;

        findViewById(R.id.myLocationButt).setBackgroundResource(R.drawable.findme_on);
    }

    /**
     * Every sight from BackupData gets a small marker flagged as a nearby sight, so its own
     * drawable is kept when the marker is enlarged or shrunk.
     */
    public final void addNearBySightAnnotations() {

        List<Sight> sights = BackupData.getInstance(this).getAllSights();
        Utils.printMsg("filtered allSights.size()=" + sights.size());
        for (Sight sight : sights) {
            CustomAnnotation annotation = CustomAnnotation.createAnnot(sight);
            annotation.mIsNearBySight = true;
            ImageView imageView = MapUtils.createImageViewForAnnotSmall(this);
            imageView.setImageDrawable(MapUtils.getMarkerDrawable(this, annotation));
            annotation.setImageView(imageView);
            mapSurfaceView.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
        }

    }

    /**
     * Must run after any change to navigating or navigationVoiceEnabled. While navigating, the
     * voice button shows, the find-me button hides and the route button turns into a cancel
     * button; otherwise the reverse.
     */
    public final void updateNavigationButtons() {
        findViewById(R.id.navigationVoiceButt).setVisibility(navigating ? View.VISIBLE : View.GONE);
        findViewById(R.id.navigationVoiceButt).setBackgroundResource(navigationVoiceEnabled ? R.drawable.voice_navigation_on : R.drawable.voice_navigation_off);

        findViewById(R.id.myLocationButt).setVisibility(navigating ? View.GONE : View.VISIBLE);

        findViewById(R.id.getRouteImageView).setBackgroundResource(navigating ? R.drawable.cancel_route_default : R.drawable.get_route_default);
    }

    /**
     * Posted after surface creation; it only installs the region listener if the map is visible,
     * so that later region changes are recorded into lastMapRegion. onResume removes that listener
     * again.
     */
    public final class RegionListenerRunnable implements Runnable {
        @Override
        public void run() {
            if (mapSurfaceView != null && mapSurfaceView.isMapVisible()) {
                mapViewHolder.setMapRegionChangedListener(new SKMapRegionChangedListener() {
                    public void onMapRegionChangeStarted(SKCoordinateRegion skCoordinateRegion) {
                    }

                    public void onMapRegionChanged(SKCoordinateRegion skCoordinateRegion) {
                        lastMapRegion = skCoordinateRegion;
                    }

                    public void onMapRegionChangeEnded(SKCoordinateRegion skCoordinateRegion) {
                    }
                });
            }
        }
    }

    /**
     * The voice navigation button is not wired here; it gets its listener in
     * onRouteCalculationCompleted while navigating. The popup starts hidden.
     */
    public void initViews() {

        findViewById(R.id.ivback).setOnClickListener(this);
        findViewById(R.id.myLocationButt).setOnClickListener(this);

        compass = new Compass(this);
        compass.needle = findViewById(R.id.needle);

        View routePopup = findViewById(R.id.routePopup);
        popupLayout = routePopup.findViewById(R.id.popupLayout);
        modeLayout = routePopup.findViewById(R.id.mode);
        walksRadioButton = routePopup.findViewById(R.id.walksRadioButton);
        carRadioButton = routePopup.findViewById(R.id.carRadioButton);
        bicycleRadioButton = routePopup.findViewById(R.id.bicycleRadioButton);
        sightNameTextView = routePopup.findViewById(R.id.sightNameTextView);
        sightDistanceTextView = routePopup.findViewById(R.id.sightDistanceTextView);
        sightCategoryTextView = routePopup.findViewById(R.id.sightCategoryTextView);
        sightImageView = routePopup.findViewById(R.id.sightImageView);
        mustSeeImageView = routePopup.findViewById(R.id.mustSeeImage);
        sightImageView.setOnClickListener(this);

        routePopup.findViewById(R.id.routeInfoContainer).setOnClickListener(this);
        routePopup.findViewById(R.id.getRouteImageView).setOnClickListener(this);
        Utils.setOnTouchAlpha(routePopup.findViewById(R.id.getRouteImageView));
        routePopup.findViewById(R.id.walksRadioButtonContainer).setOnClickListener(this);
        routePopup.findViewById(R.id.carRadioButtonContainer).setOnClickListener(this);
        routePopup.findViewById(R.id.bicycleRadioButtonContainer).setOnClickListener(this);
        routePopup.findViewById(R.id.crossButton).setOnClickListener(this);

        // Both animations report to this activity, and onAnimationStart uses them to switch the
        // popup's visibility.
        popupShowAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.popup_show);
        popupShowAnimation.setAnimationListener(this);
        popupHideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.popup_hide);
        popupHideAnimation.setAnimationListener(this);

        popupLayout.setVisibility(View.GONE);
    }

    /**
     * Runs from onAllRoutesCompleted while navigating. It keeps the target in navigationAnnotation
     * so the route can be rebuilt after the surface is recreated, and selectRouteMode(0) syncs the
     * radio buttons with the stored mode.
     */
    public void launchNavigation() {
        navigationAnnotation = selectedAnnotation;//save annot location for navigation

        enableMyLocationOnMap(true);
        MapUtils.enableNavigationSettingsOnMap(mapSurfaceView, this, this);

        modeLayout.setVisibility(View.VISIBLE);
        selectRouteMode(0);
        navigating = true;

        updateNavigationButtons();
    }

    /**
     * Swaps in a big image view: nearby sights keep their own drawable and any other marker gets
     * the default one. The marker then becomes the selected one.
     */
    public void makeMarkerDouble(CustomAnnotation annotation) {
        ImageView imageView = MapUtils.createImageViewForAnnotBig(this);
        if (annotation.mIsNearBySight) {
            imageView.setImageDrawable(MapUtils.getMarkerDrawable(this, annotation));
        } else {
            imageView.setImageDrawable(MapUtils.getMarkerDrawableDefault(this));
        }
        annotation.setImageView(imageView);
        mapSurfaceView.updateAnnotation(annotation);

        selectedAnnotation = annotation;
    }

    /**
     * The reverse of makeMarkerDouble, with a small image view. It does nothing when no marker is
     * selected and clears the selection afterwards.
     */
    public void makeMarkerNormal() {

        if (selectedAnnotation != null) {

            ImageView imageView = MapUtils.createImageViewForAnnotSmall(this);
            if (selectedAnnotation.mIsNearBySight) {
                imageView.setImageDrawable(MapUtils.getMarkerDrawable(this, selectedAnnotation));
            } else {
                imageView.setImageDrawable(MapUtils.getMarkerDrawableDefault(this));
            }
            selectedAnnotation.setImageView(imageView);
            mapSurfaceView.updateAnnotation(selectedAnnotation);

            selectedAnnotation = null;
        }

    }

    public void onAnimationEnd(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * The animation that started is matched against the two loaded animations, so the popup shows
     * or hides as that animation begins.
     */
    public void onAnimationStart(Animation animation) {

        if (animation.equals(popupShowAnimation)) {

            popupLayout.setVisibility(View.VISIBLE);

        } else if (animation.equals(popupHideAnimation)) {

            popupLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Assumes every annotation is a CustomAnnotation, as all markers added here are. Tapping the
     * marker that is already selected (same unique ID) does nothing. Tapping a different one
     * shrinks the old marker and cancels any navigation, since the target changes. The new marker
     * is enlarged, the map pans to it with duration 500, and the popup is animated in only if it
     * was hidden.
     */
    public void onAnnotationSelected(SKAnnotation annotation) {

        final CustomAnnotation customAnnotation = (CustomAnnotation) annotation;

        if (selectedAnnotation != null) {

            if (selectedAnnotation.getUniqueID() == customAnnotation.getUniqueID()) {
                return;
            }

            makeMarkerNormal();

            if (navigating) {
                disableNavigation();
                updateNavigationButtons();
            }
        }

        makeMarkerDouble(customAnnotation);

        mapSurfaceView.animateToLocation(customAnnotation.getLocation(), 500);

        if (popupLayout.getVisibility() == View.GONE) {
            popupLayout.setVisibility(View.VISIBLE);
            popupLayout.startAnimation(popupShowAnimation);
        }

        setAnnotationDetailOnPopup(customAnnotation);
    }

    public void onClick(View v) {

        if (v.getId() == R.id.myLocationButt) {

            if (myLocationEnabled) {
                disableMyLocationOnMap();
            } else {
                checkGpsAndLocation();
            }

        } else if (v.getId() == R.id.sightImageView || v.getId() == R.id.routeInfoContainer) {

            // The sight id is narrowed to int and passed as the "sightId" extra; custom sights
            // open CsLocViewActivity and the others open SfgSightInfoViewActivity.
            int mId = (int) selectedAnnotation.mId;

            Utils.printMsg("currentSelectedAnnotation.mIsCustomSight:" + selectedAnnotation.mIsCustomSight);

            Intent sightInfoIntent;
            if (selectedAnnotation.mIsCustomSight)
                sightInfoIntent = new Intent(this, CsLocViewActivity.class);
            else
                sightInfoIntent = new Intent(this, SfgSightInfoViewActivity.class);
            sightInfoIntent.putExtra("sightId", mId);
            startActivity(sightInfoIntent);

        } else if (v.getId() == R.id.crossButton) {

            // Closing the popup also hides the route modes, shrinks the marker and stops
            // navigation, leaving no selection.
            popupLayout.setVisibility(View.GONE);
            popupLayout.startAnimation(popupHideAnimation);

            modeLayout.setVisibility(View.GONE);

            makeMarkerNormal();

            disableNavigation();

            updateNavigationButtons();

        } else if (v.getId() == R.id.getRouteImageView) {

            // The route button toggles: it cancels while navigating, and otherwise starts a route
            // using the stored mode (0).
            if (navigating) {

                disableNavigation();

                updateNavigationButtons();

            } else {

                startRouteOnTapRouteInfo(0, true);
            }

        } else if (v.getId() == R.id.walksRadioButtonContainer) {

            // Each mode button stores its mode (1 walk, 2 car, 3 bicycle) and requests a new
            // route.
            startRouteOnTapRouteInfo(1, true);

        } else if (v.getId() == R.id.carRadioButtonContainer) {

            startRouteOnTapRouteInfo(2, true);

        } else if (v.getId() == R.id.bicycleRadioButtonContainer) {

            startRouteOnTapRouteInfo(3, true);

        } else if (v.getId() == R.id.ivback) {
            onBackPressed();
        } else if (v.getId() == R.id.navigationVoiceButt) {
            // The new state is saved to preferences at once, so the next onCreate starts with it.
            navigationVoiceEnabled = !navigationVoiceEnabled;
            updateNavigationButtons();
            navigationVoiceSettings.setNavigationVoiceEnabled(navigationVoiceEnabled);
        }

    }

    /**
     * Returns before setContentView if the map library fails to load, and finishes with a toast if
     * no tour has the given id. The holder is assigned here, so the later applySettingsOnMapView
     * call configures the map instead of re-finding the holder.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (MapUtils.failedSKMapLibrary(this))
            return;

        setContentView(R.layout.discovery_walk_map_layout);
        tourId = getIntent().getIntExtra("tourId", 0);

        tour = BackupData.getInstance(this).loadDiscoveryTour(tourId);

        if (tour == null) {
            Utils.showToast(this, R.string.not_found);
            finish();
            return;
        } else {
            Utils.printMsg("tourId@" + tourId);
            discoveryGalleries = BackupData.getInstance(this).getDiscoveryWalkGallery(tour.getTourId());
        }

        city = Utils.getCurrentCity();

        mapViewHolder = findViewById(R.id.map_surface_holder);

        navigationVoiceSettings = new AppPreferences(this);
        navigationVoiceEnabled = navigationVoiceSettings.isNavigationVoiceEnabled();

        initViews();

        mapViewHolder.setMapSurfaceCreatedListener(this);
        mapViewHolder.setMapAnnotationListener(this);
    }

    /**
     * Stops navigation and tells the user once the destination is reached; it does nothing when
     * not navigating.
     */
    public void onDestinationReached() {

        if (navigating) {

            disableNavigation();

            updateNavigationButtons();

            Utils.showAlertDialog(getContext(), getString(R.string.destination_reached_msg));
        }
    }

    public void onFreeDriveUpdated(String s, String s1, String s2, SKNavigationState.SKStreetType skStreetType, double v, double v1) {
    }

    /**
     * Reports every position to the map engine, but only refreshes the popup distance when a
     * marker is selected and the base class judges the location as moved.
     */
    public void onLocationChanged(Location location) {

        super.onLocationChanged(location);

        GeoUtils.reportCurrentSKPosition();

        if (selectedAnnotation != null && isLocationMoved(location)) {

            showDistanceToSight(selectedAnnotation.getLocation());
        }

    }

    public void onOnlineRouteComputationHanging(int i) {
    }

    /**
     * Stops navigation on the map but keeps the navigating flag and navigationAnnotation, so
     * onSurfaceCreated can request the route again.
     */
    public void onPause() {

        if (navigating) {
            MapUtils.stopNavigationSettingsOnMap(mapSurfaceView, this);
        }

        mapViewHolder.onPause();

        compass.stop();

        super.onPause();
    }

    public void onReRoutingStarted() {
    }

    /**
     * Removes the region listener so that lastMapRegion keeps the region from before the pause
     * until RegionListenerRunnable installs it again. The route listener is registered on every
     * resume.
     */
    public void onResume() {

        super.onResume();

        mapViewHolder.setMapRegionChangedListener(null);

        mapViewHolder.onResume();

        SKRouteManager.getInstance().setRouteListener(this);

        compass.start();
    }

    /**
     * The voice button only gets its click listener once a route finishes calculating while
     * navigating.
     */
    public void onRouteCalculationCompleted(SKRouteInfo skRouteInfo) {

        if (navigating) {
            findViewById(R.id.navigationVoiceButt).setOnClickListener(this);
        }
    }

    public void onRouteCalculationFailed(SKRouteListener.SKRoutingErrorCode skroutingErrorCode) {
    }

    public void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer skRouteJsonAnswer) {
    }

    /**
     * Audio advice plays only while navigating with voice enabled.
     */
    public void onSignalNewAdviceWithAudioFiles(String[] paths, boolean playPath) {

        if (navigating && navigationVoiceEnabled) {
            SKToolsAdvicePlayer.getInstance().playAdvice(paths, 1);
        }
    }

    public void onSignalNewAdviceWithInstruction(String s) {
    }

    public void onSpeedExceededWithAudioFiles(String[] paths, boolean playPath) {
    }

    public void onSpeedExceededWithInstruction(String s, boolean speeding) {
    }

    /**
     * Order matters: the surface and compass come first, then settings, the user location (skipped
     * while navigating), the tour path, a route rebuild if navigation was active, and the sight
     * markers. After that the saved region is restored, or else the map fits the tour path or
     * falls back to the city centre and zoom. Any exception is printed and the rest of the setup
     * is skipped.
     */
    public void onSurfaceCreated(SKMapViewHolder holder) {
        try {

            mapSurfaceView = MapUtils.initMapSurfaceView(holder);

            compass.setMapView(mapSurfaceView);

            applySettingsOnMapView();

            if (myLocationEnabled && !navigating) enableMyLocationOnMap(false);

            if (tour.getPath().size() > 0)
                MapUtils.drawRoute(mapSurfaceView, tour.getPath());

            if (navigationAnnotation != null) {
                // Passing 0 reuses the stored mode, and false leaves the navigating flag as it
                // was; the call returns at once if no marker is selected.
                startRouteOnTapRouteInfo(0, false);
            }

            //add near by sight annotations
            addNearBySightAnnotations();

            if (lastMapRegion != null) {

                // The region is restored after 1000 ms, and the selected marker is enlarged again
                // on the new surface.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {

                        boolean animate = false;

                        mapSurfaceView.changeMapVisibleRegion(lastMapRegion, animate);

                        if (selectedAnnotation != null) makeMarkerDouble(selectedAnnotation);
                    }

                }, 1000);

            } else {

                //auto zoom to fit markers
                if (tour.getPath().size() > 0) {
                    MapUtils.fitMapToMarkerList(mapSurfaceView, tour.getPath());
                } else {
                    mapSurfaceView.changeMapVisibleRegion(new SKCoordinateRegion(city.getSKCoordinate(), city.getCenterZoom()), false);
                }
            }

            //after 2 sec start saving further changes of the visible region
            new Handler(Looper.getMainLooper()).postDelayed(new RegionListenerRunnable(), 2000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The route mode row is hidden for a newly shown sight. A thumbnail is used only if its path
     * is non-null, non-empty and does not contain "/attr/0000.jpg"; otherwise the no-photo icon
     * shows. Custom sights load a scaled bitmap from the file path, and other sights load from the
     * images store. A category that is null or empty hides the category line.
     */
    public void setAnnotationDetailOnPopup(CustomAnnotation customAnnotation) {
        try {

            modeLayout.setVisibility(View.GONE);

            if (customAnnotation.mThumbnailPath != null && !customAnnotation.mThumbnailPath.equals("") && !customAnnotation.mThumbnailPath.contains("/attr/0000.jpg")) {
                if (customAnnotation.mIsCustomSight) {
                    sightImageView.setImageBitmap(ImageUtils.getBitmapFromFileScaled(Utils.getImagePath(customAnnotation.mThumbnailPath), getActivity()));
                } else {
                    sightImageView.setImageBitmap(Utils.getBitmapFromImages(customAnnotation.mThumbnailPath));
                }
            } else {
                sightImageView.setImageResource(R.drawable.img_no_photo_icon);
            }

            mustSeeImageView.setVisibility(customAnnotation.mIsMustSee ? View.VISIBLE : View.GONE);

            sightNameTextView.setText(customAnnotation.mName);

            showDistanceToSight(customAnnotation.getLocation());

            if (customAnnotation.mCategory != null && !customAnnotation.mCategory.isEmpty()) {

                sightCategoryTextView.setText(customAnnotation.mCategory);
                sightCategoryTextView.setVisibility(View.VISIBLE);

            } else {

                sightCategoryTextView.setVisibility(View.GONE);
            }

            selectedAnnotation = customAnnotation;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows "__.__" until a location is assigned, otherwise the distance in km from the current
     * position, formatted by Utils.
     */
    public void showDistanceToSight(SKCoordinate coordinate) {

        String text = "__." + "__";

        if (Utils.isLocationAssigned()) {

            text = Utils.formatDistanceAwayString(GeoUtils.distanceKm(coordinate, GeoUtils.getCurrentSKCoordinate()));
        }

        sightDistanceTextView.setText(text);
    }

    /**
     * Does nothing without a selected marker. It sets the mode, and only when the GPS check passes
     * does it compute an offline route from the current position to the marker; the mode row is
     * shown either way. Navigation itself starts later, in onAllRoutesCompleted.
     */
    public void startRouteOnTapRouteInfo(int routeMode, boolean setNavigating) {

        if (selectedAnnotation == null) return;

        selectRouteMode(routeMode);

        boolean gpsTrue = checkGpsAndLocation();

        if (gpsTrue) {
            if (setNavigating) navigating = true;

            MapUtils.prepareAndShowOfflineRoute(mapSurfaceView, GeoUtils.getCurrentSKCoordinate(), selectedAnnotation.getLocation(), null, city, true);
        }

        modeLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void onUpdateNavigationState(SKNavigationState skNavigationState) {

    }

    @Override
    public void onViaPointReached(int i) {

    }

    @Override
    public void onVisualAdviceChanged(boolean b, boolean b1, SKNavigationState skNavigationState) {

    }

    public void onTunnelEvent(boolean b) {

    }

    /**
     * Navigation is launched only when the navigating flag is still set once all routes are
     * computed.
     */
    public void onAllRoutesCompleted() {

        if (navigating) {
            launchNavigation();
        }
    }
}
