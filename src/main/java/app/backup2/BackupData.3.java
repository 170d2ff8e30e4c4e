package app.backup2;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.DiscoveryGallery;
import com.calvaza.android.entity.Photo;
import com.calvaza.android.entity.Route;
import com.calvaza.android.entity.Tour;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.positioner.SKPosition;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import org.json.simple.JSONObject;

/**
 * Holds database read helpers for the backup code. Every method opens its own helper and database
 * and closes them in finally, so no connection outlives a call.
 */
public final class BackupData {
	public static List<City> cities;
	/**
	 * Must be set before any method runs, because each one builds an AppDatabaseHelper from it.
	 */
	public static Context context;

	public JSONObject bookmarksJson;
	public JSONObject customToursJson;
	public JSONObject notesJson;
	public JSONObject photosJson;
	public LinkedList<JSONObject> bookmarksList;
	public LinkedList<JSONObject> customTourList;

	/** 
	 * Get downloaded city guides from catalog database (where downloaded = 1).
	 * return: List<City> list.
	 * 
	 *  */
	public  List<City> getDownloadedCityGuides()
	  {

	    AppDatabaseHelper localAppDatabaseHelper1 = null;
	    SQLiteDatabase localSQLiteDatabase = null;
	    Cursor localCursor = null;
	    // The list is created before the try, so any rows read before an exception are still
	    // returned and a failure gives an empty or partial list instead of null.
	    List localList = new ArrayList();
	    try
	    {
	      {
	         localAppDatabaseHelper1 = new AppDatabaseHelper(this.context, "catalog.sqlite");
	         localSQLiteDatabase = localAppDatabaseHelper1.openDataBaseGlobal();
	         // Only rows flagged downloaded = 1 with pk_type = 1 count as downloaded city guides.
	         String str1 = "SELECT * FROM catalog WHERE downloaded = 1 AND pk_type = 1";
	         localCursor = localSQLiteDatabase.rawQuery(str1, null);
	        if (localCursor.getCount() > 0)
	        {
	          while (localCursor.moveToNext())
	          {
	            localList.add(getCityByCursorFromCatalog(localCursor));
	          }
	        }
	      }
	    }
	    catch (Exception localException1)
	    {
	      localException1.printStackTrace();

	    }
	    finally
	    {
	      if (localCursor != null)
	        localCursor.close();
	      if (localAppDatabaseHelper1 != null)
	        localAppDatabaseHelper1.close();
	      if (localSQLiteDatabase != null)
	        localSQLiteDatabase.close();
	    }	  
	    
	    return localList;	    
	  }

