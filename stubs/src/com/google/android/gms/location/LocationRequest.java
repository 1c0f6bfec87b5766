// Stand-in for Google Play services location's com.google.android.gms.location.LocationRequest
// (the real location services need the Play services app). Until a fastest interval is set, it
// follows interval / 6.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long interval = 3600000L;
    private long fastestInterval = 600000L;
    private boolean explicitFastestInterval;

    public LocationRequest() {
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        if (!explicitFastestInterval) {
            fastestInterval = (long) (millis / 6.0);
        }
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        explicitFastestInterval = true;
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public long getInterval() {
        return interval;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }
}
