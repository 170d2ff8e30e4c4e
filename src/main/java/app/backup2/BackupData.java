/*
 * Reads and writes the app's SQLite databases and turns locally changed user data into a backup
 * payload and back. The per-guide iWTData database holds sights, tours, tour_sights, tracks and
 * routes; catalog, collection, upgrade, app_list and iWTLocation are opened as separate files. A
 * backup run calls prepareBackupData, which gathers rows flagged isBackedUp = 1 through the
 * *ReadyForBackup queries and returns one JSON string with a "post_..." list per kind;
 * resetBackupItems then sets those flags back to 0. A restore passes a retrieved backup to
 * insertBackup, which calls one update* method per entry. The static context set by
 * getInstance(Context) must be set before any database method runs, and each method opens and
 * closes its own helper and connection. DatabaseMerger folds a newly downloaded guide database
 * into the one already on the device.
 */
package app.backup2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.Uri;

import app.backup.BackupManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvaza.android.account.entity.AttractionInfo;
import com.calvaza.android.account.entity.PostBookmark;
import com.calvaza.android.account.entity.PostCustomSightLocation;
import com.calvaza.android.account.entity.PostCustomSightTour;
import com.calvaza.android.account.entity.PostPersonalPhotos;
import com.calvaza.android.account.entity.PostStampVisit;
import com.calvaza.android.account.entity.PostTakenVisit;
import com.calvaza.android.account.entity.PostUserTrack;
import com.calvaza.android.account.entity.RetrieveBackupEntity;
import com.calvaza.android.account.entity.Share;
import com.calvaza.android.account.entity.TrackImages;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.CityCatalog;
import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.DiscoveryGallery;
import com.calvaza.android.entity.Photo;
import com.calvaza.android.entity.Route;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.entity.TrackSight;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.MapUtils;
import com.calvaza.android.util.Utils;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.positioner.SKPosition;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.simple.JSONObject;

/**
 * Reads guide data from the local databases and restores retrieved user backups.
 */
// Prepares, marks and resets local backup data for cities, sights, tours, photos and tracks.
@SuppressWarnings("unchecked")
public final class BackupData {

    /**
     * Temporary city list held by reference through setTempBackupList; both
     * updateCityBackupTime(List, String) and updateCityBackupTimeFromWS compare the cities they
     * are given against it by location id.
     */
    public static List<City> cities;
    /**
     * Single shared instance, created lazily by getInstance(Context) and returned unchanged by
     * later calls.
     */
    public static BackupData instance;
    /**
     * Every AppDatabaseHelper in this class is built from this static context, and
     * getInstance(Context) overwrites it on each call, so the most recent caller's context is the
     * one used.
     */
    public static Context context;
	// Sight type id -> type name, filled lazily from the sights_type table
    public static HashMap<Integer, String> idNameMap = new HashMap<Integer, String>();

    /*
        JSON Lists
     */

    public JSONObject backupJson;
    /**
     * Each of these wrappers is recreated by initilizePostObjects and, in prepareBackupData,
     * receives a single "post_..." key that holds its item list.
     */
    public JSONObject bookmarksJson;
    public JSONObject userTracksJson;
    public JSONObject personalPhotosJson;
    public JSONObject takenVisitsJson;
    public JSONObject cityLocationsJson;
    public JSONObject stampVisitsJson;

    /**
     * Item queues filled by prepareBackupData, one JSON object per row to send;
     * initilizePostObjects replaces them with empty lists at the start of every run, so nothing
     * carries over between runs.
     */
    public LinkedList<JSONObject> bookmarkItems;
    public LinkedList<JSONObject> customTourItems;
    public LinkedList<JSONObject> cityLocationsList;
    public LinkedList<JSONObject> takenVisitItems;
    public LinkedList<JSONObject> personalPhotoItems;
    /**
     * Queues for user tracks and stamp visits that still need to be sent.
     */
    public LinkedList<JSONObject> userTrackItems;
    public LinkedList<JSONObject> stampVisitItems;

	public JSONObject customToursJson;
	public JSONObject notesJson;
	public JSONObject photosJson;
	public LinkedList<JSONObject> bookmarksList;

    public LinkedList<JSONObject> pendingTourCustom;

    public JSONObject locationsJson;
    public LinkedList<JSONObject> jsonList;
    public LinkedList<JSONObject> otherJsonList;

    public JSONObject galleryData;
    public JSONObject routesData;
    public JSONObject sightsLngData;
    public JSONObject toursData;
    public JSONObject sightsData;
    public JSONObject sightTypesData;
    public JSONObject logsData;

    /**
     * Keeps the caller's list itself, not a copy, so later changes the caller makes to that list
     * are seen here too.
     */
    public static void setTempBackupList(List<City> list) {
        cities = list;
    }

    /**
     * Returns the stored reference, which may be null if setTempBackupList was never called;
     * updateCityBackupTime(List, String) checks for that case and updateCityBackupTimeFromWS does
     * not.
     */
    public static List<City> getTempBackupList() {
        return cities;
    }

    /**
     * Clears the shared list in place, so the list the caller passed to setTempBackupList is
     * emptied as well; a null list is left alone.
     */
    public static void cleanTempBackupList() {
        if (cities != null) cities.clear();
    }

    /**
     * Guide id of the city Utils reports as current; photo rows, photo queries and catalog updates
     * in this class are keyed by it rather than by any city argument.
     */
    public static int getCurrentGuideId() {
        return Utils.getCurrentCity().getGuideId();
    }

