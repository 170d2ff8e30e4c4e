package com.calvaza.android.entity;

import android.widget.ImageView;

import com.calvaza.android.util.GeoUtils;
import com.calvaza.android.util.Utils;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.map.SKAnnotation;
import com.zentatec.ngx.map.SKAnnotationView;

/**
 * A marker on the map: a sight ("sighttype"), a custom location ("Custom"), a tour ("tourtype"),
 * a track photo, or a place of the locations database (its OSM type).
 */
public class CustomAnnotation extends SKAnnotation {

	public Sight entity;
	public String mCategory;
	public long mId;
	public boolean mIsCustomSight;
	public boolean mIsMustSee;
	public boolean mIsNearBySight;
	public boolean mIsTrackSight;
	public String mName;
	public String mThumbnailPath;
	public String mType;
	public int numberOnPin;

	public CustomAnnotation(int id) {
		super(id);
	}

	public static CustomAnnotation createAnnot(Sight sight) {
		// The annotation id is the sight id, and tours also use their own id, so a sight and a
		// tour with the same number get the same id.
		CustomAnnotation annotation = new CustomAnnotation(sight.getSightId());
		annotation.entity = sight;
		annotation.mId = sight.getSightId();
		annotation.mName = sight.getName();
		annotation.mCategory = sight.getType();
		// matchType compares against these strings, so "Custom" and "sighttype" must be spelled
		// exactly as they are here.
		annotation.mType = sight.isCustomSight() ? "Custom" : "sighttype";
		annotation.mIsCustomSight = sight.isCustomSight();
		annotation.mIsMustSee = sight.isMustSee();
		annotation.mThumbnailPath = sight.getThumbnailPath();
		annotation.setLocation(new SKCoordinate(sight.getLocationLat(), sight.getLocationLon()));
		return annotation;
	}

	/**
	 * The marker stands at the tour's first sight.
	 */
	public static CustomAnnotation createAnnot(Tour tour) {
		CustomAnnotation annotation = new CustomAnnotation(tour.getTourId());
		annotation.mId = tour.getTourId();
		annotation.mName = tour.getTourName();
		annotation.mType = "tourtype";
		annotation.mThumbnailPath = tour.getImage();
		// Throws when the tour has no sights, because the marker needs a first sight to stand on.
		Sight start = tour.getTourSights().get(0);
		annotation.setLocation(new SKCoordinate(start.getLocationLat(), start.getLocationLon()));
		return annotation;
	}

	/**
	 * Distance from the current location; the current location must be known.
	 */
	public String getDistanceToCurrentLocationNL() {
		return Utils.formatDistanceAwayString(GeoUtils.distanceKm(getLocation(), GeoUtils.getCurrentSKCoordinate()));
	}

	public boolean matchType(String type) {
		// Because the argument is the receiver, a null mType gives false, while a null type
		// throws.
		return type.equals(mType);
	}

	public void setImageView(ImageView imageView) {
		// Each call makes a new wrapper and replaces whatever view the marker had.
		SKAnnotationView annotationView = new SKAnnotationView();
		annotationView.setView(imageView);
		setAnnotationView(annotationView);
	}
}
