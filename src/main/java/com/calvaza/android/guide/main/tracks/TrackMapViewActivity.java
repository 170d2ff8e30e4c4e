/*
 * Shows one saved track on a map, with its route line, thumbnail markers for its photo stops, a
 * compass and a my-location toggle. onCreate loads the track by the intent's id and finishes if it
 * is missing. The map library then calls onSurfaceCreated, which draws the route, adds markers and
 * picks the visible region. Two seconds later a listener starts saving the region in lastRegion,
 * so the next surface creation restores it instead of refitting. Tapping a marker opens the
 * gallery at that photo, and delete asks for confirmation before removing the track.
 */
package com.calvaza.android.guide.main.tracks;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.entity.TrackSight;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.guide.main.MainActivity;
import com.calvaza.android.guide.main.helpers.GalleryViewActivity;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.Compass;
import com.calvaza.android.util.GeoUtils;
import com.calvaza.android.util.MapUtils;
import com.calvaza.android.util.Utils;
import com.zentatec.ngx.map.SKAnimationSettings;
import com.zentatec.ngx.map.SKAnnotation;
import com.zentatec.ngx.map.SKCoordinateRegion;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.map.SKMapViewHolder;
import com.zentatec.ngx.map.maplistener.SKAnnotationListener;
import com.zentatec.ngx.map.maplistener.SKMapRegionChangedListener;
import com.zentatec.ngx.map.maplistener.SKMapSurfaceCreatedListener;

import java.util.List;

import app.backup2.BackupData;

public class TrackMapViewActivity extends AppCompatActivityLocationBase implements View.OnClickListener, SKMapSurfaceCreatedListener, SKAnnotationListener {

	/**
	 * Read from the intent extra, and 0 when that extra is absent.
	 */
	public int trackId;
	/**
	 * Stays null until the delayed region listener reports a change. While it is null, the map is
	 * fitted to the track or the city instead of restored.
	 */
	public SKCoordinateRegion lastRegion;

	public Tour track;
	public SKMapViewHolder mapViewHolder;
	public SKMapSurfaceView mapSurfaceView;

	/**
	 * Drives the location button's image, and is applied again when the surface is recreated.
	 */
	public boolean myLocationEnabled;
	public City currentCity;
	public Compass compass;

	/**
	 * Works in two modes. With no holder yet, it only finds the holder, registers the callbacks
	 * and returns. With a holder, it applies the map settings and adds the attribution and scale
	 * views once, guarded by the scale-view flag. onSurfaceCreated reaches the second mode because
	 * onCreate has already set the holder.
	 */
	public void applySettingsOnMapView() {
		if (mapViewHolder == null) {
			mapViewHolder = findViewById(R.id.map_surface_holder);
			mapViewHolder.setMapSurfaceCreatedListener(this);
			mapViewHolder.setMapAnnotationListener(this);

			return;
		}

		MapUtils.applySettingsOnMapView(mapSurfaceView, myLocationEnabled);

		if (!mapViewHolder.isScaleViewEnabled()) {
			mapViewHolder.setAttributionsLayout(this, SKMapViewHolder.SKAttributionPosition.BOTTOM_MIDDLE);
			mapViewHolder.setScaleViewEnabled(true);
			MapUtils.applySettingsOnMapScale(mapViewHolder);
		}
	}

	/**
	 * The dialog cannot be cancelled by back or by an outside touch, so it closes only through its
	 * two buttons.
	 */
	public void deleteTrackDialog() {
		final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.dialog_delete_track);
		dialog.show();

