/*
 * Activity base that tracks the device location through the location manager library and shares
 * the outcome in static flags. onCreate checks the coarse-location permission: if granted it
 * builds the manager and requests updates, otherwise it asks, and onRequestPermissionsResult
 * either starts tracking or explains the refusal. Lifecycle and activity-result callbacks go to
 * the manager when it exists. Location callbacks set locationFound, gpsFailed and the app's
 * current location, and onNewIntent retries after a failure.
 */
package com.calvaza.android.common;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.location.LocationRequest;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.Utils;

import listeners.AllowPermissionClickListener;
import listeners.QuitPermissionClickListener;

public class AppCompatActivityLocationBase extends AppCompatActivityBase
        implements com.yayandroid.locationmanager.listener.LocationListener, com.yayandroid.locationmanager.listener.FallbackListener {

    /**
     * Static, so every activity built on this class sees the same success or failure state.
     */
    public static boolean gpsFailed = false;
    /**
     * Once true it stays true, and after that the "found" and "failed" toasts are no longer shown.
     */
    public static boolean locationFound = false;
    public Location lastLocation;
    public com.yayandroid.locationmanager.LocationManager locationManager;

    /**
     * If building the manager throws, locationManager stays null and getLocation only logs the
     * fact.
     */
    public void enableNavigationLocationManager() {
        Utils.printMsg("new LocationManager.Builder()@" + getClass().getSimpleName());

        try {
            locationManager = new com.yayandroid.locationmanager.LocationManager.Builder(getApplicationContext())
                    .configuration(navigationConfiguration())
                    .activity(this)
                    .notify(this)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }

        getLocation();
    }

    public void askGpsPermissionWnd() {
        Utils.printMsg("ActivityCompat.requestPermissions()");
        // Request code 5 is the case that onRequestPermissionsResult handles.
        androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 5); // uses onRequestPermissionsResult
    }

    /**
     * Play Services requests high accuracy every 4 s, at most every 1 s, after 1 m of movement,
     * waiting up to 6 s. If that path fails it falls back to the default providers, which want 5 m
     * and 1 s between updates. keepTracking keeps updates coming after the first fix.
     */
    public static com.yayandroid.locationmanager.configuration.LocationConfiguration navigationConfiguration() {
        LocationRequest request = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(4 * 1000).setFastestInterval(1000).setSmallestDisplacement(1);
        com.yayandroid.locationmanager.configuration.GooglePlayServicesConfiguration playServicesConfiguration = new com.yayandroid.locationmanager.configuration.GooglePlayServicesConfiguration.Builder()
                .locationRequest(request)
                .fallbackToDefault(true)
                .askForGooglePlayServices(true)
                .askForSettingsApi(true)
                .failOnSettingsApiSuspended(true)
                .ignoreLastKnowLocation(false)
                .setWaitPeriod(6 * 1000)
                .build();

        com.yayandroid.locationmanager.configuration.DefaultProviderConfiguration defaultProviderConfiguration = new com.yayandroid.locationmanager.configuration.DefaultProviderConfiguration.Builder()
                .requiredDistanceInterval(5)
                .acceptableAccuracy(1)
                .requiredTimeInterval(1000)
                .acceptableTimePeriod(1000)
                .setWaitPeriod(4, 6 * 1000)
                .build();

        return new com.yayandroid.locationmanager.configuration.LocationConfiguration.Builder()
                .keepTracking(true)
                .useGooglePlayServices(playServicesConfiguration)
                .useDefaultProviders(defaultProviderConfiguration).build();
    }

    public void getLocation() {
        Utils.printMsg("getLocation()");
        if (locationManager != null)
        {
            locationManager.get();
        } else {
            Utils.printMsg("locationManager is null");
        }
    }

    public boolean isLocationDialogShowing() {
        return locationManager != null && locationManager.isAnyDialogShowing();
    }

    /**
     * Compares against the last accepted location, not the last one seen. The first non-null
     * location counts as a move. Later ones count only beyond 15 m: a point 10 m away returns
     * false and leaves lastLocation as it was, while one 20 m away returns true and becomes the
     * new reference. A null location returns false.
     */
    public boolean isLocationMoved(Location location) {
        if (location != null) {
            if (lastLocation == null) {
                lastLocation = location;
                return true;
            }
            if (lastLocation.distanceTo(location) > 15) {
                lastLocation = location;
                return true;
            }
        }
        return false;
    }

    public static boolean isLocationAssigned() {
        return locationFound;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards results, such as the settings dialog answer, so the library can continue its
        // request.
        if (locationManager != null) locationManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The start activity never creates a manager, so its location calls only log.
        if (!getClass().getSimpleName().equals("CalvaZaStartActivity")) {
            Utils.printMsg("ContextCompat.checkSelfPermission()");
            // Coarse location is checked, as the permission result does: an approximate-only
            // grant starts tracking without asking again.
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                enableNavigationLocationManager();
            } else {
                askGpsPermissionWnd();
            }
        } else {
            Utils.printMsg("skipping enableNavigationLocationManager() for CalvaZaStartActivity.class: " + getClass().getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) locationManager.onDestroy();

        super.onDestroy();
    }

    /**
     * Sets the same failure state as onLocationFailed.
     */
    @Override
    public void onFallback() {
        if (!locationFound)
            Utils.showToast(this, R.string.gps_failed);

        gpsFailed = true;
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null location changes neither flag nor the stored location.
        if (location != null) {
            if (!locationFound)
                Utils.showToast(this, R.string.gps_found);

            gpsFailed = false;
            locationFound = true;
            Utils.setCurrentLocation(location);
        }
    }

    @Override
    public void onLocationFailed(int type) {
        if (!locationFound)
            Utils.showToast(this, R.string.gps_failed);

        gpsFailed = true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Retries only when a manager exists, the last attempt failed and no library dialog is
        // open, so it does not stack a second request on top of a dialog.
        if (locationManager != null && gpsFailed && !isLocationDialogShowing()) {
            Utils.printMsg("onNewIntent()->getLocation()");
            getLocation();
        }
    }

    @Override
    public void onPause() {
        if (locationManager != null) locationManager.onPause();

        super.onPause();
    }

    @Override
    public void onProcessTypeChanged(int processType) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onPermissionGranted(boolean alreadyHadPermission) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The library sees the result first; it may have made its own request.
        if (locationManager != null) locationManager.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 5:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // With the permission granted, the manager is built and location is requested
                    // right away.
                    enableNavigationLocationManager();
                } else {
                    // When Android allows a rationale, a dialog offers allow or quit and cannot be
                    // cancelled; otherwise a plain OK dialog only reports the refusal.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {

                        final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
                        dialog.setContentView(R.layout.dialog_ok_cancel);
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.findViewById(R.id.allow).setOnClickListener(new AllowPermissionClickListener(this, dialog));
                        dialog.findViewById(R.id.quit).setOnClickListener(new QuitPermissionClickListener(this, dialog));
                        TextView msg = dialog.findViewById(R.id.dialogMessage);
                        TextView title = dialog.findViewById(R.id.title);
                        msg.setText(getString(R.string.gps_location_permission_denied));
                        title.setText(R.string.permission_needed);
                        try {
                            if (!dialog.isShowing())
                                dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        String msg = getString(R.string.gps_location_permission_denied);
                        String title = getString(R.string.permission_needed);
                        Utils.showBasicOkDialog(title, msg, this);
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        if (locationManager != null) locationManager.onResume();

        super.onResume();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