	/** 
	 * Get the last time backed up (auto).
	 * 
	 *  */
	  public long getLastBackupTime() {
		  AppDatabaseHelper localAppDatabaseHelper1 = null;
		  SQLiteDatabase localSQLiteDatabase = null;
	    Cursor localCursor = null;
	    String localAutoBackup;
	    long localAutoBackupTime = 0;
	    try
	    {	      
	      // The stored time is read from catalog.sqlite, the same file that holds the guide
	      // catalog.
	      localAppDatabaseHelper1 = new AppDatabaseHelper(this.context, "catalog.sqlite");
	      localSQLiteDatabase = localAppDatabaseHelper1.openDataBaseGlobal();
	      localCursor = localSQLiteDatabase.query("auto_backup", null, null, null, null, null, null);	     
	      // Only the first row of auto_backup is read. An empty table leaves the result at 0.
	      if (localCursor.moveToFirst()) {
	    	  int i = localCursor.getColumnIndex("last_autobackup_time");
	        localAutoBackup = localCursor.getString(i);
	        // The time is stored as text. A null or non-numeric value throws here, is caught
	        // below, and the method returns 0.
	        localAutoBackupTime = Long.parseLong(localAutoBackup);
	        // The finally block still closes the cursor and database after this return.
	        return localAutoBackupTime;
	      }
	    }
	    catch (Exception localException1)
	    {

	        localException1.printStackTrace();

	    }
	    finally
	    {
	      if (localCursor != null)
	        localCursor.close();
	      if (localAppDatabaseHelper1 != null)
	        localAppDatabaseHelper1.close();
	      if (localSQLiteDatabase != null)
	        localSQLiteDatabase.close();
	    }
	     // 0 means no recorded backup, an empty table or a read failure.
	     return localAutoBackupTime;
	  }

/** 
 * Search locations whose name contains the keyword.
 * 
 */
  	public ArrayList<CustomAnnotation> getLocationsBySearch(String keyword,   SKCoordinate currentPosition) {
  		
  	    ArrayList annotations = new ArrayList();
  	    AppDatabaseHelper localAppDatabaseHelper = null;
  		SQLiteDatabase localSQLiteDatabase = null;	
  	    Cursor localCursor = null;
  	    

  	    try
  	    {
  	      localAppDatabaseHelper = new AppDatabaseHelper(this.context, "iWTLocation.sqlite");
  	      localSQLiteDatabase = localAppDatabaseHelper.openDataBase();
  	      // The keyword is wrapped in % for a substring match. For example, "art" matches
  	      // "Cartier". It is passed as a bound argument, so quotes in it cannot change the
  	      // statement, but % and _ in it still act as LIKE wildcards. A null keyword becomes the
  	      // text "null". Results are sorted by name.
  	      localCursor = localSQLiteDatabase.rawQuery("select * from locations where name like ? order by name",  new String[] { "%" + keyword + "%" });
  	      if (localCursor.getCount() > 0) {
  	        while (localCursor.moveToNext())
  	        {
  	          CustomAnnotation localCustomAnnotation = getLocationByCursor(localCursor, currentPosition);
  	          annotations.add(localCustomAnnotation);
  	        }
  	      }
  	    }
  	    catch (SQLException localSQLException)
  	    {
  	      localSQLException.printStackTrace();
  	    }
  	    finally
  	    {
  	      if (localCursor != null)
  	        localCursor.close();
  	      if (localAppDatabaseHelper != null)
  	        localAppDatabaseHelper.close();
  	      if (localSQLiteDatabase != null)
  	        localSQLiteDatabase.close();
  	    }
  	      return annotations;
  	  }

