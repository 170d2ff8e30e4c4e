/*
 * Holds a tour's stored route: length, time, start and end points, and the list of map coordinates
 * along it. Of these, only the point list can be read back.
 */
package com.calvaza.android.entity;

import com.zentatec.ngx.SKCoordinate;

import java.util.ArrayList;

/**
 * A stored route of a tour (a "routes" row).
 */
public class Route {

	private int id;
	private int distance;
	private int duration;
	private String startPoint;
	private String endPoint;
	/**
	 * The list starts empty, so getRoutePoints returns null only if setRoutePoints was given null.
	 */
	private ArrayList<SKCoordinate> routePoints = new ArrayList<SKCoordinate>();

	public void setId(int id) {
		this.id = id;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setStartPoint(String startPoint) {
		this.startPoint = startPoint;
	}

	public void setEndPoint(String endPoint) {
		this.endPoint = endPoint;
	}

	/**
	 * Empty when the tour has no stored route.
	 */
	public ArrayList<SKCoordinate> getRoutePoints() {
		// This returns the held list itself, so adding to it changes the route.
		return routePoints;
	}

	public void setRoutePoints(ArrayList<SKCoordinate> routePoints) {
		this.routePoints = routePoints;
	}
}
