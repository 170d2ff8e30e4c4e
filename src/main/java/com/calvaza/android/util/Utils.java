package com.calvaza.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.calvaza.android.account.LoginActivity;
import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.City;
import com.calvaza.android.guide.main.MainActivity;
import com.calvaza.android.guide.upgrade.UpgradeActivity;
import com.calvaza.android.u33.R;
import com.calvaza.android.web.WebManager;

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
	// Pixels per dp of the screen
	public static float ScreenDensity;

	// Walking speed, and the time spent at each sight, of a custom walk
	private static final double WALKING_SPEED_KMH = 4;
	private static final double MINUTES_PER_SIGHT = 10;
	private static final double MILES_PER_KM = 0.621371;

	private static Context appContext;
	private static City currentCity;
	private static Location currentLocation;

	public static void initAppSettings(Context context)
	{
		// The application context outlives every screen, so keeping it holds on to no activity.
		appContext = context.getApplicationContext();

		// This reads appContext, so it must come after the line above.
		String root = getAppRootFolder();
		ImagesBasePath = root + File.separator + "images";
		ImagesCustomPath = root + File.separator + "custom_images";
		BackupBaseDir = root + File.separator + "backup" + File.separator;
		RetrieveBaseDir = root + File.separator + "retrieve" + File.separator;
		RetrieveItemZipPath = RetrieveBaseDir + "retrieve.zip";
		RetrieveImagePath = RetrieveBaseDir + "images";
		RetrieveJsonFilePath = RetrieveBaseDir + "json.txt";
		// The density is read once, here.
		ScreenDensity = context.getResources().getDisplayMetrics().density;
	}

	public static Context getAppContext()
	{
		return appContext;
	}

	public static String getAppRootFolder()
	{
		// This works only after initAppSettings has set appContext.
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

	/**
	 * True once a location fix has come in.
	 */
	public static boolean isLocationAssigned()
	{
		return AppCompatActivityLocationBase.isLocationAssigned();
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
		// Integer division drops the milliseconds.
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * A size in bytes as "12 KB" or "3.4 MB".
	 */
	public static String getFileSize(double bytes)
	{
		double kb = bytes / 1024;
		// 512000 bytes gives "500 KB". 1536000 bytes is 1500 KB, which is shown as "1.5 MB".
		// Anything under 512 bytes shows "0 KB".
		if (kb < 1024)
		{
			return Math.round(kb) + " KB";
		}
		// Locale.US keeps the dot as the decimal separator whatever the device language is.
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
		// This uses two decimals, formatDistanceString uses one. For example, 2.5 km is shown as
		// "1.55 mi".
		return String.format(Locale.US, "%.2f mi", km * MILES_PER_KM);
	}

	/**
	 * A walk's length, in km or miles as set in the settings.
	 */
	public static String formatDistanceString(double km)
	{
		if (new AppPreferences(appContext).isKmModeOn())
		{
			return String.format(Locale.US, "%.1f km", km);
		}
		return String.format(Locale.US, "%.1f mi", km * MILES_PER_KM);
	}

	/**
	 * "1 h 25 min", or "25 min" under an hour.
	 */
	public static String formatDurationString(double minutes)
	{
		// The value is rounded before it is split: 59.6 becomes "1 h 0 min" and 84.6 becomes "1 h
		// 25 min".
		long total = Math.round(minutes);
		if (total < 60)
		{
			return total + " min";
		}
		return (total / 60) + " h " + (total % 60) + " min";
	}

	public static double convertMeToKm(double meters)
	{
		return meters / 1000;
	}

	/**
	 * Hours to walk the given distance and stop at each sight on the way.
	 */
	public static double getCustomWalkDurationHrs(double meters, int sights)
	{
		// For 6000 m and 3 sights: 6 / 4 = 1.5 h of walking plus 30 min of stops, 2.0 h in all.
		return convertMeToKm(meters) / WALKING_SPEED_KMH + sights * MINUTES_PER_SIGHT / 60;
	}

	public static double round(double value, int places)
	{
		double factor = Math.pow(10, places);
		// round(3.14159, 2) is 314 / 100 = 3.14. Halves round up.
		return Math.round(value * factor) / factor;
	}

	public static Spanned HtmlToSpanned(String html)
	{
		return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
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
			// Flushed before closing so any buffered output is written.
			out.flush();
		}
		finally
		{
			// This sits in finally, so the streams are closed even when the copy fails.
			in.close();
			out.close();
		}
	}

	/**
	 * Copies the file src to dst.
	 */
	public static void copyFile(File src, File dst) throws IOException
	{
		// An existing dst is overwritten.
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
				// Subfolders are emptied first, because a directory must be empty to be deleted.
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

	public static Drawable getDrawable(Context context, int resId)
	{
		return ContextCompat.getDrawable(context, resId);
	}

	/**
	 * The installed versionCode, or 0 if it cannot be read.
	 */
	public static int getCurrentAppVersion(Context context)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			return 0;
		}
	}

	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// No active network gives false.
		return network != null && network.isConnected();
	}

	public static boolean isGpsEnabled(Context context)
	{
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * True if the device has a GPS receiver, whether it is on or off.
	 */
	public static boolean isGpsModuleExists(Context context)
	{
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return manager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Back to the main screen; the screens above it are closed.
	 */
	public static void openMainActivity(Context context)
	{
		Intent intent = new Intent(context, MainActivity.class);
		// An existing main screen is brought forward and given the intent instead of being created
		// again.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	/**
	 * @param lockedFeature true when the user asked for something only the full version has
	 */
	public static void openUpgradeActivity(Context context, boolean lockedFeature)
	{
		Intent intent = new Intent(context, UpgradeActivity.class);
		intent.putExtra("lockedFeature", lockedFeature);
		context.startActivity(intent);
	}

	public static void openUriForActionView(Context context, Uri uri)
	{
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	/**
	 * Dims the view while it is pressed; clicks still go through.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public static void setOnTouchAlpha(View view)
	{
		view.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// ACTION_CANCEL also restores the alpha when the gesture is taken away.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					v.setAlpha(0.5f);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					v.setAlpha(1f);
				}
				// Not consuming the event lets the view's own click handling run.
				return false;
			}
		});
	}

	public static void hideSoftKeyboard(Activity activity)
	{
		View view = activity.getCurrentFocus();
		if (view == null)
		{
			// With nothing focused, the decor view still supplies a window token.
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Hides the keyboard and drops the focus, if the search field has it.
	 */
	public static void hideSoftKeyboardIfFocused(SearchView searchView)
	{
		View focused = searchView.findFocus();
		if (focused != null)
		{
			InputMethodManager manager = (InputMethodManager) searchView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
			searchView.clearFocus();
		}
	}

	public static void showToast(Context context, int resId)
	{
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String msg)
	{
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Logged always, shown only in a debuggable build.
	 */
	public static void showToastDebug(String msg)
	{
		printMsg(msg);
		// The flag comes from whether the build is debuggable.
		if ((appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
		{
			showToast(appContext, msg);
		}
	}

	/**
	 * A dialog needs an activity: with any other context the message is shown as a toast.
	 */
	public static void showAlertDialog(Context context, String msg)
	{
		if (!(context instanceof Activity))
		{
			showToast(context, msg);
			return;
		}
		showBasicOkDialog(null, msg, context);
	}

	/**
	 * A message with an OK button.
	 *
	 * @param title may be null
	 */
	public static void showBasicOkDialog(String title, String msg, Context context)
	{
		showBasicOkDialog(title, msg, context, null);
	}

	/**
	 * @param title may be null
	 * @param onOk run when OK is pressed; may be null
	 */
	public static void showBasicOkDialog(String title, String msg, Context context, final Runnable onOk)
	{
		// The dialog is not cancelable, so only OK closes it and onOk is never skipped by back or
		// an outside touch.
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme)
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					if (onOk != null)
					{
						onOk.run();
					}
				});
		if (title != null)
		{
			builder.setTitle(title);
		}
		builder.show();
	}

	public static void showNoInternetDialog(Context context)
	{
		showBasicOkDialog(null, context.getString(R.string.no_internet_connection), context);
	}

	public static void showNoGpsDialog(Activity activity)
	{
		showBasicOkDialog(null, activity.getString(R.string.gps_disabled), activity);
	}

	public static void showLocationUnknownDialog(Activity activity)
	{
		showBasicOkDialog(null, activity.getString(R.string.location_unknown), activity);
	}

	public static void showOutOfMapDialog(Context context)
	{
		showBasicOkDialog(null, context.getString(R.string.out_of_map), context);
	}

	/**
	 * The message in a bar at the top of the screen; a touch anywhere closes it.
	 */
	public static void showSlidingDialog(Activity activity, String msg)
	{
		showCustomDialog(activity, msg, R.layout.dialog_top_slider_msg);
	}

	/**
	 * The message in a dialog of the given layout. dialog_top_slider_msg is a bar at the top of
	 * the screen; dialog_user_forgot_password (LoginActivity only) asks for the e-mail or user name
	 * and sends the password recovery request.
	 */
	public static void showCustomDialog(final Activity activity, String msg, int layoutId)
	{
		final Dialog dialog = new Dialog(activity, R.style.CustomDialogTheme);
		dialog.setContentView(layoutId);
		// Every layout passed here needs a dialogMessage view.
		TextView message = dialog.findViewById(R.id.dialogMessage);
		message.setText(msg);

		if (layoutId == R.layout.dialog_user_forgot_password)
		{
			final EditText recoveryField = dialog.findViewById(R.id.recoveryField);
			dialog.findViewById(R.id.dialogOk).setOnClickListener(v -> {
				// The address is kept in LoginActivity's static field so the request sent after
				// authentication can read it.
				LoginActivity.recoveryEmail = recoveryField.getText().toString().trim();
				dismissDialog(dialog);
				// Without a session the recovery is sent once authenticated, see LoginActivity.processResponse
				if (new AppPreferences(activity).getPersistSid().equals(""))
				{
					((LoginActivity) activity).pendingRequestType = 23;
					WebManager.getInstance().authenticateWS(activity, 10, true);
				}
				else
				{
					WebManager.getInstance().accountRecovery(activity, LoginActivity.recoveryEmail, 23);
				}
			});
			dialog.findViewById(R.id.dialogCancel).setOnClickListener(v -> dismissDialog(dialog));
		}
		else
		{
			// Any other layout becomes a full-width bar at the top, closed by touching outside it
			// or the message.
			dialog.getWindow().setGravity(Gravity.TOP);
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			dialog.setCanceledOnTouchOutside(true);
			message.setOnClickListener(v -> dismissDialog(dialog));
		}
		dialog.show();
	}

	public static void dismissDialog(Dialog dialog)
	{
		// Accepts null and does nothing for a dialog that is no longer showing.
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
	}
}
