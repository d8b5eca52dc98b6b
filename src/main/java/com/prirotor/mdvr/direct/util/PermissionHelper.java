/*
 * Tells whether any location provider is on, from the GPS and network provider states in
 * LocationManager.
 */
package com.prirotor.mdvr.direct.util;

import android.content.Context;
import android.location.LocationManager;

/**
 * Checks needed before scanning Wi-Fi: since Android 6 scan results come back only while the
 * location service is on.
 */
public class PermissionHelper {

    /**
     * True when the GPS or the network location provider is enabled.
     */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            // When there is no location service at all, location counts as off.
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
