// Stand-in for the location library's LocationManager (com.yayandroid:LocationManager; the version
// served on Maven Central has another API). It does not use Play services: it asks Android's GPS and
// network providers for fixes with the default provider settings, hands over the last known fix
// unless told to ignore it, and reports a failure when no fix comes within the wait period. It shows
// no dialogs and asks for no permissions: the app asks for them itself.

package com.yayandroid.locationmanager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.yayandroid.locationmanager.configuration.DefaultProviderConfiguration;
import com.yayandroid.locationmanager.configuration.GooglePlayServicesConfiguration;
import com.yayandroid.locationmanager.configuration.LocationConfiguration;
import com.yayandroid.locationmanager.listener.LocationListener;

import java.util.ArrayList;
import java.util.List;

public class LocationManager {

    // Passed to onLocationFailed
    private static final int FAIL_TIMEOUT = 1;
    private static final int FAIL_PERMISSION_DENIED = 2;
    // Passed to onProcessTypeChanged: the framework's GPS and network providers
    private static final int PROCESS_DEFAULT_PROVIDERS = 4;

    private final Context context;
    private final LocationConfiguration configuration;
    private final LocationListener listener;
    private final android.location.LocationManager systemLocationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ProviderListener providerListener = new ProviderListener();
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            listener.onLocationFailed(FAIL_TIMEOUT);
            if (!configuration.keepTracking()) {
                stop();
            }
        }
    };

    // Updates are requested (or would be, but for a pause)
    private boolean tracking;
    private boolean paused;
    private boolean fixReceived;
    private boolean finePermission;

    private LocationManager(Builder builder) {
        context = builder.context;
        configuration = builder.configuration;
        listener = builder.listener;
        systemLocationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Starts a new request; a running one is dropped. Without any location permission it fails at
     * once.
     */
    public void get() {
        stop();

        finePermission = isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
        if (!finePermission && !isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            listener.onLocationFailed(FAIL_PERMISSION_DENIED);
            return;
        }
        listener.onPermissionGranted(true);
        listener.onProcessTypeChanged(PROCESS_DEFAULT_PROVIDERS);
        fixReceived = false;

        GooglePlayServicesConfiguration playServices = configuration.googlePlayServicesConfiguration();
        if (playServices == null || !playServices.ignoreLastKnowLocation()) {
            Location last = getLastKnownLocation();
            if (last != null) {
                fixReceived = true;
                listener.onLocationChanged(last);
                // A fix this good and this new is the answer, unless tracking goes on.
                if (!configuration.keepTracking() && isAcceptable(last)) {
                    return;
                }
            }
        }

        tracking = true;
        requestUpdates();
    }

    /**
     * The stand-in shows no dialogs.
     */
    public boolean isAnyDialogShowing() {
        return false;
    }

    /**
     * Nothing to do: the stand-in starts no activity for a result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Nothing to do: the stand-in asks for no permissions.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Updates stop while the activity is paused.
     */
    public void onPause() {
        if (tracking && !paused) {
            paused = true;
            systemLocationManager.removeUpdates(providerListener);
            handler.removeCallbacks(timeout);
        }
    }

    public void onResume() {
        if (tracking && paused) {
            paused = false;
            requestUpdates();
        }
    }

    public void onDestroy() {
        stop();
    }

    private void stop() {
        tracking = false;
        paused = false;
        systemLocationManager.removeUpdates(providerListener);
        handler.removeCallbacks(timeout);
    }

    /**
     * Asks every usable provider for updates and, until a fix comes, waits for the longest wait
     * period among them.
     */
    private void requestUpdates() {
        DefaultProviderConfiguration settings = configuration.defaultProviderConfiguration();
        long waitPeriod = 0;
        // This stub asks GPS and network at once, under one timeout for both. The library asks GPS
        // first and turns to the network provider only after that.
        for (String provider : getProviders()) {
            systemLocationManager.requestLocationUpdates(provider, settings.requiredTimeInterval(),
                    settings.requiredDistanceInterval(), providerListener, Looper.getMainLooper());
            waitPeriod = Math.max(waitPeriod, provider.equals(android.location.LocationManager.GPS_PROVIDER)
                    ? settings.gpsWaitPeriod() : settings.networkWaitPeriod());
        }
        if (!fixReceived) {
            handler.postDelayed(timeout, waitPeriod);
        }
    }

    /**
     * GPS needs fine location; the network provider does with coarse.
     */
    private List<String> getProviders() {
        List<String> all = systemLocationManager.getAllProviders();
        List<String> providers = new ArrayList<>();
        if (finePermission && all.contains(android.location.LocationManager.GPS_PROVIDER)) {
            providers.add(android.location.LocationManager.GPS_PROVIDER);
        }
        if (all.contains(android.location.LocationManager.NETWORK_PROVIDER)) {
            providers.add(android.location.LocationManager.NETWORK_PROVIDER);
        }
        return providers;
    }

    /**
     * The newest last known fix of the usable providers, or null.
     */
    private Location getLastKnownLocation() {
        Location newest = null;
        for (String provider : getProviders()) {
            Location location = systemLocationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    private boolean isAcceptable(Location location) {
        DefaultProviderConfiguration settings = configuration.defaultProviderConfiguration();
        return System.currentTimeMillis() - location.getTime() <= settings.acceptableTimePeriod()
                && location.getAccuracy() <= settings.acceptableAccuracy();
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private class ProviderListener implements android.location.LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            fixReceived = true;
            handler.removeCallbacks(timeout);
            listener.onLocationChanged(location);
            if (!configuration.keepTracking()) {
                stop();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            listener.onStatusChanged(provider, status, extras);
        }

        @Override
        public void onProviderEnabled(String provider) {
            listener.onProviderEnabled(provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            listener.onProviderDisabled(provider);
        }
    }

    public static class Builder {

        private final Context context;
        private LocationConfiguration configuration;
        private LocationListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder configuration(LocationConfiguration configuration) {
            this.configuration = configuration;
            return this;
        }

        /**
         * The activity the library would show its dialogs over; the stand-in shows none.
         */
        public Builder activity(Activity activity) {
            return this;
        }

        public Builder notify(LocationListener listener) {
            this.listener = listener;
            return this;
        }

        public LocationManager build() {
            return new LocationManager(this);
        }
    }
}
