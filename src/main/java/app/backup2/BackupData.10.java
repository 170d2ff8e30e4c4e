package app.backup2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import com.calvaza.android.util.Utils;
import org.json.simple.JSONObject;

/**
 * Holds JSON sections of backup content by kind (gallery, routes, sight languages, tours, sights,
 * sight types, logs); the merger below works on databases directly.
 */
public final class BackupData {
    public JSONObject galleryData;
    public JSONObject routesData;
    public JSONObject sightsLngData;
    public JSONObject toursData;
    public JSONObject sightsData;
    public JSONObject sightTypesData;
    public JSONObject logsData;

    public static final class DatabaseMerger{
        /**
         * Merges a freshly downloaded city database into oldDb in place; oldDb stays open and
         * belongs to the caller. newDbPath is opened and closed again for each step, so no handle
         * to it outlives a step. Steps run in a fixed order: stale rows are removed before fresh
         * rows are upserted, and link tables are rebuilt after the rows they point to.
         */
        public void mergeCurrentCityData(SQLiteDatabase oldDb, String newDbPath) {
            Utils.printMsg("mergeCurrentCityData().newDbPath=" + newDbPath);
            // ----- 1. Remove tours from old database that no longer exist in new database
            SQLiteDatabase newDb = SQLiteDatabase.openDatabase(newDbPath, null, SQLiteDatabase.OPEN_READWRITE);
            Cursor c = null;
            try{
                c = oldDb.query("tours", null, null, null, null, null, null);
                // An empty source table skips the loop entirely, and nothing is deleted or
                // upserted in that step.
                if(c.getCount() > 0){
                    while(c.moveToNext()){
                        // Each row has its own try so that one unreadable or failing row is
                        // skipped and the rest of the table is still processed.
                        try {
                            int tourId = getIntColumn(c, "tourId");
                            int customTour = getIntColumn(c, "customTour");

                            Cursor cc = newDb.query("tours", null, "tourId=" + tourId, null, null, null, null);
                            // Only tours with customTour == 0 are treated as downloaded content; a
                            // custom tour is kept even though the new database has no row for it.
                            if(cc.getCount() == 0 && customTour == 0)
                                oldDb.delete("tours", "tourId=" + tourId, null);

                            // Links for every non-custom tour are dropped here, even for tours
                            // that still exist, because step 5 re-adds them from the new database.
                            // Moving step 5 before this loop would wipe the fresh links.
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
                // The cursor and the new database are closed in finally, so a failure in one step
                // does not keep the file open for the next step's openDatabase.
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
                            cv.put("durationInMinutes",  getDoubleColumn(c, "durationInMinutes"));
                            cv.put("distanceInMeters", getDoubleColumn(c, "distanceInMeters"));
                            cv.put("image", c.getString(c.getColumnIndex("image")));
                            cv.put("centerLon", c.getString(c.getColumnIndex("centerLon")));
                            cv.put("centerLat", c.getString(c.getColumnIndex("centerLat")));
                            // customTour is taken from the new database, so a tour found there
                            // always ends up with the new database's flag.
                            cv.put("customTour", c.getString(c.getColumnIndex("customTour")));

                            String whereClause = "tourId= ?";
                            String[] whereArgs = {String.valueOf(tourId)};
                            // Upsert keyed on tourId: an existing row is overwritten and a missing
                            // one is inserted, so running the merge twice gives the same result.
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
                            // Only sights with sightType > 0 are removed when absent from the new
                            // database; sights with type 0 or below are kept. Their tour links are
                            // removed too, so no link points at a deleted sight.
                            if(cc.getCount() == 0 && sightType > 0){
                                oldDb.delete("sights", "sightId=" + sightId, null);
                                oldDb.delete("tour_sights", "sightId=" + sightId, null);
                            }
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
                            // Upsert keyed on sightId. Every column listed is overwritten, so a
                            // value changed locally in one of these columns does not survive the
                            // merge.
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

                            String whereClause = "tourId= ? AND sightId= ?";
                            String[] whereArgs = {String.valueOf(tourId), String.valueOf(sightId)};
                            // Links are matched on the (tourId, sightId) pair, so one sight can
                            // belong to several tours. Only localIndex changes on update. Links
                            // that exist only in oldDb are left alone; for non-custom tours, step
                            // 1 has already cleared them.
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
                if(cTables.moveToFirst()) {
                    int count = cTables.getInt(0);
                    if(count == 0){
                        // Created before the restore calls below, so the tables exist by the time
                        // those calls run against oldDb.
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
                // The old types are cleared only when the new database has at least one type. If
                // the new table is empty, oldDb keeps its current types instead of being left with
                // none.
                if(c.getCount() > 0) {
                    // The table is cleared and refilled in full, so a type removed from the new
                    // database also disappears from oldDb. The delete and inserts are not wrapped
                    // in a transaction, so a failure part-way leaves only the types inserted so
                    // far.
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
