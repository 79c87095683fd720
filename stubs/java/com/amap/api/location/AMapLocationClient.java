/*
 * Stand-in for the AMap location SDK's AMapLocationClient: a device stand-in (the served SDK never
 * calls back under Robolectric, as it needs its positioning service, AMap's servers and a device).
 * The fix is the newest last known location of Android's GPS or network provider (LocationManager;
 * Robolectric's ShadowLocationManager lets a run set it), and the city and district come from
 * the device's android.location.Geocoder, one for the process (getGeocoder; Robolectric's
 * ShadowGeocoder keeps its answers per instance, so a run sets them on that one). startLocation looks
 * both up on a worker thread and hands one AMapLocation to the listener on the main looper:
 * errorCode 0 on success, otherwise a non-zero code.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {

    /** The app may not read the location. */
    private static final int ERROR_NO_PERMISSION = 12;
    /** Neither provider has a fix. */
    private static final int ERROR_NO_FIX = 6;
    /** The fix could not be turned into a city. */
    private static final int ERROR_NO_ADDRESS = 5;

    private static Geocoder geocoder;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The options change nothing here (see AMapLocationClientOption). */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        final AMapLocationListener target = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AMapLocation location = locate();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (target != null) {
                            target.onLocationChanged(location);
                        }
                    }
                });
            }
        }, "AMapLocationClient").start();
    }

    private AMapLocation locate() {
        Location fix;
        try {
            fix = lastKnownFix();
        } catch (SecurityException e) {
            return failure(ERROR_NO_PERMISSION);
        }
        if (fix == null) {
            return failure(ERROR_NO_FIX);
        }
        AMapLocation location = new AMapLocation(fix);
        List<Address> addresses = null;
        try {
            if (Geocoder.isPresent()) {
                addresses = getGeocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            }
        } catch (IOException e) {
            addresses = null;
        }
        if (addresses == null || addresses.isEmpty() || addresses.get(0).getLocality() == null) {
            location.setErrorCode(ERROR_NO_ADDRESS);
            return location;
        }
        location.setCity(addresses.get(0).getLocality());
        location.setDistrict(addresses.get(0).getSubLocality());
        return location;
    }

    /**
     * The device's geocoder, shared by every client.
     */
    public static synchronized Geocoder getGeocoder(Context context) {
        if (geocoder == null) {
            geocoder = new Geocoder(context.getApplicationContext(), Locale.CHINA);
        }
        return geocoder;
    }

    /**
     * The newer of the GPS and network providers' last known locations.
     */
    private Location lastKnownFix() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location candidate;
            try {
                candidate = manager.getLastKnownLocation(provider);
            } catch (IllegalArgumentException e) {
                candidate = null;
            }
            if (candidate != null && (best == null || candidate.getTime() > best.getTime())) {
                best = candidate;
            }
        }
        return best;
    }

    private static AMapLocation failure(int errorCode) {
        AMapLocation location = new AMapLocation("");
        location.setErrorCode(errorCode);
        return location;
    }
}
