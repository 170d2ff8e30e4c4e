package com.calvaza.android.util;

import android.location.Location;

import com.calvaza.android.entity.City;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.positioner.SKPosition;
import com.zentatec.ngx.positioner.SKPositionerManager;

public class GeoUtils
{
	private static final int EARTH_RADIUS_KM = 6371;

	/**
	 * Calculate distance between two points in latitude and longitude.
	 * 
	 * @returns Distance in Kilometers
	 */
	public static double distanceKm(SKCoordinate point_a, SKCoordinate point_b)
	{
		return distanceKm(point_a.getLatitude(), point_a.getLongitude(), point_b.getLatitude(), point_b.getLongitude());
	}

	/**
	 * Calculate distance between two points in latitude and longitude.
	 * 
	 * @returns Distance in Meters
	 */
	public static double distanceMt(SKCoordinate point_a, SKCoordinate point_b)
	{
		return distanceKm(point_a.getLatitude(), point_a.getLongitude(), point_b.getLatitude(), point_b.getLongitude()) * 1000;
	}

	public static SKCoordinate getCurrentSKCoordinate()
	{
		return makeSKCoordinate(Utils.getCurrentLocation());
	}

	public static SKPosition getCurrentSKPosition()
	{
		return new SKPosition(Utils.getCurrentLocation());
	}

	public static Location makeLocation(SKCoordinate coord)
	{
		// The provider name is only a label; only latitude and longitude are set.
		Location loc = new Location("Z");
		loc.setLatitude(coord.getLatitude());
		loc.setLongitude(coord.getLongitude());
		return loc;
	}

	public static SKCoordinate makeSKCoordinate(Location loc)
	{
		SKCoordinate coord;
		// A null location falls back to the current location. If that is also null, this recursion
		// does not end.
		if(loc == null)
		{
			coord = getCurrentSKCoordinate();
		}
		else
		{
			coord = new SKCoordinate(loc.getLatitude(), loc.getLongitude());
		}

		return coord;
	}

	/**
	 * The argument is ignored; the stored current location is reported.
	 */
	public static void reportCurrentSKPosition(Location loc)
	{
		reportCurrentSKPosition();
	}

	public static void reportCurrentSKPosition()
	{
		SKPositionerManager.getInstance().reportNewGPSPosition(getCurrentSKPosition());
	}

	public static void setCurrentLocationByCity(City city)
	{
		Location loc = new Location("Z");
		// Throws NumberFormatException if the city centre strings are not numeric.
		loc.setLatitude(Double.parseDouble(city.getCenterLat()));
		loc.setLongitude(Double.parseDouble(city.getCenterLon()));
		Utils.setCurrentLocation(loc);
	}

	/**
	 * Calculation of distance between position A and position B
	 * using the spherical law of cosines:<br>
	 * d = R.acos(sin(φA).sin(φB) + cos(φA).cos(φB).cos(Δλ))<br>
	 * - R: earth's radius<br>
	 * - φ: latitude in radians<br>
	 * - λ: longitude in radians
	 * 
	 * @param latA
	 *            - latitude of point A
	 * @param lonA
	 *            - longitude of point A
	 * @param latB
	 *            - latitude of point B
	 * @param lonB
	 *            - longitude of point B
	 * @return Distance in Kilometers
	 */
	public static double distanceKm(double latA, double lonA, double latB, double lonB)
	{
		double R = EARTH_RADIUS_KM;
		double phiA = Math.toRadians(latA);
		double phiB = Math.toRadians(latB);
		double deltaLambda = Math.toRadians(lonB - lonA);
		double a = Math.sin(phiA) * Math.sin(phiB) + Math.cos(phiA) * Math.cos(phiB) * Math.cos(deltaLambda);
		// Rounding can push a just past 1 for identical or very close points; capped at 1, acos
		// gives 0 there rather than NaN.
		double c = Math.acos(Math.min(a, 1));
		// One degree of latitude along a meridian gives 6371 × 0.01745 ≈ 111.2 km.
		return R * c;
	}
}
