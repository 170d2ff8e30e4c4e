package app.backup2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.CityCatalog;
import com.calvaza.android.entity.Photo;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.util.Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import org.json.simple.JSONObject;

@SuppressWarnings("unchecked")
public final class BackupData  {

	/**
	 * Must be set before any reader runs, since every database helper is built from it.
	 */
	public static Context context;

	public JSONObject bookmarksJson;
	public JSONObject catalogJson;
	public JSONObject ctwGalleryJson;
	public LinkedList<JSONObject> cityLocationsList;
	
	// Sight type id -> type name, filled lazily from the sights_type table
	public static HashMap<Integer, String> idNameMap = new HashMap<Integer, String>();
	
	public List<Sight> getBookmarkReadyForBackup(City city) {
		List<Sight> sights = new ArrayList<Sight>();
		SQLiteDatabase iWTDataDatabase = null;
		Cursor cursor = null;
		AppDatabaseHelper iwtDataDBHelper = null;
		try {
			// Both arguments are the string "1", so only rows that are bookmarked and have
			// isBackedUp equal to 1 are returned.
			String[] dbargs2 = { Integer.toString(1), "1" };
			iwtDataDBHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
			iWTDataDatabase = iwtDataDBHelper.openDataBase();
			// The city argument is not used in the filter, so every matching sight in the database
			// is returned whatever city is passed.
			cursor = iWTDataDatabase.query("sights", null, "isBackedUp = ? AND bookmarked = ? ",
					dbargs2, null, null, null);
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

	public List<Tour> getCustomToursReadyForBackup(City city, boolean loadAll) {
		List<Tour> sights = new ArrayList<Tour>();
		SQLiteDatabase iWTDataDatabase = null;
		Cursor cursor = null;
		AppDatabaseHelper iwtDataDBHelper = null;
		try {
			iwtDataDBHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
			iWTDataDatabase = iwtDataDBHelper.openDataBase();
			// With loadAll set, only custom tours whose isBackedUp is 1 are returned; otherwise
			// all custom tours are returned regardless of that flag.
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
					// The helper and open database are passed on so the tour can be built from the
					// same connection before the finally block closes it.
					sights.add(getTourByCursor(cursor, iwtDataDBHelper, iWTDataDatabase));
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

	public List<Sight> getCustomLocationsReadyForBackup(City city, boolean loadAll) {
		List<Sight> sights = new ArrayList<Sight>();
		SQLiteDatabase iWTDataDatabase = null;
		Cursor cursor = null;
		AppDatabaseHelper iwtDataDBHelper = null;
		try {
			iwtDataDBHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
			iWTDataDatabase = iwtDataDBHelper.openDataBase();
			// Custom locations are the sights with sightType -1; loadAll adds the isBackedUp = 1
			// filter.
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
	 * Matches the stamped column against the text '1' rather than a bound argument.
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

	public List<Sight> getAllSights() {
		List<Sight> sights = new ArrayList<Sight>();
		SQLiteDatabase iWTDataDatabase = null;
		Cursor cursor = null;
		AppDatabaseHelper iwtDataDBHelper = null;
		try {
			iwtDataDBHelper = new AppDatabaseHelper(context, "iWTData.sqlite");
			iWTDataDatabase = iwtDataDBHelper.openDataBase();
			// No selection, so every row of the sights table is read into memory.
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

	public List<CityCatalog> getCityCatalog() {
		List<CityCatalog> cityCatalog = new ArrayList<CityCatalog>();
		SQLiteDatabase iWTDataDatabase = null;
		Cursor cursor = null;
		AppDatabaseHelper iwtDataDBHelper = null;
		try {
			// The catalog is read from a separate database opened through openDataBaseGlobal
			// rather than the per-guide iWTData file.
			iwtDataDBHelper = new AppDatabaseHelper(context, "app_list.sqlite");
			iWTDataDatabase = iwtDataDBHelper.openDataBaseGlobal();
			cursor = iWTDataDatabase.query("app_list", null,
					null, null, null, null, null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					CityCatalog cityCatalog1 = new CityCatalog();
					cityCatalog1.setAppName(cursor.getString(cursor.getColumnIndex("app_name")));
					cityCatalog1.setAppLocation(cursor.getString(cursor.getColumnIndex("app_location")));
					cityCatalog1.setGplayUrl(cursor.getString(cursor.getColumnIndex("gplay_url")));
					cityCatalog1.setGuideId(getIntColumn(cursor, "id"));
					cityCatalog.add(cityCatalog1);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Here the helper is closed before the cursor, the reverse of the other readers.
			if (iwtDataDBHelper != null)
				iwtDataDBHelper.close();
			if (cursor != null)
				cursor.close();
			if (iWTDataDatabase != null)
				iWTDataDatabase.close();
		}

		return cityCatalog;

	}

	/**
	 * Maps a catalog row; unlike getCityByCursor, the guide id is taken directly from the "id"
	 * column.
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
		List<City> cityList = this.loadGuides();
		// Removal must go through the iterator; calling cityList.remove here would throw
		// ConcurrentModificationException.
		for (Iterator<City> iterator = cityList.iterator(); iterator.hasNext();) {
			City city = (City) iterator.next();
			List<Tour> toursList = getCustomToursReadyForBackup(city, true);
			List<Sight> sightsList = getCustomLocationsReadyForBackup(city,
					true);
			List<Sight> stampedSightsList = getStampedSightsReadyForBackup(city);
			List<Tour> tourTickList = getTakenToursReadyForBackup(city);
			List<Sight> bookmarkList = getBookmarkReadyForBackup(city);
			List<Photo> photoList = getPhotosReadyForBackup(city);
			List<Tour> trackList = getTracksReadyForBackup(city);
			// A guide stays in the result only if at least one of the seven backup categories has
			// rows for it; empty guides are removed in place through the iterator.
			if (toursList.size() == 0 && sightsList.size() == 0
					&& stampedSightsList.size() == 0
					&& tourTickList.size() == 0 && bookmarkList.size() == 0
					&& photoList.size() == 0 && trackList.size() == 0) {
				iterator.remove();
			}
		}

		return cityList;
	}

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
		// The guide id is the pack "Id" with a digit 1 appended as text: Id 42 becomes 421. Large
		// Ids make the parsed string exceed int range and throw NumberFormatException.
		city.setGuideId(Integer.parseInt(getIntColumn(cursor, "Id") + "1"));
		city.setLocationId(getIntColumn(cursor, "city_id"));
		city.setPackId(getIntColumn(cursor, "Id"));
		return city;
	}

	public String getCachedSightType(Integer id) {
		// The cache loads only while the map is empty; if the table yields no rows or the query
		// fails, every later call queries the database again.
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
		// Unknown type ids map to an empty string, never null.
		return idNameMap.containsKey(id) ? idNameMap.get(id) : "";

	}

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
		// A stored value of 1 means true; any other value, including 0, means false.
		tour.setWalked(getIntColumn(cursor, "taken") == 1);
		tour.setVoted(getIntColumn(cursor, "voted") == 1);
		tour.setDiscovery(true);
		// The main image is the same column as image1.
		tour.setImage(cursor.getString(cursor.getColumnIndex("image1")));

		// The path is parsed from the raw json_data column text.
		tour.setPath(parseJsonData(cursor.getString(cursor
				.getColumnIndex("json_data"))));
		return tour;
	}
	
	
}
