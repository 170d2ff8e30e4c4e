package app.backup2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvaza.android.account.entity.TrackImages;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.Photo;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.entity.TrackSight;
import com.calvaza.android.util.Utils;
import com.zentatec.ngx.SKCoordinate;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.simple.JSONObject;

public final class BackupData {

    public static List<City> cities;
    public static BackupData instance;
    public static Context context;
    public static HashMap<Integer, String> idNameMap = new HashMap<Integer, String>();

    public JSONObject backupJson;
    public JSONObject bookmarksJson;
    public JSONObject catalogJson;
    public JSONObject ctwGalleryJson;
    public JSONObject customTourJson;
    public JSONObject cityLocationsJson;
    public JSONObject stampVisitsJson;

    public LinkedList<JSONObject> bookmarkItems;
    public LinkedList<JSONObject> customTourItems;
    public LinkedList<JSONObject> cityLocationsList;
    public LinkedList<JSONObject> customTourList;
    public LinkedList<JSONObject> pendingTourSights;
    public LinkedList<JSONObject> pendingBookmarks;
    public LinkedList<JSONObject> pendingTracks;

    public static void setTempBackupList(List<City> list) {
        cities = list;
    }

    public static List<City> getTempBackupList() {
        return cities;
    }

    public static void cleanTempBackupList() {
        // Clears the list object that was passed to setTempBackupList, so the caller's own list is
        // emptied too. The field itself is not reset.
        if (cities != null) cities.clear();
    }

    public static int getCurrentGuideId() {
        return Utils.getCurrentCity().getGuideId();
    }

    /**
     * A missing column makes getColumnIndex return -1. The cursor then throws, and 0 is returned
     * instead.
     */
    public static double getDoubleColumn(Cursor cursor, String column) {
        try {
            return cursor.getDouble(cursor.getColumnIndex(column));
        } catch (Exception e) {
            return 0.0;
        }
    }

    public static float getFloatColumn(Cursor cursor, String column) {
        try {
            return cursor.getFloat(cursor.getColumnIndex(column));
        } catch (Exception e) {
            return 0.0F;
        }
    }

    public static int getIntColumn(Cursor cursor, String column) {
        try {
            return cursor.getInt(cursor.getColumnIndex(column));
        } catch (Exception e) {
            return 0;
        }
    }

    // The key without its last character, which holds the key type
    public static String getPkId(String key) {
        return key.substring(0, key.length() - 1);
    }

    /**
     * Returns the last character, the key type. For "123s" this gives "s", and getPkId gives
     * "123". An empty key throws, because substring gets a negative start.
     */
    public static String getPkType(String key) {
        return key.substring(key.length() - 1, key.length());
    }

