/*
 * Keeps the device's latest latitude and longitude: it loads them from a preferences file at
 * creation and saves each new fix back to it. The constructor picks GPS when the fine location
 * permission check passes, network when only the coarse one does, and no provider otherwise.
 * refreshLocation first reads a last-known fix. If there is none, it subscribes the listener,
 * which stores one fix and then unsubscribes. The listener also calls refreshLocation again when a
 * provider is enabled, and toString renders the current pair.
 */
package com.reyun.tracking.device;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.reyun.tracking.common.CommonUtils;

public class GpsLocator {

    private Context context;
    private double latitude; //纬度
    private double longitude; //经度
    private LocationManager locationManager;
    private String provider;
    /**
     * Used by refreshLocation only when no last-known fix exists. It writes the same fields and
     * preference keys as refreshLocation, so either path leaves the same stored state.
     */
    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            // Enabling a provider retries the whole lookup, so a last-known fix is read again
            // before any new subscription is made.
            refreshLocation();
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                SharedPrefs.put(context, prefsName, latKey, String.valueOf(latitude));
                SharedPrefs.put(context, prefsName, lonKey, String.valueOf(longitude));
                CommonUtils.log(GpsLocator.class.getSimpleName(), "get gps location!" +latitude+","+longitude);
                // a single fix is enough, stop listening
                if(locationManager != null) {
                    locationManager.removeUpdates(this);
                }
            }
        }
    };
    private static GpsLocator instance;
    private final String prefsName = "gpsxml";
    private final String latKey = "lat";
    private final String lonKey = "lon";

    /**
     * Lazily creates one shared instance. The context passed on the first call is the one kept,
     * and contexts passed on later calls are ignored.
     */
    public static GpsLocator getInstance(Context context) {
        if (instance == null) {
            instance = new GpsLocator(context);
        }
        return instance;
    }

    private GpsLocator(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Fine permission is checked first, so a device granting both uses GPS. With neither,
        // provider stays null and refreshLocation returns early.
        if (CommonUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (CommonUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }

        String latitudeStr = SharedPrefs.get(context, prefsName, latKey);
        // A stored "_default_" value and text that is not a number both give 0; for example "abc"
        // fails parsing and yields 0. If both coordinates end up 0, toString reports unknown until
        // a fix arrives.
        if ("_default_".equals(latitudeStr)) {
            latitude = 0;
        } else {
            try {
                latitude = Double.parseDouble(latitudeStr);
            } catch (NumberFormatException e) {
                latitude = 0;
            }
        }
        String longtitudeStr = SharedPrefs.get(context, prefsName, lonKey);
        if ("_default_".equals(longtitudeStr)) {
            longitude = 0;
        } else {
            try {
                longitude = Double.parseDouble(longtitudeStr);
            } catch (NumberFormatException e) {
                longitude = 0;
            }
        }
    }

    public void refreshLocation() {
        if (provider == null) {
            CommonUtils.log(GpsLocator.class.getSimpleName(), "Need gps permission!");
            return ;
        }
        try {
            // The last-known fix is tried from GPS when GPS was chosen, then from network. GPS
            // needs the fine permission, so with only the coarse one it is not asked.
            Location location = null;
            if (LocationManager.GPS_PROVIDER.equals(provider)) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                SharedPrefs.put(context, prefsName, latKey, String.valueOf(latitude));
                SharedPrefs.put(context, prefsName, lonKey, String.valueOf(longitude));
            } else {
                CommonUtils.log(GpsLocator.class.getSimpleName(), "Get deivce gps failed!");
                // Asks for updates at least every 100 ms with no minimum distance. The listener
                // removes itself after the first non-null fix.
                locationManager.requestLocationUpdates(provider, 100, 0F, locationListener);
            }
        } catch (Exception e) {
            // Errors thrown by the LocationManager calls, such as a SecurityException, end here,
            // and the previous coordinates stay unchanged.
            CommonUtils.log(GpsLocator.class.getSimpleName(), "Get deivce gps failed!" + e.getMessage());
        }
    }

    @Override
    public String toString() {
        // Exactly 0,0 is treated as no fix. Otherwise, for example, 39.9 and 116.4 give
        // "39.9|116.4".
        if (latitude == 0 && longitude == 0) {
            return "unknown";
        }
        return latitude + "|" + longitude;
    }
}