    /**
     * Any exception, for example from a column the cursor does not have, yields 0.0, so callers
     * cannot tell a missing column from a stored zero.
     */
    public static double getDoubleColumn(Cursor cursor, String column) {
        try {
            return cursor.getDouble(cursor.getColumnIndex(column));
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * Same fallback as getDoubleColumn: an exception while reading gives 0.0F instead of
     * propagating.
     */
    public static float getFloatColumn(Cursor cursor, String column) {
        try {
            return cursor.getFloat(cursor.getColumnIndex(column));
        } catch (Exception e) {
            return 0.0F;
        }
    }

    /**
     * Same fallback: an exception while reading gives 0, which callers treat like any stored 0
     * (for example a flag that is not set).
     */
    public static int getIntColumn(Cursor cursor, String column) {
        try {
            return cursor.getInt(cursor.getColumnIndex(column));
        } catch (Exception e) {
            return 0;
        }
    }

    // The key without its last character, which holds the key type
    public static String getPkId(String key) {
        // Example: "4021" gives "402". A key shorter than one character makes substring throw, and
        // nothing here catches it.
        return key.substring(0, key.length() - 1);
    }

    /**
     * Example: "4021" gives "1". getCityByCursor builds guide ids by appending "1" to the city Id,
     * so for such ids this returns "1" and getPkId returns the Id.
     */
    public static String getPkType(String key) {
        return key.substring(key.length() - 1, key.length());
    }

    /**
     * Stores a new personal photo row for the current guide, refreshes the guide's size and marks
     * the catalog entry; returns the insert result (-1 on insert failure) or 0 when an exception
     * is caught.
     */
    public long addPhoto(Sight sight, String desc, String photo_filename, String category, double size) {
        // Custom sights (sightType -1) are referenced through locationId with attrId 0, guide
        // sights the other way round; getPhotosReadyForBackup and loadPhotos rely on this split.
        int locationId = sight.isCustomSight() ? sight.getSightId() : 0;
        int attrId = sight.isCustomSight() ? 0 : sight.getSightId();

        AppDatabaseHelper appDatabaseHelper = null;
        SQLiteDatabase db = null;
        try {
            appDatabaseHelper = new AppDatabaseHelper(context, "collection.sqlite");
            db = appDatabaseHelper.openDataBaseGlobal();
            ContentValues cv = new ContentValues();
            // One timestamp serves as both the row id and dateTime, so the photo's id, later sent
            // as img_id, equals its creation time.
            long unixTime = Utils.getUnixTime();
            cv.put("id", unixTime);
            cv.put("attrId", attrId);
            cv.put("locationId", locationId);
            cv.put("photo_file", photo_filename);
            cv.put("description", desc);
            cv.put("photoStatus", 1);
            cv.put("dateTime", unixTime);
            cv.put("guideId", getCurrentGuideId());
            // The new row is flagged for backup right away, so getPhotoSizeTotal and
            // getPhotosReadyForBackup include it.
            cv.put("isBackedUp", 1);
            cv.put("size", size);
            long insert = db.insert("photoes", null, cv);
            // Runs after the insert so the recomputed size already counts this photo.
            updateGuidesSize(getCurrentGuideId());
            // Sets isBackedUp to 1 on the row again, and through markCityBackedUpStatus(1) also
            // flags the current guide's catalog row.
            markPhotoAsBackedUp(unixTime);
            return insert;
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
        return 0;
    }

    /**
     * Sums the size column of the guide's photos that are flagged for backup. Each row is read
     * through getIntColumn, so each row contributes an integer. Any exception resets the total to
     * 0.
     */
    public static double getPhotoSizeTotal(int guideId) {
        double result = 0;
        SQLiteDatabase db = null;
        AppDatabaseHelper appDatabaseHelper = null;
        try {
            appDatabaseHelper = new AppDatabaseHelper(context, "collection.sqlite");
            db = appDatabaseHelper.openDataBaseGlobal();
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

    /**
     * Removes the row and then the image file; returns true once the delete call returns, even
     * when no row had that id, and false only when an exception is caught.
     */
    public boolean deletePhoto(Photo photo) {
        SQLiteDatabase db = null;
        AppDatabaseHelper appDatabaseHelper = null;
        try {
            appDatabaseHelper = new AppDatabaseHelper(context, "collection.sqlite");
            db = appDatabaseHelper.openDataBaseGlobal();
            db.delete("photoes", "id = ?", new String[]{"" + photo.getId()});
            deletePhotoFile(photo);
            return true;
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

    /**
     * The file is looked up under Utils.ImagesCustomPath; a missing file is skipped without error.
     */
    public static void deletePhotoFile(Photo photo) {
        String photo_file = photo.getPhoto_file();
        File fPhoto = new File(Utils.ImagesCustomPath + File.separator, photo_file);
        if (fPhoto.exists()) fPhoto.delete();
    }

    /**
     * Deletes a custom sight only when no tour_sights row references it, and returns false in that
     * case or on error; the sightType = -1 condition keeps guide sights from being removed.
     */
    public boolean deleteCsSight(int id) {
        SQLiteDatabase db = null;
        AppDatabaseHelper appDatabaseHelper = null;
        Cursor query = null;
        boolean result = false;
        try {
            appDatabaseHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
            db = appDatabaseHelper.openDataBase();

            // Any tour referencing the sight, guide or custom, blocks the delete.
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

    /**
     * The tours row is removed by its row Id, while routes and tour_sights are removed by tourId;
     * result is set true after the first delete, so an exception in a later step turns it back to
     * false.
     */
    public boolean deleteTour(Tour tour) {
        SQLiteDatabase db = null;
        AppDatabaseHelper appDatabaseHelper = null;
        boolean result = false;
        try {
            appDatabaseHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
            db = appDatabaseHelper.openDataBase();
            db.delete("tours", "id = ?", new String[]{"" + tour.getId()});
            result = true;
            // Passes the already open connection, so all three deletes use the same database.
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

    /**
     * Deletes by trackId; returns true once the delete call returns, even when no row matched.
     */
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
     * The caller owns db and must close it; this method only deletes and leaves the connection
     * open.
     */
    public static void deleteRoutes(Integer tourId, SQLiteDatabase db) {
        Utils.printMsg("deleteRoutesForTour()@" + tourId);
        db.delete("routes", "tourId = ?", new String[]{String.valueOf(tourId)});
    }

    // Stores the tour's unique sights with a 1-based local index
    public static void insertTourSights(Tour tour, SQLiteDatabase db) {
        // Example: three unique sights become rows with localIndex 1, 2 and 3 in the order
        // getUniqueTourSights returns them; loadTourSights reads them back sorted by localIndex.
        // Existing rows are not cleared here, which is why saveTour deletes them first when
        // updating.
        int localIndex = 1;
        for (Sight sight : tour.getUniqueTourSights()) {
            insertTourSight(tour.getTourId(), sight.getSightId(), localIndex, db);
            localIndex++;
        }
    }

    /**
     * Plain insert with no duplicate check, so calling it twice for the same pair stores two rows.
     */
    public static void insertTourSight(int tourId, int sightId, int localIndex, SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        cv.put("tourId", tourId);
        cv.put("sightId", sightId);
        cv.put("localIndex", localIndex);
        db.insert("tour_sights", null, cv);
    }

    /**
     * True when the upgrade table holds at least one row; an error while opening or querying gives
     * false.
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
     * Builds {"path": [...]} from coordinate pairs, creating each SKCoordinate with index 1 of the
     * pair first and index 0 second. An empty input returns "", and a JSONException while building
     * the array leaves the path key out.
     */
    public static String toPathJson(float[][] data) {
        List<SKCoordinate> list = new ArrayList<SKCoordinate>();
        JSONObject path = new JSONObject();
        for (float[] anData : data) {
            list.add(new SKCoordinate(anData[1], anData[0]));
        }
        String jsonString = "";
        if (list.size() > 0) {
            try {
                // The array text comes from the list's toString, which relies on how SKCoordinate
                // prints itself.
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
            // As in toPathJson, the pair comes as [lon, lat], the order the backup writes it in.
            SKCoordinate c = new SKCoordinate(sight.getCoord()[1], sight.getCoord()[0]);
            tSights.add(new TrackSight(sight.getDev_fname(), c));
        }
        // parseTrackSights reads this Gson form back into a list of TrackSight.
        return new Gson().toJson(tSights);
    }

    /**
     * Reads the "path" array of a discovery tour, passing element 0 of each point first and
     * element 1 second, the opposite of parseTrackRoute. A JSONException stops the loop and
     * returns the points parsed so far.
     */
    public static List<SKCoordinate> parseJsonData(String data) {
        List<SKCoordinate> coordinates = new ArrayList<SKCoordinate>();
        try {
            org.json.JSONObject json = new org.json.JSONObject(data);
            JSONArray jArr = json.getJSONArray("path");
            for (int i = 0; i < jArr.length(); i++) {
                JSONArray point = jArr.getJSONArray(i);
                // Values are read as strings and parsed, so numbers and quoted numbers both work;
                // a value that is not a number throws NumberFormatException, which is not caught
                // here.
                SKCoordinate coordinate = new SKCoordinate(Double.parseDouble(point.getString(0)), Double.parseDouble(point.getString(1)));
                coordinates.add(coordinate);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return coordinates;
    }

    /**
     * Reads a stored track route, swapping each pair so that index 1 comes first; getTrackByCursor
     * and updateTrackBackup use it. A JSONException returns the points parsed so far, and an empty
     * or malformed text therefore gives an empty or shorter list.
     */
    public static List<SKCoordinate> parseTrackRoute(String path) {
        List<SKCoordinate> coordinates = new ArrayList<SKCoordinate>();
        try {
            org.json.JSONObject json = new org.json.JSONObject(path);
            JSONArray jArr = json.getJSONArray("path");
            for (int i = 0; i < jArr.length(); i++) {
                // Each entry is read as a string and parsed again, so an entry may be a nested
                // array or the text of one.
                JSONArray point = new JSONArray(jArr.getString(i));
                coordinates.add(new SKCoordinate(Double.parseDouble(point.getString(1)), Double.parseDouble(point.getString(0))));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return coordinates;
    }

    // Parses "lon,lat;lon,lat;..." into coordinates
    public static ArrayList parseCoordinates(String path) {
        // Example: "13.4,52.5;13.5,52.6" yields two coordinates, each built as (52.5, 13.4) and
        // (52.6, 13.5) in float precision. A segment without a comma throws
        // ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException; neither
        // is caught here, so they reach getRoute's caller.
        ArrayList coordinates = new ArrayList();
        String coordinateArr[] = path.split(";");
        for (String coordinate : coordinateArr) {
            String coord[] = coordinate.split(",");
            coordinates.add(new SKCoordinate(Float.parseFloat(coord[1]), Float.parseFloat(coord[0])));
        }
        return coordinates;
    }

    /**
     * Returns null when parsing throws, and also when Gson reads null text; prepareBackupData
     * checks for null before using the list.
     */
    public static ArrayList<TrackSight> parseTrackSights(String sights) {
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

    /**
     * Uses the application context from Utils, which also replaces the static context for every
     * later call.
     */
    public static BackupData getInstance() {
        return getInstance(Utils.getAppContext());
    }

    /**
     * Reads every sight whose bookmarked column equals '1', guide and custom sights alike; on
     * error the rows read so far are returned.
     */
    public List<Sight> getAllBookmarkedSights() {
        ArrayList<Sight> list = new ArrayList<Sight>();
        SQLiteDatabase db = null;
        AppDatabaseHelper appDatabaseHelper = null;
        Cursor query = null;
        try {
            appDatabaseHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
            db = appDatabaseHelper.openDataBase();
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
     * Same read as getAllBookmarkedSights but selected on the mustSee column.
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

	
	/**
	 * Sights both bookmarked and flagged for backup. The city argument is not part of the query;
	 * rows come from whichever guide database openDataBase() opens.
	 */
	public List<Sight> getBookmarkReadyForBackup(City city) {
		List<Sight> sights = new ArrayList<Sight>();
		SQLiteDatabase iWTDataDatabase = null;
		Cursor cursor = null;
		AppDatabaseHelper iwtDataDBHelper = null;
		try {
			String[] selectionArgs = { Integer.toString(1), "1" };
			iwtDataDBHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
			iWTDataDatabase = iwtDataDBHelper.openDataBase();
			cursor = iWTDataDatabase.query("sights", null, "isBackedUp = ? AND bookmarked = ? ",
					selectionArgs, null, null, null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					sights.add(cursorToSight(cursor));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (iwtDataDBHelper != null) {
				iwtDataDBHelper.close();
			}
			if (iWTDataDatabase != null) {
				iWTDataDatabase.close();
			}
		}

		return sights;
	}

	/**
	 * With loadAll true only custom tours flagged isBackedUp = 1 are returned; with false every
	 * custom tour is returned. The city argument is not part of the query.
	 */
	public List<Tour> getCustomToursReadyForBackup(City city, boolean loadAll) {
		List<Tour> tours = new ArrayList<Tour>();
		SQLiteDatabase iWTDataDatabase = null;
		Cursor cursor = null;
		AppDatabaseHelper iwtDataDBHelper = null;
		try {
			iwtDataDBHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
			iWTDataDatabase = iwtDataDBHelper.openDataBase();
			if (loadAll) {
				String[] dbargs = { "1", Integer.toString(1) };
				cursor = iWTDataDatabase.query("tours", null, "customTour = ? AND isBackedUp = ? ",
						dbargs, null, null, null);
			} else {
				String[] dbargs = { "1" };
				cursor = iWTDataDatabase.query("tours", null, "customTour = ? ", dbargs, null,
						null, null);
			}
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					// getTourByCursor loads each tour's sights through the same open connection
					// while this cursor is still being read.
					tours.add(getTourByCursor(cursor, iwtDataDBHelper, iWTDataDatabase));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (iwtDataDBHelper != null) {
				iwtDataDBHelper.close();
			}
			if (iWTDataDatabase != null) {
				iWTDataDatabase.close();
			}
		}

		return tours;
	}

	/**
	 * With loadAll true only custom sights (sightType -1) flagged for backup are returned; with
	 * false every custom sight. The city argument is not part of the query.
	 */
	public List<Sight> getCustomLocationsReadyForBackup(City city, boolean loadAll) {
		List<Sight> sights = new ArrayList<Sight>();
		SQLiteDatabase iWTDataDatabase = null;
		Cursor cursor = null;
		AppDatabaseHelper iwtDataDBHelper = null;
		try {
			iwtDataDBHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
			iWTDataDatabase = iwtDataDBHelper.openDataBase();
			if (loadAll) {
				String[] dbargs = { Integer.toString(1) };
				cursor = iWTDataDatabase.query("sights", null,
						"sightType = -1 AND isBackedUp = ? ", dbargs, null, null,
						null);
			} else {
				cursor = iWTDataDatabase.query("sights", null,
						"sightType = -1", new String[] {}, null, null, null);
			}
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					sights.add(cursorToSight(cursor));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (iwtDataDBHelper != null) {
				iwtDataDBHelper.close();
			}
			if (iWTDataDatabase != null) {
				iWTDataDatabase.close();
			}
		}

		return sights;
	}

	/**
	 * Every custom sight (sightType -1), whatever its backup flag.
	 */
	public List<Sight> getCsSights() {
		List<Sight> sights = new ArrayList<Sight>();
		SQLiteDatabase iWTDataDatabase = null;
		Cursor cursor = null;
		AppDatabaseHelper iwtDataDBHelper = null;
		try {
			iwtDataDBHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
			iWTDataDatabase = iwtDataDBHelper.openDataBase();
			cursor = iWTDataDatabase.query("sights", null,
					"sightType = -1", new String[] {}, null, null, null);

			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					sights.add(cursorToSight(cursor));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (iwtDataDBHelper != null) {
				iwtDataDBHelper.close();
			}
			if (iWTDataDatabase != null) {
				iWTDataDatabase.close();
			}
		}

		return sights;
	}

	/**
	 * Every sight with stamped = '1', whatever its backup flag.
	 */
	public List<Sight> getAllStampedSights() {
		List<Sight> sights = new ArrayList<Sight>();
		SQLiteDatabase iWTDataDatabase = null;
		Cursor cursor = null;
		AppDatabaseHelper iwtDataDBHelper = null;
		try {
			iwtDataDBHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
			iWTDataDatabase = iwtDataDBHelper.openDataBase();
			cursor = iWTDataDatabase.query("sights", null,
					"stamped = '1' ", new String[] {}, null, null, null);

			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					sights.add(cursorToSight(cursor));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (iwtDataDBHelper != null) {
				iwtDataDBHelper.close();
			}
			if (iWTDataDatabase != null) {
				iWTDataDatabase.close();
			}
		}

		return sights;
	}

	/**
	 * Every row of the sights table, guide and custom, with no filter.
	 */
	public List<Sight> getAllSights() {
		List<Sight> sights = new ArrayList<Sight>();
		SQLiteDatabase iWTDataDatabase = null;
		Cursor cursor = null;
		AppDatabaseHelper iwtDataDBHelper = null;
		try {
			iwtDataDBHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
			iWTDataDatabase = iwtDataDBHelper.openDataBase();
			cursor = iWTDataDatabase.query("sights", null, null,
					new String[] {}, null, null, null);

			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					sights.add(cursorToSight(cursor));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (iwtDataDBHelper != null) {
				iwtDataDBHelper.close();
			}
			if (iWTDataDatabase != null) {
				iWTDataDatabase.close();
			}
		}

		return sights;
	}

	/**
	 * Reads every app_list entry. The loop runs inside one try, so a failed column read, such as a
	 * missing column passed to getColumnIndex, stops it and returns the entries built so far.
	 */
	public List<CityCatalog> getCityCatalog() {
		List<CityCatalog> cityCatalog = new ArrayList<CityCatalog>();
		SQLiteDatabase appListDatabase = null;
		Cursor cursor = null;
		AppDatabaseHelper appListDbHelper = null;
		try {
			appListDbHelper = new AppDatabaseHelper(context, "app_list.sqlite");
			appListDatabase = appListDbHelper.openDataBaseGlobal();
			cursor = appListDatabase.query("app_list", null,
					null, null, null, null, null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					CityCatalog catalogEntry = new CityCatalog();
					catalogEntry.setAppName(cursor.getString(cursor.getColumnIndex("app_name")));
					catalogEntry.setAppLocation(cursor.getString(cursor.getColumnIndex("app_location")));
					catalogEntry.setGplayUrl(cursor.getString(cursor.getColumnIndex("gplay_url")));
					// The catalog id is read with getIntColumn, so a missing id column gives 0
					// instead of an exception.
					catalogEntry.setGuideId(getIntColumn(cursor, "id"));
					cityCatalog.add(catalogEntry);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (appListDbHelper != null)
				appListDbHelper.close();
			if (cursor != null)
				cursor.close();
			if (appListDatabase != null)
				appListDatabase.close();
		}

		return cityCatalog;

	}

	/**
	 * Maps a catalog row to a City; getDownloadedCityGuides and loadGuides build their lists with
	 * it. Text columns are read directly, so a missing one throws to the caller.
	 */
	public City getCityByCursorFromCatalog(Cursor cursor) {
		City city = new City();
		city.setGuideId(getIntColumn(cursor, "id"));
		city.setLocationId(getIntColumn(cursor, "city_id"));
		city.setPackId(getIntColumn(cursor, "pk_id"));
		city.setLocationName(cursor.getString(cursor.getColumnIndex("app_location")));
		city.setData_size(cursor.getString(cursor.getColumnIndex("size")));
		city.setIsBackedUp(getIntColumn(cursor, "isBackedUp"));
		city.setBk_unix_date(cursor.getString(cursor.getColumnIndex("bk_unix_time")));
		return city;
	}

	public List<City> getBackUpItems() {
		// Starts from guides that are both downloaded and flagged isBackedUp = 1 in the catalog,
		// then drops each one for which all seven pending-item queries come back empty.
		List<City> cityList = this.loadGuides();
		// An explicit Iterator is used so entries can be removed while the loop walks the list.
		for (Iterator<City> iterator = cityList.iterator(); iterator.hasNext();) {
			City city = iterator.next();
			List<Tour> toursList = getCustomToursReadyForBackup(city, true);
			List<Sight> sightsList = getCustomLocationsReadyForBackup(city,
					true);
			List<Sight> stampedSightsList = getStampedSightsReadyForBackup(city);
			List<Tour> tourTickList = getTakenToursReadyForBackup(city);
			List<Sight> bookmarkList = getBookmarkReadyForBackup(city);
			List<Photo> photoList = getPhotosReadyForBackup(city);
			// getTracksReadyForBackup also calls BackupManager.backUpTrackImages for each pending
			// track, so building this list has that side effect.
			List<Tour> trackList = getTracksReadyForBackup(city);
			if (toursList.size() == 0 && sightsList.size() == 0
					&& stampedSightsList.size() == 0
					&& tourTickList.size() == 0 && bookmarkList.size() == 0
					&& photoList.size() == 0 && trackList.size() == 0) {
				iterator.remove();
			}
		}

		return cityList;
	}

	/**
	 * Maps the guide database's city row to a City, including the map bounds and centre.
	 */
	public City getCityByCursor(Cursor cursor) {
		City city = new City();
		city.setCityName(cursor.getString(cursor.getColumnIndex("name")));
		city.setLat1(getFloatColumn(cursor, "lat1"));
		city.setLon1(getFloatColumn(cursor, "lon1"));
		city.setLat2(getFloatColumn(cursor, "lat2"));
		city.setLon2(getFloatColumn(cursor, "lon2"));
		city.setImage(cursor.getString(cursor.getColumnIndex("Image")));
		city.setCenterLon(cursor.getString(cursor.getColumnIndex("centerLon")));
		city.setCenterLat(cursor.getString(cursor.getColumnIndex("centerLat")));
		city.setCenterZoom(getIntColumn(cursor, "centerZoom"));
		city.setAppTitle(cursor.getString(cursor.getColumnIndex("appTitle")));
		// The guide id is the city Id with the digit 1 appended: Id 402 gives "4021", so guide id
		// 4021. An Id above 214748364 makes the text too long for an int and parseInt throws.
		city.setGuideId(Integer.parseInt(getIntColumn(cursor, "Id") + "1"));
		city.setLocationId(getIntColumn(cursor, "city_id"));
		city.setPackId(getIntColumn(cursor, "Id"));
		return city;
	}

	/**
	 * Returns the type name for a sight type id, or "" when unknown. The static map is filled from
	 * sights_type only while it is empty, so names from the first successful load are kept; an
	 * empty table leaves the map empty and makes every call query again.
	 */
	public String getCachedSightType(Integer id) {
		if (idNameMap.isEmpty()) {
			Utils.printMsg("cachedSightType.isEmpty()");
			SQLiteDatabase iWTDataDatabase = null;
			Cursor cursor = null;
			AppDatabaseHelper iwtDataDBHelper = null;
			try {
				iwtDataDBHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
				iWTDataDatabase = iwtDataDBHelper.openDataBase();
				cursor = iWTDataDatabase.rawQuery("SELECT * FROM sights_type",
						null);
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						idNameMap
								.put(getIntColumn(cursor, "typeId"),
										cursor.getString(cursor
												.getColumnIndex("typeName")));
						Utils.printMsg("cachedSightType.put("
								+ getIntColumn(cursor, "typeId") + ") = "
								+ cursor.getString(cursor
										.getColumnIndex("typeName")));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
				if (iwtDataDBHelper != null)
					iwtDataDBHelper.close();
				if (iWTDataDatabase != null)
					iWTDataDatabase.close();
			}

		}
		return idNameMap.containsKey(id) ? idNameMap.get(id) : "";

	}

	/**
	 * Maps a ctw_tours row to a Tour flagged as a discovery tour; the path comes from the
	 * json_data column. The helper and database parameters are not used in the body.
	 */
	public Tour getDiscoveryTourByCursor(Cursor cursor, AppDatabaseHelper iwtDBHelper, SQLiteDatabase iWTDatabase) {
		Tour tour = new Tour();
		tour.setId(getIntColumn(cursor, "Id"));
		tour.setTourId(getIntColumn(cursor, "tourId"));
		tour.setTourName(cursor.getString(cursor.getColumnIndex("tourName")));
		tour.setTourDescription(cursor.getString(cursor
				.getColumnIndex("tourDescription")));
		tour.setDistanceInMeters(getDoubleColumn(cursor, "distanceInMeters"));
		tour.setImage1(cursor.getString(cursor.getColumnIndex("image1")));
		tour.setImage2(cursor.getString(cursor.getColumnIndex("image2")));
		tour.setWalked(getIntColumn(cursor, "taken") == 1);
		tour.setVoted(getIntColumn(cursor, "voted") == 1);
		tour.setDiscovery(true);
		// image1 is used both for the image1 field and as the tour's main image.
		tour.setImage(cursor.getString(cursor.getColumnIndex("image1")));

		// A json_data value that fails to parse gives a shorter or empty path instead of an
		// exception.
		tour.setPath(parseJsonData(cursor.getString(cursor
				.getColumnIndex("json_data"))));
		return tour;
	}
	
	

	/** 
	 * Get downloaded city guides from catalog database (where downloaded = 1).
	 * return: List<City> list.
	 * 
	 *  */
	public  List<City> getDownloadedCityGuides()
	  {

	    // pk_type holds the last character of the guide id (see saveGuideToCatalog), so this query
	    // returns downloaded guides whose id type is 1; the list is raw and holds City objects
	    // from getCityByCursorFromCatalog.
	    AppDatabaseHelper dbHelper = null;
	    SQLiteDatabase db = null;
	    Cursor cursor = null;
	    List guides = new ArrayList();
	    try
	    {
	      {
	         dbHelper = new AppDatabaseHelper(this.context, "catalog.sqlite");
	         db = dbHelper.openDataBaseGlobal();
	         cursor = db.rawQuery("SELECT * FROM catalog WHERE downloaded = 1 AND pk_type = 1", null);
	        if (cursor.getCount() > 0)
	        {
	          while (cursor.moveToNext())
	          {
	            guides.add(getCityByCursorFromCatalog(cursor));
	          }
	        }
	      }
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();

	    }
	    finally
	    {
	      if (cursor != null)
	        cursor.close();
	      if (dbHelper != null)
	        dbHelper.close();
	      if (db != null)
	        db.close();
	    }	  
	    
	    return guides;	    
	  }

	/** 
	 * Get the last time backed up (auto).
	 * 
	 *  */
	  public long getLastBackupTime() {
		  // Returns the stored time from the first auto_backup row, or 0 when the table is empty
		  // or the value cannot be parsed as a long.
		  AppDatabaseHelper dbHelper = null;
		  SQLiteDatabase db = null;
	    Cursor cursor = null;
	    String storedTime;
	    long lastBackupTime = 0;
	    try
	    {	      
	      dbHelper = new AppDatabaseHelper(this.context, "catalog.sqlite");
	      db = dbHelper.openDataBaseGlobal();
	      cursor = db.query("auto_backup", null, null, null, null, null, null);	     
	      if (cursor.moveToFirst()) {
	        storedTime = cursor.getString(cursor.getColumnIndex("last_autobackup_time"));
	        // A null or non-numeric value throws NumberFormatException, which the catch turns into
	        // the default 0.
	        lastBackupTime = Long.parseLong(storedTime);
	        // Returning from inside the try still runs the finally block, so the cursor and
	        // connections are closed on this path.
	        return lastBackupTime;
	      }
	    }
	    catch (Exception e)
	    {

	        e.printStackTrace();

	    }
	    finally
	    {
	      if (cursor != null)
	        cursor.close();
	      if (dbHelper != null)
	        dbHelper.close();
	      if (db != null)
	        db.close();
	    }
	     return lastBackupTime;
	  }

/** 
 * Search locations whose name contains the keyword.
 * 
 */
  	public ArrayList<CustomAnnotation> getLocationsBySearch(String keyword,   SKCoordinate currentPosition) {
  		
  	    // The keyword is wrapped in % and bound as an argument, so quotes in it are not read as
  	    // SQL, while % and _ inside it still act as LIKE wildcards. Only SQLException is caught; a
  	    // parse error in getLocationByCursor reaches the caller.
  	    ArrayList annotations = new ArrayList();
  	    AppDatabaseHelper dbHelper = null;
  		SQLiteDatabase db = null;	
  	    Cursor cursor = null;
  	    

  	    try
  	    {
  	      dbHelper = new AppDatabaseHelper(this.context, "iWTLocation.sqlite");
  	      db = dbHelper.openDataBase();
  	      cursor = db.rawQuery("select * from locations where name like ? order by name",  new String[] { "%" + keyword + "%" });
  	      if (cursor.getCount() > 0) {
  	        while (cursor.moveToNext())
  	        {
  	          annotations.add(getLocationByCursor(cursor, currentPosition));
  	        }
  	      }
  	    }
  	    catch (SQLException e)
  	    {
  	      e.printStackTrace();
  	    }
  	    finally
  	    {
  	      if (cursor != null)
  	        cursor.close();
  	      if (dbHelper != null)
  	        dbHelper.close();
  	      if (db != null)
  	        db.close();
  	    }
  	      return annotations;
  	  }

  	/** Get locations of a type; category names are mapped to groups of types. */
  	public ArrayList<CustomAnnotation> getLocationsByType(String type, SKCoordinate currentPosition)
  	  {

  	    // Category names map to fixed groups of location types; any other value is matched exactly
  	    // against the type column as a bound argument. Only SQLException is caught.
  	    ArrayList annotations = new ArrayList();
  	    AppDatabaseHelper dbHelper = null;
  		SQLiteDatabase db = null;
  	    Cursor cursor = null;
  	    try
  	    {
  	      dbHelper = new AppDatabaseHelper(this.context, "iWTLocation.sqlite");
  	      db = dbHelper.openDataBase();

  	      // Example: "restaurant" returns cafes, fast food places, restaurants and pubs.
  	      if (type.equals("restaurant")) {
  	        cursor = db.rawQuery("SELECT * FROM locations WHERE type IN(\"cafe\", \"fast_food\", \"restaurant\", \"pub\")", null);  	  	        
  	      }
  	      else if(type.equals("convenience")) {
  	        cursor = db.rawQuery("SELECT * FROM locations WHERE type IN(\"bakery\", \"supermarket\", \"convenience\", \"grocery\")", null);         
  	      } else if(type.equals("medical")) {
  	        cursor = db.rawQuery("SELECT * FROM locations WHERE type IN(\"hospital\", \"pharmacy\")", null);  	      
  	      }  else if(type.equals("recreation")) {
  	        cursor = db.rawQuery("SELECT * FROM locations WHERE type IN(\"museum\", \"cinema\", \"theatre\", \"zoo\", \"viewpoint\", \"park\", \"nightclub\")", null);
  	      } else if(type.equals("historical")) {
  	        cursor = db.rawQuery("SELECT * FROM locations WHERE type IN(\"archaeological_site\", \"battlefield\", \"castle\", \"memorial\", \"place_of_worship\")", null);  	      
  	      } else if(type.equals("public_transport")) {
  	        cursor = db.rawQuery("SELECT * FROM locations WHERE type IN(\"bus_station\", \"bus_stop\", \"station\", \"tram_stop\", \"subway_entrance\")", null);  	      
  	      } else if(type.equals("accomodation")) {
  	        cursor = db.rawQuery("SELECT * FROM locations WHERE type IN(\"hotel\", \"hostel\", \"motel\")", null);  	      
  	      } else if(type.equals("education")) {
  	        cursor = db.rawQuery("SELECT * FROM locations WHERE type IN(\"university\", \"college\", \"library\", \"arts_centre\", \"stadium\")", null);  	      
  	      } else if(type.equals("car_rentals_and_others")) {
  	        cursor = db.rawQuery("SELECT * FROM locations WHERE type IN(\"fuel\", \"parking\", \"car_rental\", \"taxi\", \"bike_rental\", \"ferry\")", null);  	       
  	      } else if(type.equals("public_services")){
  	        cursor = db.rawQuery("SELECT * FROM locations WHERE type IN(\"police\", \"information\", \"post_office\", \"toilets\", \"bank\", \"atm\", \"currency_exchange\")", null);  	      
  	       
  	  	     } else {
  	        // Unlisted categories fall through to an exact type match, so a single raw type such
  	        // as "museum" also works.
  	        cursor = db.query("locations", null, "type = ?", new String[] {type}, null, null, null);
  	      }

  	      if (cursor.getCount() > 0)
  	      {
  	        while (cursor.moveToNext())
  	        {
  	          annotations.add(getLocationByCursor(cursor, currentPosition));
  	        }
  	      }    
  	      
  	    }
  	    catch (SQLException e)
  	    {
  	      e.printStackTrace();
  	    }
  	    finally
  	    {
  	      if (cursor != null)
  	        cursor.close();
  	      if (dbHelper != null)
  	        dbHelper.close();
  	      if (db != null) {
  	        db.close();
  	      }
  	    }
  	  	  return annotations;

  	  }

  	
  	/**
  	 * Builds an annotation from a locations row, setting the id through the constructor,
  	 * setUniqueID and mId. Latitude and longitude are stored as text and parsed; a null or
  	 * non-numeric value throws to the caller. The currentPosition argument is not used here.
  	 */
  	public CustomAnnotation getLocationByCursor(Cursor c, SKCoordinate currentPosition) {
  	    int id = getIntColumn(c, "id");
  	    CustomAnnotation annotation = new CustomAnnotation(id);
  	    annotation.setUniqueID(id);
  	    annotation.mId = id;
  	    String latitude = c.getString(c.getColumnIndex("lat"));
  	    String longitude = c.getString(c.getColumnIndex("long"));
  	    annotation.mCategory = c.getString(c.getColumnIndex("superType"));
  	    annotation.mType = c.getString(c.getColumnIndex("type"));
  	    annotation.mName = c.getString(c.getColumnIndex("name"));
  	    SKPosition p = new SKPosition(Double.parseDouble(latitude), Double.parseDouble(longitude));
  	    annotation.setLocation(p.getCoordinate());
  	    return annotation;
  	  }
  	

/**
 * Get the gallery entries of a discovery walk tour.
 *  */
  	public List<DiscoveryGallery> getDiscoveryWalkGallery(int tourId) {
		// Reads every ctw_gallery entry for one tour; on an exception the items built so far are
		// returned.
		ArrayList gGallery = new ArrayList();
			
			DiscoveryGallery galleryItem = null;
		    AppDatabaseHelper dbHelper = null;
			SQLiteDatabase db = null;
			Cursor cursor = null;
		    try
		    {
		      dbHelper = new AppDatabaseHelper(this.context, "iWTData.sqlite");
		      db = dbHelper.openDataBase();      
		      		      
		      
		      cursor = db.query("ctw_gallery", null, "tourId = ? ",  new String[] { "" + tourId }, null, null, null);
		      if (cursor.getCount() > 0) {
		        while (cursor.moveToNext())
		        {
		        			int id = getIntColumn(cursor, "Id");
		        	galleryItem = new DiscoveryGallery(id); 
		      				galleryItem.setId(id);
		      				galleryItem.setTourId(getIntColumn(cursor, "tourId"));
		      				galleryItem.setG_name(cursor.getString(cursor.getColumnIndex("g_name")));
		      				galleryItem.setG_direction(getIntColumn(cursor, "g_direction"));
		      				galleryItem.setG_flag(cursor.getString(cursor.getColumnIndex("g_flag")));
		      				galleryItem.setG_lat(getFloatColumn(cursor, "g_lat"));
		      				galleryItem.setG_lon(getFloatColumn(cursor, "g_lon"));
		      				galleryItem.setG_img_file(cursor.getString(cursor.getColumnIndex("g_img_file")));
		      				galleryItem.setG_imag_author(cursor.getString(cursor.getColumnIndex("g_img_author")));
		      				// The stored image file text is parsed a second time as a Uri, so the
		      				// same value supplies both the file name and imageuri.
		      				galleryItem.setImageuri(Uri.parse(cursor.getString(cursor.getColumnIndex("g_img_file"))));
		      				gGallery.add(galleryItem); 
		        			
		        }
		      }
		      
		    }
		    catch (Exception e)
		    {
		      e.printStackTrace();
		    }
		    finally
		    {
		      if (cursor != null)
		        cursor.close();
		      if (dbHelper != null)
		        dbHelper.close();
		      if (db != null)
		        db.close();
		    }
		     
			return gGallery;		
	}
  	
/** Get the list of discovery walk tours.
 * 
 *  */
  	
  	public List<Tour> getDiscoveryWalkTours() {
		// Reads every ctw_tours row through getDiscoveryTourByCursor; on an exception the tours
		// built so far are returned.
		ArrayList ctw_Tours = new ArrayList();
		
	    AppDatabaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
	    try
	    {
	      dbHelper = new AppDatabaseHelper(this.context, "iWTData.sqlite");
	      db = dbHelper.openDataBase();          
	      		      
	      cursor = db.query("ctw_tours", null, null, null, null, null, null);
	      if (cursor.getCount() > 0)
	      {
	        while (cursor.moveToNext())
	        {   	        	
	        	ctw_Tours.add(getDiscoveryTourByCursor(cursor, dbHelper, db));
	          
	        }
	      }
	      
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	    finally
	    {
	      if (cursor != null)
	        cursor.close();
	      if (dbHelper != null)
	        dbHelper.close();
	      if (db != null)
	        db.close();
	    }
	     
		return ctw_Tours;		
}

	 /** Get photos of the given guide whose isBackedUp flag is set.
	 * 
	 *  */
  	public List<Photo> getPhotosReadyForBackup(City city) {	    
	    // Builds Photo objects for the guide's photos flagged for backup; prepareBackupData turns
	    // each into a post_personal_photos item.
	    List photos = new ArrayList();

	    Photo photo = null;
	    SQLiteDatabase database = null;
	    Cursor photoesCursor = null;
	    AppDatabaseHelper sqLiteDatabaseHelper = null;	    
	    
	    try
	    {
	      sqLiteDatabaseHelper = new AppDatabaseHelper(this.context, "collection.sqlite");
	      
	      database = sqLiteDatabaseHelper.openDataBaseGlobal();
	     
	      // Rows are filtered by the given guide's id and isBackedUp = 1, bound as the strings it
	      // needs.
	      photoesCursor = database.query("photoes", null, "guideId = ? " + " AND isBackedUp = ? ", new String[] { "" + city.getGuideId(), Integer.toString(1)}, null, null, null);    
	     
	   
	      if (photoesCursor.getCount() > 0)
	      {
	        while (photoesCursor.moveToNext())
	        {
	          photo = new Photo();
	          long id;
	          // The id is read as a long because addPhoto uses a timestamp as the id; a failed
	          // read falls back to 0.
	          try {
	          	id =  photoesCursor.getLong(photoesCursor.getColumnIndex("id"));
	          }catch(Exception e) {
	          	id = 0L;
	          }
	          
	          photo.setId(id);
	          photo.setDescription(photoesCursor.getString(photoesCursor.getColumnIndex("description")));
	          photo.setPhoto_file(photoesCursor.getString(photoesCursor.getColumnIndex("photo_file")));
	          photo.setIsBackedUp(getIntColumn(photoesCursor, "isBackedUp"));
	          photo.setDate_time(photoesCursor.getString(photoesCursor.getColumnIndex("dateTime")));
	          // attrId becomes the photo's sightId; for photos of custom sights it is 0 and
	          // locationId carries the id instead.
	          photo.setSightId(getIntColumn(photoesCursor, "attrId"));
	          photo.setGuideId(getIntColumn(photoesCursor, "guideId"));
	          photo.setLocationId(getIntColumn(photoesCursor, "locationId"));

	          photos.add(photo);
	        }
	      }
	      
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    } finally {
	    	 
	    	 if(sqLiteDatabaseHelper != null)
			    	 sqLiteDatabaseHelper.close();
			      if(photoesCursor != null)
			    	 photoesCursor.close();
			      if ((database != null))
			    	 database.close();

		    }
	    return photos;
	  }

	   
  	
 /** Get the main route of a tour.
	 * 
	 *  */	 	
	 public Route getRoute(int tourId) {
		 // from table routes
		    Route route = new Route(); 
		    // Picks the tour's route row with sightId 0 and direction 0. When several rows match,
		    // each pass overwrites the Route, so the last row wins; with no match an empty Route
		    // is returned.
		    Cursor cursor = null;
		    AppDatabaseHelper dbHelper = null;
		    SQLiteDatabase db = null;
		    String selection = "tourId = ? AND sightId= 0 AND direction = 0";
		    try {
		        dbHelper = new AppDatabaseHelper(this.context, "iWTData.sqlite");
		      db = dbHelper.openDataBase();
		      cursor = db.query("routes", null, selection, new String[] {  "" + tourId  }, null, null, null);
		      
		     
		      if (cursor.getCount() > 0)
		      {
		        while (cursor.moveToNext())
		        {
		          route.setId(getIntColumn(cursor, "Id"));
		          route.setDistance(getIntColumn(cursor, "distance"));
		          route.setDuration(getIntColumn(cursor, "duration"));
		          route.setStartPoint(cursor.getString(cursor.getColumnIndex("startPoint")));
		          route.setEndPoint(cursor.getString(cursor.getColumnIndex("endPoint")));
		          // parseCoordinates can throw runtime exceptions on malformed points; they are
		          // not caught here, but the finally block still closes everything.
		          route.setRoutePoints(parseCoordinates(cursor.getString(cursor.getColumnIndex("routePoints"))));
		         

		        }
		      }
		      // The helper is closed here and again in finally; the second close comes after the
		      // cursor is closed.
		      dbHelper.close();
		       
		    } catch (SQLException e) {
		      // An SQLException is rethrown to the caller after the finally block has closed the
		      // connections.
		      throw e;
		    } finally {
		      if (cursor != null)
		        cursor.close();
		      if (dbHelper != null)
		        dbHelper.close();
		      if (db != null) {
		        db.close();
		    }     
		    }
		    return route;
	  }


    /**
     * Returns the first sight with this sightId, or null when none exists or on error. Resources
     * are closed separately in each branch, and the Throwable branch rethrows after closing.
     */
    public Sight getSight(int sightId) {
        AppDatabaseHelper dbHelper = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        Utils.printMsg("getSight#" + sightId);
        Sight sight = null;
        try {
            dbHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
            db = dbHelper.openDataBase();
            c = db.query("sights", null, "sightId = ? ", new String[]{"" + sightId}, null, null, null);
            if (c.moveToFirst()) {
                sight = cursorToSight(c);
                c.close();
                dbHelper.close();
                db.close();
                return sight;
            }
            c.close();
            dbHelper.close();
            db.close();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            if (c != null) {
                c.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (db != null) {
                db.close();
            }
            return null;
        } catch (Throwable th) {
            if (c != null) {
                c.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (db != null) {
                db.close();
            }
            throw th;
        }
    }

    /**
     * Returns a Sight carrying only the translated name and description for one language, or null
     * when no sights_lng row matches; if several rows match, the last one read wins.
     */
    public Sight getSightDetailsForTranslation(int sightId, int lngId) {
        AppDatabaseHelper dbHelper = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        Sight sight = null;
        try {
            sight = new Sight();
            dbHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
            db = dbHelper.openDataBase();
            String[] fields = {"sightName", "sightDescription"};
            String[] selectionArgs = {"" + sightId, "" + lngId};
            c = db.query("sights_lng", fields, "sightId = ? AND lngId = ?", selectionArgs, null, null, null);
            if (c.getCount() <= 0) {
                c.close();
                dbHelper.close();
                db.close();
                return null;
            }
            while (c.moveToNext()) {
                sight.setName(c.getString(c.getColumnIndex("sightName")));
                sight.setSightDesc(c.getString(c.getColumnIndex("sightDescription")));
            }
            c.close();
            dbHelper.close();
            db.close();
            return sight;
        } catch (Exception e) {
            e.printStackTrace();
            if (c != null) {
                c.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (db != null) {
                db.close();
                return null;
            }
            return null;
        } catch (Throwable th) {
            if (c != null) {
                c.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (db != null) {
                db.close();
            }
            throw th;
        }
    }

    /**
     * sightType != -1 leaves custom sights out, so only guide sights are returned; the partial
     * list is returned on error.
     */
    public List<Sight> getSights() {
        AppDatabaseHelper dbHelper = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        List<Sight> sights = new ArrayList<>();
        try {
            dbHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
            db = dbHelper.openDataBase();
            c = db.query("sights", null, "sightType != -1", new String[0], null, null, null);
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    sights.add(cursorToSight(c));
                }
            }
            c.close();
            dbHelper.close();
            db.close();
            return sights;
        } catch (Exception e) {
            e.printStackTrace();
            if (c != null) {
                c.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (db != null) {
                db.close();
            }
            return sights;
        } catch (Throwable th) {
            if (c != null) {
                c.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (db != null) {
                db.close();
            }
            throw th;
        }
    }

    /**
     * The search text is bound inside %...% like getLocationsBySearch, and results are sorted by
     * sightName.
     */
    public List<Sight> getSightsBySearch(String text) {
        AppDatabaseHelper dbHelper = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        List<Sight> sights = new ArrayList<>();
        try {
            dbHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
            db = dbHelper.openDataBase();
            c = db.rawQuery("select * from sights where sightName like ? order by sightName", new String[]{"%" + text + "%"});
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    sights.add(cursorToSight(c));
                }
            }
            c.close();
            dbHelper.close();
            db.close();
            return sights;
        } catch (Exception e) {
            e.printStackTrace();
            if (c != null) {
                c.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (db != null) {
                db.close();
            }
            return sights;
        } catch (Throwable th) {
            if (c != null) {
                c.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (db != null) {
                db.close();
            }
            throw th;
        }
    }

    public List<Sight> getSightsSfg() {
        // Duplicates are dropped only as far as Sight's equals and hashCode define them, and
        // passing through the HashSet loses the name order of getSights.
        return new ArrayList<>(new HashSet(getSights()));
    }

    /**
     * Sights that are both stamped and flagged for backup; the city argument is not part of the
     * query.
     */
    public List<Sight> getStampedSightsReadyForBackup(City city) {
        AppDatabaseHelper dbHelper = null;
        Cursor c = null;
        SQLiteDatabase db = null;
        List<Sight> sights = new ArrayList<>();
        try {
            dbHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
            db = dbHelper.openDataBase();
            String[] stringArray = {Integer.toString(1), "1"};
            c = db.query("sights", null, "isBackedUp = ? AND stamped = ? ", stringArray, null, null, null);
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    sights.add(cursorToSight(c));
                }
            }
            c.close();
            dbHelper.close();
            db.close();
            return sights;
        } catch (Exception e) {
            e.printStackTrace();
            if (c != null) {
                c.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (db != null) {
                db.close();
            }
            return sights;
        } catch (Throwable th) {
            if (c != null) {
                c.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (db != null) {
                db.close();
            }
            throw th;
        }
    }

    /**
     * Tours that are both taken and flagged for backup, guide and custom alike; the city argument
     * is not part of the query.
     */
    public List<Tour> getTakenToursReadyForBackup(City city) {
        AppDatabaseHelper dbHelper = null;
        Cursor c = null;
        SQLiteDatabase db = null;
        List<Tour> tours = new ArrayList<>();
        try {
            dbHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
            db = dbHelper.openDataBase();
            String[] stringArray = {"1", Integer.toString(1)};
            c = db.query("tours", null, "taken = ? AND isBackedUp = ? ", stringArray, null, null, null);
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    tours.add(getTourByCursor(c, dbHelper, db));
                }
            }
            c.close();
            dbHelper.close();
            db.close();
            return tours;
        } catch (Exception e) {
            e.printStackTrace();
            if (c != null) {
                c.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (db != null) {
                db.close();
            }
            return tours;
        } catch (Throwable th) {
            if (c != null) {
                c.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (db != null) {
                db.close();
            }
            throw th;
        }
    }

    /**
     * The helper and database opened here are closed on every path, after the tour is built.
     */
    public Tour getTour(int tourId) {
        // Loads the first tours row with this tourId, including its sights, or null when none
        // exists or on error.
        AppDatabaseHelper dbHelper = null;
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            dbHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
            database = dbHelper.openDataBase();
            cursor = database.query("tours", null, "tourId = ?", new String[]{"" + tourId}, null, null, null);
            // moveToNext puts the cursor on the first row; if it fails the method returns null
            // without reading.
            if (cursor.getCount() <= 0 || !cursor.moveToNext()) {
                cursor.close();
                return null;
            }
            Tour tour = getTourByCursor(cursor, dbHelper, database);
            cursor.close();
            return tour;
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor == null) {
                return null;
            }
            cursor.close();
            return null;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Maps a tours row to a Tour and loads its ordered sights through the given connection, which
     * must stay open until this returns.
     */
    public Tour getTourByCursor(Cursor c, AppDatabaseHelper dbHelper, SQLiteDatabase db) {
        Tour tour = new Tour();
        tour.setId(getIntColumn(c, "Id"));
        tour.setTourId(getIntColumn(c, "tourId"));
        tour.setTourName(c.getString(c.getColumnIndex("tourName")));
        tour.setTourSights(loadTourSights(dbHelper, db, getIntColumn(c, "tourId")));
        tour.setTourImagePath(c.getString(c.getColumnIndex("image")));
        tour.setTourDescription(c.getString(c.getColumnIndex("tourDescription")));
        tour.setDurationInMinutes(getDoubleColumn(c, "durationInMinutes"));
        tour.setDistanceInMeters(getDoubleColumn(c, "distanceInMeters"));
        tour.setWalked(getIntColumn(c, "taken") == 1);
        tour.setVoted(getIntColumn(c, "voted") == 1);
        boolean isCustom = getIntColumn(c, "customTour") == 1;
        tour.setCustomTour(isCustom);
        // Custom tours get an empty description, and only non-custom tours get a non-empty image
        // copied to the image field; tourImagePath is set from the same column in every case.
        if (isCustom) {
            tour.setTourDescription("");
        } else {
            String image = c.getString(c.getColumnIndex("image"));
            if (image != null && !image.isEmpty()) {
                tour.setImage(image);
            }
        }
        tour.setIsBackedUp(getIntColumn(c, "isBackedUp"));
        tour.setDateTime(c.getString(c.getColumnIndex("dateTime")));
        return tour;
    }

    /**
     * Every tours row, guide and custom, each with its sights loaded through the same connection.
     */
    public List<Tour> getTours() {
        AppDatabaseHelper dbHelper = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        List<Tour> tours = new ArrayList<>();
        try {
            dbHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
            db = dbHelper.openDataBase();
            c = db.query("tours", null, null, null, null, null, null);
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    tours.add(getTourByCursor(c, dbHelper, db));
                }
            }
            c.close();
            dbHelper.close();
            db.close();
            return tours;
        } catch (Exception e) {
            e.printStackTrace();
            if (c != null) {
                c.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (db != null) {
                db.close();
            }
            return tours;
        } catch (Throwable th) {
            if (c != null) {
                c.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (db != null) {
                db.close();
            }
            throw th;
        }
    }

    /**
     * Maps a tracks row to a Tour flagged as a track. The trackDuration column holds the distance
     * that updateTrackBackup computes, and it is read into distanceInMeters.
     */
    public Tour getTrackByCursor(Cursor c) {
        Tour track = new Tour();
        track.setId(getIntColumn(c, "Id"));
        track.setTrackId(getIntColumn(c, "trackId"));
        track.setTourName(c.getString(c.getColumnIndex("trackName")));
        track.setDistanceInMeters(getDoubleColumn(c, "trackDuration"));
        track.setDateTime(c.getString(c.getColumnIndex("dateTime")));
        track.setIsBackedUp(getIntColumn(c, "isBackedUp"));
        track.setTrack(true);
        String trackRoute = c.getString(c.getColumnIndex("trackRoute"));
        if (trackRoute != null) {
            track.setPath(parseTrackRoute(trackRoute));
        }
        String trackSights = c.getString(c.getColumnIndex("trackSights"));
        if (trackSights != null) {
            // trackSights stays as the raw JSON text; prepareBackupData parses it with
            // parseTrackSights.
            track.setTrackSights(trackSights);
        }
        return track;
    }

    /**
     * Tracks flagged for backup; the city argument is not part of the query.
     */
    public List<Tour> getTracksReadyForBackup(City city) {
        AppDatabaseHelper dbHelper = null;
        Cursor c = null;
        SQLiteDatabase db = null;
        List<Tour> tours = new ArrayList<>();
        try {
            dbHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
            db = dbHelper.openDataBase();
            c = db.query("tracks", null, "isBackedUp = ?", new String[]{Integer.toString(1)}, null, null, null);
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    // Each pending track's images are handed to BackupManager before the Tour is
                    // built, so every call, including the check in getBackUpItems, triggers that
                    // file step.
                    BackupManager.backUpTrackImages(c.getString(c.getColumnIndex("trackSights")));
                    tours.add(getTrackByCursor(c));
                }
            }
            c.close();
            dbHelper.close();
            db.close();
            return tours;
        } catch (Exception e) {
            e.printStackTrace();
            if (c != null) {
                c.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (db != null) {
                db.close();
            }
            return tours;
        } catch (Throwable th) {
            if (c != null) {
                c.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (db != null) {
                db.close();
            }
            throw th;
        }
    }

    /**
     * Called at the start of prepareBackupData so each run begins with empty queues and wrappers.
     */
    public void initilizePostObjects() {
        backupJson = new JSONObject();
        customTourItems = new LinkedList<>();

        cityLocationsJson = new JSONObject();
        cityLocationsList = new LinkedList<>();
        takenVisitsJson = new JSONObject();
        takenVisitItems = new LinkedList<>();
        stampVisitsJson = new JSONObject();
        stampVisitItems = new LinkedList<>();
        bookmarksJson = new JSONObject();
        bookmarkItems = new LinkedList<>();
        personalPhotosJson = new JSONObject();
        personalPhotoItems = new LinkedList<>();
        userTracksJson = new JSONObject();
        userTrackItems = new LinkedList<>();
    }

    /**
     * Applies every entry of a retrieved backup to the local data.
     */
    public void insertBackup(RetrieveBackupEntity backupentity) {
        // The order matters for custom tours: updatingTourSightBackup adds a custom sight flagged
        // 2 only if getSight finds it, so custom locations are restored before tours.
        // updateTakenVisitBackup only updates existing tour rows, so it acts on tours already
        // present when it runs.
        ArrayList<PostTakenVisit> userTakenVisits = backupentity.getPost_taken_visits();
        if (userTakenVisits != null) {
            for (PostTakenVisit postTakenVisit : userTakenVisits) {
                updateTakenVisitBackup(postTakenVisit);
            }
        }

        ArrayList<PostCustomSightLocation> customSights = backupentity.getPost_cs_locations();
        if (customSights != null) {
            for (PostCustomSightLocation postCustomSightLocation : customSights) {
                updateCustomLocationsBackup(postCustomSightLocation);
            }
        }

        ArrayList<PostCustomSightTour> customTours = backupentity.getPost_cs_tours();

        if (customTours != null) {
            for (PostCustomSightTour postCustomSightTour : customTours) {
                updateTourBackup(postCustomSightTour);
            }
        }

        ArrayList<PostStampVisit> stamps = backupentity.getPost_stamp_visits();
        if (stamps != null) {
            for (PostStampVisit postStampVisit : stamps) {
                updateStampVisitedBackup(postStampVisit);
            }
        }

        ArrayList<PostBookmark> pBookmarks = backupentity.getPost_bookmarks();
        if (pBookmarks != null) {
            for (PostBookmark postBookmark : pBookmarks) {
                updateBookmarkBackup(postBookmark);
            }
        }

        ArrayList<PostUserTrack> pTracks = backupentity.getPost_user_tracks();
        if (pTracks != null) {
            for (PostUserTrack postUserTrack : pTracks) {
                updateTrackBackup(postUserTrack);
            }
        }

        ArrayList<PostPersonalPhotos> pPhotos = backupentity.getPost_personal_photos();
        if (pPhotos != null) {
            for (PostPersonalPhotos postPersonalPhotos : pPhotos) {
                updatePhotosBackup(postPersonalPhotos);
            }
        }
    }

    /**
     * Maps a sights row to a Sight. A sightType of -1 marks a custom sight, labelled with the
     * custom_place string; other types are named through getCachedSightType, which may open a
     * second connection while this cursor is open.
     */
    public final Sight cursorToSight(Cursor cursor) {

        Sight sight = new Sight();
        sight.setId(getIntColumn(cursor, "Id"));
        sight.setSightId(getIntColumn(cursor, "sightId"));
        sight.setName(cursor.getString(cursor.getColumnIndex("sightName")));
        sight.setSightDesc(cursor.getString(cursor.getColumnIndex("sightDescription")));
        sight.setLocationLat(getFloatColumn(cursor, "locationLat"));
        sight.setLocationLon(getFloatColumn(cursor, "locationLon"));
        sight.setImageCopyright(cursor.getString(cursor.getColumnIndex("imageCopyright")));
        sight.setSoundFilePath(cursor.getString(cursor.getColumnIndex("soundFilePath")));
        sight.setMustSee(getIntColumn(cursor, "mustSee"));
        sight.setStamped(getIntColumn(cursor, "stamped"));
        sight.setBookMarked(getIntColumn(cursor, "bookmarked"));
        sight.setIsBackedUp(getIntColumn(cursor, "isBackedUp"));
        sight.setDateTime(cursor.getString(cursor.getColumnIndex("dateTime")));
        // Any voted value other than 1, including a missing column, becomes 0.
        sight.setLiked(getIntColumn(cursor, "voted") == 1 ? 1 : 0);
        sight.setCustomSight(getIntColumn(cursor, "sightType") == -1);

        if (!sight.isCustomSight()) {
            sight.setType(getCachedSightType(getIntColumn(cursor, "sightType")));
        } else {
            sight.setType(context.getString(R.string.custom_place));
        }

        // Null or empty image names leave the image fields unset instead of storing "".
        String image1 = cursor.getString(cursor.getColumnIndex("image1"));
        if (image1 != null) {
            if (!image1.isEmpty()) {
                sight.setImage1(image1);
            }
        }

        String image2 = cursor.getString(cursor.getColumnIndex("image2"));
        if (image2 != null) {
            if (!image2.isEmpty()) {
                sight.setImage2(image2);
            }
        }

        return sight;
    }

    /**
     * Reads a single sight from the sights table.
     */
    public final Sight loadSightById(SQLiteDatabase databaseLoad, int sightId) {
        // Uses the caller's open database and closes only its own cursor; returns the first match,
        // or null when none exists or on error.
        Cursor c = null;
        try {
            c = databaseLoad.query("sights", null, "sightId = ? ",
                    new String[] { "" + sightId }, null, null, null);

            if (c.moveToFirst()) {
                return cursorToSight(c);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return null;
    }

    /**
     * Reads the city from the city table.
     */
    public City loadCity() {
        // Only the first city row is used; null is returned when the table is empty or on error.
        Cursor c = null;

        City cityObj = null;

        AppDatabaseHelper myDbHelper = null;
        SQLiteDatabase databaseLoad = null;
        try {

            myDbHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
            databaseLoad = myDbHelper.openDataBase();
            c = databaseLoad.query("city", null, null, null, null, null, null);

            if (c.getCount() > 0) {
                c.moveToFirst();

                cityObj = getCityByCursor(c);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            if (myDbHelper != null) {
                myDbHelper.close();
            }
            if (databaseLoad != null) {
                databaseLoad.close();
            }
        }
        return cityObj;
    }

    /**
     * Reads a single discovery tour from the ctw_tours table.
     */
    public Tour loadDiscoveryTour(int tourId) {
        // Returns the first matching ctw_tours row from inside the loop; the finally block closes
        // the cursor and connections before the value leaves, and null is returned when nothing
        // matches.
        Cursor c = null;

        AppDatabaseHelper myDbHelper = null;
        SQLiteDatabase databaseLoad = null;
        try {
            myDbHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
            databaseLoad = myDbHelper.openDataBase();
            c = databaseLoad.query("ctw_tours", null, "tourId = ?",
                    new String[] { "" + tourId }, null, null, null);

            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    return getDiscoveryTourByCursor(c, myDbHelper,
                            databaseLoad);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            if (myDbHelper != null) {
                myDbHelper.close();
            }
            if (databaseLoad != null) {
                databaseLoad.close();
            }
        }
        return null;
    }

    /**
     * Reads the sights of a discovery tour from the tour_sights table.
     */
    public List<Sight> loadTourSights(AppDatabaseHelper dbHelper,
                                      SQLiteDatabase database, int tourId) {
        // Rows are sorted by localIndex. A row whose sight is missing is skipped, so indexes can
        // have gaps, for example 1, 3. The caller's connection stays open.
        Cursor c = null;
        List<Sight> mSights = new ArrayList<Sight>();
        try {
            c = database.query("tour_sights", null, "tourId = ? ",
                    new String[] {"" + tourId }, null, null,
                    "localIndex");
            if (c.getCount() > 0) {
                while (c.moveToNext()) {

                    Sight sight = loadSightById(database, getIntColumn(c, "sightId"));


                    if (sight != null) {
                        sight.setLocalIndex(getIntColumn(c, "localIndex"));
                        mSights.add(sight);
                    }

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return mSights;
    }

    /**
     * Reads the backed up and downloaded guides from the catalog table.
     */
    public ArrayList<City> loadGuides() {
        // Guides that are both flagged isBackedUp = 1 and downloaded in the global catalog.
        Cursor c = null;
        ArrayList<City> mCities = new ArrayList<City>();
        AppDatabaseHelper myDbHelper = null;
        SQLiteDatabase databaseLoad = null;

        try {

            myDbHelper = new AppDatabaseHelper(context, "catalog.sqlite");
            databaseLoad = myDbHelper.openDataBaseGlobal();
            c = databaseLoad.query("catalog", null,
                    "isBackedUp = ? AND  downloaded = ? ",
                    new String[] {"1", "1" }, null, null,
                    null);

            if (c.getCount() > 0) {

                while (c.moveToNext()) {

                    mCities.add(getCityByCursorFromCatalog(c));
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            if (myDbHelper != null) {
                myDbHelper.close();
            }
            if (databaseLoad != null) {
                databaseLoad.close();
            }
        }
        return mCities;
    }

    /**
     * Returns the lngName for one language id, or "" when none matches or on error; if several
     * rows match, the last one wins.
     */
    public String loadLanguagesById(int languageId) {
        Cursor c = null;
        String languageObj = "";
        AppDatabaseHelper myDbHelper = null;
        SQLiteDatabase databaseLoad = null;

        try {
            myDbHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
            databaseLoad = myDbHelper.openDataBase();
            c = databaseLoad.query("languages", new String[] {"lngName" }, "lngId = ? ",
                    new String[] {"" + languageId }, null, null,
                    null);

            if (c.getCount() > 0) {
                while (c.moveToNext()) {

                    languageObj = c.getString(c
                            .getColumnIndex("lngName"));
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            if (myDbHelper != null) {
                myDbHelper.close();
            }
            if (databaseLoad != null) {
                databaseLoad.close();
            }
        }
        return languageObj;
    }

    /**
     * Collects language names for a sight; each id is resolved through loadLanguagesById, which
     * opens its own connection while this cursor is still open.
     */
    public List<String> loadLanguagesForSight(int sightId) {
        Cursor c = null;

        List<String> mLanguages = new ArrayList<String>();
        AppDatabaseHelper myDbHelper = null;
        SQLiteDatabase databaseLoad = null;

        try {
            myDbHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
            databaseLoad = myDbHelper.openDataBase();
            c = databaseLoad.query("sights_lng", new String[] {"lngId" }, "sightId = ? ",
                    new String[] {"" + sightId }, null, null,
                    null);
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    // getInt(0) is valid because the query projects only the lngId column.
                    mLanguages.add(loadLanguagesById(c.getInt(0)));
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            if (myDbHelper != null) {
                myDbHelper.close();
            }
            if (databaseLoad != null) {
                databaseLoad.close();
            }
        }
        return mLanguages;
    }

    /**
     * Photos of the current guide for one sight: custom sights match on locationId and guide
     * sights on attrId, the split addPhoto writes. Unlike getPhotosReadyForBackup, sightId is not
     * set on these Photo objects.
     */
    public List<Photo> loadPhotos(Sight sight) {

        Cursor c = null;
        List<Photo> photoes = new ArrayList<Photo>();
        AppDatabaseHelper dbHelper = null;
        SQLiteDatabase db = null;
        try {
            dbHelper = new AppDatabaseHelper(context, "collection.sqlite");
            db = dbHelper.openDataBaseGlobal();

            if (sight.isCustomSight()) {

                c = db.query("photoes",
                        null, "guideId = ? AND locationId = ?", new String[] {
                                ("" + getCurrentGuideId()),
                                ("" + sight.getSightId()) }, null,
                        null, null);
            } else {
                c = db.query("photoes",
                        null, "guideId = ? AND attrId = ? ", new String[] {
                                ("" + getCurrentGuideId()),
                                ("" + sight.getSightId()) }, null,
                        null, null);
            }

            if (c.getCount() > 0) {

                while (c.moveToNext()) {

                    Photo p = new Photo();
                    // A failed id read leaves the id at 0 instead of aborting the loop.
                    long id = 0;
                    try {
                        id = c.getLong(c.getColumnIndex("id"));
                    } catch (Exception iex) {

                    }
                    p.setId(id);
                    p.setDescription(c.getString(c
                            .getColumnIndex("description")));
                    p.setPhoto_file(c.getString(c
                            .getColumnIndex("photo_file")));
                    p.setGuideId(getIntColumn(c, "guideId"));
                    p.setDate_time(c.getString(c
                            .getColumnIndex("dateTime")));
                    p.setIsBackedUp(getIntColumn(c, "isBackedUp"));
                    p.setLocationId(getIntColumn(c,
                            "locationId"));

                    photoes.add(p);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null)
                dbHelper.close();
            if (c != null)
                c.close();
            if (db != null)
                db.close();
        }
        return photoes;
    }



    /**
     * Returns the first tracks row with this trackId, or null when none exists or on error.
     */
    public Tour loadTrack(int trackId) {
        AppDatabaseHelper appDatabaseHelper = null;
        SQLiteDatabase sqliteDB = null;
        Cursor cursor = null;
        Tour track = null;

        try {
            appDatabaseHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
            sqliteDB = appDatabaseHelper.openDataBase();
            String sql = "trackId = ?";
            cursor = sqliteDB.query("tracks", null, sql, new String[]{trackId + ""}, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                track = getTrackByCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (appDatabaseHelper != null) {
                appDatabaseHelper.close();
            }
            if (sqliteDB != null) {
                sqliteDB.close();
            }
        }
        return track;
    }

    /**
     * Every saved track, in the order they were stored; the home list shows them as its tracks group.
     */
    public List<Tour> loadTracks() {
        // Reads every tracks row; with no rows the loop does not run and the list stays empty.
        AppDatabaseHelper appDatabaseHelper = null;
        SQLiteDatabase sqliteDB = null;
        Cursor cursor = null;
        List<Tour> tracks = new ArrayList<>();

        try {
            appDatabaseHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
            sqliteDB = appDatabaseHelper.openDataBase();
            cursor = sqliteDB.query("tracks", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                tracks.add(getTrackByCursor(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (appDatabaseHelper != null) {
                appDatabaseHelper.close();
            }
            if (sqliteDB != null) {
                sqliteDB.close();
            }
        }
        return tracks;
    }

    /**
     * True when another sight already has this trimmed name. A sightId below 1 becomes 0, so for a
     * sight not yet saved the exclusion matches nothing; example: name "Park" with sightId 17
     * finds any sight named "Park" other than 17.
     */
    public boolean locationExists(String sightName, int sightId) {
        int _sightId;
        if (sightId < 1) {
            _sightId = 0;
        } else {
            _sightId = sightId;
        }
        boolean exists = false;
        Cursor cursor = null;
        AppDatabaseHelper appDatabaseHelper = null;
        SQLiteDatabase sqliteDB = null;
        try {
            appDatabaseHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
            sqliteDB = appDatabaseHelper.openDataBase();

            // Only the integer _sightId is concatenated into the SQL; the name is passed as a
            // bound argument.
            cursor = sqliteDB.rawQuery("SELECT * FROM sights WHERE sightName = ? AND sightId != " + _sightId,
                    new String[]{sightName.trim()});
            if (cursor != null && cursor.getCount() > 0) {
                exists = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (appDatabaseHelper != null) {
                appDatabaseHelper.close();
            }
            if (sqliteDB != null) {
                sqliteDB.close();
            }
        }
        return exists;
    }

    /**
     * Sets the photo's flag to 1, then flags the current guide's catalog row, so the guide appears
     * in loadGuides and getBackUpItems.
     */
    public final void markPhotoAsBackedUp(long imgId) {
        AppDatabaseHelper appDatabaseHelper = null;
        SQLiteDatabase db = null;    // work with app global data

        try {
            appDatabaseHelper = new AppDatabaseHelper(context, "collection.sqlite");
            db = appDatabaseHelper.openDataBaseGlobal();
            ContentValues cv = new ContentValues();
            cv.put("isBackedUp", 1);
            db.update("photoes", cv, "id = ?", new String[]{"" + imgId});
            markCityBackedUpStatus(1);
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
    }

    /**
     * Marks guide as backed up
     */
    public void markCityBackedUpStatus(int isBackedUp) {
        // Only the value 1 acts: it sets the current guide's catalog row to isBackedUp 1 with a
        // fresh dateTime. Any other value does nothing, so catalog flags are cleared only by
        // resetCityForBackup and updateCityBackupTime.
        Utils.printMsg("markCityBackedUpStatus()" + isBackedUp);

        if (isBackedUp == 1) {
            AppDatabaseHelper appDatabaseHelper = null;
            SQLiteDatabase db = null;
            try {
                appDatabaseHelper = new AppDatabaseHelper(context, "catalog.sqlite");
                db = appDatabaseHelper.openDataBaseGlobal();
                ContentValues cv = new ContentValues();
                cv.put("isBackedUp", isBackedUp);
                cv.put("dateTime", Utils.getUnixTime());
                db.update("catalog", cv, "id = ?", new String[]{"" + getCurrentGuideId()});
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
        }

    }


    /**
     * locationId is used as the sight id; updateSightAsBookMarked reports true even when no row
     * matched, so the catalog is flagged in that case too.
     */
    public boolean markSightAsBookMarked(int locationId, int cityId) {
        boolean result = false;
        try {
            if (updateSightAsBookMarked(locationId, 1)) {
                // The sight is bookmarked (1) in any city, and the current guide's row is stamped
                // for the next backup.
                markCityBackedUpStatus(1);
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * locationId is used as the sight id; updateSightAsStamped sets visited, stamped and
     * isBackedUp together.
     */
    public boolean markSightAsStamped(int locationId, int cityId) {
        boolean result = false;
        try {
            if (updateSightAsStamped(locationId, 1)) {
                // Same rule as for bookmarks: stamped (1) in any city, the guide row stamped for
                // the next backup.
                markCityBackedUpStatus(1);
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Discovery tours are stored in ctw_tours and others in tours, so the table is chosen by
     * isDiscovery; the backup flag is not touched, so likes are not queued for backup.
     */
    public boolean markTourAsLiked(Tour tour, boolean isLiked) {
        AppDatabaseHelper appDatabaseHelper = null;
        SQLiteDatabase sqliteDB = null;
        try {
            appDatabaseHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
            sqliteDB = appDatabaseHelper.openDataBase();

            int value = isLiked ? 1 : 0;
            int tourId = tour.getTourId();

            ContentValues cv = new ContentValues();

            if (tour.isDiscovery()) {
                cv.put("voted", value);
                sqliteDB.update("ctw_tours", cv, "tourId = ?", new String[]{"" + tourId});
            } else {
                cv.put("voted", value);
                sqliteDB.update("tours", cv, "tourId = ?", new String[]{"" + tourId});
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (appDatabaseHelper != null) {
                appDatabaseHelper.close();
            }
            if (sqliteDB != null) {
                sqliteDB.close();
            }
        }
        return false;
    }

    /**
     * For discovery tours only taken changes. For other tours isBackedUp is set to the same value,
     * so un-walking clears the pending flag, and markCityBackedUpStatus acts only when the value
     * is 1.
     */
    public boolean markTourAsWalked(Tour tour, boolean isWalked) {
        AppDatabaseHelper appDatabaseHelper = null;
        SQLiteDatabase sqliteDB = null;
        try {
            appDatabaseHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
            sqliteDB = appDatabaseHelper.openDataBase();

            int value = isWalked ? 1 : 0;
            int tourId = tour.getTourId();

            ContentValues cv = new ContentValues();

            if (tour.isDiscovery()) {
                cv.put("taken", value);
                sqliteDB.update("ctw_tours", cv, "tourId = ?", new String[]{"" + tourId});
            } else {
                cv.put("taken", value);
                cv.put("isBackedUp", value);
                cv.put("dateTime", Utils.getUnixTime());

                sqliteDB.update("tours", cv, "tourId = ?", new String[]{"" + tourId});
                markCityBackedUpStatus(value);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (appDatabaseHelper != null) {
                appDatabaseHelper.close();
            }
            if (sqliteDB != null) {
                sqliteDB.close();
            }
        }
        return false;
    }

    /**
     * Builds one JSON string with up to seven lists, post_cs_tours, post_cs_locations,
     * post_stamp_visits, post_taken_visits, post_bookmarks, post_personal_photos and
     * post_user_tracks, each present only when it has items; returns null when all are empty. It
     * also copies photo files through BackupManager.
     */
    public String prepareBackupData(List<City> selectedCities) {
        // Must run first so each run starts with empty queues.
        initilizePostObjects();
        for (City city : selectedCities) {
            // Each custom tour item carries cs_id, pack_id, a cs_info with name, description and
            // its sights, and unix_time.
            for (Tour tour : getCustomToursReadyForBackup(city, true)) {
                JSONObject item = new JSONObject();
                JSONObject post_cs_info = new JSONObject();

                item.put("cs_id", tour.getTourId());
                item.put("pack_id", city.getGuideId());

                post_cs_info.put("cs_name", tour.getTourName());
                post_cs_info.put("cs_description", tour.getTourDescription());

                LinkedList<JSONObject> post_attr_info = new LinkedList<JSONObject>();
                List<Sight> sights = tour.getTourSights();
                for (int i = 0; i < sights.size(); i++) {
                    JSONObject attraction = new JSONObject();
                    attraction.put("id", sights.get(i).getSightId());
                    // Flag 1 marks a guide sight and flag 2 a custom sight;
                    // updatingTourSightBackup uses the same flag when restoring.
                    attraction.put("flag", sights.get(i).isCustomSight() ? 2 : 1);// 1:xLocation, 2:xCustom location
                    post_attr_info.add(attraction);
                }
                post_cs_info.put("attr_info", post_attr_info);

                item.put("cs_info", post_cs_info);
                item.put("unix_time", tour.getDateTime());

                customTourItems.add(item);
            }
        }

        JSONObject customToursPost;
        // Each group yields null when empty, so the merge at the end adds only groups that have
        // items.
        if (customTourItems.size() == 0) {
            customToursPost = null;
        } else {
            backupJson.put("post_cs_tours", customTourItems);
            backupJson.toJSONString();
            customToursPost = backupJson;
        }

        for (City city : selectedCities) {
            // Custom locations send their coordinates as strings and an empty cs_geometry.
            for (Sight sight : getCustomLocationsReadyForBackup(city, true)) {
                JSONObject cL = new JSONObject();

                cL.put("pack_id", city.getGuideId());
                cL.put("cs_id", sight.getSightId());
                cL.put("cs_name", sight.getName());
                cL.put("cs_description", sight.getSightDesc());

                cL.put("cs_lat", String.valueOf(sight.getLocationLat()));
                cL.put("cs_lon", String.valueOf(sight.getLocationLon()));
                cL.put("cs_geometry", "");
                // stamp_flag is 2 for a stamped sight and 0 otherwise; updateCustomLocationsBackup
                // stores this value as it comes in the stamped column.
                cL.put("stamp_flag", sight.isStamped() ? 2 : 0);
                cL.put("unix_time", sight.getDateTime());

                cityLocationsList.add(cL);
            }
        }

        JSONObject cityLocationsPost;
        if (cityLocationsList.size() == 0) {
            cityLocationsPost = null;
        } else {
            cityLocationsJson.put("post_cs_locations", cityLocationsList);
            cityLocationsJson.toJSONString();
            cityLocationsPost = cityLocationsJson;
        }

        //this is for visited stamped sights
        for (City city : selectedCities) {
            for (Sight sight : getStampedSightsReadyForBackup(city)) {
                // Only rows still stamped and flagged 1 are sent.
                if (sight.isStamped() && sight.getIsBackedUp() == 1) {
                    JSONObject tV = new JSONObject();
                    tV.put("pack_id", city.getGuideId());
                    tV.put("attr_cs_id", sight.getSightId());
                    tV.put("attr_cs_flag", sight.isCustomSight() ? 2 : 1); // 1: xLocation, 2: xCustom location
                    tV.put("stamp_flag", sight.isStamped() ? 2 : 0);

                    tV.put("us_name", sight.getName());
                    tV.put("us_description", sight.getSightDesc());
                    tV.put("us_geometry", "");
                    tV.put("us_lat", String.valueOf(sight.getLocationLat()));
                    tV.put("us_lon", String.valueOf(sight.getLocationLon()));
                    tV.put("unix_time", sight.getDateTime());

                    stampVisitItems.add(tV);
                }
            }
        }

        JSONObject stampVisitsPost;
        if (stampVisitItems.size() == 0) {
            stampVisitsPost = null;
        } else {
            stampVisitsJson.put("post_stamp_visits", stampVisitItems);
            stampVisitsJson.toJSONString();
            stampVisitsPost = stampVisitsJson;
        }

        for (City city : selectedCities) {
            for (Tour tour : getTakenToursReadyForBackup(city)) {
                // Only walked tours still flagged for backup become taken visits, so taken_flag
                // below is 1 for every item sent.
                if (tour.isWalked() && tour.getIsBackedUp() == 1) {
                    Location location = tour.getCenterLocation();

                    JSONObject csv = new JSONObject();
                    csv.put("pack_id", city.getGuideId());
                    // tour_cs_flag 2 marks a custom tour; updateTakenVisitBackup maps 2 back to
                    // customTour 1.
                    csv.put("tour_cs_flag", tour.isCustomTour() ? 2 : 1);// 1:xcity tour, 2:xcustom tour
                    csv.put("tour_cs_id", tour.getTourId());
                    csv.put("taken_flag", tour.isWalked() ? 1 : 0);// 0:totake, 1:taken

                    csv.put("ut_name", tour.getTourName());
                    csv.put("ut_description", tour.getTourDescription());

                    csv.put("ut_lat", location.getLatitude());
                    csv.put("ut_lon", location.getLongitude());

                    csv.put("ut_distance", tour.getDistanceInMeters());
                    csv.put("ut_duration", tour.getDurationInMinutes());
                    csv.put("ut_items_count", tour.getTourSights().size());
                    csv.put("unix_time", tour.getDateTime());

                    takenVisitItems.add(csv);
                }
            }
        }

        JSONObject takenVisitsPost;
        if (takenVisitItems.size() == 0) {
            takenVisitsPost = null;
        } else {
            takenVisitsJson.put("post_taken_visits", takenVisitItems);
            takenVisitsJson.toJSONString();
            takenVisitsPost = takenVisitsJson;
        }

        for (City city : selectedCities) {
            for (Sight sight : getBookmarkReadyForBackup(city)) {
                if (sight.isBookMarked() && sight.getIsBackedUp() == 1) {
                    JSONObject csv = new JSONObject();
                    csv.put("pack_id", city.getGuideId());
                    csv.put("attr_cs_flag", sight.isCustomSight() ? 2 : 1);// 1:xLocation, 2:xCustom location
                    csv.put("attr_cs_id", sight.getSightId());
                    // bk_flag carries the raw bookmarked value; updateBookmarkBackup sets
                    // bookmarked to 1 when it is above 0.
                    csv.put("bk_flag", sight.getBookMarked());
                    csv.put("us_name", sight.getName());
                    csv.put("us_description", sight.getSightDesc());

                    csv.put("us_lon", String.valueOf(sight.getLocationLon()));
                    csv.put("us_lat", String.valueOf(sight.getLocationLat()));
                    csv.put("us_geometry", "");

                    csv.put("unix_time", sight.getDateTime());

                    bookmarkItems.add(csv);
                }
            }
        }

        JSONObject bookmarksPost;
        if (bookmarkItems.size() == 0) {
            bookmarksPost = null;
        } else {
            bookmarksJson.put("post_bookmarks", bookmarkItems);
            bookmarksJson.toJSONString();
            bookmarksPost = bookmarksJson;
        }

        for (City city : selectedCities) {
            for (Photo photo : getPhotosReadyForBackup(city)) {
                JSONObject csv = new JSONObject();
                // Rows without a file name are skipped and their files are not copied.
                if (photo.getPhoto_file() == null || photo.getPhoto_file().length() == 0) {
                    continue;
                }
                csv.put("pack_id", city.getGuideId());
                csv.put("img_id", "" + photo.getId());
                csv.put("img_fname", photo.getPhoto_file());
                csv.put("img_comment", photo.getDescription());
                // A non-zero locationId marks a photo of a custom sight (flag "2"); otherwise the
                // guide sight id is sent with flag "1". These values go out as strings, unlike the
                // numbers in the other groups.
                if (photo.getLocationId() != 0) {
                    csv.put("attr_cs_flag", "2");
                    csv.put("attr_cs_id", "" + photo.getLocationId());
                } else {
                    csv.put("attr_cs_flag", "1");
                    csv.put("attr_cs_id", "" + photo.getSightId());
                }
                csv.put("unix_time", photo.getDate_time());

                personalPhotoItems.add(csv);

                // The photo file is copied to the backup directory as each item is added;
                // resetBackupItems later calls removePhotoFromDir.
                BackupManager.copyPhotoSourceToBackupDirectory(photo);
            }
        }

        JSONObject photosPost;
        if (personalPhotoItems.size() == 0) {
            photosPost = null;
        } else {
            personalPhotosJson.put("post_personal_photos", personalPhotoItems);
            personalPhotosJson.toJSONString();
            photosPost = personalPhotosJson;
        }

        for (City city : selectedCities) {
            for (Tour track : getTracksReadyForBackup(city)) {
                JSONObject item = new JSONObject();
                item.put("pack_id", city.getGuideId());
                item.put("tr_id", track.getTrackId());

                JSONObject trackInfo = new JSONObject();
                // The track's coordinate list is placed in the object as it is.
                trackInfo.put("path", track.getPath());
                trackInfo.put("tr_name", track.getTourName());
                trackInfo.put("tr_description", track.getTourDescription());

                // Parse the string to separate the track sights
                ArrayList<TrackSight> trackSights = parseTrackSights(track
                        .getTrackSights());
                LinkedList<JSONObject> images = new LinkedList<JSONObject>();
                if (trackSights != null) {
                    // A null list from parseTrackSights leaves images empty instead of failing.
                    for (int j = 0; j < trackSights.size(); j++) {
                        JSONObject trackImage = new JSONObject();
                        trackImage.put("coord", trackSights.get(j).getSkCoordinate());
                        String imgName = trackSights.get(j).getImgName();
                        trackImage.put("dev_fname", imgName);
                        // dev_fname and loc_fname get the same image name.
                        trackImage.put("loc_fname", imgName);
                        images.add(trackImage);
                    }
                }

                trackInfo.put("images", images);
                item.put("tr_info", trackInfo);
                item.put("unix_time", track.getDateTime());

                userTrackItems.add(item);
            }
        }

        JSONObject tracksPost;
        if (userTrackItems.size() == 0) {
            tracksPost = null;
        } else {
            userTracksJson.put("post_user_tracks", userTrackItems);
            userTracksJson.toJSONString();
            tracksPost = userTracksJson;
        }

        // Each group has its own key, so putAll never overwrites another group. Example: with only
        // bookmarks and tracks pending the result is
        // {"post_bookmarks":[...],"post_user_tracks":[...]}.
        JSONObject json = new JSONObject();

        if (customToursPost != null) {
            json.putAll(customToursPost);
        }
        if (cityLocationsPost != null) {
            json.putAll(cityLocationsPost);
        }
        if (stampVisitsPost != null) {
            json.putAll(stampVisitsPost);
        }
        if (takenVisitsPost != null) {
            json.putAll(takenVisitsPost);
        }
        if (bookmarksPost != null) {
            json.putAll(bookmarksPost);
        }
        if (photosPost != null) {
            json.putAll(photosPost);
        }
        if (tracksPost != null) {
            json.putAll(tracksPost);
        }
        // An empty merge means nothing is pending, and null tells the caller there is nothing to
        // upload.
        if (json.size() != 0) {
            return json.toJSONString();
        } else {
            return null;
        }
    }

    /**
     * Clears the pending flags for each selected city after an upload, then removes the photo
     * copies that prepareBackupData placed in the backup directory.
     */
    public void resetBackupItems(List<City> selectedCities) {
        for (City cityItem : selectedCities) {
            resetToursBackupStatus(cityItem);
            // Sight, tour and track resets clear every flagged row of the opened guide database;
            // only the photo and catalog resets are filtered by the city's guide id.
            resetSightsBackupStatus(cityItem);
            resetPhotosForBackup(cityItem);
            resetTracksBackupStatus(cityItem);
            resetCityForBackup(cityItem);
        }
        BackupManager.removePhotoFromDir();
    }

	
	// marks the city's catalog entry as not backed up
	public void resetCityForBackup(City city) {
		// The size text is reset to "50 KB" here; updateGuidesSize later writes the computed photo
		// size again.
		Utils.printMsg("resetCityForBackup()");
		
		AppDatabaseHelper dBHelper = null;
		SQLiteDatabase db =null;
		try {
			dBHelper = new AppDatabaseHelper(context, "catalog.sqlite");
			db = dBHelper.openDataBaseGlobal();
			ContentValues updateValues = new ContentValues();
			updateValues.put("isBackedUp", 0);
			updateValues.put("size", "50"+" KB");
			db.update("catalog", updateValues, "id = ?", new String[]{city.getGuideId()+""});
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (dBHelper != null)
				dBHelper.close();
			if (db != null)
				db.close();
		}		
	}
	
	/**
	 * Clears the pending flag on every photo of the city's guide.
	 */
	public void resetPhotosForBackup(City city) {
		AppDatabaseHelper dBHelper = null;
		SQLiteDatabase db =null;
		try {
			dBHelper = new AppDatabaseHelper(context, "collection.sqlite");
			db = dBHelper.openDataBaseGlobal();
			ContentValues updateValues = new ContentValues();
			updateValues.put("isBackedUp", 0);
			db.update("photoes", updateValues, "guideId = ?", new String[]{city.getGuideId()+""});
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (dBHelper != null)
				dBHelper.close();
			if (db != null)
				db.close();
		}		
	}
	
	/**
	 * Sets every flagged sight row to 0; the city argument is not used in the update.
	 */
	public void resetSightsBackupStatus(City city) {
		AppDatabaseHelper dBHelper = null;
		SQLiteDatabase db =null;
		try {
			dBHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
			db = dBHelper.openDataBase();
			ContentValues updateValues = new ContentValues();
			updateValues.put("isBackedUp", 0);
			db.update("sights", updateValues, "isBackedUp = ?", new String[]{"1"});
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (dBHelper != null)
				dBHelper.close();
			if (db != null)
				db.close();
		}		
	}
	
	/**
	 * Clears flagged tours, then also clears sights through resetSightsBackupStatus, which opens
	 * its own connection while this one is still open.
	 */
	public void resetToursBackupStatus(City city) {
		AppDatabaseHelper dBHelper = null;
		SQLiteDatabase db =null;
		try {
			dBHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
			db = dBHelper.openDataBase();
			ContentValues updateValues = new ContentValues();
			updateValues.put("isBackedUp", 0);
			db.update("tours", updateValues, "isBackedUp = ?", new String[]{"1"});
			
			resetSightsBackupStatus(city);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (dBHelper != null)
				dBHelper.close();
			if (db != null)
				db.close();
		}		
	}
	
	/**
	 * Sets every flagged track row to 0; the city argument is not used in the update.
	 */
	public void resetTracksBackupStatus(City city) {
		AppDatabaseHelper dBHelper = null;
		SQLiteDatabase db =null;
		try {
			dBHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
			db = dBHelper.openDataBase();
			ContentValues updateValues = new ContentValues();
			updateValues.put("isBackedUp", 0);
			db.update("tracks", updateValues, "isBackedUp = ?", new String[]{"1"});
			
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (dBHelper != null)
				dBHelper.close();
			if (db != null)
				db.close();
		}		
	}
	
	/**
	 * Copies the city's city_id, plus the two halves of the guide id, into the catalog row.
	 * Example: "4021" gives pk_id "402" and pk_type "1", finds city row Id 402 and updates catalog
	 * id 4021. Without such a city row nothing is written.
	 */
	public void saveCityInfo(String guideId) {
		Cursor cursor = null;
		AppDatabaseHelper dBHelper = null;
		AppDatabaseHelper dBHelperGlobal = null;
		SQLiteDatabase db = null;
		SQLiteDatabase db_global = null;
		try {
			dBHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
			db = dBHelper.openDataBase();			

			String pk_id = getPkId(guideId);
			String pk_type = getPkType(guideId);	
			
			cursor = db.query("city",
					null, "Id = ? ",
					new String[] { pk_id }, null, null, null);			

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				int city_id = getIntColumn(cursor, "city_id");

				ContentValues updateValues = new ContentValues();
				updateValues.put("pk_id", pk_id);
				updateValues.put("pk_type", pk_type);
				updateValues.put("city_id", city_id);

				dBHelperGlobal = new AppDatabaseHelper(context, "catalog.sqlite");
				db_global = dBHelperGlobal.openDataBaseGlobal();
				db_global.update("catalog", updateValues, "id = ?", new String[] { guideId });
				
			} 
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (dBHelper != null)
				dBHelper.close();
			if (db != null)
				db.close();
			if (dBHelperGlobal != null)
				dBHelperGlobal.close();
			if (db_global != null)
				db_global.close();
		}		
	}
	
	/**
	 * Inserts or updates the guide's catalog entry as downloaded, using the city name for both
	 * app_name and app_location. An update returns true only when exactly one row changed; a new
	 * insert also runs saveCityInfo to fill pk and city ids.
	 */
	public boolean saveGuideToCatalog(City city) {
		Cursor cursor = null;
		AppDatabaseHelper dBHelper = null;
		SQLiteDatabase db = null;

		try {
			dBHelper = new AppDatabaseHelper(context, "catalog.sqlite");
			db = dBHelper.openDataBaseGlobal();
			
			int guideId = city.getGuideId();
			

			ContentValues updateValues = new ContentValues();
			updateValues.put("id", guideId);
			updateValues.put("pk_id", getPkId(guideId+""));
			updateValues.put("pk_type", getPkType(guideId+""));
			updateValues.put("app_name", city.getCityName());
			updateValues.put("image_file", city.getImage());
			updateValues.put("version", "0");
			updateValues.put("downloaded", 1);
			updateValues.put("app_location", city.getCityName());
			updateValues.put("lastDownloadDate", Utils.getUnixTime());
			updateValues.put("lat", city.getCenterLat());
			updateValues.put("lon", city.getCenterLon());
			updateValues.put("hasMapUpgrade", 0);

			cursor = db.query("catalog", null, "id = ?",
					new String[] { guideId + "" }, null, null, null);

			if (cursor.getCount() > 0) {
				// The update result is the number of rows changed, so any count other than 1
				// returns false.
				if (db.update("catalog", updateValues, "id = ?", new String[] { guideId + "" }) == 1) {
					return true;
				} else {
					return false;
				}
			} else {
				if (db.insert("catalog", null, updateValues) == -1) {
					return false;
				} else {
					// The helper is closed before saveCityInfo opens its own connections; finally
					// closes it once more.
					dBHelper.close();
					saveCityInfo(guideId+"");
					return true;
				}
			}			
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			if (cursor != null)
				cursor.close();
			if (dBHelper != null)
				dBHelper.close();
			if (db != null)
				db.close();
		}
	}
	
	/**
	 * Creates a custom sight (sightType -1) flagged for backup, with a timestamp as its sightId.
	 * Returns that id, or 0 when the insert fails or throws. The caller's Sight receives the new
	 * id even when the insert fails.
	 */
	public int saveSight(Sight sight) {
		AppDatabaseHelper dBHelper = null;
		SQLiteDatabase db =null;
		try {
			dBHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
			db = dBHelper.openDataBase();
			Long unixTime = Utils.getUnixTime();
			ContentValues newValues = new ContentValues();
			newValues.put("sightId", unixTime);			
			newValues.put("sightName", sight.getName());
			newValues.put("sightDescription", sight.getSightDesc());
			newValues.put("locationLat", sight.getLocationLat());
			newValues.put("locationLon", sight.getLocationLon());
			newValues.put("sightType", -1);
			newValues.put("dateTime", unixTime);
			newValues.put("isBackedUp", 1);	
			
			long id = db.insert("sights", "", newValues);
			// intValue keeps only the low 32 bits of the timestamp.
			sight.setSightId(unixTime.intValue());
			// Runs whether or not the insert succeeded.
			markCityBackedUpStatus(1);
			
			// SQLiteDatabase.insert returns -1 on failure; then 0 is returned.
			if (id == -1)
				return 0;
			else
				return sight.getSightId();
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		} finally {
			if (dBHelper != null)
				dBHelper.close();
			if (db != null)
				db.close();
		}
	}
	
	/**
	 * Saves a custom tour flagged for backup and rewrites its sight list. Returns the tourId, -1
	 * when the insert fails and -2 on an exception.
	 */
	public int saveTour(Tour tour){
		AppDatabaseHelper dBHelper = null;
		SQLiteDatabase db =null;
		try {
			dBHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
			db = dBHelper.openDataBase();
            int tourID = tour.getTourId();
			Location tourLocation = tour.getCenterLocation();
			
			ContentValues tourNewValues = new ContentValues();
			tourNewValues.put("tourName", tour.getTourName());			
			tourNewValues.put("tourDescription", tour.getTourDescription());
			tourNewValues.put("durationInMinutes", tour.getDurationInMinutes());
			tourNewValues.put("distanceInMeters", tour.getDistanceInMeters());
			tourNewValues.put("centerLat", tourLocation.getLatitude());
			tourNewValues.put("centerLon", tourLocation.getLongitude());
			tourNewValues.put("customTour", 1);
			tourNewValues.put("isBackedUp", 1);
			tourNewValues.put("dateTime", Utils.getUnixTime());
			
			long result=0;			
			// A positive row Id means the tour already exists: it is updated by row Id and its
			// tour_sights rows are cleared, since insertTourSights only appends.
			if (tour.getId() > 0){
				result = db.update("tours", tourNewValues, "id = ?", new String[] { tour.getId() + "" });
				db.delete("tour_sights", "tourId = ?",new String[]{String.valueOf(tourID)});
			}else{
				// New tours get a timestamp cast to int as tourId, and the Tour object receives
				// both the new tourId and the row id.
				tourID = (int) Utils.getUnixTime();
				tourNewValues.put("tourId", tourID);
				result = db.insert("tours", null, tourNewValues);
				if(result == -1)
					return -1;
				tour.setTourId(tourID);
				tour.setId((int) result);
			}
			// Runs on both paths, so the stored sights always follow the Tour object's unique
			// sight list.
			insertTourSights(tour, db);			
			
			markCityBackedUpStatus(1);
			dBHelper.close();
			
			return tourID;
		} catch (Exception ex) {
			ex.printStackTrace();
			return -2;
		} finally {
			if (dBHelper != null)
				dBHelper.close();
			if (db != null)
				db.close();
		}
	}
	
	/**
	 * Restores a bookmark into the guide database for the item's pack_id. Only an existing sight
	 * row is updated; with none, nothing is stored. A bk_flag of 0 leaves bookmarked unchanged,
	 * and isBackedUp is not set, so restored items are not queued again.
	 */
	public void updateBookmarkBackup(PostBookmark bookmark){
		AppDatabaseHelper dBHelper = null;
		SQLiteDatabase db =null;
		try {
			dBHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
			db = dBHelper.openDataBase(bookmark.getPack_id());
			
			ContentValues newValues = new ContentValues();
			newValues.put("sightId", bookmark.getAttr_cs_id());			
			newValues.put("sightName", bookmark.getUs_name());
			newValues.put("sightDescription", bookmark.getUs_description());
			newValues.put("locationLat", bookmark.getUs_lat());
			newValues.put("locationLon", bookmark.getUs_lon());
			if (bookmark.getBk_flag() > 0)
				newValues.put("bookmarked", 1);
			newValues.put("dateTime", bookmark.getUnix_time());
			
			db.update("sights", newValues, "sightId = ?", new String[]{bookmark.getAttr_cs_id() + ""});		
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (dBHelper != null)
				dBHelper.close();
			if (db != null)
				db.close();
		}
	}
	
	/**
	 * Stores a downloaded shared item's id, pack id and location name in the catalog database's
	 * shared table.
	 */
	public void setDownloadedSharedItem(Share share){
		SQLiteDatabase db = null;		
		try {
			AppDatabaseHelper  dBHelper = new AppDatabaseHelper(context, "catalog.sqlite");
			db = dBHelper.openDataBaseGlobal();			
			ContentValues values = new ContentValues();
			values.put("shared_id", share.getShare_id());
			values.put("pack_id", share.getPack_id());	
			values.put("name",share.getLocation_name());	
			db.insert("shared", "", values);
			
		} catch (Exception ex) {
			ex.printStackTrace();
			
		} finally {
			if (db != null)
				db.close();
		}
	}

    // Cities whose server-side backup is newer than the local one keep their current backup time.
    public void updateCityBackupTime(List<City> locations, final String bk_unix_date) {
        // A city keeps its time when the temp list has the same location with a newer
        // bk_unix_date. Example: local "100", listed "200" sets contains and skips the update;
        // listed "50" lets it run. With no temp list every city is updated. A null or non-numeric
        // date makes parseInt throw.
        Utils.printMsg("updateCityBackupTime(List<City> citiesToReset, String bk_unix_date):" + bk_unix_date);
        List<City> tempBackupList = getTempBackupList();

        for (City city : locations) {
            if (tempBackupList != null) {
                boolean contains = false;

                for (City wsCity : tempBackupList) {
                    Utils.printMsg("comparing city/wsCity:" + city.getLocationId() + '/' + city.getBk_unix_date()
                            + " # " + wsCity.getLocationId() + '/' + wsCity.getBk_unix_date());

                    if (city.getLocationId() == wsCity.getLocationId()) {
                        if (Integer.parseInt(city.getBk_unix_date()) < Integer.parseInt(wsCity.getBk_unix_date()))
                            contains = true;
                    }
                }
                Utils.printMsg("contains:" + contains);
                if (!contains) {
                    updateCityBackupTime(city.getLocationId(), bk_unix_date);
                }
            } else {
                updateCityBackupTime(city.getLocationId(), bk_unix_date);
            }
        }
    }

    /**
     * Copies each matching listed city's bk_unix_date into the catalog; the temp list must be set,
     * and each update also sets isBackedUp to 0.
     */
    public void updateCityBackupTimeFromWS(List<City> locations) {
        List<City> tempBackupList = getTempBackupList();

        for (City city : locations) {
            for (City wsCity : tempBackupList) {
                if (city.getLocationId() == wsCity.getLocationId()) {
                    updateCityBackupTime(city.getLocationId(), wsCity.getBk_unix_date());
                }
            }
        }
    }

    /**
     * Writes a restored custom location into the guide database for its pack_id with isBackedUp 0,
     * so it is not sent again. replace removes a row that conflicts on a unique key and inserts
     * the new one; without such a conflict it just inserts.
     */
    public void updateCustomLocationsBackup(PostCustomSightLocation locationsBackUp) {
        AppDatabaseHelper appDbHelper = null;
        SQLiteDatabase dataBase = null;

        try {
            appDbHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
            dataBase = appDbHelper.openDataBase(locationsBackUp.getPack_id());

            ContentValues newValues = new ContentValues();
            newValues.put("sightId", locationsBackUp.getCs_id());
            newValues.put("sightName", locationsBackUp.getCs_name());
            newValues.put("sightDescription", locationsBackUp.getCs_description());
            newValues.put("locationLat", locationsBackUp.getCs_lat());
            newValues.put("locationLon", locationsBackUp.getCs_lon());
            newValues.put("stamped", locationsBackUp.getStamp_flag());
            newValues.put("sightType", -1);
            newValues.put("dateTime", locationsBackUp.getUnix_time());
            newValues.put("isBackedUp", 0);

            dataBase.replace("sights", "", newValues);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (appDbHelper != null)
                appDbHelper.close();
            if (dataBase != null)
                dataBase.close();
        }
    }

    /**
     * Recomputes the guide's photo size through getPhotoSizeTotal, formats it with
     * Utils.getFileSize and stores the text in the catalog row.
     */
    public void updateGuidesSize(int guideId) {
        AppDatabaseHelper appDbHelper = null;
        SQLiteDatabase dataBase = null;

        try {
            String size = Utils.getFileSize(getPhotoSizeTotal(guideId));

            appDbHelper = new AppDatabaseHelper(context, "catalog.sqlite");
            dataBase = appDbHelper.openDataBaseGlobal();

            ContentValues newValues = new ContentValues();
            newValues.put("size", size);

            dataBase.update("catalog", newValues, "id = ?", new String[]{guideId + ""});
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (appDbHelper != null)
                appDbHelper.close();
            if (dataBase != null)
                dataBase.close();
        }
    }

    /**
     * Restores a personal photo into the global collection database unless a row with the same
     * guide and file name exists; existing rows are left as they are, and isBackedUp is not set.
     */
    public void updatePhotosBackup(PostPersonalPhotos mPhotos) {
        AppDatabaseHelper appDbHelper = null;
        SQLiteDatabase dataBase = null;
        Cursor cursor = null;

        try {
            appDbHelper = new AppDatabaseHelper(context, "collection.sqlite");
            dataBase = appDbHelper.openDataBaseGlobal();

            ContentValues newValues = new ContentValues();
            newValues.put("guideId", mPhotos.getPack_id());
            newValues.put("attrId", 0);
            // Both ids start at 0; flag 1 then fills attrId (guide sight) and any other flag fills
            // locationId (custom sight), matching the split addPhoto uses.
            newValues.put("locationId", 0);

            if (mPhotos.getAttr_cs_flag() == 1)
                newValues.put("attrId", mPhotos.getAttr_cs_id());
            else
                newValues.put("locationId", mPhotos.getAttr_cs_id());

            newValues.put("photo_file", mPhotos.getImg_fname());
            newValues.put("description", mPhotos.getImg_comment() == null ? "" : mPhotos.getImg_comment());
            // photoStatus stores the attr flag as it comes.
            newValues.put("photoStatus", mPhotos.getAttr_cs_flag());
            newValues.put("dateTime", mPhotos.getUnix_time());

            cursor = dataBase.query("photoes", null, "guideId = ? AND photo_file = ?",
                    new String[]{mPhotos.getPack_id() + "", mPhotos.getImg_fname() + ""}, null, null, null);

            // Existing photo entries are left unchanged.
            if (cursor.getCount() <= 0) {
                dataBase.insert("photoes", "", newValues);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (appDbHelper != null)
                appDbHelper.close();
            if (dataBase != null)
                dataBase.close();
        }
    }

    /**
     * Updates a sight's name and description and flags it for backup; returns its sightId only
     * when a row changed, else 0. The catalog is flagged whether or not a row matched.
     */
    public int updateSight(Sight sight) {
        AppDatabaseHelper appDbHelper = null;
        SQLiteDatabase dataBase = null;
        int sightId = 0;

        try {
            appDbHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
            dataBase = appDbHelper.openDataBase();
            ContentValues values = new ContentValues();
            values.put("sightName", sight.getName());
            values.put("sightDescription", sight.getSightDesc());
            values.put("dateTime", Utils.getUnixTime());
            values.put("isBackedUp", 1);

            int update = dataBase.update("sights", values, "sightId = ?",
                    new String[]{String.valueOf(sight.getSightId())});

            markCityBackedUpStatus(1);

            if (update != 0)
                sightId = sight.getSightId();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (appDbHelper != null)
                appDbHelper.close();
            if (dataBase != null)
                dataBase.close();
        }

        return sightId;
    }

    /**
     * isBackedUp mirrors the bookmark value, so removing a bookmark (0) also clears the pending
     * flag. Returns true whenever the update call returns, even when no row matched.
     */
    public boolean updateSightAsBookMarked(int sightId, int bookmark) {
        AppDatabaseHelper appDbHelper = null;
        SQLiteDatabase dataBase = null;

        try {
            appDbHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
            dataBase = appDbHelper.openDataBase();
            ContentValues values = new ContentValues();

            values.put("bookmarked", bookmark);
            values.put("dateTime", Utils.getUnixTime());
            values.put("isBackedUp", bookmark);

            dataBase.update("sights", values, "sightId = ?", new String[]{String.valueOf(sightId)});

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (appDbHelper != null)
                appDbHelper.close();
            if (dataBase != null)
                dataBase.close();
        }

        return false;
    }

    /**
     * Sets visited, stamped and isBackedUp together to the given state; returns true even when no
     * row matched.
     */
    public boolean updateSightAsStamped(int sightId, int state) {
        AppDatabaseHelper appDbHelper = null;
        SQLiteDatabase dataBase = null;

        try {
            appDbHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
            dataBase = appDbHelper.openDataBase();
            ContentValues values = new ContentValues();

            values.put("visited", state);
            values.put("stamped", state);
            values.put("dateTime", Utils.getUnixTime());
            values.put("isBackedUp", state);

            dataBase.update("sights", values, "sightId = ?", new String[]{String.valueOf(sightId)});

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (appDbHelper != null)
                appDbHelper.close();
            if (dataBase != null)
                dataBase.close();
        }

        return false;
    }

    /**
     * Updates the sight by id, and inserts a new row when no row matched. A stamp_flag of 0 leaves
     * visited and stamped unchanged.
     */
    public void updateStampVisitedBackup(PostStampVisit visitBackUp) {
        AppDatabaseHelper appDbHelper = null;
        SQLiteDatabase dataBase = null;

        try {
            appDbHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
            dataBase = appDbHelper.openDataBase(visitBackUp.getPack_id());

            ContentValues newValues = new ContentValues();
            newValues.put("sightId", visitBackUp.getAttr_cs_id());
            newValues.put("sightName", visitBackUp.getUs_name());
            newValues.put("sightDescription", visitBackUp.getUs_description());
            newValues.put("locationLat", visitBackUp.getUs_lat());
            newValues.put("locationLon", visitBackUp.getUs_lon());

            if (visitBackUp.getStamp_flag() > 0) {
                newValues.put("visited", 1);
                newValues.put("stamped", 1);
            }

            newValues.put("dateTime", visitBackUp.getUnix_time());

            if (dataBase.update("sights", newValues, "sightId = ?", new String[]{visitBackUp.getAttr_cs_id() + ""}) == 0)
                dataBase.insert("sights", "", newValues);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (appDbHelper != null)
                appDbHelper.close();
            if (dataBase != null)
                dataBase.close();
        }
    }

    /**
     * Only updates an existing tours row for this tourId; a visit for a tour not stored yet leaves
     * the table unchanged. tour_cs_flag 2 sets customTour to 1, any other value to 0.
     */
    public void updateTakenVisitBackup(PostTakenVisit visitBackUp) {
        AppDatabaseHelper appDbHelper = null;
        SQLiteDatabase dataBase = null;

        try {
            appDbHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
            dataBase = appDbHelper.openDataBase(visitBackUp.getPack_id());

            ContentValues newValues = new ContentValues();
            newValues.put("tourId", visitBackUp.getTour_cs_id());
            newValues.put("tourName", visitBackUp.getUt_name());
            newValues.put("tourDescription", visitBackUp.getUt_description());
            newValues.put("taken", visitBackUp.getTaken_flag());

            if (visitBackUp.getTour_cs_flag() == 2)
                newValues.put("customTour", 1);
            else
                newValues.put("customTour", 0);

            newValues.put("dateTime", visitBackUp.getUnix_time());

            dataBase.update("tours", newValues, "tourId = ?", new String[]{"" + visitBackUp.getTour_cs_id()});

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (appDbHelper != null)
                appDbHelper.close();
            if (dataBase != null)
                dataBase.close();
        }
    }

    /**
     * Restores a custom tour into the pack's guide database: an existing tourId is updated and its
     * sights cleared, a new one is inserted. image and the centre are set to 0. Sights are then
     * written one by one with 1-based indexes, and a null attr_info list ends in the catch.
     */
    public void updateTourBackup(PostCustomSightTour mTour) {
        AppDatabaseHelper appDbHelper = null;
        SQLiteDatabase dataBase = null;
        Cursor cursorTour = null;

        try {
            appDbHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
            dataBase = appDbHelper.openDataBase(mTour.getPack_id());

            ContentValues values = new ContentValues();
            values.put("tourId", mTour.getCs_id());
            values.put("tourName", mTour.getCs_info().getCs_name());
            values.put("tourDescription", mTour.getCs_info().getCs_description());
            values.put("image", 0);
            values.put("centerLon", 0);
            values.put("centerLat", 0);
            values.put("customTour", 1);
            values.put("dateTime", mTour.getUnix_time());

            cursorTour = dataBase.query("tours", null, "tourId = ?", new String[]{mTour.getCs_id() + ""},
                    null, null, null);

            if (cursorTour.getCount() > 0) {
                dataBase.update("tours", values, "tourId = ?", new String[]{mTour.getCs_id() + ""});
                dataBase.delete("tour_sights", "tourId = ?", new String[]{mTour.getCs_id() + ""});
            } else {
                dataBase.insert("tours", "", values);
            }

            ArrayList<AttractionInfo> attrInfo = mTour.getCs_info().getAttr_info();
            // Example: three attractions get localIndex 1, 2 and 3; each call opens its own
            // connection.
            for (int index = 1; index <= attrInfo.size(); index++)
                updatingTourSightBackup(mTour.getPack_id(), mTour.getCs_id(),
                        attrInfo.get(index - 1), index);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursorTour != null)
                cursorTour.close();
            if (appDbHelper != null)
                appDbHelper.close();
            if (dataBase != null)
                dataBase.close();
        }
    }

    /**
     * Restores a track into the pack's guide database only when its trackId is not stored yet;
     * existing tracks are left as they are. The path is turned into JSON, read back with
     * parseTrackRoute to compute the distance, and that distance is stored in trackDuration.
     */
    public void updateTrackBackup(PostUserTrack track) {
        SQLiteDatabase db = null;
        AppDatabaseHelper db_helper = null;
        Cursor cursor = null;
        try {
            db_helper = new AppDatabaseHelper(context, "iWTData.sqlite");
            db = db_helper.openDataBase(track.getPack_id());
            // An empty path gives "", which parseTrackRoute turns into an empty list.
            String path = BackupData.toPathJson(track.getTr_info().getPath());
            String sights = BackupData.toTrackSightsJson(track.getTr_info().getImages());
            ContentValues values = new ContentValues();
            values.put("trackId", track.getTr_id());
            values.put("trackName", track.getTr_info().getTr_name());
            values.put("trackDuration", MapUtils.getTrackDistance(BackupData.parseTrackRoute(path)));
            values.put("trackSights", sights);
            values.put("trackRoute", path);
            values.put("dateTime", track.getUnix_time());
            cursor = db.query("tracks", null, "trackId = ?", new String[]{"" + track.getTr_id()}, null, null, null);
            // only insert a track that is not stored yet
            if (cursor.getCount()<=0) {
                db.insert("tracks", "", values);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db_helper != null)
                db_helper.close();
            if (db != null)
                db.close();
        }
    }

    /**
     * Writes the upgrade row with the given id and version. checkUpgrade opens its own connection;
     * when any row exists the row with this id is updated, otherwise it is inserted. Returns false
     * only when the insert fails or an exception is caught.
     */
    public boolean updateUpgradeTable(Upgrade upgrade) {
        SQLiteDatabase db = null;
        AppDatabaseHelper db_helper = null;
        try {
            db_helper = new AppDatabaseHelper(context, "upgrade.sqlite");
            db = db_helper.openDataBaseGlobal();
            ContentValues values = new ContentValues();
            values.put("id", upgrade.getId());
            values.put("version", upgrade.getVersion());
            if (checkUpgrade()) {
                db.update("upgrade", values, "id = ?",
                        new String[]{"" + upgrade.getId()});
            } else {
                long i;
                i = db.insert("upgrade", null, values);
                if (i != -1) {
                    db.update("upgrade", values, "id = ?",
                            new String[]{"" + upgrade.getId()});
                }else{
                    return false;
                }
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        finally {
            if (db_helper != null)
                db_helper.close();
            if (db != null)
                db.close();
        }
    }

    /**
     * Adds one sight to a restored tour. A custom sight (flag 2) is added only when getSight finds
     * it, through a connection of its own; any other flag is inserted without a check.
     */
    public void updatingTourSightBackup(int packId, int tourId, AttractionInfo info, int localIndex) {

        SQLiteDatabase db = null;
        AppDatabaseHelper db_helper = null;
        try {
            db_helper = new AppDatabaseHelper(context, "iWTData.sqlite");
            db = db_helper.openDataBase();

            // a sight flagged 2 is only backed up when it is known locally
            if (info.getFlag() == 2 && getSight(info.getId()) == null) {
                return;
            }
            insertTourSight(tourId, info.getId(), localIndex, db);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db_helper != null)
                db_helper.close();
            if (db != null)
                db.close();
        }
    }

    /**
     * Replaces the static context on every call, even when the instance already exists, then
     * creates the single instance on first use.
     */
    static public BackupData getInstance(Context c) {
        context = c;

        if (instance == null)
            instance = new BackupData();
        return instance;
    }

    /**
     * Sets the catalog rows for this city_id with pk_type 1 to isBackedUp 0 and stores the backup
     * time text.
     */
    public void updateCityBackupTime(int city_id, String bk_unix_date) {
        Utils.printMsg("updateCityBackupTime(int city_id, String bk_unix_date):" + city_id + ", " + bk_unix_date);
        SQLiteDatabase db = null;
        AppDatabaseHelper db_helper = null;
        try {
            db_helper = new AppDatabaseHelper(context, "catalog.sqlite");
            db = db_helper.openDataBaseGlobal();
            ContentValues values = new ContentValues();
            values.put("isBackedUp", 0);
            values.put("bk_unix_time", bk_unix_date);

            db.update("catalog", values, "city_id = ? AND pk_type = 1",
                    new String[]{"" + city_id});

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db_helper != null)
                db_helper.close();
            if (db != null)
                db.close();
        }

    }

    /**
     * Static helpers copy tables from a database file into an open database. Each opens the file
     * read-write before its try block, so a failure to open reaches the caller, and each closes
     * the file in finally.
     */
    public static final class DatabaseMerger {
        /**
         * Upserts every ctw_tours row from the file by tourId. voted and taken are not copied, so
         * local likes and walked flags survive an update.
         */
        public static void restoreTours(SQLiteDatabase importDb, String importFile) {
            SQLiteDatabase backupDb = SQLiteDatabase.openDatabase(importFile, null, SQLiteDatabase.OPEN_READWRITE);
            Cursor toursCur = null;
            try {
                toursCur = backupDb.query("ctw_tours", null, null, null, null, null, null);
                if (toursCur.getCount() > 0) {
                    while (toursCur.moveToNext()) {
                        try {
                            int tourId = BackupData.getIntColumn(toursCur, "tourId");

                            ContentValues values = new ContentValues();
                            values.put("tourId", tourId);
                            values.put("tourName", toursCur.getString(toursCur.getColumnIndex("tourName")));
                            values.put("tourDescription", toursCur.getString(toursCur.getColumnIndex("tourDescription")));
                            // distanceInMeters is read as an int, so a fractional value loses its
                            // fraction.
                            values.put("distanceInMeters", BackupData.getIntColumn(toursCur, "distanceInMeters"));
                            values.put("image1", toursCur.getString(toursCur.getColumnIndex("image1")));
                            values.put("image2", toursCur.getString(toursCur.getColumnIndex("image2")));
                            values.put("centerLon", BackupData.getFloatColumn(toursCur, "centerLon"));
                            values.put("centerLat", BackupData.getFloatColumn(toursCur, "centerLat"));
                            values.put("json_data", toursCur.getString(toursCur.getColumnIndex("json_data")));
                            int isUpdated = importDb.update("ctw_tours", values, "tourId= ?", new String[]{"" + tourId});
                            // update reports 0 rows when the tourId is not stored yet, and only
                            // then is the row inserted.
                            if (isUpdated == 0) {
                                importDb.insert("ctw_tours", null, values);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (toursCur != null) {
                    toursCur.close();
                }
                if (backupDb != null) {
                    backupDb.close();
                }
            }
        }

        // Deletes tours, and their gallery entries, that the backup file does not hold
        public static void removeOrphanTours(SQLiteDatabase importDb, String importFile) {
            // Walks the open database's tours and checks each tourId against the file,
            // concatenating the id into the SQL.
            SQLiteDatabase backupDb = SQLiteDatabase.openDatabase(importFile, null, SQLiteDatabase.OPEN_READWRITE);
            Cursor toursCur = null;
            Cursor backupTourCur = null;

            try {
                toursCur = importDb.query("ctw_tours", null, null, null, null, null, null);
                if (toursCur.getCount() > 0) {

                    while (toursCur.moveToNext()) {
                        try {
                            int tourId = BackupData.getIntColumn(toursCur, "tourId");
                            backupTourCur = backupDb.query("ctw_tours", null, "tourId=" + tourId, null, null, null, null);

                            // Tours missing from the file lose both their ctw_tours and their
                            // ctw_gallery rows.
                            if (backupTourCur.getCount() == 0) {
                                importDb.delete("ctw_tours", "tourId=" + tourId, null);
                                importDb.delete("ctw_gallery", "tourId=" + tourId, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (toursCur != null) {
                    toursCur.close();
                }
                if (backupTourCur != null) {
                    backupTourCur.close();
                }
                if (backupDb != null) {
                    backupDb.close();
                }
            }
        }

        /**
         * Replaces all sights_lng rows with the file's rows, but only when the file has at least
         * one; an empty file leaves the local rows in place.
         */
        public static void restoreSightsLng(SQLiteDatabase importDb, String importFile) {
            SQLiteDatabase backupDb = SQLiteDatabase.openDatabase(importFile, null, SQLiteDatabase.OPEN_READWRITE);
            Cursor cursor = null;

            try {
                cursor = backupDb.query("sights_lng", null, null, null, null, null, null);
                if (cursor.getCount() > 0) {
                    importDb.execSQL("DELETE FROM sights_lng");
                    while (cursor.moveToNext()) {
                        try {
                            ContentValues values = new ContentValues();
                            values.put("sightId", BackupData.getIntColumn(cursor, "sightId"));
                            values.put("lngId", BackupData.getIntColumn(cursor, "lngId"));
                            values.put("sightName", cursor.getString(cursor.getColumnIndex("sightName")));
                            values.put("sightDescription", cursor.getString(cursor.getColumnIndex("sightDescription")));

                            importDb.insert("sights_lng", null, values);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (backupDb != null) {
                    backupDb.close();
                }
            }
        }

        /**
         * Replaces ctw_gallery only when the file has rows; the Id column is not copied, so rows
         * get new ids.
         */
        public static void restoreGallery(SQLiteDatabase importDb, String importFile) {
            SQLiteDatabase backupDb = SQLiteDatabase.openDatabase(importFile, null, SQLiteDatabase.OPEN_READWRITE);
            Cursor cursor = null;

            try {
                cursor = backupDb.query("ctw_gallery", null, null, null, null, null, null);
                if (cursor.getCount() > 0) {
                    importDb.execSQL("DELETE FROM ctw_gallery");
                    while (cursor.moveToNext()) {
                        try {
                            ContentValues values = new ContentValues();
                            values.put("tourId", BackupData.getIntColumn(cursor, "tourId"));
                            values.put("g_name", cursor.getString(cursor.getColumnIndex("g_name")));
                            values.put("g_direction", BackupData.getIntColumn(cursor, "g_direction"));
                            values.put("g_flag", BackupData.getIntColumn(cursor, "g_flag"));
                            values.put("g_lat", BackupData.getFloatColumn(cursor, "g_lat"));
                            values.put("g_lon", BackupData.getFloatColumn(cursor, "g_lon"));
                            values.put("g_img_file", cursor.getString(cursor.getColumnIndex("g_img_file")));
                            values.put("g_img_author", cursor.getString(cursor.getColumnIndex("g_img_author")));
                            importDb.insert("ctw_gallery", null, values);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (backupDb != null) {
                    backupDb.close();
                }
            }
        }

        /**
         * Replaces routes only when the file has rows; a row that fails to copy is skipped and the
         * rest continue.
         */
        public static void restoreRoutes(final SQLiteDatabase db, final String filePath) {
            SQLiteDatabase backup = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READWRITE);
            Cursor cursor = null;
            try {
                cursor = backup.query("routes", null, null, null, null, null, null);
                if (cursor.getCount() > 0) {
                    db.execSQL("DELETE FROM routes");
                    while (cursor.moveToNext()) {
                        try {
                            int tourId = BackupData.getIntColumn(cursor, "tourId");
                            int sightId = BackupData.getIntColumn(cursor, "sightId");
                            int direction = BackupData.getIntColumn(cursor, "direction");

                            ContentValues values = new ContentValues();
                            values.put("tourId", tourId);
                            values.put("sightId", sightId);
                            values.put("distance", BackupData.getIntColumn(cursor, "distance"));
                            values.put("duration", BackupData.getIntColumn(cursor, "duration"));
                            values.put("startPoint", cursor.getString(cursor.getColumnIndex("startPoint")));
                            values.put("endPoint", cursor.getString(cursor.getColumnIndex("endPoint")));
                            values.put("routePoints", cursor.getString(cursor.getColumnIndex("routePoints")));
                            values.put("direction", direction);

                            db.insert("routes", null, values);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
                if (backup != null)
                    backup.close();
            }
        }

        /**
         * Merges a new guide database file into the current one in order: guide tours missing from
         * the new file are removed, tours, sights and tour_sights are upserted, the ctw tables are
         * created if absent and then synced, sights_type is replaced, and sights_lng is reloaded.
         * Custom tours and sights are kept throughout.
         */
        public void mergeCurrentCityData(SQLiteDatabase oldDb, String newDbPath) {
            Utils.printMsg("mergeCurrentCityData().newDbPath=" + newDbPath);
            // ----- 1. Remove tours from old database that no longer exist in new database
            SQLiteDatabase newDb = SQLiteDatabase.openDatabase(newDbPath, null, SQLiteDatabase.OPEN_READWRITE);
            Cursor c = null;
            try{
                c = oldDb.query("tours", null, null, null, null, null, null);
                if(c.getCount() > 0){
                    while(c.moveToNext()){
                        try {
                            int tourId = getIntColumn(c, "tourId");
                            // customTour 0 marks a guide tour; custom tours are never deleted in
                            // this step.
                            int customTour = getIntColumn(c, "customTour");

                            Cursor cc = newDb.query("tours", null, "tourId=" + tourId, null, null, null, null);
                            // A guide tour is removed only when the new file has no tour with its
                            // tourId.
                            if(cc.getCount() == 0 && customTour == 0)
                                oldDb.delete("tours", "tourId=" + tourId, null);
                            cc.close();

                            // Every guide tour's tour_sights rows are cleared, even when the tour
                            // stays, because the upsert of tour_sights below rebuilds them from
                            // the new file.
                            if(customTour == 0)
                                oldDb.delete("tour_sights", "tourId=" + tourId, null);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                if(c != null)
                    c.close();
                if(newDb != null)
                    newDb.close();
            }
            // -----------------------------------------------------------------

            // ----- 2. Update tours on old database with entries from new database
            //       that may have been changed
            newDb = SQLiteDatabase.openDatabase(newDbPath, null, SQLiteDatabase.OPEN_READWRITE);
            c = null;
            try{
                c = newDb.query("tours", null, null, null, null, null, null);
                if(c.getCount() > 0){
                    while(c.moveToNext()){
                        try {
                            int tourId = getIntColumn(c, "tourId");
                            ContentValues cv = new ContentValues();
                            cv.put("tourId", tourId);
                            cv.put("tourName", c.getString(c.getColumnIndex("tourName")));
                            cv.put("tourDescription", c.getString(c.getColumnIndex("tourDescription")));
                            // taken, voted and isBackedUp are not copied, so the user's flags on
                            // existing tours survive the update.
                            cv.put("durationInMinutes",  getDoubleColumn(c, "durationInMinutes"));
                            cv.put("distanceInMeters", getDoubleColumn(c, "distanceInMeters"));
                            cv.put("image", c.getString(c.getColumnIndex("image")));
                            cv.put("centerLon", c.getString(c.getColumnIndex("centerLon")));
                            cv.put("centerLat", c.getString(c.getColumnIndex("centerLat")));
                            cv.put("customTour", c.getString(c.getColumnIndex("customTour")));

                            String whereClause = "tourId= ?";
                            String[] whereArgs = {String.valueOf(tourId)};
                            int n = oldDb.update("tours", cv, whereClause, whereArgs);
                            if(n == 0)
                                oldDb.insert("tours", null, cv);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }finally{
                if(c != null)
                    c.close();
                if(newDb != null)
                    newDb.close();
            }
            // -----------------------------------------------------------------

            // ----- 3. Remove sights from old database that no longer exist in new database
            newDb = SQLiteDatabase.openDatabase(newDbPath, null, SQLiteDatabase.OPEN_READWRITE);
            c = null;
            try{
                c = oldDb.query("sights", null, null, null, null, null, null);
                if(c.getCount() > 0){
                    while(c.moveToNext()){
                        try {
                            int sightId = getIntColumn(c, "sightId");
                            int sightType = getIntColumn(c, "sightType");

                            Cursor cc = newDb.query("sights", null, "sightId=" + sightId, null, null, null, null);
                            // Only sights with sightType above 0 are removed when missing from the
                            // new file, so custom sights (-1) and type 0 stay.
                            if(cc.getCount() == 0 && sightType > 0){
                                oldDb.delete("sights", "sightId=" + sightId, null);
                                oldDb.delete("tour_sights", "sightId=" + sightId, null);
                            }
                            cc.close();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                if(c != null)
                    c.close();
                if(newDb != null)
                    newDb.close();
            }
            // -----------------------------------------------------------------

            // ----- 4. Update sights on old database with entries from new database
            newDb = SQLiteDatabase.openDatabase(newDbPath, null, SQLiteDatabase.OPEN_READWRITE);
            c = null;
            try{
                c = newDb.query("sights", null, null, null, null, null, null);
                if(c.getCount() > 0){
                    while(c.moveToNext()){
                        try {
                            int sightId = getIntColumn(c, "sightId");

                            ContentValues cv = new ContentValues();
                            // bookmarked, stamped, visited and the backup flag are not copied, so
                            // the user's marks on existing sights survive.
                            cv.put("sightId", sightId);
                            cv.put("sightName", c.getString(c.getColumnIndex("sightName")));
                            cv.put("sightDescription", c.getString(c.getColumnIndex("sightDescription")));
                            cv.put("locationLon", getFloatColumn(c, "locationLon"));
                            cv.put("locationLat", getFloatColumn(c, "locationLat"));
                            cv.put("image1", c.getString(c.getColumnIndex("image1")));
                            cv.put("image2",c.getString(c.getColumnIndex("image2")));
                            cv.put("imageCopyright",c.getString(c.getColumnIndex("imageCopyright")));
                            cv.put("soundFilePath",c.getString(c.getColumnIndex("soundFilePath")));
                            cv.put("mustSee",getIntColumn(c, "mustSee"));
                            cv.put("sightType", getIntColumn(c, "sightType"));

                            String whereClause = "sightId= ?";
                            String[] whereArgs = {String.valueOf(sightId)};
                            int n = oldDb.update("sights", cv, whereClause, whereArgs);
                            if(n == 0)
                                oldDb.insert("sights", null, cv);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally {
                if(c != null)
                    c.close();
                if(newDb != null)
                    newDb.close();
            }
            // -----------------------------------------------------------------

            // ----- 5. Update tours_sights table on old database with entries from new database
            newDb = SQLiteDatabase.openDatabase(newDbPath, null, SQLiteDatabase.OPEN_READWRITE);
            c = null;
            try{
                c = newDb.query("tour_sights", null, null, null, null, null, null);
                if(c.getCount() > 0){
                    while(c.moveToNext()){
                        try {
                            int tourId = getIntColumn(c, "tourId");
                            int sightId = getIntColumn(c, "sightId");

                            ContentValues cv = new ContentValues();
                            cv.put("tourId", tourId);
                            cv.put("sightId", sightId);
                            cv.put("localIndex", getIntColumn(c, "localIndex"));

                            // Rows are matched on the tourId and sightId pair, and localIndex is
                            // overwritten with the new file's value.
                            String whereClause = "tourId= ? AND sightId= ?";
                            String[] whereArgs = {String.valueOf(tourId), String.valueOf(sightId)};
                            int n = oldDb.update("tour_sights", cv, whereClause, whereArgs);
                            if(n == 0)
                                oldDb.insert("tour_sights", null, cv);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally {
                if(c != null)
                    c.close();
                if(newDb != null)
                    newDb.close();
            }
            // -----------------------------------------------------------------

            // ----- 6. Create the ctw_tours and ctw_gallery tables on old database
            //       if they do not exist yet
            Cursor cTables = oldDb.rawQuery("SELECT count(*) FROM sqlite_master WHERE type= 'table' AND name='ctw_tours'", null);
            try{
                // count(*) returns a single row; 0 means the table is missing and must be created
                // before the ctw restore steps query it.
                if(cTables.moveToFirst()) {
                    int count = cTables.getInt(0);
                    if(count == 0){
                        oldDb.execSQL("CREATE TABLE ctw_tours (Id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                + " tourId INTEGER NOT NULL, tourName VARCHAR NOT NULL, tourDescription VARCHAR NOT NULL,"
                                + " distanceInMeters INTEGER NOT NULL, image1 VARCHAR NOT NULL, image2 VARCHAR NOT NULL,"
                                + " centerLon FLOAT NOT NULL, centerLat FLOAT NOT NULL, json_data TEXT NOT NULL,"
                                + " voted INTEGER DEFAULT 0, taken INTEGER DEFAULT 0)");
                    }
                }
            }catch (SQLException e) {
                e.printStackTrace();
            }finally{
                if(cTables != null)
                    cTables.close();
            }

            cTables = oldDb.rawQuery("SELECT count(*) FROM sqlite_master WHERE type= 'table' AND name='ctw_gallery'", null);
            try{
                if(cTables.moveToFirst()) {
                    int count = cTables.getInt(0);
                    if(count == 0){
                        oldDb.execSQL("CREATE TABLE ctw_gallery (Id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                + " tourId INTEGER NOT NULL, g_name VARCHAR NOT NULL, g_direction INTEGER NOT NULL,"
                                + " g_flag BOOLEAN NOT NULL, g_lat FLOAT NOT NULL,"
                                + " g_lon FLOAT NOT NULL, g_img_file VARCHAR NOT NULL, g_img_author VARCHAR NOT NULL)");
                    }
                }
            }catch (SQLException e) {
                e.printStackTrace();
            }finally{
                if(cTables != null)
                    cTables.close();
            }
            // -----------------------------------------------------------------

            removeOrphanTours(oldDb, newDbPath);
            // removeOrphanTours ran just above; these restore steps run after both ctw tables are
            // known to exist.
            restoreTours(oldDb, newDbPath);
            restoreGallery(oldDb, newDbPath);
            restoreRoutes(oldDb, newDbPath);
            // --------------------------------------------------------------------------------
            // ----- 7. Update sights_type table on old database with entries from new database
            //   delete old sights type entries
            // --------------------------------------------------------------------------------
            newDb = SQLiteDatabase.openDatabase(newDbPath, null, SQLiteDatabase.OPEN_READWRITE);
            c = null;
            try{
                c = newDb.query("sights_type", null, null, null, null, null, null);
                if(c.getCount() > 0) {
                    // Old type names are deleted only when the new file has types, then replaced
                    // row by row; getCachedSightType's static map is not refreshed here.
                    oldDb.execSQL("DELETE FROM sights_type");
                    while (c.moveToNext()) {
                        try {
                            ContentValues cv = new ContentValues();
                            cv.put("typeId", getIntColumn(c, "typeId"));
                            cv.put("typeName", c.getString(c.getColumnIndex("typeName")));
                            oldDb.insert("sights_type", null, cv);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                if(c != null)
                    c.close();
                if(newDb != null)
                    newDb.close();
            }
            // ---------------------------------------------------------------------------------

            restoreSightsLng(oldDb, newDbPath);
        }
    }
}
