/*
 * Either asks for the location permission or, once it is granted, starts one location request on
 * the main looper. The permission answer goes to the activity, not back here, so after a grant a
 * second call is needed to start the request. LOG_LISTENER only logs the fix: the request serves
 * to turn location on for scanning, not to use the position.
 */
package com.prirotor.mdvr.direct.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

/**
 * Location access for the Wi-Fi screens: since Android 6 a scan returns networks only to an app
 * holding the location permission while the location service is on.
 */
public class LocationUtils {

    private static final String TAG = "LocationUtils";

    /**
     * Both permissions are asked for together, although only the fine one is checked below.
     */
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

    /**
     * Shared and stateless; each single update calls it once, and then that request ends.
     */
    private static final LocationListener LOG_LISTENER = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.d(TAG, "location " + location.getLatitude() + "," + location.getLongitude());
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Asks for the location permission when it is missing. With the permission granted, it
     * requests one fix from the network provider, or from GPS when only GPS is on, so that the
     * location service is active while the networks are scanned.
     */
    public static void requestLocation(Activity activity) {
        // Only fine location is checked, so holding coarse alone still brings up the permission
        // prompt.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, LOCATION_PERMISSIONS, RequestCode.LOCATION);
            // Returns without a fix; the user's answer arrives later through the activity.
            return;
        }
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        String provider;
        // The network provider is preferred when both providers are on.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else {
            Log.w(TAG, "no location provider enabled");
            return;
        }
        try {
            // The main looper makes the listener run on the UI thread whatever thread calls this.
            locationManager.requestSingleUpdate(provider, LOG_LISTENER, Looper.getMainLooper());
        } catch (SecurityException e) {
            Log.w(TAG, "location permission revoked", e);
        }
    }
}
