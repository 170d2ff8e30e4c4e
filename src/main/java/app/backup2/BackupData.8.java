package app.backup2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.calvaza.android.account.entity.AttractionInfo;
import com.calvaza.android.account.entity.PostCustomSightLocation;
import com.calvaza.android.account.entity.PostCustomSightTour;
import com.calvaza.android.account.entity.PostPersonalPhotos;
import com.calvaza.android.account.entity.PostStampVisit;
import com.calvaza.android.account.entity.PostTakenVisit;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.util.Utils;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import org.json.simple.JSONObject;

/**
 * Reads and writes the app's local SQLite files (iWTData.sqlite, catalog.sqlite,
 * collection.sqlite) while applying backup data. Every method opens a fresh helper and database
 * and closes both in finally, so no connection is held between calls. The static context has to be
 * set before any method runs, because the helper is built from it.
 */
public final class BackupData {
    public static Context context;
    public JSONObject locationsJson;
    public LinkedList<JSONObject> jsonList;
    public LinkedList<JSONObject> otherJsonList;

    // Cities whose server-side backup is newer than the local one keep their current backup time.
    public void updateCityBackupTime(List<City> locations, final String bk_unix_date) {
        Utils.printMsg("updateCityBackupTime(List<City> citiesToReset, String bk_unix_date):" + bk_unix_date);
        List<City> tempBackupList = getTempBackupList();

        for (City city : locations) {
            if (tempBackupList != null) {
                boolean contains = false;

                for (City wsCity : tempBackupList) {
                    Utils.printMsg("comparing city/wsCity:" + city.getLocationId() + '/' + city.getBk_unix_date()
                            + " # " + wsCity.getLocationId() + '/' + wsCity.getBk_unix_date());

                    if (city.getLocationId() == wsCity.getLocationId()) {
                        // The server copy counts as newer only when its time is strictly greater.
                        // On equal times the local city still gets bk_unix_date. Both values are
                        // parsed as int, so a non-numeric or empty date throws
                        // NumberFormatException and stops the whole loop.
                        if (Integer.parseInt(city.getBk_unix_date()) < Integer.parseInt(wsCity.getBk_unix_date()))
                            contains = true;
                    }
                }
                Utils.printMsg("contains:" + contains);
                if (!contains) {
                    updateCityBackupTime(city.getLocationId(), bk_unix_date);
                }
            } else {
                // When there is no temporary backup list, every city gets the new backup time
                // unconditionally.
                updateCityBackupTime(city.getLocationId(), bk_unix_date);
            }
        }
    }

