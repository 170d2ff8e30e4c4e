// Stand-in for the location library's GooglePlayServicesConfiguration (com.yayandroid:LocationManager).
// The stand-in LocationManager does not use Play services: of these settings it applies only
// ignoreLastKnowLocation, to the framework providers' last known fixes.

package com.yayandroid.locationmanager.configuration;

import com.google.android.gms.location.LocationRequest;

public class GooglePlayServicesConfiguration {

    private final LocationRequest locationRequest;
    private final boolean fallbackToDefault;
    private final boolean askForGooglePlayServices;
    private final boolean askForSettingsApi;
    private final boolean failOnSettingsApiSuspended;
    private final boolean ignoreLastKnowLocation;
    private final long waitPeriod;

    private GooglePlayServicesConfiguration(Builder builder) {
        locationRequest = builder.locationRequest;
        fallbackToDefault = builder.fallbackToDefault;
        askForGooglePlayServices = builder.askForGooglePlayServices;
        askForSettingsApi = builder.askForSettingsApi;
        failOnSettingsApiSuspended = builder.failOnSettingsApiSuspended;
        ignoreLastKnowLocation = builder.ignoreLastKnowLocation;
        waitPeriod = builder.waitPeriod;
    }

    public boolean ignoreLastKnowLocation() {
        return ignoreLastKnowLocation;
    }

    public static class Builder {

        private LocationRequest locationRequest;
        private boolean fallbackToDefault = true;
        private boolean askForGooglePlayServices;
        private boolean askForSettingsApi = true;
        private boolean failOnSettingsApiSuspended;
        private boolean ignoreLastKnowLocation;
        private long waitPeriod;

        public Builder locationRequest(LocationRequest locationRequest) {
            this.locationRequest = locationRequest;
            return this;
        }

        public Builder fallbackToDefault(boolean fallbackToDefault) {
            this.fallbackToDefault = fallbackToDefault;
            return this;
        }

        public Builder askForGooglePlayServices(boolean askForGooglePlayServices) {
            this.askForGooglePlayServices = askForGooglePlayServices;
            return this;
        }

        public Builder askForSettingsApi(boolean askForSettingsApi) {
            this.askForSettingsApi = askForSettingsApi;
            return this;
        }

        public Builder failOnSettingsApiSuspended(boolean failOnSettingsApiSuspended) {
            this.failOnSettingsApiSuspended = failOnSettingsApiSuspended;
            return this;
        }

        public Builder ignoreLastKnowLocation(boolean ignoreLastKnowLocation) {
            this.ignoreLastKnowLocation = ignoreLastKnowLocation;
            return this;
        }

        public Builder setWaitPeriod(long milliseconds) {
            this.waitPeriod = milliseconds;
            return this;
        }

        public GooglePlayServicesConfiguration build() {
            return new GooglePlayServicesConfiguration(this);
        }
    }
}
