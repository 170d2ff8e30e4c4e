package com.zentatec.ngx.map;

/**
 * This class contains the result of the elevation request status, the elevation
 * for the requested coordinates and the requested coordinates tile id. <br/>
 * The possible values for the elevation request status are: <br/>
 * - SK_ELEVATION_STATUS_SUCCESS : the elevation request was executed
 * successfully <br/>
 * - SK_ELEVATION_STATUS_NO_TILES_FOR_POSITION : for the specified coordinate
 * there are no elevation tiles <br/>
 * - SK_ELEVATION_STATUS_TILE_MISSING : the elevation tile is not downloaded. <br/>
 */
public class SKElevationData {

    /**
     * Elevation request status
     */
    private int status;

    /**
     * Elevation value for the requested coordinates
     */
    private float elevation;

    /**
     * The map tile id containing the requested coordinates
     */
    private int terrainTileId;

    /**
     * Elevation request was executed successfully
     */
    public static final int SK_ELEVATION_STATUS_SUCCESS = 0;

    /**
     * For the specified coordinate there are no elevation tiles. Elevation is
     * not available for the specified location
     */
    public static final int SK_ELEVATION_STATUS_NO_TILES_FOR_POSITION = 1;

    /**
     * The elevation tile is not downloaded
     */
    public static final int SK_ELEVATION_STATUS_TILE_MISSING = 2;

    /**
     * The elevation tile is being downloaded
     */
    public static final int SK_ELEVATION_STATUS_TILE_DOWNLOADING = 3;

    /**
     * Marks a status not yet known. It lies outside the 0..3 range used by the other status codes.
     */
    public static final int SK_ELEVATION_STATUS_UNDEFINED = -1;

    @Override
    public String toString() {
        // Produces, for example, "SKElevationData [status=0, elevation=12.5, terrainTileId=7]".
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SKElevationData [status=");
        stringBuilder.append(status);
        stringBuilder.append(", elevation=");
        stringBuilder.append(elevation);
        stringBuilder.append(", terrainTileId=");
        stringBuilder.append(terrainTileId);
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * The third argument is stored as the terrain tile id. No value is range-checked, so status
     * can hold any int, not only the constants above.
     */
    public SKElevationData(int status, float elevation, int terrainTileId) {
        this.status = status;
        this.elevation = elevation;
        this.terrainTileId = terrainTileId;
    }

    /**
     * @return elevation value for the requested coordinates
     */
    public float getElevation() {
        return elevation;
    }

    /**
     * @return elevation request status
     */
    public int getStatus() {
        return status;
    }

    /**
     * @return the map tile id containing the requested coordinates
     */
    public int getTerrainTileId() {
        return terrainTileId;
    }

    public void setElevation(float elevation) {
        this.elevation = elevation;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTerrainTileId(int terrainTileId) {
        this.terrainTileId = terrainTileId;
    }

}