    /**
     * Copies each matching server backup time onto the local city. Unlike the method above, a null
     * temporary list throws here. Cities with no match in the list keep their current time.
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

    public void updateCustomLocationsBackup(PostCustomSightLocation locationsBackUp) {
        AppDatabaseHelper appDbHelper = null;
        SQLiteDatabase dataBase = null;

        try {
            appDbHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
            // Opens the database that belongs to the backup's pack id, so the row lands in that
            // guide's data rather than in the default one.
            dataBase = appDbHelper.openDataBase(locationsBackUp.getPack_id());

            ContentValues newValues = new ContentValues();
            newValues.put("sightId", locationsBackUp.getCs_id());
            newValues.put("sightName", locationsBackUp.getCs_name());
            newValues.put("sightDescription", locationsBackUp.getCs_description());
            newValues.put("locationLat", locationsBackUp.getCs_lat());
            newValues.put("locationLon", locationsBackUp.getCs_lon());
            newValues.put("stamped", locationsBackUp.getStamp_flag());
            // A sightType of -1 marks the row as a user-created custom location.
            newValues.put("sightType", -1);
            newValues.put("dateTime", locationsBackUp.getUnix_time());
            // The row is stored with isBackedUp 0, whereas the local edits in updateSight mark
            // their rows 1.
            newValues.put("isBackedUp", 0);

            // replace() deletes any conflicting row and inserts a new one, so columns not set here
            // fall back to their defaults on an existing custom sight.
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

    public void updateGuidesSize(int guideId) {
        AppDatabaseHelper appDbHelper = null;
        SQLiteDatabase dataBase = null;

        try {
            // The photo size total is formatted as a display string before it is saved into
            // catalog.size.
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

    public void updatePhotosBackup(PostPersonalPhotos mPhotos) {
        AppDatabaseHelper appDbHelper = null;
        SQLiteDatabase dataBase = null;
        Cursor cursor = null;

        try {
            appDbHelper = new AppDatabaseHelper(context, "collection.sqlite");
            dataBase = appDbHelper.openDataBaseGlobal();

            ContentValues newValues = new ContentValues();
            newValues.put("guideId", mPhotos.getPack_id());
            // Both ids default to 0. Only the one chosen by the flag is then overwritten: flag 1
            // fills attrId, and any other flag fills locationId.
            newValues.put("attrId", 0);
            newValues.put("locationId", 0);

            if (mPhotos.getAttr_cs_flag() == 1)
                newValues.put("attrId", mPhotos.getAttr_cs_id());
            else
                newValues.put("locationId", mPhotos.getAttr_cs_id());

            newValues.put("photo_file", mPhotos.getImg_fname());
            // A null comment is stored as an empty string.
            newValues.put("description", mPhotos.getImg_comment() == null ? "" : mPhotos.getImg_comment());
            newValues.put("photoStatus", mPhotos.getAttr_cs_flag());
            newValues.put("dateTime", mPhotos.getUnix_time());

            // Duplicates are detected by the pair of guideId and file name only. A concatenated
            // null file name becomes the text "null".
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

            // The city is marked as backed up even when no sight row matched. The method returns
            // the id only when at least one row was updated, and 0 otherwise or on error.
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

    public boolean updateSightAsBookMarked(int sightId, int bookmark) {
        AppDatabaseHelper appDbHelper = null;
        SQLiteDatabase dataBase = null;

        try {
            appDbHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
            dataBase = appDbHelper.openDataBase();
            ContentValues values = new ContentValues();

            values.put("bookmarked", bookmark);
            values.put("dateTime", Utils.getUnixTime());
            // isBackedUp is given the same value as the bookmark state, so removing a bookmark (0)
            // also clears the backed-up flag.
            values.put("isBackedUp", bookmark);

            dataBase.update("sights", values, "sightId = ?", new String[]{String.valueOf(sightId)});

            // Returns true even when no row matched the id. It returns false only if an exception
            // is thrown.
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
            // As with bookmarks, isBackedUp follows the state value. visited and stamped are
            // always set together.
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

            // A flag of 0 or below leaves visited and stamped untouched on an existing row, and on
            // a new row they keep their column defaults. The server can therefore only set these
            // flags, never clear them.
            if (visitBackUp.getStamp_flag() > 0) {
                newValues.put("visited", 1);
                newValues.put("stamped", 1);
            }

            newValues.put("dateTime", visitBackUp.getUnix_time());

            // This is an upsert: if no row matched the id, the row is inserted instead.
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

            // Only tour_cs_flag 2 counts as a custom tour.
            if (visitBackUp.getTour_cs_flag() == 2)
                newValues.put("customTour", 1);
            else
                newValues.put("customTour", 0);

            newValues.put("dateTime", visitBackUp.getUnix_time());

            // Update only. A tour that does not already exist locally is silently ignored.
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
            // A custom tour has no image or map centre, so these columns are set to zero.
            values.put("image", 0);
            values.put("centerLon", 0);
            values.put("centerLat", 0);
            values.put("customTour", 1);
            values.put("dateTime", mTour.getUnix_time());

            cursorTour = dataBase.query("tours", null, "tourId = ?", new String[]{mTour.getCs_id() + ""},
                    null, null, null);

            if (cursorTour.getCount() > 0) {
                dataBase.update("tours", values, "tourId = ?", new String[]{mTour.getCs_id() + ""});
                // The tour's existing sights are removed so that the loop below can rebuild them
                // from scratch. Without this delete, any stale sights would remain alongside the
                // new ones.
                dataBase.delete("tour_sights", "tourId = ?", new String[]{mTour.getCs_id() + ""});
            } else {
                dataBase.insert("tours", "", values);
            }

            ArrayList<AttractionInfo> attrInfo = mTour.getCs_info().getAttr_info();
            // Positions are 1-based: the first attraction is stored with index 1. A null
            // attraction list throws, and in that case the tour row is already written while its
            // sights are not.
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
}
