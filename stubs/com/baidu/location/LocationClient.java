// Stand-in for the Baidu location SDK (not served by any registry): only the members this app calls.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Takes fixes from the platform's LocationManager (GPS and network providers) and hands them to
 * the registered listeners on the main thread as BDLocations. With a scan span of 1000 ms or
 * more it keeps locating at that interval from start() until stop(); otherwise it locates once
 * per start() and per requestLocation().
 */
public class LocationClient {

    private static final String TAG = "LocationClient";

    /**
     * Shortest scan span that counts as repeated locating.
     */
    private static final int MIN_SCAN_SPAN = 1000;

    /**
     * requestLocation answers: the request went out, or the client is not started.
     */
    private static final int REQUEST_SENT = 0;
    private static final int NOT_STARTED = 1;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final List<LocationListener> activeListeners = new ArrayList<>();

    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        // Fixes come from the platform's GPS and network providers rather than the real SDK's own
        // location service, so they stay in the device's coordinates, and of the option only the
        // scan span and the address flag have any effect.
        if (option.scanSpan >= MIN_SCAN_SPAN) {
            for (String provider : providers()) {
                FixListener listener = new FixListener(false);
                try {
                    locationManager.requestLocationUpdates(provider, option.scanSpan, 0, listener, Looper.getMainLooper());
                    activeListeners.add(listener);
                } catch (SecurityException e) {
                    // That provider is then skipped. The real SDK hands out a fix whose location
                    // type names the error, but here nothing arrives at all.
                    Log.w(TAG, "no location permission for " + provider, e);
                }
            }
        } else {
            locateOnce();
        }
    }

    /**
     * Asks for one fix now, in addition to any repeated ones.
     */
    public int requestLocation() {
        if (!started) {
            return NOT_STARTED;
        }
        locateOnce();
        return REQUEST_SENT;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Stops locating; fixes not yet handed out are dropped.
     */
    public void stop() {
        started = false;
        for (LocationListener listener : activeListeners) {
            locationManager.removeUpdates(listener);
        }
        activeListeners.clear();
    }

    private void locateOnce() {
        for (String provider : providers()) {
            FixListener listener = new FixListener(true);
            try {
                locationManager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
                activeListeners.add(listener);
            } catch (SecurityException e) {
                Log.w(TAG, "no location permission for " + provider, e);
            }
        }
    }

    private List<String> providers() {
        List<String> all = locationManager.getAllProviders();
        List<String> providers = new ArrayList<>();
        if (all.contains(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (all.contains(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        return providers;
    }

    private void onFix(Location location) {
        if (!started) {
            return;
        }
        final BDLocation bdLocation = new BDLocation();
        // Only the GPS and network types are ever set here, never the offline type or an error
        // type as in the real SDK.
        bdLocation.locType = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        bdLocation.time = location.getTime();
        bdLocation.latitude = location.getLatitude();
        bdLocation.longitude = location.getLongitude();
        bdLocation.radius = location.getAccuracy();
        if (!option.isNeedAddress) {
            deliver(bdLocation);
            return;
        }
        // 省市由系统的 Geocoder 查得
        final Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        // The address comes from the platform Geocoder, not from the real SDK's service; if none
        // is found, the fix goes out without province and city.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocation(bdLocation.latitude, bdLocation.longitude, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    fillAddress(bdLocation, addresses);
                    deliver(bdLocation);
                }

                @Override
                public void onError(String errorMessage) {
                    deliver(bdLocation);
                }
            });
        } else {
            new Thread(() -> {
                try {
                    fillAddress(bdLocation, geocoder.getFromLocation(bdLocation.latitude, bdLocation.longitude, 1));
                } catch (IOException e) {
                    Log.w(TAG, "no address for the fix", e);
                }
                deliver(bdLocation);
            }, TAG).start();
        }
    }

    private static void fillAddress(BDLocation bdLocation, List<Address> addresses) {
        if (addresses != null && !addresses.isEmpty()) {
            bdLocation.province = addresses.get(0).getAdminArea();
            bdLocation.city = addresses.get(0).getLocality();
        }
    }

    /**
     * Hands the fix out on the main thread, unless the client was stopped meanwhile.
     */
    private void deliver(final BDLocation bdLocation) {
        mainHandler.post(() -> {
            if (!started) {
                return;
            }
            for (BDAbstractLocationListener listener : listeners) {
                listener.onReceiveLocation(bdLocation);
            }
        });
    }

    private class FixListener implements LocationListener {

        private final boolean once;

        FixListener(boolean once) {
            this.once = once;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (once) {
                activeListeners.remove(this);
            }
            onFix(location);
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
    }
}