    public long addPhoto(Sight sight, String desc, String photo_filename, String category, double size) {
        // A custom sight stores its id in locationId and a catalog sight stores it in attrId. The
        // other column is always 0, so exactly one of them identifies the sight.
        int locationId = sight.isCustomSight() ? sight.getSightId() : 0;
        int attrId = sight.isCustomSight() ? 0 : sight.getSightId();

        AppDatabaseHelper appDatabaseHelper = null;
        SQLiteDatabase db = null;
        try {
            appDatabaseHelper = new AppDatabaseHelper(context, "collection.sqlite");
            db = appDatabaseHelper.openDataBaseGlobal();
            ContentValues cv = new ContentValues();
            // The same Unix time is both the row id and dateTime. markPhotoAsBackedUp finds the
            // new row by this value, so both must come from one reading.
            long unixTime = Utils.getUnixTime();
            cv.put("id", unixTime);
            cv.put("attrId", attrId);
            cv.put("locationId", locationId);
            cv.put("photo_file", photo_filename);
            cv.put("description", desc);
            cv.put("photoStatus", 1);
            cv.put("dateTime", unixTime);
            cv.put("guideId", getCurrentGuideId());
            cv.put("isBackedUp", 1);
            cv.put("size", size);
            // db.insert returns -1 when the row cannot be inserted. Any exception makes this
            // method return 0 instead.
            long insert = db.insert("photoes", null, cv);
            updateGuidesSize(getCurrentGuideId());
            markPhotoAsBackedUp(unixTime);
            return insert;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The helper is closed before the database handle. Both are checked for null because
            // opening can fail part way.
            if (appDatabaseHelper != null) {
                appDatabaseHelper.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return 0;
    }

    /**
     * Sums "size" over backed-up photos of one guide. Each value is read as an int, so fractions
     * are dropped: sizes 1.5 and 2.7 give 3. Any error gives 0.
     */
    public static double getPhotoSizeTotal(int guideId) {
        double result = 0;
        SQLiteDatabase db = null;
        AppDatabaseHelper appDatabaseHelper = null;
        try {
            appDatabaseHelper = new AppDatabaseHelper(context, "collection.sqlite");
            db = appDatabaseHelper.openDataBaseGlobal();
            // Only rows with isBackedUp = 1 count. addPhoto always writes 1 there.
            Cursor query = db.query("photoes", null, "guideId = ?  AND isBackedUp = ? ", new String[]{"" + guideId, "1"}, null, null, null);
            if (query.getCount() > 0) {
                while (query.moveToNext()) {
                    result = (result + getIntColumn(query, "size"));
                }
            }
        } catch (Exception e) {
            result = 0;
            e.printStackTrace();
        } finally {
            if (appDatabaseHelper != null) {
                appDatabaseHelper.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    public boolean deletePhoto(Photo photo) {
        SQLiteDatabase db = null;
        AppDatabaseHelper appDatabaseHelper = null;
        try {
            appDatabaseHelper = new AppDatabaseHelper(context, "collection.sqlite");
            db = appDatabaseHelper.openDataBaseGlobal();
            // The row is removed before the file. If the row delete throws, the file is kept.
            db.delete("photoes", "id = ?", new String[]{"" + photo.getId()});
            deletePhotoFile(photo);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (appDatabaseHelper != null) {
                appDatabaseHelper.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return false;
    }

    public static void deletePhotoFile(Photo photo) {
        String photo_file = photo.getPhoto_file();
        File fPhoto = new File(Utils.ImagesCustomPath + File.separator, photo_file);
        if (fPhoto.exists()) fPhoto.delete();
    }

    /**
     * Deletes a custom sight only while no tour_sights row refers to it. Returns true only in that
     * case.
     */
    public boolean deleteCsSight(int id) {
        SQLiteDatabase db = null;
        AppDatabaseHelper appDatabaseHelper = null;
        Cursor query = null;
        boolean result = false;
        try {
            appDatabaseHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
            db = appDatabaseHelper.openDataBase();

            query = db.query("tour_sights", null, "sightId = ? ", new String[]{String.valueOf(id)}, null, null, null);
            if (query.getCount() == 0) {
                // if sight is not attached to a tour, it's safe to delete it
                db.delete("sights", "sightType = -1" + " AND sightId = ? ", new String[]{String.valueOf(id)});
                db.delete("tour_sights", "sightId = ? ", new String[]{String.valueOf(id)});
                result = true;
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            if (query != null) {
                query.close();
            }
            if (appDatabaseHelper != null) {
                appDatabaseHelper.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    public boolean deleteTour(Tour tour) {
        SQLiteDatabase db = null;
        AppDatabaseHelper appDatabaseHelper = null;
        boolean result = false;
        try {
            appDatabaseHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
            db = appDatabaseHelper.openDataBase();
            // The tours row is matched by getId(), but routes and tour_sights are matched by
            // getTourId(). These are two different ids.
            db.delete("tours", "id = ?", new String[]{"" + tour.getId()});
            // result is set before the dependent deletes. If one of those throws, the catch resets
            // it to false, although the tours row is already gone.
            result = true;
            deleteRoutes(tour.getTourId(), db);
            db.delete("tour_sights", "tourId = ?", new String[]{String.valueOf(tour.getTourId())});
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            if (appDatabaseHelper != null) {
                appDatabaseHelper.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    public boolean deleteTrack(Tour track) {
        SQLiteDatabase db = null;
        AppDatabaseHelper appDatabaseHelper = null;
        boolean result = false;
        try {
            appDatabaseHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
            db = appDatabaseHelper.openDataBase();
            db.delete("tracks", "trackId = ?", new String[]{"" + track.getTrackId()});
            result = true;
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            if (appDatabaseHelper != null) {
                appDatabaseHelper.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    /**
     * Uses the caller's open database and does not close it. The caller owns the connection.
     */
    public static void deleteRoutes(Integer tourId, SQLiteDatabase db) {
        Utils.printMsg("deleteRoutesForTour()@" + tourId);
        db.delete("routes", "tourId = ?", new String[]{String.valueOf(tourId)});
    }

    // Stores the tour's unique sights with a 1-based local index
    public static void insertTourSights(Tour tour, SQLiteDatabase db) {
        // Three unique sights get localIndex 1, 2 and 3. Duplicates are already removed by
        // getUniqueTourSights.
        int localIndex = 1;
        for (Sight sight : tour.getUniqueTourSights()) {
            insertTourSight(tour.getTourId(), sight.getSightId(), localIndex, db);
            localIndex++;
        }
    }

    public static void insertTourSight(int tourId, int sightId, int localIndex, SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        cv.put("tourId", tourId);
        cv.put("sightId", sightId);
        cv.put("localIndex", localIndex);
        db.insert("tour_sights", null, cv);
    }

    /**
     * True when the upgrade table has at least one row. A missing database or table is caught and
     * gives false.
     */
    public boolean checkUpgrade() {
        AppDatabaseHelper appDatabaseHelper = null;
        SQLiteDatabase db = null;
        Cursor query = null;
        boolean result = false;
        try {
            appDatabaseHelper = new AppDatabaseHelper(context, "upgrade.sqlite");
            db = appDatabaseHelper.openDataBaseGlobal();
            query = db.query("upgrade", null, null, null, null, null, null);
            if (query.getCount() > 0) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (query != null) query.close();
            if (appDatabaseHelper != null) {
                appDatabaseHelper.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    /**
     * Each input row is read as [x, y] and passed to SKCoordinate as (row[1], row[0]), so the pair
     * is swapped. Every row needs at least two elements.
     */
    public static String toPathJson(float[][] data) {
        List<SKCoordinate> list = new ArrayList<SKCoordinate>();
        JSONObject path = new JSONObject();
        for (float[] anData : data) {
            list.add(new SKCoordinate(anData[1], anData[0]));
        }
        String jsonString = "";
        // An empty input returns "" rather than an object with an empty "path".
        if (list.size() > 0) {
            try {
                // If list.toString() does not parse as a JSON array, "path" is never put, and the
                // object is serialized without it.
                JSONArray jSONArray = new JSONArray(list.toString());
                path.put("path", jSONArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonString = path.toString();
        }
        return jsonString;
    }

    public static String toTrackSightsJson(TrackImages sights[]) {
        List<TrackSight> tSights = new ArrayList<TrackSight>();
        for (TrackImages sight : sights) {
            // Unlike toPathJson, the coordinate pair is kept in its given order.
            SKCoordinate c = new SKCoordinate(sight.getCoord()[0], sight.getCoord()[1]);
            tSights.add(new TrackSight(sight.getDev_fname(), c));
        }
        String json = new Gson().toJson(tSights);
        return json;
    }

    /**
     * Reads "path" as an array of arrays in stored order: element 0 is passed first and element 1
     * second. On malformed JSON the coordinates parsed so far are returned.
     */
    public static List<SKCoordinate> parseJsonData(String data) {
        List<SKCoordinate> coordinates = new ArrayList<SKCoordinate>();
        try {
            org.json.JSONObject jTest = new org.json.JSONObject(data);
            JSONArray jArr = jTest.getJSONArray("path");
            for (int i = 0; i < jArr.length(); i++) {
                JSONArray jArr2 = jArr.getJSONArray(i);
                SKCoordinate coordinate = new SKCoordinate(Double.parseDouble(jArr2.getString(0)), Double.parseDouble(jArr2.getString(1)));
                coordinates.add(coordinate);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return coordinates;
    }

    public static List<SKCoordinate> parseTrackRoute(String path) {
        List<SKCoordinate> coordinates = new ArrayList<SKCoordinate>();
        try {
            org.json.JSONObject jTest = new org.json.JSONObject(path);
            JSONArray jArr = jTest.getJSONArray("path");
            for (int i = 0; i < jArr.length(); i++) {
                // Each entry may itself be a string holding an array, so it is parsed again.
                JSONArray jArr2 = new JSONArray(jArr.getString(i));
                // The pair is swapped here, matching the order written by toPathJson.
                coordinates.add(new SKCoordinate(Double.parseDouble(jArr2.getString(1)), Double.parseDouble(jArr2.getString(0))));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return coordinates;
    }

    // Parses "lon,lat;lon,lat;..." into coordinates
    public static ArrayList parseCoordinates(String path) {
        String strPath = path;
        ArrayList coordinates = new ArrayList();
        // An empty string splits into one empty entry, and coord[1] then throws. Every segment
        // must contain a comma.
        String coordinateArr[] = strPath.split(";");
        for (String coordinate : coordinateArr) {
            String coord[] = coordinate.split(",");
            // Values pass through float, so they keep about seven significant digits.
            coordinates.add(new SKCoordinate(Float.parseFloat(coord[1]), Float.parseFloat(coord[0])));
        }
        return coordinates;
    }

    /**
     * Returns null when the input cannot be parsed. Gson also returns null for null or empty
     * input, so callers must check.
     */
    public static List<TrackSight> parseTrackSights(String sights) {
        ArrayList<TrackSight> listTrackSights = null;
        try {
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<TrackSight>>() {
            }
                    .getType();
            listTrackSights = gson.fromJson(sights, listType);
        } catch (Exception e) {
            Utils.printMsg("JSONException = " + e.getMessage());
        }
        return listTrackSights;
    }

    public static BackupData getInstance() {
        return getInstance(Utils.getAppContext());
    }

    /**
     * Returns an empty list when no sight is bookmarked or the query fails.
     */
    public List<Sight> getAllBookmarkedSights() {
        ArrayList<Sight> list = new ArrayList<Sight>();
        SQLiteDatabase db = null;
        AppDatabaseHelper appDatabaseHelper = null;
        Cursor query = null;
        try {
            appDatabaseHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
            db = appDatabaseHelper.openDataBase();
            // The flag is compared as the text '1'. An empty argument array is passed because the
            // clause has no placeholders.
            query = db.query("sights", null, "bookmarked = '1' ", new String[]{}, null, null, null);
            if (query.getCount() > 0) {
                while (query.moveToNext()) {
                    list.add(cursorToSight(query));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (query != null) query.close();
            if (appDatabaseHelper != null) {
                appDatabaseHelper.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return list;
    }

    /**
     * Returns an empty list when nothing matches or the query fails.
     */
    public List<Sight> getAllMustSeeSights() {
        ArrayList<Sight> list = new ArrayList<Sight>();
        SQLiteDatabase db = null;
        AppDatabaseHelper appDatabaseHelper = null;
        Cursor query = null;
        try {
            appDatabaseHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
            db = appDatabaseHelper.openDataBase();
            query = db.query("sights", null, "mustSee = '1' ", new String[]{}, null, null, null);
            if (query.getCount() > 0) {
                while (query.moveToNext()) {
                    list.add(cursorToSight(query));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (query != null) query.close();
            if (appDatabaseHelper != null) {
                appDatabaseHelper.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return list;
    }

}