  	/** Get locations of a type; category names are mapped to groups of types. */
  	public ArrayList<CustomAnnotation> getLocationsByType(String type, SKCoordinate currentPosition)
  	  {

  	    ArrayList annotations = new ArrayList();
  	    AppDatabaseHelper localAppDatabaseHelper = null;
  		SQLiteDatabase localSQLiteDatabase = null;
  	    Cursor localCursor = null;
  	    try
  	    {
  	      localAppDatabaseHelper = new AppDatabaseHelper(this.context, "iWTLocation.sqlite");
  	      localSQLiteDatabase = localAppDatabaseHelper.openDataBase();

  	      // Known category names expand to fixed groups of type values. For example, "medical"
  	      // returns both hospital and pharmacy rows. Category names must match exactly, including
  	      // "accomodation" as spelled here.
  	      if (type.equals("restaurant")) {
  	        localCursor = localSQLiteDatabase.rawQuery("SELECT * FROM locations WHERE type IN(\"cafe\", \"fast_food\", \"restaurant\", \"pub\")", null);  	  	        
  	      }
  	      else if(type.equals("convenience")) {
  	        localCursor = localSQLiteDatabase.rawQuery("SELECT * FROM locations WHERE type IN(\"bakery\", \"supermarket\", \"convenience\", \"grocery\")", null);         
  	      } else if(type.equals("medical")) {
  	        localCursor = localSQLiteDatabase.rawQuery("SELECT * FROM locations WHERE type IN(\"hospital\", \"pharmacy\")", null);  	      
  	      }  else if(type.equals("recreation")) {
  	        localCursor = localSQLiteDatabase.rawQuery("SELECT * FROM locations WHERE type IN(\"museum\", \"cinema\", \"theatre\", \"zoo\", \"viewpoint\", \"park\", \"nightclub\")", null);
  	      } else if(type.equals("historical")) {
  	        localCursor = localSQLiteDatabase.rawQuery("SELECT * FROM locations WHERE type IN(\"archaeological_site\", \"battlefield\", \"castle\", \"memorial\", \"place_of_worship\")", null);  	      
  	      } else if(type.equals("public_transport")) {
  	        localCursor = localSQLiteDatabase.rawQuery("SELECT * FROM locations WHERE type IN(\"bus_station\", \"bus_stop\", \"station\", \"tram_stop\", \"subway_entrance\")", null);  	      
  	      } else if(type.equals("accomodation")) {
  	        localCursor = localSQLiteDatabase.rawQuery("SELECT * FROM locations WHERE type IN(\"hotel\", \"hostel\", \"motel\")", null);  	      
  	      } else if(type.equals("education")) {
  	        localCursor = localSQLiteDatabase.rawQuery("SELECT * FROM locations WHERE type IN(\"university\", \"college\", \"library\", \"arts_centre\", \"stadium\")", null);  	      
  	      } else if(type.equals("car_rentals_and_others")) {
  	        localCursor = localSQLiteDatabase.rawQuery("SELECT * FROM locations WHERE type IN(\"fuel\", \"parking\", \"car_rental\", \"taxi\", \"bike_rental\", \"ferry\")", null);  	       
  	      } else if(type.equals("public_services")){
  	        localCursor = localSQLiteDatabase.rawQuery("SELECT * FROM locations WHERE type IN(\"police\", \"information\", \"post_office\", \"toilets\", \"bank\", \"atm\", \"currency_exchange\")", null);  	      
  	       
  	  	     } else {
  	        // Any other value is treated as a single raw type and bound as an argument, so it
  	        // matches only rows whose type equals it exactly.
  	        localCursor = localSQLiteDatabase.query("locations", null, "type = ?", new String[] {type}, null, null, null);
  	      }

  	      if (localCursor.getCount() > 0)
  	      {
  	        while (localCursor.moveToNext())
  	        {
  	          CustomAnnotation localCustomAnnotation = getLocationByCursor(localCursor, currentPosition);
  	          annotations.add(localCustomAnnotation);
  	        }
  	      }    
  	      
  	    }
  	    catch (SQLException localSQLException)
  	    {
  	      localSQLException.printStackTrace();
  	    }
  	    finally
  	    {
  	      if (localCursor != null)
  	        localCursor.close();
  	      if (localAppDatabaseHelper != null)
  	        localAppDatabaseHelper.close();
  	      if (localSQLiteDatabase != null) {
  	        localSQLiteDatabase.close();
  	      }
  	    }
  	  	  return annotations;

  	  }

  	
  	/**
  	 * Maps one row of the locations table to an annotation. The cursor must already be on a row.
  	 */
  	public CustomAnnotation getLocationByCursor(Cursor c, SKCoordinate currentPosition) {
  	    int id = getIntColumn(c, "id");
  	    CustomAnnotation annotation = new CustomAnnotation(id);
  	    // The same row id is used as the constructor argument, the unique ID and mId.
  	    annotation.setUniqueID(id);
  	    annotation.mId = id;
  	    String latitude = c.getString(c.getColumnIndex("lat"));
  	    String longitude = c.getString(c.getColumnIndex("long"));
  	    annotation.mCategory = c.getString(c.getColumnIndex("superType"));
  	    annotation.mType = c.getString(c.getColumnIndex("type"));
  	    annotation.mName = c.getString(c.getColumnIndex("name"));
  	    // Coordinates are stored as text. A null or non-numeric lat or long throws
  	    // NumberFormatException, which the search methods do not catch.
  	    SKPosition p = new SKPosition(Double.parseDouble(latitude), Double.parseDouble(longitude));
  	    annotation.setLocation(p.getCoordinate());
  	    return annotation;
  	  }
  	

/**
 * Get the gallery entries of a discovery walk tour.
 *  */
  	public List<DiscoveryGallery> getDiscoveryWalkGallery(int tourId) {
		ArrayList gGallery = new ArrayList();
			
			DiscoveryGallery loc_Gallery = null;
		    AppDatabaseHelper localAppDatabaseHelper = null;
			SQLiteDatabase localSQLiteDatabase = null;
			Cursor localCursor = null;
		    try
		    {
		      localAppDatabaseHelper = new AppDatabaseHelper(this.context, "iWTData.sqlite");
		      localSQLiteDatabase = localAppDatabaseHelper.openDataBase();      
		      		      
		      
		      // The int tourId is turned into a string because query() binds only String
		      // arguments.
		      localCursor = localSQLiteDatabase.query("ctw_gallery", null, "tourId = ? ",  new String[] { "" + tourId }, null, null, null);
		      if (localCursor.getCount() > 0) {
		        while (localCursor.moveToNext())
		        {
		        			int id = getIntColumn(localCursor, "Id");
		        	loc_Gallery = new DiscoveryGallery(id); 
		      				loc_Gallery.setId(id);
		      				loc_Gallery.setTourId(getIntColumn(localCursor, "tourId"));
		      				loc_Gallery.setG_name(localCursor.getString(localCursor.getColumnIndex("g_name")));
		      				loc_Gallery.setG_direction(getIntColumn(localCursor, "g_direction"));
		      				loc_Gallery.setG_flag(localCursor.getString(localCursor.getColumnIndex("g_flag")));
		      				loc_Gallery.setG_lat(getFloatColumn(localCursor, "g_lat"));
		      				loc_Gallery.setG_lon(getFloatColumn(localCursor, "g_lon"));
		      				loc_Gallery.setG_img_file(localCursor.getString(localCursor.getColumnIndex("g_img_file")));
		      				loc_Gallery.setG_imag_author(localCursor.getString(localCursor.getColumnIndex("g_img_author")));
		      				// The image URI is parsed from the same g_img_file column stored just
		      				// above as a plain string.
		      				loc_Gallery.setImageuri(Uri.parse(localCursor.getString(localCursor.getColumnIndex("g_img_file"))));
		      				gGallery.add(loc_Gallery); 
		        			
		        }
		      }
		      
		    }
		    catch (Exception e)
		    {
		      e.printStackTrace();
		    }
		    finally
		    {
		      if (localCursor != null)
		        localCursor.close();
		      if (localAppDatabaseHelper != null)
		        localAppDatabaseHelper.close();
		      if (localSQLiteDatabase != null)
		        localSQLiteDatabase.close();
		    }
		     
			return gGallery;		
	}
  	
/** Get the list of discovery walk tours.
 * 
 *  */
  	
