/*
 * Installs a bundled SQLite database from the app's assets and keeps its schema current. The
 * constructor copies the asset into the database directory if no file is there yet. It then opens
 * the file once through SQLiteOpenHelper, so onCreate, onUpgrade and onOpen run, and closes it
 * again. onUpgrade picks a migration set by asset name and runs only the steps whose version gate
 * is above the stored version. Callers then call openDataBase for a separate read-write handle,
 * which is kept in database and released by close.
 */
package app.backup2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calvaza.android.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class AppDatabaseHelper extends SQLiteOpenHelper {

	public final Context context;
	public final String dbPath;
	public SQLiteDatabase database;
	public final String assetName;

	/**
	 * Uses schema version 62, the same number the log lines in onCreate and onUpgrade print.
	 */
	public AppDatabaseHelper(Context context, String assetName) {
		this(context, assetName, 62);
	}

	public AppDatabaseHelper(Context context, String assetName, int version) {
		// The helper is given the full path from getDbPath rather than a bare name, so dbPath
		// below is that same path.
		super(context, getDbPath(context, assetName), null, version);
		this.assetName = assetName;
		this.context = context;
		this.dbPath = getDatabaseName();
		Utils.printMsg("DatabaseHelper() constructor: " + dbPath + " @ from: "
				+ context.getClass().getName());
		File dbFile = new File(this.dbPath);
		// An existing file is never overwritten; only a missing file is replaced by the asset
		// copy.
		if (!dbFile.exists()) {
			Utils.printMsg("!dbFile.exists(), getting from assets: "
					+ this.dbPath);
			try {
				InputStream myInput = context.getAssets().open(assetName);
				Utils.copyStream(myInput, new FileOutputStream(this.dbPath));
			} catch (IOException e) {
				Utils.printMsg("!dbFile.exists(), failed to copy");
				close();
				return;
			}
		}
		// Opening is what makes SQLiteOpenHelper compare the file's stored version with the
		// helper's version and call onCreate (stored version 0) or onUpgrade (lower version); the
		// handle is released right after.
		this.getReadableDatabase();
		close();
	}

	/**
	 * Releases the handle from openDataBase first, then whatever handle the helper itself holds.
	 */
	public synchronized void close() {
		if (database != null) {
			database.close();
		}
		super.close();
	}

	/**
	 * guideId is only logged; the result is the same as openDataBase().
	 */
	public SQLiteDatabase openDataBase(int guideId) {
		System.out.println("--openDataBase(guideId: " + guideId + ")");
		return openDataBase();
	}

	/**
	 * Compares case-insensitively, so "IWTDATA.SQLITE" matches "iWTData.sqlite".
	 */
	public boolean isCurrentDb(String dbName) {
		return assetName.equalsIgnoreCase(dbName);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Utils.printMsg("onCreate() // The database: " + db.getPath()
				+ " is created now, version:" + 62);

		// Only the iWTData asset gets schema additions on create; for other assets the copied file
		// is used as it is.
		if (isCurrentDb("iWTData.sqlite")) {
			createTracksTable(db);
			alterTourTable_UpdDb62(db);
			upgradeIWTDB(db);
		}
	}

	public static void createTracksTable(SQLiteDatabase db) {
		// Checks sqlite_master first, so the table is created only when it is absent and calling
		// this twice does no harm.
		String query = "SELECT count(*) FROM sqlite_master WHERE type= 'table' AND name='tracks'";
		Cursor c = db.rawQuery(query, null);
		try {
			if (c.moveToFirst()) {
				int count = c.getInt(0);
				Utils.printMsg("createTrackTable.count@ " + count);
				if (count == 0) {
					// table does not exist
					db.execSQL("CREATE TABLE tracks"
							+ " (Id"
							+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
							+ "trackId"
							+ " INTEGER DEFAULT 0, "
							+ "trackName"
							+ " VARCHAR NOT NULL, "
							+ "trackDuration"
							+ " VARCHAR NOT NULL, "
							+ "trackSights"
							+ " VARCHAR NOT NULL, "
							+ "trackRoute"
							+ " VARCHAR NOT NULL, "
							+ "dateTime"
							+ " INTEGER DEFAULT 0, "
							+ "isBackedUp"
							+ " INTEGER DEFAULT 0, "
							+ "trackImagesSize"
							+ " INTEGER DEFAULT 0)");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * ADD COLUMN throws if soundFilePath already exists; the exception is caught, so running this
	 * on an already altered table leaves it unchanged.
	 */
	public static void alterTourTable_UpdDb62(SQLiteDatabase db) {
		try {
			Utils.printMsg("new field added, might be missing, 09-2022, adding TOURS_TABLE.SOUND_FILE_PATH");
			db.execSQL("ALTER TABLE tours"
					+ " ADD COLUMN 'soundFilePath"
					+ "' VARCHAR");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the parent directory of getDatabasePath(assetName) plus the name, for example the
	 * app's databases folder followed by "/iWTData.sqlite".
	 */
	public static String getDbPath(Context context, String assetName) {
		String path;
		{
			StringBuilder sb = new StringBuilder();
			File dbPath = context.getDatabasePath(assetName);
			sb.append(dbPath.getParent());
			sb.append(File.separator);
			sb.append(assetName);
			path = sb.toString();
		}
		return path;
	}

	/**
	 * Each table's columns are added in their own try block, so a column that already exists stops
	 * only the rest of that block, not the other tables.
	 */
	public static void upgradeIWTDB(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE 'sights"
					+ "' ADD COLUMN 'visited"
					+ "' INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE 'sights"
					+ "' ADD COLUMN 'bookmarked"
					+ "' INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE 'sights"
					+ "' ADD COLUMN 'voted"
					+ "' INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE 'sights"
					+ "' ADD COLUMN 'stamped"
					+ "' INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE 'sights"
					+ "' ADD COLUMN 'isBackedUp"
					+ "' INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE 'sights"
					+ "' ADD COLUMN 'dateTime"
					+ "' INTEGER DEFAULT 0");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			db.execSQL("ALTER TABLE 'ctw_tours"
					+ "' ADD COLUMN 'voted"
					+ "' INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE 'ctw_tours"
					+ "' ADD COLUMN 'taken"
					+ "' INTEGER DEFAULT 0");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			db.execSQL("ALTER TABLE 'tours"
					+ "' ADD COLUMN 'voted"
					+ "' INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE 'tours"
					+ "' ADD COLUMN 'taken"
					+ "' INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE 'tours"
					+ "' ADD COLUMN 'dateTime"
					+ "' INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE 'tours"
					+ "' ADD COLUMN 'isBackedUp"
					+ "' INTEGER DEFAULT 0");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Removes the cache copy made by getCachedDbPath, so the next call copies the asset again.
	 */
	public final void deleteCachedAsset() {
		File asset = new File(context.getCacheDir() + File.separator
				+ "iwt_data_asset.sqlite");
		if (asset.exists()) {
			try {
				asset.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Copies the iWTData asset into the cache directory only when no copy is there. The path is
	 * returned even if that copy fails.
	 */
	public final String getCachedDbPath() {
		File asset = new File(context.getCacheDir() + File.separator
				+ "iwt_data_asset.sqlite");
		if (!asset.exists()) {
			try {
				InputStream myInput = context.getAssets().open(
						"iWTData.sqlite");
				Utils.copyStream(myInput, new FileOutputStream(asset));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return asset.getPath();
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// Keeps SQLite in rollback-journal mode, so writes go into the main file instead of a
		// separate -wal file.
		db.disableWriteAheadLogging();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Utils.printMsg("onUpgrade() // The database: " + db.getPath()
				+ " old version:" + oldVersion + " new version:" + newVersion
				+ " curr is: " + 62);

		if (isCurrentDb("upgrade.sqlite")) {
			// no upgrade steps for this database
		} else if (isCurrentDb("iWTData.sqlite")) {
			try {
				// The merge reads from a cache copy of the bundled asset. The copy is deleted only
				// when the merge does not throw; after a failure it stays in the cache for the
				// next call.
				new BackupData.DatabaseMerger().mergeCurrentCityData(db,
						getCachedDbPath());
				deleteCachedAsset();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// ImportOldBookmarks
			if (oldVersion < 48) {
				SQLiteDatabase locsDb = null;
				Cursor cur = null;
				try {
					// Opened inside the try: without the old location file there is nothing to import.
					locsDb = SQLiteDatabase.openDatabase(
							AppDatabaseHelper.getDbPath(context,
									"iWTLocation.sqlite"), null,
							SQLiteDatabase.OPEN_READWRITE);
					cur = locsDb.rawQuery("SELECT * FROM locations"
							+ " WHERE type"
							+ " = ?",
							new String[] { "Custom" });
					// Rows are copied one by one, each in its own try so a failing row does not
					// stop the rest; the Custom rows are deleted from the old file only after the
					// loop.
					if (cur.getCount() > 0) {
						while (cur.moveToNext()) {
							try {
								ContentValues locValues = new ContentValues();
								locValues.put("sightId",
										BackupData.getIntColumn(cur,
												"id"));
								// A null name or extra info is copied as an empty text, so the row is not skipped.
								String name = cur.getString(cur.getColumnIndex("name"));
								String additInfo = cur.getString(cur.getColumnIndex("additInfo"));
								locValues.put("sightName", (name == null ? "" : name).trim());
								locValues.put("sightDescription", (additInfo == null ? "" : additInfo).trim());
								locValues.put("locationLat",
										BackupData.getFloatColumn(cur,
												"lat"));
								locValues.put("locationLon",
										BackupData.getFloatColumn(cur,
												"long"));
								// Imported custom locations are marked with sightType -1, the same
								// value the version 60 step gives to sights whose soundFilePath is
								// '-1'.
								locValues.put("sightType", -1);
								locValues
										.put("stamped",
												BackupData.getIntColumn(cur,
														"stamped"));
								locValues
										.put("bookmarked",
												BackupData.getIntColumn(cur,
														"bookmarked"));
								locValues.put(
										"dateTime",
										cur.getString(cur
												.getColumnIndex("dateTime")));
								locValues
										.put("isBackedUp",
												BackupData.getIntColumn(cur,
														"isBackedUp"));
								// replace inserts, or overwrites a row that clashes on a unique
								// key, so running the import again does not fail on duplicates.
								db.replace("sights", null,
										locValues);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
						locsDb.delete("locations",
								"type = ?",
								new String[] { "Custom" });
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					if (cur != null) {
						cur.close();
					}
					if (locsDb != null) {
						locsDb.close();
					}
				}
			}

			if (oldVersion < 51) {
				try {
					db.execSQL("ALTER TABLE 'ctw_tours"
							+ "' ADD COLUMN 'voted"
							+ "' INTEGER DEFAULT 0");
					db.execSQL("ALTER TABLE 'ctw_tours"
							+ "' ADD COLUMN 'taken"
							+ "' INTEGER DEFAULT 0");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (oldVersion < 54) {
				createTracksTable(db);
			}
			if (oldVersion < 60) {
				try {
					// This update must run before the next one, because the next one clears
					// soundFilePath '-1', the value this one matches on.
					db.execSQL("UPDATE sights"
							+ " SET sightType"
							+ " = -1"
							+ " WHERE soundFilePath"
							+ " = '-1'");
					db.execSQL("UPDATE sights"
							+ " SET soundFilePath"
							+ " = '' WHERE soundFilePath"
							+ " = '-1'");
					db.execSQL("ALTER TABLE tours"
							+ " ADD COLUMN 'soundFilePath"
							+ "' VARCHAR");
					Utils.printMsg("Updating cs sight type from SOUND_FILE_PATH");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				try {
					db.execSQL("DELETE FROM tours"
							+ " WHERE tourId = 1001");
					db.execSQL("DELETE FROM tour_sights"
							+ " WHERE tourId = 1001");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (oldVersion < 62) {
				alterTourTable_UpdDb62(db);
			}

		} else if (isCurrentDb("collection.sqlite")) {
			if (oldVersion < 28) {
				try {
					db.execSQL("ALTER TABLE photoes"
							+ " ADD COLUMN 'size"
							+ "' REAL DEFAULT 0");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (oldVersion < 51) {
				try {
					// The old text column is kept as dateTimeOld. The new integer column takes the
					// first 10 characters of id (the unix second); SQLite's substr counts from 1.
					db.execSQL("ALTER TABLE photoes"
							+ " RENAME COLUMN 'dateTime"
							+ "' TO 'dateTimeOld'");
					db.execSQL("ALTER TABLE photoes"
							+ " ADD COLUMN 'dateTime"
							+ "' INTEGER DEFAULT 0");
					db.execSQL("UPDATE photoes SET dateTime"
							+ " = substr(id, 1, 10)");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} else if (isCurrentDb("catalog.sqlite")) {
			if (oldVersion < 54) {
				try {
					db.execSQL("ALTER TABLE catalog"
							+ " ADD COLUMN '"
							+ "isNewMapsInstalled"
							+ "' INTEGER DEFAULT 0");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				try {
					db.execSQL("ALTER TABLE catalog"
							+ " ADD COLUMN 'pk_id"
							+ "' INTEGER DEFAULT 0");
					db.execSQL("ALTER TABLE catalog"
							+ " ADD COLUMN 'pk_type"
							+ "' INTEGER DEFAULT 0");
					db.execSQL("ALTER TABLE catalog"
							+ " ADD COLUMN 'city_id"
							+ "' INTEGER DEFAULT 0");
					db.execSQL("ALTER TABLE catalog"
							+ " ADD COLUMN 'bk_unix_time"
							+ "' INTEGER DEFAULT 0");
					db.execSQL("ALTER TABLE catalog"
							+ " ADD COLUMN 'rt_unix_time"
							+ "' INTEGER DEFAULT 0");

					// The EXISTS condition limits the update to catalog rows with a matching city
					// row; other rows keep city_id 0.
					db.execSQL("UPDATE catalog"
							+ " SET city_id"
							+ " = (SELECT city.city_id"
							+ " FROM city"
							+ " WHERE catalog.id"
							+ " = city.guide_id"
							+ ") WHERE EXISTS (SELECT * FROM city"
							+ " WHERE catalog.id"
							+ " = city.guide_id"
							+ ")");

					// Splits id into all but its last character (pk_id) and its last character
					// (pk_type); for example id 1234 gives pk_id 123 and pk_type 4.
					db.execSQL("UPDATE catalog"
							+ " SET pk_id"
							+ " = SUBSTR(id"
							+ ", 1, LENGTH(id"
							+ ") - 1)"
							+ ", pk_type"
							+ " = SUBSTR(id"
							+ ", LENGTH(id), 1)");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	public SQLiteDatabase openDataBaseGlobal() {
		System.out.println("--openDataBaseGlobal()" + dbPath);
		return openDataBase();
	}

	/**
	 * Each call replaces database with a new handle. On failure it returns the earlier value,
	 * which is null if no open has succeeded yet.
	 */
	public SQLiteDatabase openDataBase() {
		System.out.println("--openDataBase()" + dbPath);
		try {
			database = SQLiteDatabase.openDatabase(dbPath, null,
					SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return database;
	}

}
