package com.calvaza.android.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import com.calvaza.android.entity.City;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import app.backup2.AppPreferences;

/**
 * The app's state (current city and location, folders) and small helpers. initAppSettings must
 * run first; every screen calls it in onCreate.
 */
public class Utils
{
	// Bundled images, copied from assets/images
	public static String ImagesBasePath;
	// The user's photos
	public static String ImagesCustomPath;
	// Staging folder of a backup: json.txt and images/
	public static String BackupBaseDir;
	// Folder a retrieved backup is received and unzipped in
	public static String RetrieveBaseDir;
	public static String RetrieveItemZipPath;
	public static String RetrieveImagePath;
	public static String RetrieveJsonFilePath;

	private static Context appContext;
	private static City currentCity;
	private static Location currentLocation;

	public static void initAppSettings(Context context)
	{
		appContext = context.getApplicationContext();

		String root = getAppRootFolder();
		ImagesBasePath = root + File.separator + "images";
		ImagesCustomPath = root + File.separator + "custom_images";
		BackupBaseDir = root + File.separator + "backup" + File.separator;
		RetrieveBaseDir = root + File.separator + "retrieve" + File.separator;
		RetrieveItemZipPath = RetrieveBaseDir + "retrieve.zip";
		RetrieveImagePath = RetrieveBaseDir + "images";
		RetrieveJsonFilePath = RetrieveBaseDir + "json.txt";
	}

	public static Context getAppContext()
	{
		return appContext;
	}

	public static String getAppRootFolder()
	{
		return appContext.getFilesDir().getAbsolutePath();
	}

	public static City getCurrentCity()
	{
		return currentCity;
	}

	public static void setCurrentCity(City city)
	{
		currentCity = city;
	}

	public static Location getCurrentLocation()
	{
		return currentLocation;
	}

	public static void setCurrentLocation(Location location)
	{
		currentLocation = location;
	}

	public static void printMsg(String msg)
	{
		Log.d("CalvaZa", msg);
	}

	/**
	 * @return seconds since the epoch
	 */
	public static long getUnixTime()
	{
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * A size in bytes as "12 KB" or "3.4 MB".
	 */
	public static String getFileSize(double bytes)
	{
		double kb = bytes / 1024;
		if (kb < 1024)
		{
			return Math.round(kb) + " KB";
		}
		return String.format(Locale.US, "%.1f MB", kb / 1024);
	}

	/**
	 * Distance from here, in km or miles as set in the settings.
	 */
	public static String formatDistanceAwayString(double km)
	{
		if (new AppPreferences(appContext).isKmModeOn())
		{
			return String.format(Locale.US, "%.2f km", km);
		}
		return String.format(Locale.US, "%.2f mi", km * 0.621371);
	}

	/**
	 * Copies everything and closes both streams.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException
	{
		try
		{
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, count);
			}
			out.flush();
		}
		finally
		{
			in.close();
			out.close();
		}
	}

	/**
	 * Copies the file src to dst.
	 */
	public static void copyDirectory(File src, File dst) throws IOException
	{
		copyStream(new FileInputStream(src), new FileOutputStream(dst));
	}

	/**
	 * Deletes everything inside dir; dir itself stays.
	 */
	public static void clearDirectory(File dir)
	{
		File[] files = dir.listFiles();
		if (files == null)
		{
			return;
		}
		for (File file : files)
		{
			if (file.isDirectory())
			{
				clearDirectory(file);
			}
			file.delete();
		}
	}

	/**
	 * A bundled image by its path under the images folder (starting with a separator), or null.
	 */
	public static Bitmap getBitmapFromImages(String relPath)
	{
		return BitmapFactory.decodeFile(ImagesBasePath + relPath);
	}

	/**
	 * The full path of a user's photo.
	 */
	public static String getImagePath(String fileName)
	{
		return ImagesCustomPath + File.separator + fileName;
	}

	public static void showToast(Context context, int resId)
	{
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Needs an activity context.
	 */
	public static void showAlertDialog(Context context, String msg)
	{
		new AlertDialog.Builder(context)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	public static void dismissDialog(Dialog dialog)
	{
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
	}
}
