package app.backup2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.calvaza.android.account.entity.AttractionInfo;
import com.calvaza.android.account.entity.PostUserTrack;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.util.MapUtils;
import com.calvaza.android.util.Utils;
import java.util.LinkedList;
import java.util.List;
import org.json.simple.JSONObject;

/**
 * Holds the backup state as JSON sections and queues, and writes backup data into the local SQLite
 * files. Shared through a single static instance with a static context.
 */
public final class BackupData {
    public static BackupData instance;
    public static Context context;
    public static List<City> cities;
    public JSONObject backupJson;

    public JSONObject catalogJson;
    public JSONObject bookmarksJson;
    public JSONObject customTourJson;
    public JSONObject ctwGalleryJson;
    public JSONObject stampVisitsJson;
    public JSONObject cityLocationsJson;

    /**
     * Queues for bookmarks and tracks that still need to be sent.
     */
    public LinkedList<JSONObject> pendingBookmarks;
    public LinkedList<JSONObject> pendingTracks;

    public void updateTrackBackup(PostUserTrack track) {
        SQLiteDatabase db = null;
        AppDatabaseHelper db_helper = null;
        Cursor cursor = null;
        try {
            db_helper = new AppDatabaseHelper(context, "iWTData.sqlite");
            db = db_helper.openDataBase(track.getPack_id());
            String path = BackupData.toPathJson(track.getTr_info().getPath());
            String sights = BackupData.toTrackSightsJson(track.getTr_info().getImages());
            ContentValues values = new ContentValues();
            values.put("trackId", track.getTr_id());
            values.put("trackName", track.getTr_info().getTr_name());
            // The stored duration is the distance of the parsed route path, not a time value.
            values.put("trackDuration", MapUtils.getTrackDistance(BackupData.parseTrackRoute(path)));
            values.put("trackSights", sights);
            values.put("trackRoute", path);
            values.put("dateTime", track.getUnix_time());
            // The lookup runs after the values are built, so a track id already in "tracks" is
            // left as stored and the new values are dropped.
            cursor = db.query("tracks", null, "trackId = ?", new String[]{"" + track.getTr_id()}, null, null, null);
            // only insert a track that is not stored yet
            if (cursor.getCount()<=0) {
                db.insert("tracks", "", values);
            }
        } catch (Exception ex) {
            // Failures are only logged; the caller gets no signal that the track was not stored.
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

    public boolean updateUpgradeTable(Upgrade upgrade) {
        SQLiteDatabase db = null;
        AppDatabaseHelper db_helper = null;
        try {
            db_helper = new AppDatabaseHelper(context, "upgrade.sqlite");
            db = db_helper.openDataBaseGlobal();
            ContentValues values = new ContentValues();
            values.put("id", upgrade.getId());
            values.put("version", upgrade.getVersion());
            // When checkUpgrade reports an existing row it is updated in place; otherwise a new
            // row is inserted.
            if (checkUpgrade()) {
                db.update("upgrade", values, "id = ?",
                        new String[]{"" + upgrade.getId()});
            } else {
                long i;
                i = db.insert("upgrade", null, values);
                // insert returns -1 on failure, which is reported to the caller as false; on
                // success the same values are written again by id.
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

    public void updatingTourSightBackup(int city_id, int place_id, AttractionInfo info, int distance_from_first) {

        SQLiteDatabase db = null;
        AppDatabaseHelper db_helper = null;
        try {
            db_helper = new AppDatabaseHelper(context, "iWTData.sqlite");
            db = db_helper.openDataBase();

            // a sight flagged 2 is only backed up when it is known locally
            if (info.getFlag() == 2 && getSight(info.getId()) == null) {
                return;
            }
            insertTourSight(place_id, info.getId(), distance_from_first, db);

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
     * The context is replaced on every call, even when the single instance already exists, so
     * later database opens use the most recent context.
     */
    static public BackupData getInstance(Context c) {
        context = c;

        if (instance == null)
            instance = new BackupData();
        return instance;
    }

    public void updateCityBackupTime(int city_id, String bk_unix_date) {
        Utils.printMsg("updateCityBackupTime(int city_id, String bk_unix_date):" + city_id + ", " + bk_unix_date);
        SQLiteDatabase db = null;
        AppDatabaseHelper db_helper = null;
        try {
            db_helper = new AppDatabaseHelper(context, "catalog.sqlite");
            db = db_helper.openDataBaseGlobal();
            ContentValues values = new ContentValues();
            // Marks the city as no longer pending backup and records when it was backed up.
            values.put("isBackedUp", 0);
            values.put("bk_unix_time", bk_unix_date);

            // Only rows with pk_type 1 for this city are touched; other package types keep their
            // backup state.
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
     * Merges tables from a backup SQLite file into an open database. Each method opens the backup
     * file itself and closes it before returning.
     */
    public static final class DatabaseMerger {
        public static void restoreTours(SQLiteDatabase importDb, String importFile) {
            // Opens the backup file as a second database, read from only; it is always closed in
            // finally, while importDb stays open and belongs to the caller.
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
                            values.put("distanceInMeters", BackupData.getIntColumn(toursCur, "distanceInMeters"));
                            values.put("image1", toursCur.getString(toursCur.getColumnIndex("image1")));
                            values.put("image2", toursCur.getString(toursCur.getColumnIndex("image2")));
                            values.put("centerLon", BackupData.getFloatColumn(toursCur, "centerLon"));
                            values.put("centerLat", BackupData.getFloatColumn(toursCur, "centerLat"));
                            values.put("json_data", toursCur.getString(toursCur.getColumnIndex("json_data")));
                            // Update first and insert only when no row matched, so a tour already
                            // on the device is overwritten by the backup copy and never
                            // duplicated.
                            int isUpdated = importDb.update("ctw_tours", values, "tourId= ?", new String[]{"" + tourId});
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
            SQLiteDatabase backupDb = SQLiteDatabase.openDatabase(importFile, null, SQLiteDatabase.OPEN_READWRITE);
            Cursor toursCur = null;
            Cursor backupTourCur = null;

            try {
                toursCur = importDb.query("ctw_tours", null, null, null, null, null, null);
                if (toursCur.getCount() > 0) {

                    while (toursCur.moveToNext()) {
                        try {
                            int tourId = BackupData.getIntColumn(toursCur, "tourId");
                            // This cursor is reassigned for every local tour, and the finally
                            // block closes only the last one.
                            backupTourCur = backupDb.query("ctw_tours", null, "tourId=" + tourId, null, null, null, null);

                            // A tour missing from the backup is removed together with its gallery
                            // rows, so no gallery entry is left pointing at a deleted tour.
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

        public static void restoreSightsLng(SQLiteDatabase importDb, String importFile) {
            SQLiteDatabase backupDb = SQLiteDatabase.openDatabase(importFile, null, SQLiteDatabase.OPEN_READWRITE);
            Cursor cursor = null;

            try {
                cursor = backupDb.query("sights_lng", null, null, null, null, null, null);
                // The local table is cleared only when the backup has rows, so an empty or missing
                // backup table leaves the existing languages untouched.
                if (cursor.getCount() > 0) {
                    // Rows are replaced wholesale rather than merged; any local row not in the
                    // backup is lost from here on.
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

        public static void restoreGallery(SQLiteDatabase importDb, String importFile) {
            SQLiteDatabase backupDb = SQLiteDatabase.openDatabase(importFile, null, SQLiteDatabase.OPEN_READWRITE);
            Cursor cursor = null;

            try {
                cursor = backupDb.query("ctw_gallery", null, null, null, null, null, null);
                if (cursor.getCount() > 0) {
                    // As with sights_lng, the gallery is wiped and rebuilt from the backup only
                    // when the backup holds at least one row.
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

        public static void restoreRoutes(final SQLiteDatabase db, final String filePath) {
            SQLiteDatabase backup = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READWRITE);
            Cursor cursor = null;
            try {
                cursor = backup.query("routes", null, null, null, null, null, null);
                if (cursor.getCount() > 0) {
                    // Routes are replaced wholesale as well; a backup without routes keeps the
                    // current ones.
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
    }
}
