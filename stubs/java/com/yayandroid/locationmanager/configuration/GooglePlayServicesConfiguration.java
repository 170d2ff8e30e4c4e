// Stand-in for the location library's GooglePlayServicesConfiguration (com.yayandroid:LocationManager).
// The stand-in LocationManager does not use Play services: of these settings it applies only
// ignoreLastKnowLocation, to the framework providers' last known fixes, and keeps no other.

package com.yayandroid.locationmanager.configuration;

import com.google.android.gms.location.LocationRequest;

public class GooglePlayServicesConfiguration {

    private final boolean ignoreLastKnowLocation;

    private GooglePlayServicesConfiguration(Builder builder) {
        ignoreLastKnowLocation = builder.ignoreLastKnowLocation;
    }

    public boolean ignoreLastKnowLocation() {
        return ignoreLastKnowLocation;
    }

    public static class Builder {

        private boolean ignoreLastKnowLocation;

        public Builder locationRequest(LocationRequest locationRequest) {
            return this;
        }

        public Builder fallbackToDefault(boolean fallbackToDefault) {
            return this;
        }

        public Builder askForGooglePlayServices(boolean askForGooglePlayServices) {
            return this;
        }

        public Builder askForSettingsApi(boolean askForSettingsApi) {
            return this;
        }

        public Builder failOnSettingsApiSuspended(boolean failOnSettingsApiSuspended) {
            return this;
        }

        public Builder ignoreLastKnowLocation(boolean ignoreLastKnowLocation) {
            this.ignoreLastKnowLocation = ignoreLastKnowLocation;
            return this;
        }

        public Builder setWaitPeriod(long milliseconds) {
            return this;
        }

        public GooglePlayServicesConfiguration build() {
            return new GooglePlayServicesConfiguration(this);
        }
    }
}
