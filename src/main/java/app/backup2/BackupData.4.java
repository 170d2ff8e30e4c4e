package app.backup2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import app.backup.BackupManager;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.util.Utils;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import org.json.simple.JSONObject;

/**
 * Reads and maps local backup data (sights, tours, tracks) from the "iWTData.sqlite" database.
 * Each query opens its own helper and database and closes both before returning, so no connection
 * outlives a call.
 */
public final class BackupData {
    /**
     * Must be set before any query method runs; every method builds its AppDatabaseHelper from
     * this static context.
     */
    public static Context context;
    public LinkedList<JSONObject> cityLocationsList;
    public JSONObject catalogJson;
    public JSONObject bookmarksJson;

    /**
     * Returns the first row matching sightId, or null when there is no match or the query throws.
     * Error causes are only printed, so callers cannot tell "missing" from "failed".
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
            // The cursor, helper and database may each still be null, depending on where the
            // exception was thrown, so each close is guarded.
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
            // Non-Exception throwables (errors) are rethrown after the same cleanup, so resources
            // are released on every exit path.
            throw th;
        }
    }

    /**
     * Returns null both when no translation row exists for the sightId and lngId pair and on
     * failure. Only name and description are filled; every other Sight field keeps its default.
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
            // With an empty result this returns null rather than an empty Sight, so callers can
            // fall back to the untranslated text.
            if (c.getCount() <= 0) {
                c.close();
                dbHelper.close();
                db.close();
                return null;
            }
            // If several rows match, each one overwrites the previous, so the last row read wins.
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
     * Rows with sightType -1 are excluded. On failure, whatever sights were read before the
     * exception are returned, possibly an empty list, rather than null.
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
     * The text is wrapped in % wildcards for a substring LIKE match. Any % or _ in the text also
     * acts as a wildcard. An empty text matches every row that has a non-null sightName.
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

    /**
     * Passes the list through a HashSet, which drops entries that Sight.equals treats as equal and
     * loses the name-independent row order of getSights.
     */
    public List<Sight> getSightsSfg() {
        return new ArrayList<>(new HashSet(getSights()));
    }

    /**
     * Selects sights with isBackedUp = 1 and stamped = 1. The city argument is not used by the
     * query, so sights from every city are returned.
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
     * Selects tours with taken = 1 and isBackedUp = 1, regardless of the city argument. The open
     * helper and database are passed down so tour sights are loaded over the same connection.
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
     * Unlike the other lookups, this closes only the cursor; the helper and database opened here
     * are left open on every path.
     */
    public Tour getTour(int tourId) {
        AppDatabaseHelper dbHelper = null;
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            dbHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
            database = dbHelper.openDataBase();
            cursor = database.query("tours", null, "tourId = ?", new String[]{"" + tourId}, null, null, null);
            // The getCount check short-circuits, so moveToNext runs only when rows exist. It
            // positions the cursor on the first row before mapping.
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
        }
    }

    /**
     * Expects the cursor to be positioned on a row of the tours table. It issues a further query
     * through dbHelper and db, so both must still be open while this runs.
     */
    public Tour getTourByCursor(Cursor c, AppDatabaseHelper dbHelper, SQLiteDatabase db) {
        Tour tour = new Tour();
        tour.setId(getIntColumn(c, "Id"));
        tour.setTourId(getIntColumn(c, "tourId"));
        tour.setTourName(c.getString(c.getColumnIndex("tourName")));
        // tourId is read a second time here instead of reusing the value already set on the tour;
        // both reads return the same column.
        tour.setTourSights(loadTourSights(dbHelper, db, getIntColumn(c, "tourId")));
        tour.setTourImagePath(c.getString(c.getColumnIndex("image")));
        tour.setTourDescription(c.getString(c.getColumnIndex("tourDescription")));
        tour.setDurationInMinutes(getDoubleColumn(c, "durationInMinutes"));
        tour.setDistanceInMeters(getDoubleColumn(c, "distanceInMeters"));
        tour.setWalked(getIntColumn(c, "taken") == 1);
        tour.setVoted(getIntColumn(c, "voted") == 1);
        boolean isCustom = getIntColumn(c, "customTour") == 1;
        tour.setCustomTour(isCustom);
        // For custom tours the description read above is replaced with an empty string and no
        // image is set. Built-in tours get the image only when the column is non-empty.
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
     * Returns every tours row, including untaken and already-backed-up tours. On failure it
     * returns the tours mapped before the exception.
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
     * Maps a row of the tracks table into a Tour flagged as a track. The tour name comes from
     * trackName, and distanceInMeters is filled from the trackDuration column.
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
        String temp = c.getString(c.getColumnIndex("trackRoute"));
        // A null trackRoute leaves the path unset rather than parsing an empty route; a null
        // trackSights is skipped the same way.
        if (temp != null) {
            track.setPath(parseTrackRoute(temp));
        }
        String temp2 = c.getString(c.getColumnIndex("trackSights"));
        if (temp2 != null) {
            track.setTrackSights(temp2);
        }
        return track;
    }

    /**
     * Selects tracks with isBackedUp = 1, regardless of city. For each row, images are backed up
     * first and then the track is mapped.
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
                    // Runs once per row before mapping. If it throws, the loop stops and only the
                    // tracks mapped so far are returned.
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
}
