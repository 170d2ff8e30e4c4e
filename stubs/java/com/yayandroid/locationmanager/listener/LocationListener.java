// Stand-in for the location library's LocationListener (com.yayandroid:LocationManager, whose served
// version has another API): what the stand-in LocationManager reports to the app.

package com.yayandroid.locationmanager.listener;

import android.location.Location;
import android.os.Bundle;

public interface LocationListener {

    void onProcessTypeChanged(int processType);

    void onLocationChanged(Location location);

    void onLocationFailed(int failType);

    void onPermissionGranted(boolean alreadyHadPermission);

    void onStatusChanged(String provider, int status, Bundle extras);

    void onProviderEnabled(String provider);

    void onProviderDisabled(String provider);
}
