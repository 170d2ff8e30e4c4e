/*
 * Holds one walk as loaded from storage: its name, distance, duration, images, kind flags and the
 * ordered list of sights. Map inputs are derived from that sight list. getCenterLocation,
 * getUniqueTourSights and getTourSightsViaPoints read the same tourSights list in its stored
 * order, so changes made through getTourSights show up in their next results. The stored route is
 * looked up by tourId, not by id.
 */
package com.calvaza.android.entity;

import android.content.Context;
import android.location.Location;

import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.routing.SKViaPoint;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import app.backup2.BackupData;

/**
 * A walk: a guide or custom tour, a discovery walk (ctw_tours) or a recorded track.
 */
public class Tour {

	private int id;
	private int tourId;
	/**
	 * Starts as an empty string, so getTourName returns null only after setTourName(null).
	 */
	private String tourName = "";
	private String tourDescription;
	private double distanceInMeters;
	private double durationInMinutes;
	private String image;
	private String image1;
	private String image2;
	private String tourImagePath;
	private boolean walked;
	private boolean voted;
	private boolean discovery;
	private boolean customTour;
	private boolean track;
	private int isBackedUp;
	private int isHeader;
	private String dateTime;
	/**
	 * Starts empty rather than null, so a tour without a stored path can still be read with
	 * getPath.
	 */
	private List<SKCoordinate> path = new ArrayList<SKCoordinate>();
	/**
	 * The derived getters loop over this list, so setTourSights must not be given null.
	 */
	private List<Sight> tourSights = new ArrayList<Sight>();
	private int trackId;
	private String trackSights;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTourId() {
		return tourId;
	}

	public void setTourId(int tourId) {
		this.tourId = tourId;
	}

	public String getTourName() {
		return tourName;
	}

	public void setTourName(String tourName) {
		this.tourName = tourName;
	}

	public String getTourDescription() {
		return tourDescription;
	}

	public void setTourDescription(String tourDescription) {
		this.tourDescription = tourDescription;
	}

	public double getDistanceInMeters() {
		return distanceInMeters;
	}

	public void setDistanceInMeters(double distanceInMeters) {
		this.distanceInMeters = distanceInMeters;
	}

	public double getDurationInMinutes() {
		return durationInMinutes;
	}

	public void setDurationInMinutes(double durationInMinutes) {
		this.durationInMinutes = durationInMinutes;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setImage1(String image1) {
		this.image1 = image1;
	}

	public void setImage2(String image2) {
		this.image2 = image2;
	}

	public void setTourImagePath(String tourImagePath) {
		this.tourImagePath = tourImagePath;
	}

	public boolean isWalked() {
		return walked;
	}

	public void setWalked(boolean walked) {
		this.walked = walked;
	}

	public void setVoted(boolean voted) {
		this.voted = voted;
	}

	public boolean isDiscovery() {
		return discovery;
	}

	public void setDiscovery(boolean discovery) {
		this.discovery = discovery;
	}

	public boolean isCustomTour() {
		return customTour;
	}

	public void setCustomTour(boolean customTour) {
		this.customTour = customTour;
	}

	public boolean isTrack() {
		return track;
	}

	public void setTrack(boolean track) {
		this.track = track;
	}

	public int getIsBackedUp() {
		return isBackedUp;
	}

	public void setIsBackedUp(int isBackedUp) {
		this.isBackedUp = isBackedUp;
	}

	public int getIsHeader() {
		return isHeader;
	}

	// 1 marks the header row of the walk list
	public void setIsHeader(int isHeader) {
		this.isHeader = isHeader;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public List<SKCoordinate> getPath() {
		return path;
	}

	public void setPath(List<SKCoordinate> path) {
		this.path = path;
	}

	/**
	 * The tour's own list, never null; callers change it in place.
	 */
	public List<Sight> getTourSights() {
		return tourSights;
	}

	public void setTourSights(List<Sight> tourSights) {
		this.tourSights = tourSights;
	}

	public int getTrackId() {
		return trackId;
	}

	public void setTrackId(int trackId) {
		this.trackId = trackId;
	}

	public String getTrackSights() {
		return trackSights;
	}

	public void setTrackSights(String trackSights) {
		this.trackSights = trackSights;
	}

	/**
	 * The tour sights in order, each sight once.
	 */
	public List<Sight> getUniqueTourSights() {
		// The LinkedHashSet keeps the first occurrence of each sight in order and drops repeats by
		// Sight.equals, which compares sightId and the custom flag. For example, sights A, B, A
		// give A, B.
		return new ArrayList<Sight>(new LinkedHashSet<Sight>(tourSights));
	}

	/**
	 * The middle of the box around the tour sights; (0, 0) for a tour without sights.
	 */
	public Location getCenterLocation() {
		// A new Location has latitude and longitude 0, and that is what an empty tour returns.
		Location center = new Location("Z");
		if (tourSights.isEmpty()) {
			return center;
		}
		// The maxima start at -Double.MAX_VALUE, not Double.MIN_VALUE, which is the smallest
		// positive double. Otherwise negative latitudes or longitudes would never become the
		// maximum.
		double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE;
		double minLon = Double.MAX_VALUE, maxLon = -Double.MAX_VALUE;
		for (Sight sight : tourSights) {
			minLat = Math.min(minLat, sight.getLocationLat());
			maxLat = Math.max(maxLat, sight.getLocationLat());
			minLon = Math.min(minLon, sight.getLocationLon());
			maxLon = Math.max(maxLon, sight.getLocationLon());
		}
		// This is the midpoint of the extremes, not the average of all sights. For example,
		// latitudes 10, 11 and 20 give 15, not about 13.7.
		center.setLatitude((minLat + maxLat) / 2);
		center.setLongitude((minLon + maxLon) / 2);
		return center;
	}

	/**
	 * One via point per tour sight, in walk order, for the offline route.
	 */
	public ArrayList<SKViaPoint> getTourSightsViaPoints() {
		ArrayList<SKViaPoint> viaPoints = new ArrayList<SKViaPoint>();
		for (Sight sight : tourSights) {
			// Each via point carries the sight's sightId, and repeated sights give repeated via
			// points, because the list is not made unique here.
			viaPoints.add(new SKViaPoint(sight.getSightId(), new SKCoordinate(sight.getLocationLat(), sight.getLocationLon())));
		}
		return viaPoints;
	}

	/**
	 * The tour's stored main route; empty when none is stored.
	 */
	public List<SKCoordinate> getRoutePoints(Context context) {
		// The route is looked up by tourId, so two Tour objects with the same tourId share one
		// stored route.
		return BackupData.getInstance(context).getRoute(tourId).getRoutePoints();
	}
}
