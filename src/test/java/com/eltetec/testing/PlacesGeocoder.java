/*
 * A Robolectric shadow that answers both forms of getFromLocation from one static list, whatever
 * coordinates are asked for. Being static, the list lives across tests in the same JVM until clear
 * is called.
 */
package com.eltetec.testing;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The platform geocoder with the places a test gives it (add with {@link #place}): every lookup
 * answers them, nearest first as given. Use with {@code @Config(shadows = PlacesGeocoder.class)}.
 */
@Implements(Geocoder.class)
public class PlacesGeocoder {

    private static final List<Address> places = new ArrayList<>();

    public static void clear() {
        places.clear();
    }

    public static void place(String name, String line, double latitude, double longitude) {
        Address a = new Address(Locale.CHINA);
        a.setFeatureName(name);
        a.setAddressLine(0, line);
        a.setLatitude(latitude);
        a.setLongitude(longitude);
        a.setAdminArea("北京市");
        a.setLocality("北京市");
        places.add(a);
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Returns a copy of the first maxResults places. With three places and maxResults 5 all
        // three come back, with 0 none. A negative maxResults makes subList throw.
        return new ArrayList<>(places.subList(0, Math.min(maxResults, places.size())));
    }

    @Implementation(minSdk = 33)
    protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
        // The listener is called at once, on the caller's thread, with the same list.
        listener.onGeocode(getFromLocation(latitude, longitude, maxResults));
    }
}