  	public List<Tour> getDiscoveryWalkTours() {
		ArrayList ctw_Tours = new ArrayList();
		
		Tour loc_Tour = null;
	    AppDatabaseHelper localAppDatabaseHelper = null;
		SQLiteDatabase localSQLiteDatabase = null;
		Cursor localCursor = null;
	    try
	    {
	      localAppDatabaseHelper = new AppDatabaseHelper(this.context, "iWTData.sqlite");
	      localSQLiteDatabase = localAppDatabaseHelper.openDataBase();          
	      		      
	      localCursor = localSQLiteDatabase.query("ctw_tours", null, null, null, null, null, null);
	      if (localCursor.getCount() > 0)
	      {
	        while (localCursor.moveToNext())
	        {   	        	
	        	// The open helper and database are passed to the per-row builder, so they must
	        	// stay open until the loop ends. The finally block closes them only afterwards.
	        	loc_Tour = getDiscoveryTourByCursor(localCursor, localAppDatabaseHelper, localSQLiteDatabase);
	        	ctw_Tours.add(loc_Tour);
	          
	        }
	      }
	      
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	    finally
	    {
	      if (localCursor != null)
	        localCursor.close();
	      if (localAppDatabaseHelper != null)
	        localAppDatabaseHelper.close();
	      if (localSQLiteDatabase != null)
	        localSQLiteDatabase.close();
	    }
	     
		return ctw_Tours;		
}

	 /** Get photos of the current guide whose isBackedUp flag is set.
	 * 
	 *  */
  	public List<Photo> getPhotosReadyForBackup(City paramCity) {	    
	    List localList = new ArrayList();

	    Photo photo = null;
	    SQLiteDatabase database = null;
	    Cursor photoesCursor = null;
	    AppDatabaseHelper sqLiteDatabaseHelper = null;	    
	    
	    try
	    {
	      sqLiteDatabaseHelper = new AppDatabaseHelper(this.context, "collection.sqlite");
	      
	      database = sqLiteDatabaseHelper.openDataBaseGlobal();
	     
	      // Rows are filtered by the guide id from getCurrentGuideId() and isBackedUp = 1, bound
	      // as the strings it needs.
	      photoesCursor = database.query("photoes", null, "guideId = ? " + " AND isBackedUp = ? ", new String[] { "" + getCurrentGuideId(), Integer.toString(1)}, null, null, null);    
	     
	   
	      if (photoesCursor.getCount() > 0)
	      {
	        while (photoesCursor.moveToNext())
	        {
	          photo = new Photo();
	          long id;
	          // If the id column cannot be read, 0 is stored instead, so a bad id does not drop
	          // the photo from the list.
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
	          photo.setSightId(getIntColumn(photoesCursor, "attrId"));
	          photo.setGuideId(getIntColumn(photoesCursor, "guideId"));
	          photo.setLocationId(getIntColumn(photoesCursor, "locationId"));

	          localList.add(photo);
	        }
	      }
	      
	    }
	    catch (Exception localException1)
	    {
	      localException1.printStackTrace();
	    } finally {
	    	 
	    	 // Here the helper is closed before the cursor, unlike the other methods.
	    	 if(sqLiteDatabaseHelper != null)
			    	 sqLiteDatabaseHelper.close();
			      if(photoesCursor != null)
			    	 photoesCursor.close();
			      if ((database != null))
			    	 database.close();

		    }
	    return localList;
	  }

	   
  	
 /** Get the main route of a tour.
	 * 
	 *  */	 	
	 public Route getRoute(int tourId) {
		 // from table routes
		    Route route = new Route(); 
		    Cursor localCursor = null;
		    AppDatabaseHelper localAppDatabaseHelper = null;
		    SQLiteDatabase localSQLiteDatabase = null;
		    // Only the tour's main route is selected, the row with sightId 0 and direction 0.
		    String str = "tourId = ? AND sightId= 0 AND direction = 0";
		    try {
		        localAppDatabaseHelper = new AppDatabaseHelper(this.context, "iWTData.sqlite");
		      localSQLiteDatabase = localAppDatabaseHelper.openDataBase();
		      localCursor = localSQLiteDatabase.query("routes", null, str, new String[] {  "" + tourId  }, null, null, null);
		      
		     
		      if (localCursor.getCount() > 0)
		      {
		        // Each row overwrites the same Route, so if several rows match, the last one wins.
		        // With no match, the Route is returned with its default values.
		        while (localCursor.moveToNext())
		        {
		          route.setId(getIntColumn(localCursor, "Id"));
		          route.setDistance(getIntColumn(localCursor, "distance"));
		          route.setDuration(getIntColumn(localCursor, "duration"));
		          route.setStartPoint(localCursor.getString(localCursor.getColumnIndex("startPoint")));
		          route.setEndPoint(localCursor.getString(localCursor.getColumnIndex("endPoint")));
		          // routePoints is stored as one text column and turned into coordinates by
		          // parseCoordinates.
		          route.setRoutePoints(parseCoordinates(localCursor.getString(localCursor.getColumnIndex("routePoints"))));
		         

		        }
		      }
		      // The helper is closed here on success and again in finally.
		      localAppDatabaseHelper.close();
		       
		    } catch (SQLException localSQLException) {
		      // Unlike the other readers, this method passes a SQLException on to the caller.
		      // Resources are still closed by finally.
		      throw localSQLException;
		    } finally {
		      if (localCursor != null)
		        localCursor.close();
		      if (localAppDatabaseHelper != null)
		        localAppDatabaseHelper.close();
		      if (localSQLiteDatabase != null) {
		        localSQLiteDatabase.close();
		    }     
		    }
		    return route;
	  }

  	}
