package app.backup2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import app.backup.BackupManager;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.Photo;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.entity.TrackSight;
import com.calvaza.android.util.Utils;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import org.json.simple.JSONObject;

// Prepares, marks and resets local backup data for cities, sights, tours, photos and tracks.
public final class BackupData {

    public static Context context;

    /*
        JSON Lists
     */

    public JSONObject backupJson;
    public LinkedList<JSONObject> customTourItems;
    public LinkedList<JSONObject> cityLocationsList;
    public JSONObject cityLocationsJson;
    public LinkedList<JSONObject> pendingTracks;
    public JSONObject stampVisitsJson;
    public JSONObject customTourJson;
    public LinkedList<JSONObject> customTourList;
    public JSONObject bookmarksJson;
    public LinkedList<JSONObject> pendingBookmarks;
    public LinkedList<JSONObject> bookmarkItems;
    public JSONObject ctwGalleryJson;
    public LinkedList<JSONObject> pendingTourSights;
    public JSONObject catalogJson;
    public LinkedList<JSONObject> pendingTourCustom;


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
            // Only the first matching row is read; when no row matches, or the query fails, null
            // is returned.
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                track = getTrackByCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cursor, helper and database are closed on every path, including after an exception,
            // so the shared database file is not left open.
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

    public boolean locationExists(String sightName, int sightId) {
        int _sightId;
        // Ids below 1 are treated as 0, so for a new sight any existing row with that name counts
        // as a duplicate; for an existing sight its own row is excluded.
        if (sightId < 1) {
            _sightId = 0;
        } else {
            _sightId = sightId;
        }
        boolean exisis = false;
        Cursor cursor = null;
        AppDatabaseHelper appDatabaseHelper = null;
        SQLiteDatabase sqliteDB = null;
        try {
            appDatabaseHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
            sqliteDB = appDatabaseHelper.openDataBase();

            cursor = sqliteDB.rawQuery("SELECT * FROM sights WHERE sightName = ? AND sightId != " + _sightId,
                    new String[]{sightName.trim()});
            if (cursor != null && cursor.getCount() > 0) {
                exisis = true;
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
        return exisis;
    }

    public final void markPhotoAsBackedUp(long imgId) {
        AppDatabaseHelper appDatabaseHelper = null;
        SQLiteDatabase db = null;    // work with app global data

        try {
            appDatabaseHelper = new AppDatabaseHelper(context, "collection.sqlite");
            // Photos live in the app-wide database opened with openDataBaseGlobal, not in the
            // per-guide iWTData file.
            db = appDatabaseHelper.openDataBaseGlobal();
            ContentValues cv = new ContentValues();
            cv.put("isBackedUp", 1);
            db.update("photoes", cv, "id = ?", new String[]{"" + imgId});
            // Saving a photo also stamps the current guide as backed up, so the guide is picked up
            // on the next backup run.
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
        Utils.printMsg("markCityBackedUpStatus()" + isBackedUp);

        // Only a value of 1 touches the catalog, so passing 0 never clears a guide's backed-up
        // flag; resetting goes through resetCityForBackup instead.
        if (isBackedUp == 1) {
            AppDatabaseHelper appDatabaseHelper = null;
            SQLiteDatabase db = null;
            try {
                appDatabaseHelper = new AppDatabaseHelper(context, "catalog.sqlite");
                db = appDatabaseHelper.openDataBaseGlobal();
                ContentValues cv = new ContentValues();
                cv.put("isBackedUp", isBackedUp);
                cv.put("dateTime", Utils.getUnixTime());
                // The row updated is the current guide's, not the city the caller worked on, so
                // the stamp lands on whichever guide is current at call time.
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


    public boolean markSightAsBookMarked(int locationId, int cityId) {
        boolean result = false;
        try {
            if (updateSightAsBookMarked(locationId, cityId)) {
                // The city id is passed as the status flag, so the guide row is only stamped as
                // backed up when cityId equals 1; any other id makes markCityBackedUpStatus do
                // nothing.
                markCityBackedUpStatus(cityId);
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Records a stamp for the sight. Returns false when the update reports no change or throws.
     */
    public boolean markSightAsStamped(int locationId, int cityId) {
        boolean result = false;
        try {
            if (updateSightAsStamped(locationId, cityId)) {
                // Same rule as for bookmarks: the catalog row is only updated when cityId happens
                // to be 1.
                markCityBackedUpStatus(cityId);
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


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
            // True means the update ran without an exception, not that any row matched the tour
            // id.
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
     * Stores the walked state of a tour, and for city tours also queues it for backup.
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

            // Discovery tours in ctw_tours get only the taken flag; they carry no isBackedUp or
            // dateTime and do not touch the guide row.
            if (tour.isDiscovery()) {
                cv.put("taken", value);
                sqliteDB.update("ctw_tours", cv, "tourId = ?", new String[]{"" + tourId});
            } else {
                cv.put("taken", value);
                // The backup flag mirrors the walked flag: a walked tour is queued for backup, an
                // unwalked one is taken off the queue.
                cv.put("isBackedUp", value);
                cv.put("dateTime", Utils.getUnixTime());

                sqliteDB.update("tours", cv, "tourId = ?", new String[]{"" + tourId});
                // When a tour is marked as not walked, value is 0 and the guide row is left as it
                // was.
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
     * Builds one JSON document holding every pending backup item of the selected cities. It
     * returns null when there is nothing to send. The shared lists are set up again first, so
     * items from an earlier call are not carried over.
     */
    public String prepareBackupData(List<City> selectedCities) {
        initilizePostObjects();
        for (City city : selectedCities) {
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
                    JSONObject temp = new JSONObject();
                    temp.put("id", sights.get(i).getSightId());
                    // The flag tells the server whether the id refers to a guide sight (1) or a
                    // user-created location (2).
                    temp.put("flag", sights.get(i).isCustomSight() ? 2 : 1);// 1:xLocation, 2:xCustom location
                    post_attr_info.add(temp);
                }
                post_cs_info.put("attr_info", post_attr_info);

                item.put("cs_info", post_cs_info);
                item.put("unix_time", tour.getDateTime());

                customTourItems.add(item);
            }
        }

        JSONObject customToursPost;
        if (customTourItems.size() == 0) {
            customToursPost = null;
        } else {
            backupJson.put("post_cs_tours", customTourItems);
            // The returned string is discarded; the call only serialises the section and has no
            // effect on backupJson.
            backupJson.toJSONString();
            // Each section is published only when it produced at least one item, so an empty
            // section is left out of the final JSON and the server never sees an empty list under
            // that key.
            customToursPost = backupJson;
        }

        for (City city : selectedCities) {
            for (Sight sight : getCustomLocationsReadyForBackup(city, true)) {
                JSONObject cL = new JSONObject();

                cL.put("pack_id", city.getGuideId());
                cL.put("cs_id", sight.getSightId());
                cL.put("cs_name", sight.getName());
                cL.put("cs_description", sight.getSightDesc());

                cL.put("cs_lat", String.valueOf(sight.getLocationLat()));
                cL.put("cs_lon", String.valueOf(sight.getLocationLon()));
                cL.put("cs_geometry", "");
                // Stamped locations send 2 and unstamped ones 0; 1 is never used here.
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
                // Only sights still stamped and flagged isBackedUp == 1 are sent, so a sight the
                // query returns that was since unstamped or already sent is skipped.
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

                    pendingTracks.add(tV);
                }
            }
        }

        JSONObject stampVisitsPost;
        if (pendingTracks.size() == 0) {
            stampVisitsPost = null;
        } else {
            stampVisitsJson.put("post_stamp_visits", pendingTracks);
            stampVisitsJson.toJSONString();
            stampVisitsPost = stampVisitsJson;
        }

        for (City city : selectedCities) {
            for (Tour tour : getTakenToursReadyForBackup(city)) {
                // The same double check for tours: it must be walked and still flagged 1,
                // otherwise it is left out.
                if (tour.isWalked() && tour.getIsBackedUp() == 1) {
                    Location location = tour.getCenterLocation();

                    JSONObject csv = new JSONObject();
                    csv.put("pack_id", city.getGuideId());
                    csv.put("tour_cs_flag", tour.isCustomTour() ? 2 : 1);// 1:xcity tour, 2:xcustom tour
                    csv.put("tour_cs_id", tour.getTourId());
                    // Tours that pass the filter above are always walked, so taken_flag is always
                    // 1 here.
                    csv.put("taken_flag", tour.isWalked() ? 1 : 0);// 0:totake, 1:taken

                    csv.put("ut_name", tour.getTourName());
                    csv.put("ut_description", tour.getTourDescription());

                    // getCenterLocation must not return null for a walked tour, or the loop throws
                    // and prepareBackupData fails as a whole.
                    csv.put("ut_lat", location.getLatitude());
                    csv.put("ut_lon", location.getLongitude());

                    csv.put("ut_distance", tour.getDistanceInMeters());
                    csv.put("ut_duration", tour.getDurationInMinutes());
                    csv.put("ut_items_count", tour.getTourSights().size());
                    csv.put("unix_time", tour.getDateTime());

                    customTourList.add(csv);
                }
            }
        }

        JSONObject takenVisitsPost;
        if (customTourList.size() == 0) {
            takenVisitsPost = null;
        } else {
            customTourJson.put("post_taken_visits", customTourList);
            customTourJson.toJSONString();
            takenVisitsPost = customTourJson;
        }

        for (City city : selectedCities) {
            for (Sight sight : getBookmarkReadyForBackup(city)) {
                // Bookmarks follow the same filter as stamps, and bk_flag sends the stored
                // bookmark value as it is, not a mapped 1/2 flag.
                if (sight.isBookMarked() && sight.getIsBackedUp() == 1) {
                    JSONObject csv = new JSONObject();
                    csv.put("pack_id", city.getGuideId());
                    csv.put("attr_cs_flag", sight.isCustomSight() ? 2 : 1);// 1:xLocation, 2:xCustom location
                    csv.put("attr_cs_id", sight.getSightId());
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
                // Photos without a file name are skipped before anything is written or copied, so
                // the backup never refers to a missing file.
                if (photo.getPhoto_file() == null || photo.getPhoto_file().length() == 0) {
                    continue;
                }
                csv.put("pack_id", city.getGuideId());
                csv.put("img_id", "" + photo.getId());
                csv.put("img_fname", photo.getPhoto_file());
                csv.put("img_comment", photo.getDescription());
                // A non-zero location id marks the photo as attached to a custom location (flag
                // "2"); otherwise it is tied to a guide sight (flag "1").
                if (photo.getLocationId() != 0) {
                    csv.put("attr_cs_flag", "2");
                    csv.put("attr_cs_id", "" + photo.getLocationId());
                } else {
                    csv.put("attr_cs_flag", "1");
                    csv.put("attr_cs_id", "" + photo.getSightId());
                }
                csv.put("unix_time", photo.getDate_time());

                pendingTourSights.add(csv);

                // The file is copied while the JSON is built, so the backup directory holds
                // exactly the photos listed under "post_personal_photos".
                BackupManager.copyPhotoSourceToBackupDirectory(photo);
            }
        }

        JSONObject photosPost;
        if (pendingTourSights.size() == 0) {
            photosPost = null;
        } else {
            ctwGalleryJson.put("post_personal_photos", pendingTourSights);
            ctwGalleryJson.toJSONString();
            photosPost = ctwGalleryJson;
        }

        for (City city : selectedCities) {
            for (Tour track : getTracksReadyForBackup(city)) {
                JSONObject json1 = new JSONObject();
                json1.put("pack_id", city.getGuideId());
                json1.put("tr_id", track.getTrackId());

                JSONObject json2 = new JSONObject();
                json2.put("path", track.getPath());
                json2.put("tr_name", track.getTourName());
                json2.put("tr_description", track.getTourDescription());

                // Parse the string to separate the track sights
                ArrayList<TrackSight> trackSights = (ArrayList<TrackSight>) parseTrackSights(track
                        .getTrackSights());
                LinkedList<JSONObject> images = new LinkedList<JSONObject>();
                // A track whose sights string parses to null is still sent, with an empty images
                // list.
                if (trackSights != null) {
                    for (int j = 0; j < trackSights.size(); j++) {
                        JSONObject trackImage = new JSONObject();
                        trackImage.put("coord", trackSights.get(j).getSkCoordinate());
                        String imgName = trackSights.get(j).getImgName();
                        trackImage.put("dev_fname", imgName);
                        // The same file name goes into both dev_fname and loc_fname.
                        trackImage.put("loc_fname", imgName);
                        images.add(trackImage);
                    }
                }

                json2.put("images", images);
                json1.put("tr_info", json2);
                json1.put("unix_time", track.getDateTime());

                pendingBookmarks.add(json1);
            }
        }

        JSONObject tracksPost;
        if (pendingBookmarks.size() == 0) {
            tracksPost = null;
        } else {
            catalogJson.put("post_user_tracks", pendingBookmarks);
            catalogJson.toJSONString();
            tracksPost = catalogJson;
        }

        // The section objects are merged key by key with putAll; each carries one distinct key
        // ("post_cs_tours", "post_cs_locations" and so on), so no section overwrites another.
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
        // When no city yields any item the result is null, not "{}", so a caller can tell there is
        // nothing to back up.
        if (json.size() != 0) {
            return json.toJSONString();
        } else {
            return null;
        }
    }

    /**
     * Clears the backup flags of every selected city after a backup, then empties the staging
     * photo directory.
     */
    public void resetBackupItems(List<City> selectedCities) {
        for (City cityItem : selectedCities) {
            // Per city, tours, sights, photos and tracks are reset before the city itself.
            resetToursBackupStatus(cityItem);
            resetSightsBackupStatus(cityItem);
            resetPhotosForBackup(cityItem);
            resetTracksBackupStatus(cityItem);
            resetCityForBackup(cityItem);
        }
        // Photo files staged in the backup directory are removed only after every city has been
        // reset.
        BackupManager.removePhotoFromDir();
    }

}
