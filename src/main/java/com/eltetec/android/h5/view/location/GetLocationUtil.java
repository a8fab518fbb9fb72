/*
 * Gets a single location fix from the Baidu LocationClient and hands it to an OnLocationResult
 * callback. requestLocation registers this object as the listener, sets high-accuracy bd09ll
 * options, starts the client and schedules a 60 second timeout that reports null if no result was
 * delivered. onReceiveLocation accepts only GPS, offline or network fixes and builds a
 * LocationResult stamped with server time. It then stops the client and either reports at once
 * when there is no connected network, or first runs a reverse geocode to add the address and
 * nearby POIs. The getLoc flag is shared between these result paths and the timeout, so the
 * timeout skips its null report once a result has gone out.
 */
package com.eltetec.android.h5.view.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.eltetec.android.GXClient;
import com.eltetec.android.utils.LoggerUtil;

import java.util.Date;

public class GetLocationUtil extends BDAbstractLocationListener {
    /**
     * Callback for the current request; each requestLocation call replaces it.
     */
    private OnLocationResult onGetLocation;
    /**
     * Set true once a result has been reported; the timeout reads it to decide whether to report
     * null.
     */
    private boolean getLoc = false;
    private Context context;
    private LocationClient locationClient;

    public GetLocationUtil(Context context) {
        this.context = context;
        // One client per instance, built on the application context rather than the caller's
        // context.
        locationClient = new LocationClient(context.getApplicationContext());
    }


    /**
     * Checks only the GPS provider; network-based location being on does not count here.
     */
    public static boolean gpsOpen(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 返回开启状态
        return locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
    }

    /**
     * Must be called on a thread with a Looper, because new Handler() below binds to the calling
     * thread's looper and throws otherwise.
     */
    public void requestLocation(OnLocationResult onGetLocation) {
        this.onGetLocation = onGetLocation;

        synchronized (this) {
            try {
                locationClient.registerLocationListener(this);
                LocationClientOption option = new LocationClientOption();
                //设置定位模式：高精度
                option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
                //设置返回经纬度坐标类型：bd09ll 百度经纬度坐标
                option.setCoorType("bd09ll");
                //设置发起定位请求的间隔，单位ms
                option.setScanSpan(5 * 1000);
                option.setIsNeedAddress(true);
                option.setNeedDeviceDirect(false);
                option.setWifiCacheTimeOut(5 * 60 * 1000);
                locationClient.setLocOption(option);
                //启动定位
                locationClient.start();
                // The request code is only logged; a failed request is left to the timeout.
                int requestResult = locationClient.requestLocation();
                LoggerUtil.d("location<<<<<<<<<<<<<<<<<<<<<< " + requestResult);
                // After 60 s, report null if nothing was delivered, and stop the client if it is
                // still running (for example when every fix so far was rejected).
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if(!getLoc) {
                                GetLocationUtil.this.onGetLocation.onLocationGet(null);
                            }
                            if (locationClient.isStarted()) {
                                locationClient.stop(); // 取消定位
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 60000); //1分钟
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Any other location type is treated as a failure and ignored; the client keeps running,
        // so a later fix or the timeout decides the outcome.
        if (bdLocation.getLocType() != BDLocation.TypeGpsLocation&&
                bdLocation.getLocType() != BDLocation.TypeOffLineLocation&&
                bdLocation.getLocType() != BDLocation.TypeNetWorkLocation) {
            return;
        }
        LoggerUtil.d("onReceiveLocation>>>>>>>>>>>>>>>>>>> " + bdLocation.getTime());
        // For GPS fixes this only logs the system's last known GPS time; it does not change the
        // result.
        if(bdLocation.getLocType() == BDLocation.TypeGpsLocation){
            LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                LoggerUtil.d("GPS None");
            } else {
                Date d = new Date(location.getTime());
                LoggerUtil.d("GPS Time = " + d.toLocaleString());
            }
        }

        // The result time comes from the server clock, not from the fix itself.
        Date locTime = new Date(GXClient.getInstance().getServerTime());
        final LocationResult location = new LocationResult();
        //获取纬度信息
        location.setLatitude(bdLocation.getLatitude());
        //获取经度信息
        location.setLongitude(bdLocation.getLongitude());
        //定位时间取服务器时间
        location.setTime(locTime.getTime());
        //获取定位精度
        location.setAccuracy(bdLocation.getRadius());

        // Country is always empty; only province and city come from the fix.
        location.setCountry("");
        //获取省信息
        location.setProvince(bdLocation.getProvince());
        //获取城市信息
        location.setCity(bdLocation.getCity());

        // Stop before reporting so the 5 s scan span does not deliver further fixes.
        locationClient.stop();
        ConnectivityManager conMann = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connected network the reverse geocode cannot run, so the location is reported
        // without address or POIs.
        if (conMann.getActiveNetworkInfo() == null
                || !conMann.getActiveNetworkInfo().isAvailable()
                || !conMann.getActiveNetworkInfo().isConnected()
                ) {
            onGetLocation.onLocationGet(location);
            getLoc = true;
            return;
        }

        LatLng geolat = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
        reverseGeoCodeOption.location(geolat);

        // A new GeoCoder per fix; its result arrives asynchronously in the listener below.
        GeoCoder mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                Log.d("GeoTag",geoCodeResult.toString());
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                // A null geocode result still reports the location, just without address and POI
                // list.
                if (reverseGeoCodeResult == null) {
                    getLoc = true;
                } else {
                    location.setAddress(reverseGeoCodeResult.getAddress());
                    location.setPoiInfoList(reverseGeoCodeResult.getPoiList());
                    getLoc = true;
                }
                onGetLocation.onLocationGet(location);
            }
        });
        mSearch.reverseGeoCode(reverseGeoCodeOption);
    }


}
