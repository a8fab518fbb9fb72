// Stand-in for the Baidu map SDK (not served by any registry): only the members this app calls.
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Looks up addresses through the platform's android.location.Geocoder. Answers reach the
 * listener on the main thread.
 */
public class GeoCoder {

    /**
     * How many addresses around the point are asked for.
     */
    private static final int MAX_RESULTS = 10;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    /**
     * Needs SDKInitializer.initialize to have run, for the context.
     */
    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * Returns nothing here, whereas the Baidu SDK's reverseGeoCode returns a boolean telling
     * whether the search could be sent.
     */
    public void reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng point = option.location;
        // The device's platform Geocoder answers here instead of Baidu's search service, so
        // results follow the device's geocoding backend; without one, the list can be empty or an
        // IOException can come.
        Geocoder geocoder = new Geocoder(SDKInitializer.getContext(), Locale.getDefault());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocation(point.latitude, point.longitude, MAX_RESULTS,
                    new Geocoder.GeocodeListener() {
                        @Override
                        public void onGeocode(List<Address> addresses) {
                            deliver(toResult(point, addresses));
                        }

                        @Override
                        public void onError(String errorMessage) {
                            deliver(failed(SearchResult.ERRORNO.NETWORK_ERROR));
                        }
                    });
        } else {
            // 旧系统上查询会阻塞，放到后台线程
            new Thread(() -> {
                ReverseGeoCodeResult result;
                try {
                    result = toResult(point, geocoder.getFromLocation(point.latitude, point.longitude, MAX_RESULTS));
                } catch (IOException e) {
                    result = failed(SearchResult.ERRORNO.NETWORK_ERROR);
                }
                deliver(result);
            }, "GeoCoder").start();
        }
    }

    private static ReverseGeoCodeResult toResult(LatLng point, List<Address> addresses) {
        if (addresses == null || addresses.isEmpty()) {
            return failed(SearchResult.ERRORNO.RESULT_NOT_FOUND);
        }
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.address = addressText(addresses.get(0));
        result.poiList = new ArrayList<>();
        for (Address address : addresses) {
            PoiInfo poiInfo = new PoiInfo();
            poiInfo.name = address.getFeatureName();
            poiInfo.address = addressText(address);
            poiInfo.location = address.hasLatitude() && address.hasLongitude()
                    ? new LatLng(address.getLatitude(), address.getLongitude()) : point;
            result.poiList.add(poiInfo);
        }
        return result;
    }

    private static ReverseGeoCodeResult failed(SearchResult.ERRORNO error) {
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.error = error;
        return result;
    }

    /**
     * The first address line (the full address), or the place's name when it has no lines.
     */
    private static String addressText(Address address) {
        if (address.getMaxAddressLineIndex() < 0) {
            return address.getFeatureName();
        }
        return address.getAddressLine(0);
    }

    private void deliver(final ReverseGeoCodeResult result) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onGetReverseGeoCodeResult(result);
            }
        });
    }
}