		Button button = dialog.findViewById(R.id.yes_dialog_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// The forceRefresh flag makes the main screen reload after the deletion, and then
				// this screen closes.
				if (track != null) {
					BackupData.getInstance(getContext()).deleteTrack(track);
					MainActivity.forceRefresh = true;
					onBackPressed();
				}
			}
		});

		button = dialog.findViewById(R.id.no_dialog_button);
		button.setOnClickListener(new DismissOnClickListener(dialog));
	}

	/**
	 * Used both when the user switches location off and when location turns out to be unusable.
	 */
	public void disableMyLocationOnMap() {
		MapUtils.disableLocationSettingsOnMap(mapSurfaceView);
		myLocationEnabled = false;
		findViewById(R.id.myLocationButt).setBackgroundResource(R.drawable.findme_off);
	}

	/**
	 * Adds one annotation for each parsed sight that has an image name, and a null list adds
	 * nothing. Each marker gets a 100 by 100 thumbnail. If decoding throws, the error is printed
	 * and the marker is still added without a bitmap. Needs mapSurfaceView, so it runs only from
	 * onSurfaceCreated.
	 */
	public final void initMarkers() {
		List<TrackSight> tracksights = BackupData.parseTrackSights(track.getTrackSights());
		if (tracksights != null) {
			CustomAnnotation annotation;
			ImageView annotImg;
			Bitmap bitmap, ThumbImage;
			for (TrackSight ts : tracksights) {
				if (ts.getImgName() == null || ts.getImgName().isEmpty()) {
					continue;
				}

				// The sight's hash code becomes the annotation id, and mIsTrackSight marks the
				// annotation as a track photo.
				annotation = new CustomAnnotation(ts.hashCode());
				annotation.mIsTrackSight = true;
				annotImg = MapUtils.createImageViewForAnnot(getActivity());

				try {
					bitmap = BitmapFactory.decodeFile(Utils.getImagePath(ts.getImgName()));
					ThumbImage = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
					annotImg.setImageBitmap(ThumbImage);
				} catch (Exception e) {
					e.printStackTrace();
				}

				annotation.setImageView(annotImg);
				// onAnnotationSelected uses this image name to find the matching photo.
				annotation.mName = ts.getImgName();
				annotation.setLocation(ts.getSkCoordinate());

				mapSurfaceView.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
			}
		}
	}

	/**
	 * A tap on the container and a tap on its inner button both go to onClick, so the two behave
	 * the same. The compass is tied to its needle view here, and its map view is set later, in
	 * onSurfaceCreated.
	 */
	public void initViews() {
		RelativeLayout containerButt = findViewById(R.id.savedTrackMapBackButtContainer);
		ImageButton backButton = findViewById(R.id.backFromMapView);

		containerButt.setOnClickListener(this);
		backButton.setOnClickListener(this);

		ImageButton myLocationButt = findViewById(R.id.myLocationButt);
		myLocationButt.setOnClickListener(this);

		containerButt = findViewById(R.id.deleteTrackButtContainer);
		ImageButton deleteButton = findViewById(R.id.deleteTrackButt);

		containerButt.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		compass = new Compass(this);
		compass.needle = findViewById(R.id.needle);
	}

	@Override
	public void onAnnotationSelected(SKAnnotation annot) {
		CustomAnnotation annotation = (CustomAnnotation) annot;
		int startPos = GalleryViewActivity.setTrackList(annotation.mName, track.getTrackSights());
		Intent intent = new Intent(getContext(), GalleryViewActivity.class);
		intent.putExtra("index", startPos);
		startActivity(intent);
	}

	/**
	 * When location is on, the location button turns it off. Otherwise location turns on only if
	 * GPS is on, a location is assigned and it lies inside currentCity. GPS off, or a position
	 * outside the city, turns it off and shows a dialog. An unknown location shows a dialog and
	 * leaves the state unchanged.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.savedTrackMapBackButtContainer || view.getId() == R.id.backFromMapView) {
			onBackPressed();
		} else if (view.getId() == R.id.myLocationButt) {
			if (myLocationEnabled) {
				disableMyLocationOnMap();
			} else if (Utils.isGpsEnabled(getContext())) {
				if (!isLocationAssigned()) {
					Utils.showLocationUnknownDialog(this);
				} else if (Utils.getCurrentLocation() != null) {
					if (MapUtils.insideCity(currentCity, Utils.getCurrentLocation())) {
						if (!myLocationEnabled) {
							MapUtils.enableLocationSettingsOnMap(mapSurfaceView, true);
							myLocationEnabled = true;
							findViewById(R.id.myLocationButt).setBackgroundResource(R.drawable.findme_on);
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
		} else if (view.getId() == R.id.deleteTrackButtContainer || view.getId() == R.id.deleteTrackButt) {
			deleteTrackDialog();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the map library check fails, the method returns right away, leaving no layout and
		// no track set.
		if (MapUtils.failedSKMapLibrary(this)) {
			return;
		}

		setContentView(R.layout.track_map_layout);

		// If the id does not load, the track is null, and the null check below ends the screen
		// with a toast.
		trackId = getIntent().getIntExtra("trackId", 0);

		Utils.printMsg("trackId# " + trackId);

		track = BackupData.getInstance(this).loadTrack(trackId);
		if (track == null) {
			Utils.showToast(this, R.string.not_found);
			finish();
			return;
		}

		currentCity = Utils.getCurrentCity();

		mapViewHolder = findViewById(R.id.map_surface_holder);

		initViews();

		// The listeners are registered after initViews, so the compass exists before
		// onSurfaceCreated calls setMapView on it.
		mapViewHolder.setMapSurfaceCreatedListener(this);
		mapViewHolder.setMapAnnotationListener(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		super.onLocationChanged(location);
		GeoUtils.reportCurrentSKPosition();
	}

	@Override
	public void onPause() {
		// The map and the compass are paused before the base class pause runs.
		mapViewHolder.onPause();
		compass.stop();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Removing the listener stops it from saving regions while the map resumes. Only
		// DelayedRegionListener attaches it again.
		mapViewHolder.setMapRegionChangedListener(null);
		mapViewHolder.onResume();
		compass.start();
	}

	@Override
	public void onSurfaceCreated(SKMapViewHolder holder) {
		try {
			mapSurfaceView = MapUtils.initMapSurfaceView(holder);

			compass.setMapView(mapSurfaceView);

			applySettingsOnMapView();

			MapUtils.setMaximumZoomLimit(mapSurfaceView, Upgrade.isGuideUnlocked());

			// Turns the location layer back on when it was on before the surface was recreated.
			if (myLocationEnabled) {
				MapUtils.enableLocationSettingsOnMap(mapSurfaceView, false);
				myLocationEnabled = true;
				findViewById(R.id.myLocationButt).setBackgroundResource(R.drawable.findme_on);
			}

			// The route and the markers are drawn only when the path has at least one point.
			if (track.getPath().size() > 0) {
				MapUtils.drawRoute(mapSurfaceView, track.getPath());
				initMarkers();
			}

			// A saved region is restored after one second. Without one, a non-empty path is fitted
			// to the screen, and an empty path falls back to the city's center and zoom.
			if (lastRegion != null) {
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						// restore the last visible region of the map
						mapSurfaceView.changeMapVisibleRegion(lastRegion, false);
					}
				}, 1000);
			} else if (track.getPath().size() > 0) {
				MapUtils.fitMapToMarkerList(mapSurfaceView, track.getPath());
			} else {
				mapSurfaceView.changeMapVisibleRegion(new SKCoordinateRegion(currentCity.getSKCoordinate(), currentCity.getCenterZoom()), false);
			}

			// Region changes in the first two seconds, including the one-second restore, are
			// therefore not saved to lastRegion.
			new Handler(Looper.getMainLooper()).postDelayed(new DelayedRegionListener(), 2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Attaches the listener only if the surface exists and the map is visible at that moment.
	 * Otherwise no region is saved until the next surface creation.
	 */
	public final class DelayedRegionListener implements Runnable {
		@Override
		public void run() {
			if (mapSurfaceView != null && mapSurfaceView.isMapVisible()) {
				mapViewHolder.setMapRegionChangedListener(new SKMapRegionChangedListener() {
					@Override
					public void onMapRegionChanged(SKCoordinateRegion mapRegion) {
						lastRegion = mapRegion;
					}

					@Override
					public void onMapRegionChangeStarted(SKCoordinateRegion mapRegion) {
					}

					@Override
					public void onMapRegionChangeEnded(SKCoordinateRegion mapRegion) {
					}
				});
			}
		}
	}
}
