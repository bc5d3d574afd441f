package com.ellavio.nemt_driver_receipts.Services;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** The device's last known location, from GPS, else from the network. */
public class GET_CURRENT_LOCATION {

    private final Activity activity;
    private Location location;

    public GET_CURRENT_LOCATION(Activity activity) {
        this.activity = activity;
    }

    /** The last known location, or null when none is known or location access is not granted. */
    public Location getLocation() {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        try {
            location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            location = null;
        }
        return location;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }
}
