package com.ralsadex.pustaka.tracker;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position, from the GPS or the network provider. Without a fix, or
 * without the location permission, latitude and longitude are 0.0.
 */
public class LocationTracker {

    private double latitude = 0.0;
    private double longitude = 0.0;

    public LocationTracker(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = null;
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (location == null && lm.isProviderEnabled(provider)) {
                    location = lm.getLastKnownLocation(provider);
                }
            }
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } catch (SecurityException e) {
            // permission refused: no position
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
