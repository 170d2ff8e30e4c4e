/*
 * Shows the shared custom tour's sights as numbered pins on a map with a walking route, and
 * reports the route's distance and estimated duration. onCreate first requires the static
 * CWBaseActivity.customTour to hold at least two sights and optionally sorts them, then inflates
 * the layout, registers this activity as the map holder's listener and builds the callout bubble.
 * The map surface only exists once onSurfaceCreated runs, which configures it, adds one pin per
 * sight and passes the tour's via points to MapUtils.ShowOfflineRoute. Tapping a pin fills and
 * shows the callout, and tapping the map hides it. onRouteCalculationCompleted writes the distance
 * and duration both to the screen and back into customTour.
 */
package com.calvaza.android.guide.main.custom_walk;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.Compass;
import com.calvaza.android.util.MapUtils;
import com.calvaza.android.util.Utils;
import com.zentatec.ngx.map.SKAnimationSettings;
import com.zentatec.ngx.map.SKAnnotation;
import com.zentatec.ngx.map.SKAnnotationView;
import com.zentatec.ngx.map.SKCalloutView;
import com.zentatec.ngx.map.SKCoordinateRegion;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.map.SKMapViewHolder;
import com.zentatec.ngx.map.SKScreenPoint;
import com.zentatec.ngx.map.maplistener.SKAnnotationListener;
import com.zentatec.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.zentatec.ngx.map.maplistener.SKMapTapListener;
import com.zentatec.ngx.routing.SKRouteInfo;
import com.zentatec.ngx.routing.SKRouteJsonAnswer;
import com.zentatec.ngx.routing.SKRouteListener;
import com.zentatec.ngx.routing.SKViaPoint;

import java.util.ArrayList;
import java.util.List;

