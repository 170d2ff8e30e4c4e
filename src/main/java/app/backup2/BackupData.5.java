package app.backup2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.calvaza.android.account.entity.PostBookmark;
import com.calvaza.android.account.entity.PostCustomSightLocation;
import com.calvaza.android.account.entity.PostCustomSightTour;
import com.calvaza.android.account.entity.PostPersonalPhotos;
import com.calvaza.android.account.entity.PostStampVisit;
import com.calvaza.android.account.entity.PostTakenVisit;
import com.calvaza.android.account.entity.PostUserTrack;
import com.calvaza.android.account.entity.RetrieveBackupEntity;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.Photo;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.u33.R;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import org.json.simple.JSONObject;

/**
 * Reads guide data from the local databases and restores retrieved user backups.
 */
public final class BackupData {

    /**
     * Shared by all instances and read by every loader here; it has to be set before any load
     * method runs or the helper constructor gets null.
     */
    public static Context context;

    public JSONObject backupJson;
    public JSONObject cityLocationsJson;
    public JSONObject customTourJson;
    public JSONObject stampVisitsJson;
    public JSONObject bookmarksJson;
    public JSONObject ctwGalleryJson;
    public JSONObject catalogJson;

    public LinkedList<JSONObject> customTourItems;
    public LinkedList<JSONObject> cityLocationsList;
    public LinkedList<JSONObject> customTourList;
    public LinkedList<JSONObject> pendingTracks;
    public LinkedList<JSONObject> bookmarkItems;
    public LinkedList<JSONObject> pendingTourSights;
    public LinkedList<JSONObject> pendingBookmarks;

    /**
     * Must run before any of the JSON holders or lists are used, since the fields start out null;
     * calling it again discards everything collected so far.
     */
    public void initilizePostObjects() {
        backupJson = new JSONObject();
        customTourItems = new LinkedList<>();

        cityLocationsJson = new JSONObject();
        cityLocationsList = new LinkedList<>();
        customTourJson = new JSONObject();
        customTourList = new LinkedList<>();
        stampVisitsJson = new JSONObject();
        pendingTracks = new LinkedList<>();
        bookmarksJson = new JSONObject();
        bookmarkItems = new LinkedList<>();
        ctwGalleryJson = new JSONObject();
        pendingTourSights = new LinkedList<>();
        catalogJson = new JSONObject();
        pendingBookmarks = new LinkedList<>();
    }

    /**
     * Applies every entry of a retrieved backup to the local data.
     */
    public void insertBackup(RetrieveBackupEntity backupentity) {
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
     * The cursor must already be positioned on a sights row that has every column read below; a
     * missing column makes getColumnIndex return -1 and the read throw.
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
        // Only a stored vote of exactly 1 counts as liked; any other value, including negatives,
        // maps to 0.
        sight.setLiked(getIntColumn(cursor, "voted") == 1 ? 1 : 0);
        // A sightType of -1 marks a user-created sight, so the same column both flags custom
        // sights and holds the type code of guide sights.
        sight.setCustomSight(getIntColumn(cursor, "sightType") == -1);

        // Custom sights have no cached type entry for -1, so they get the localized custom place
        // label instead of a lookup.
        if (!sight.isCustomSight()) {
            sight.setType(getCachedSightType(getIntColumn(cursor, "sightType")));
        } else {
            sight.setType(context.getString(R.string.custom_place));
        }

        // An empty or null image column leaves the sight's image unset, so callers see the Sight
        // default rather than an empty path.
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
        Cursor c = null;
        try {
            // Only the first matching row is read; on no match or any exception the method returns
            // null. The cursor is closed but the passed database is left open for the caller.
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
        Cursor c = null;

        City cityObj = null;

        AppDatabaseHelper myDbHelper = null;
        SQLiteDatabase databaseLoad = null;
        try {

            myDbHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
            databaseLoad = myDbHelper.openDataBase();
            c = databaseLoad.query("city", null, null, null, null, null, null);

            // Only the first city row is read; with no rows or on error the method returns null.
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
        Cursor c = null;

        AppDatabaseHelper myDbHelper = null;
        SQLiteDatabase databaseLoad = null;
        try {
            myDbHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
            databaseLoad = myDbHelper.openDataBase();
            c = databaseLoad.query("ctw_tours", null, "tourId = ?",
                    new String[] { "" + tourId }, null, null, null);

            if (c.getCount() > 0) {
                // Only the first matching row is used; the loop returns on its first pass, and the
                // helper and database stay open until after the tour is built.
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
        Cursor c = null;
        List<Sight> mSights = new ArrayList<Sight>();
        try {
            // Rows come back ordered by localIndex, so the list keeps the tour's stop order.
            c = database.query("tour_sights", null, "tourId = ? ",
                    new String[] {"" + tourId }, null, null,
                    "localIndex");
            if (c.getCount() > 0) {
                while (c.moveToNext()) {

                    Sight sight = loadSightById(database, getIntColumn(c, "sightId"));


                    // Tour entries whose sightId has no row in sights are skipped, so the list can
                    // be shorter than the tour_sights rows.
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
        Cursor c = null;
        ArrayList<City> mCities = new ArrayList<City>();
        AppDatabaseHelper myDbHelper = null;
        SQLiteDatabase databaseLoad = null;

        try {

            myDbHelper = new AppDatabaseHelper(context, "catalog.sqlite");
            databaseLoad = myDbHelper.openDataBaseGlobal();
            // Only guides that are both backed up and downloaded are listed; both flags must equal
            // 1.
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

    public String loadLanguagesById(int langoudId) {
        Cursor c = null;
        String languageObj = "";
        AppDatabaseHelper myDbHelper = null;
        SQLiteDatabase databaseLoad = null;

        try {
            myDbHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
            databaseLoad = myDbHelper.openDataBase();
            c = databaseLoad.query("languages", new String[] {"lngName" }, "lngId = ? ",
                    new String[] {"" + langoudId }, null, null,
                    null);

            if (c.getCount() > 0) {
                // If several rows share an lngId the last name read wins; with no row the result
                // stays the empty string.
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
     * Returns one language name per sights_lng row, in query order, with an empty string for ids
     * missing from languages.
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
                    // Each language id opens and closes its own connection to the same database
                    // while this cursor is still open.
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
     * Photos are read from collection.sqlite for the current guide; on any error the photos read
     * so far are still returned.
     */
    public List<Photo> loadPhotos(Sight sight) {

        Cursor c = null;
        List<Photo> photoes = new ArrayList<Photo>();
        AppDatabaseHelper dbHelper = null;
        SQLiteDatabase db = null;
        try {
            dbHelper = new AppDatabaseHelper(context, "collection.sqlite");
            db = dbHelper.openDataBaseGlobal();

            // Custom sights are matched by locationId and guide sights by attrId, both against the
            // sight's sightId within the current guide.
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
                    // A missing or unreadable id column leaves the photo id at 0 instead of
                    // aborting the whole load.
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
            // Here the helper is closed before the cursor, the reverse of the other loaders; all
            // three are closed whenever they were created.
            if (dbHelper != null)
                dbHelper.close();
            if (c != null)
                c.close();
            if (db != null)
                db.close();
        }
        return photoes;
    }

}
