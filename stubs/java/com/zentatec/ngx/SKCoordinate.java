// Stand-in for the map SDK's SKCoordinate (the native renderer can't run here).

package com.zentatec.ngx;

public class SKCoordinate {

    private double latitude;

    private double longitude;

    public SKCoordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * A JSON array in GeoJSON order, [longitude,latitude]: backups embed it as is and read it back
     * as an array.
     */
    @Override
    public String toString() {
        return "[" + longitude + "," + latitude + "]";
    }
}
