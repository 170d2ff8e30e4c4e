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

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SKCoordinate)) {
            return false;
        }
        SKCoordinate other = (SKCoordinate) o;
        return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
        return (int) (bits ^ (bits >>> 32));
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
