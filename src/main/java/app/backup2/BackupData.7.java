package app.backup2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import com.calvaza.android.account.entity.PostBookmark;
import com.calvaza.android.account.entity.Share;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.util.Utils;
import java.util.LinkedList;
import org.json.simple.JSONObject;

/**
 * The static context must be set before any method runs, because every database helper is built
 * from it.
 */
public final class BackupData {
	public static Context context;
	public JSONObject catalogJson;
	public JSONObject backupJson;
	public JSONObject bookmarksJson;
	public LinkedList<JSONObject> bookmarkItems ;
	
	// marks the city's catalog entry as not backed up
	public void resetCityForBackup(City city) {
		Utils.printMsg("resetCityForBackup()");
		
		AppDatabaseHelper dBHelper = null;
		SQLiteDatabase db =null;
		try {
			dBHelper = new AppDatabaseHelper(context, "catalog.sqlite");
			db = dBHelper.openDataBaseGlobal();
			ContentValues updateValues = new ContentValues();
			updateValues.put("isBackedUp", 0);
			// A reset catalog entry also gets its size set to the fixed text "50 KB".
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
	
	public void resetSightsBackupStatus(City city) {
		AppDatabaseHelper dBHelper = null;
		SQLiteDatabase db =null;
		try {
			dBHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
			db = dBHelper.openDataBase();
			ContentValues updateValues = new ContentValues();
			updateValues.put("isBackedUp", 0);
			// Every sight flagged 1 is reset to 0, whichever city is passed; the city argument is
			// not used.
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
	
	public void resetToursBackupStatus(City city) {
		AppDatabaseHelper dBHelper = null;
		SQLiteDatabase db =null;
		try {
			dBHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
			db = dBHelper.openDataBase();
			ContentValues updateValues = new ContentValues();
			updateValues.put("isBackedUp", 0);
			db.update("tours", updateValues, "isBackedUp = ?", new String[]{"1"});
			
			// Tour resets also reset sights. This opens and closes a second helper on
			// iWTData.sqlite while this method's own database is still open.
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
	
	public void saveCityInfo(String guideId) {
		Cursor cursor = null;
		AppDatabaseHelper dBHelper = null;
		AppDatabaseHelper dBHelperGlobal = null;
		SQLiteDatabase db = null;
		SQLiteDatabase db_global = null;
		try {
			dBHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
			db = dBHelper.openDataBase();			

			// pk_id and pk_type both come from the guide id; the city row is looked up by pk_id.
			String pk_id = getPkId(guideId);
			String pk_type = getPkType(guideId);	
			
			cursor = db.query("city",
					null, "Id = ? ",
					new String[] { pk_id }, null, null, null);			

			// No matching city row means the catalog entry is left without a city_id.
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
			// Catalog rows carry the pk_id and pk_type derived from the guide id so that
			// saveCityInfo can later find the city row by pk_id.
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
				// Only exactly one updated row counts as success, so zero rows or duplicate ids
				// both return false.
				if (db.update("catalog", updateValues, "id = ?", new String[] { guideId + "" }) == 1) {
					return true;
				} else {
					return false;
				}
			} else {
				// saveCityInfo runs only for a fresh insert; an existing catalog row keeps the
				// pk_id, pk_type and city_id it already has.
				if (db.insert("catalog", null, updateValues) == -1) {
					return false;
				} else {
					// The catalog helper is closed before saveCityInfo opens its own helpers on
					// catalog.sqlite and iWTData.sqlite; the finally block closes it again.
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
	
	public int saveSight(Sight sight) {
		AppDatabaseHelper dBHelper = null;
		SQLiteDatabase db =null;
		try {
			dBHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
			db = dBHelper.openDataBase();
			Long unixTime = Utils.getUnixTime();
			ContentValues newValues = new ContentValues();
			// The unix time serves as both sightId and dateTime, so two sights saved within the
			// same time unit get the same sightId.
			newValues.put("sightId", unixTime);			
			newValues.put("sightName", sight.getName());
			newValues.put("sightDescription", sight.getSightDesc());
			newValues.put("locationLat", sight.getLocationLat());
			newValues.put("locationLon", sight.getLocationLon());
			newValues.put("sightType", -1);
			newValues.put("dateTime", unixTime);
			newValues.put("isBackedUp", 1);	
			
			long id = db.insert("sights", "", newValues);
			// The long time value is narrowed with intValue, and the sight keeps that int as its
			// id whether or not the insert succeeded.
			sight.setSightId(unixTime.intValue());
			markCityBackedUpStatus(1);
			
			// SQLiteDatabase.insert returns -1 on failure, not 0, so a failed insert still returns
			// the new sightId here.
			if (id == 0)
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
			if (tour.getId() > 0){
				// When a tour already has a row id, the row is updated by id, but its tour_sights
				// links are deleted by tourId; insertTourSights then writes them again.
				result = db.update("tours", tourNewValues, "id = ?", new String[] { tour.getId() + "" });
				db.delete("tour_sights", "tourId = ?",new String[]{String.valueOf(tourID)});
			}else{
				// A new tour takes the unix time, cast to int, as its tourId; the row id that
				// insert returns is stored separately through setId.
				tourID = (int) Utils.getUnixTime();
				tourNewValues.put("tourId", tourID);
				result = db.insert("tours", null, tourNewValues);
				// -1 means the insert failed; -2 from the catch means an exception. Otherwise the
				// method returns the tourId.
				if(result == -1)
					return -1;
				tour.setTourId(tourID);
				tour.setId((int) result);
			}
			insertTourSights(tour, db);			
			
			// Saving a sight or a tour marks the city as backed up; the reset methods later clear
			// the flag back to 0.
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
	
	public void updateBookmarkBackup(PostBookmark bookmark){
		AppDatabaseHelper dBHelper = null;
		SQLiteDatabase db =null;
		try {
			dBHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
			// Bookmarks open the database for the bookmark's own pack id rather than the default
			// one that openDataBase() opens.
			db = dBHelper.openDataBase(bookmark.getPack_id());
			
			ContentValues newValues = new ContentValues();
			newValues.put("sightId", bookmark.getAttr_cs_id());			
			newValues.put("sightName", bookmark.getUs_name());
			newValues.put("sightDescription", bookmark.getUs_description());
			newValues.put("locationLat", bookmark.getUs_lat());
			newValues.put("locationLon", bookmark.getUs_lon());
			// A bookmark flag of 0 or less leaves the stored bookmarked value unchanged; it is
			// never cleared here.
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
	
	public void setDownloadedSharedItem(Share share){
		SQLiteDatabase db = null;		
		try {
			AppDatabaseHelper  dBHelper = new AppDatabaseHelper(context, "catalog.sqlite");
			db = dBHelper.openDataBaseGlobal();			
			ContentValues values = new ContentValues();
			values.put("shared_id", share.getShare_id());
			values.put("pack_id", share.getPack_id());	
			values.put("name",share.getLocation_name());	
			// Each call inserts a new shared row, with no check for an existing share id. The
			// helper is never closed here, only the database.
			db.insert("shared", "", values);
			
		} catch (Exception ex) {
			ex.printStackTrace();
			
		} finally {
			if (db != null)
				db.close();
		}
	}
}