public class CWViewWalkRouteActivity extends CWBaseActivity implements SKMapSurfaceCreatedListener,
		SKRouteListener, SKAnnotationListener, SKMapTapListener {
	/**
	 * The holder exists from onCreate, but mapSurfaceView stays null until onSurfaceCreated
	 * assigns it.
	 */
	public SKMapViewHolder mapViewHolder;
	public SKMapSurfaceView mapSurfaceView;
	public SKCalloutView calloutView;
	public TextView routeDetailsView, nameView, categoryView, distanceView;
	public SKAnnotation selectedAnnotation;
	public Compass compass;

	/**
	 * Has two roles: with no holder yet it looks the holder up and registers the listeners;
	 * otherwise it applies MapUtils settings to the surface. onCreate already sets the holder, so
	 * the call from onSurfaceCreated takes the settings branch on the new surface.
	 */
	public void applySettingsOnMapView() {
		if (mapViewHolder == null) {
			mapViewHolder = findViewById(R.id.map_surface_holder);
			mapViewHolder.setMapSurfaceCreatedListener(this);
			mapViewHolder.setMapAnnotationListener(this);
			mapViewHolder.setMapTapListener(this);
		} else {
			MapUtils.applySettingsOnMapView(mapSurfaceView, false);
		}
	}

	@Override
	public void onAnnotationSelected(SKAnnotation skAnnotation) {

		// Selection is compared by reference, so tapping the pin that is already selected neither
		// re-shows the callout nor rebuilds its view.
		if (selectedAnnotation == skAnnotation) {
			return;
		} else {
			calloutView.showAtLocation(skAnnotation.getLocation(), false);

			// The cast holds because onSurfaceCreated adds only CustomAnnotation pins to this map.
			CustomAnnotation annotation = (CustomAnnotation) skAnnotation;
			nameView.setText(annotation.mName);
			categoryView.setText(annotation.mCategory);
			// Without a known location the bubble shows the "__.__" placeholder instead of a
			// distance.
			String distanceString = Utils.isLocationAssigned() ? annotation
					.getDistanceToCurrentLocationNL() : "__.__";
			distanceView.setText(distanceString);

			// A fresh small image view is built for the pin, and updateAnnotation pushes it to the
			// map.
			SKAnnotationView annotationView = new SKAnnotationView();

			ImageView ivAnnotationView = MapUtils.createImageViewForAnnotSmall(this);
			ivAnnotationView.setImageDrawable(MapUtils.createDrawableForAnnotSmall(this,
					annotation));
			annotationView.setView(ivAnnotationView);

			annotation.setAnnotationView(annotationView);
			mapSurfaceView.updateAnnotation(annotation);
		}
		// Reached only for a newly selected pin; onSingleTap resets it to null.
		selectedAnnotation = skAnnotation;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A route needs at least two sights, so a missing tour or a one-sight tour ends the
		// screen; the return stops the layout code from running after finish().
		if (CWBaseActivity.customTour == null
				|| CWBaseActivity.customTour.getTourSights().size() < 2) {
			Utils.showToast(this, R.string.cs_minimum_num_sights);
			finish();
			return;
		}
		// render sights in order
		if (CWBaseActivity.autoSort) {
			List<Sight> sights = CWBaseActivity.customTour.getTourSights();
			// Sorting happens here, before onSurfaceCreated numbers the pins from the tour's sight
			// list.
			CWBaseActivity.sortSights(sights);
		}

		/*
		 * Layout components
		 */
		titleView.setText("View Walk Route");
		// This screen has no next step, so the next button and its label are hidden.
		nextView.setVisibility(View.INVISIBLE);
		findViewById(R.id.nextLabel).setVisibility(View.INVISIBLE);

		// With attachToRoot true, inflate returns contentFrame itself, so the lookups below search
		// the inflated layout inside it.
		final View contentView = getLayoutInflater().inflate(
				R.layout.custom_tour_view_walk_route, contentFrame, true);

		// Setting the holder here means the later applySettingsOnMapView call takes its settings
		// branch instead of registering the listeners again.
		mapViewHolder = contentView.findViewById(R.id.map_surface_holder);
		mapViewHolder.setMapSurfaceCreatedListener(this);
		mapViewHolder.setMapAnnotationListener(this);
		mapViewHolder.setMapTapListener(this);

		this.routeDetailsView = contentView.findViewById(
				R.id.routeDetailsTextView);
		compass = new Compass(this);
		// The needle is wired before onResume calls compass.start(); the map view is attached
		// later in onSurfaceCreated.
		compass.needle = contentView.findViewById(R.id.needle);

		calloutView = mapViewHolder.getCalloutView();
		// The bubble is inflated without a parent because the callout hosts it through
		// setCustomView.
		final View bubbleView = getLayoutInflater().inflate(R.layout.custom_tour_bubble,
				null, false);

		distanceView = bubbleView.findViewById(R.id.distance);
		nameView = bubbleView.findViewById(R.id.name);
		categoryView = bubbleView.findViewById(R.id.category);
		CheckBox checkBox = bubbleView.findViewById(R.id.checkbox);
		// The bubble's checkbox is hidden because the callout here only displays the sight.
		checkBox.setVisibility(View.GONE);

		nameView.setSelected(true);
		categoryView.setSelected(true);

		calloutView.setVerticalOffset(30.0f);
		calloutView.setCustomView(bubbleView);
		Utils.printMsg("Tour name: " + CWBaseActivity.customTour.getTourName()
				+ "\nTour sights: " + CWBaseActivity.customTour.getTourSights().size());
	}

	@Override
	public void onOnlineRouteComputationHanging(int i) {
	}

	@Override
	public void onPause() {
		// The map and compass are paused before super.onPause, mirroring onResume, which resumes
		// them after super.onResume.
		mapViewHolder.onPause();
		compass.stop();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapViewHolder.onResume();
		compass.start();
	}

	@Override
	public void onRouteCalculationCompleted(SKRouteInfo skRouteInfo) {
		double distanceMeters = skRouteInfo.getDistance();
		// The duration helper returns hours, and multiplying by 60 gives minutes; for example 1.5
		// hours is shown and stored as 90 minutes.
		double hrs = Utils.getCustomWalkDurationHrs(distanceMeters, CWBaseActivity.customTour
				.getTourSights().size());

		routeDetailsView.setText("Walk Distance: "
				+ Utils.formatDistanceString(Utils.convertMeToKm(distanceMeters))
				+ "\nWalk Duration: " + Utils.formatDurationString(hrs * 60));
		// Storing the values on the shared tour lets other screens read them after this one
		// closes.
		CWBaseActivity.customTour.setDistanceInMeters(distanceMeters);
		CWBaseActivity.customTour.setDurationInMinutes(hrs * 60);
	}

	@Override
	public void onDoubleTap(SKScreenPoint skScreenPoint) {
	}

	@Override
	public void onLongPress(SKScreenPoint skScreenPoint) {
	}

	@Override
	public void onSingleTap(SKScreenPoint skScreenPoint) {
		// Clearing selectedAnnotation lets the next tap on the same pin show the callout again
		// instead of being ignored.
		if (calloutView.isShown()) {
			calloutView.hide();
			selectedAnnotation = null;
		}
	}

	@Override
	public void onAllRoutesCompleted() {
	}

	@Override
	public void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer routeJsonAnswer) {
	}

	@Override
	public void onRouteCalculationFailed(SKRoutingErrorCode skRoutingErrorCode) {
	}

	@Override
	public void onSurfaceCreated(SKMapViewHolder skMapViewHolder) {
		// Any exception during surface setup is only printed, leaving the map with whatever was
		// set up before it.
		try {
			mapSurfaceView = MapUtils.initMapSurfaceView(skMapViewHolder);
			compass.setMapView(mapSurfaceView);
			applySettingsOnMapView();

			// The zoom limit depends on whether Upgrade reports the guide as unlocked.
			MapUtils.setMaximumZoomLimit(mapSurfaceView, Upgrade
					.isGuideUnlocked());
			// The view starts centred on the current city at its centre zoom, with no animation.
			mapSurfaceView.changeMapVisibleRegion(new SKCoordinateRegion(Utils
					.getCurrentCity().getSKCoordinate(), Utils
					.getCurrentCity().getCenterZoom()), false);

			List<Sight> sights = CWBaseActivity.customTour.getTourSights();

			CustomAnnotation annotation;
			for (int i = 0; i < sights.size(); i++) {
				annotation = CustomAnnotation.createAnnot(sights.get(i));
				annotation.entity = sights.get(i);
				// Pins are numbered from 1 in list order, so the third sight shows 3.
				annotation.numberOnPin = i + 1;

				SKAnnotationView annotationView = new SKAnnotationView();

				ImageView ivAnnotationView = MapUtils.createImageViewForAnnotSmall(this);
				ivAnnotationView.setImageDrawable(MapUtils.createDrawableForAnnotSmall(this,
						annotation));
				annotationView.setView(ivAnnotationView);

				annotation.setAnnotationView(annotationView);
				mapSurfaceView.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
			}

			ArrayList<SKViaPoint> viaList = CWBaseActivity.customTour.getTourSightsViaPoints();
			// The route is drawn through the tour's via points, which come from the same
			// customTour.
			MapUtils.ShowOfflineRoute(mapSurfaceView, viaList, true);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
