// Stand-in for the location library's DefaultProviderConfiguration (com.yayandroid:LocationManager):
// how the stand-in LocationManager asks Android's GPS and network providers for fixes.

package com.yayandroid.locationmanager.configuration;

public class DefaultProviderConfiguration {

    // Provider types for setWaitPeriod
    private static final int GPS = 2;
    private static final int NETWORK = 3;
    private static final int DEFAULT_PROVIDERS = 4;

    private final long requiredTimeInterval;
    private final long requiredDistanceInterval;
    private final float acceptableAccuracy;
    private final long acceptableTimePeriod;
    private final long gpsWaitPeriod;
    private final long networkWaitPeriod;

    private DefaultProviderConfiguration(Builder builder) {
        requiredTimeInterval = builder.requiredTimeInterval;
        requiredDistanceInterval = builder.requiredDistanceInterval;
        acceptableAccuracy = builder.acceptableAccuracy;
        acceptableTimePeriod = builder.acceptableTimePeriod;
        gpsWaitPeriod = builder.gpsWaitPeriod;
        networkWaitPeriod = builder.networkWaitPeriod;
    }

    /** Least time between updates, in ms. */
    public long requiredTimeInterval() {
        return requiredTimeInterval;
    }

    /** Least distance between updates, in metres. */
    public long requiredDistanceInterval() {
        return requiredDistanceInterval;
    }

    /** A last known fix this accurate (metres) or better is good enough to stop at. */
    public float acceptableAccuracy() {
        return acceptableAccuracy;
    }

    /** A last known fix this recent (ms) or newer is good enough to stop at. */
    public long acceptableTimePeriod() {
        return acceptableTimePeriod;
    }

    public long gpsWaitPeriod() {
        return gpsWaitPeriod;
    }

    public long networkWaitPeriod() {
        return networkWaitPeriod;
    }

    /**
     * This builder accepts negative values and leaves unset fields at 0. The library's builder
     * throws on negative values and has nonzero defaults.
     */
    public static class Builder {

        private long requiredTimeInterval;
        private long requiredDistanceInterval;
        private float acceptableAccuracy;
        private long acceptableTimePeriod;
        private long gpsWaitPeriod;
        private long networkWaitPeriod;

        public Builder requiredDistanceInterval(long metres) {
            this.requiredDistanceInterval = metres;
            return this;
        }

        public Builder acceptableAccuracy(float metres) {
            this.acceptableAccuracy = metres;
            return this;
        }

        public Builder requiredTimeInterval(long milliseconds) {
            this.requiredTimeInterval = milliseconds;
            return this;
        }

        public Builder acceptableTimePeriod(long milliseconds) {
            this.acceptableTimePeriod = milliseconds;
            return this;
        }

        /**
         * @param providerType 2 GPS, 3 network, 4 both
         */
        public Builder setWaitPeriod(int providerType, long milliseconds) {
            if (providerType == GPS || providerType == DEFAULT_PROVIDERS) {
                gpsWaitPeriod = milliseconds;
            }
            if (providerType == NETWORK || providerType == DEFAULT_PROVIDERS) {
                networkWaitPeriod = milliseconds;
            }
            return this;
        }

        public DefaultProviderConfiguration build() {
            return new DefaultProviderConfiguration(this);
        }
    }
}
