package com.calvaza.android.util;

import com.zentatec.ngx.SKCoordinate;

import java.util.List;

/**
 * Map helpers.
 */
public class MapUtils
{
	/**
	 * @return the length of the path in meters
	 */
	public static double getTrackDistance(List<SKCoordinate> path)
	{
		double distance = 0;
		for (int i = 1; i < path.size(); i++)
		{
			distance += GeoUtils.distanceMt(path.get(i - 1), path.get(i));
		}
		return distance;
	}
}
