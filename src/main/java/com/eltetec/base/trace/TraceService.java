/*
 * Keeps location updates running while the trace manager returns any open trace sessions, and
 * turns each fix into one unsynced GXImLocation per session. onStartCommand reads the session
 * list, picks the shortest positive interval and registers this service with the GPS and network
 * providers. onLocationChanged reads the list again, persists a point for each session and hands
 * it to the upload job executor. The service stops itself whenever the list is null or empty, and
 * onDestroy removes the listener.
 */
package com.eltetec.base.trace;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.eltetec.android.GXClient;
import com.eltetec.android.utils.JsonParse;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.db.PersistException;
import com.eltetec.base.db.entity.GXImLocation;
import com.eltetec.base.db.entity.GXImTraceSession;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 行程定位服务：有未结束的行程（GX_TRACE_SESSION 中 IS_CLOSED = 0）时按行程的定位间隔取位置，
 * 每个定位点按行程保存为 GXImLocation（METER_ID 为行程 id，SESSION 为行程的 JSON），
 * 再交给 UploadGeoTracePointJobExecutor 分批上传。没有未结束的行程时停止。
 */
public class TraceService extends Service implements LocationListener {

    /**
     * 行程未设置定位间隔时的间隔，单位秒
     */
    private static final int DEFAULT_INTERVAL_TIME = 60;

    /**
     * Set in onCreate; requestLocationUpdates and onDestroy skip their work when it is null.
     */
    private LocationManager locationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        LoggerUtil.i("TraceService onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        List<GXImTraceSession> sessions = GXClient.getInstance().getTraceManager().getTraceSessionList();
        if (sessions == null || sessions.isEmpty()) {
            LoggerUtil.i("TraceService: no open trace, stop");
            stopSelf();
            // START_NOT_STICKY keeps the system from recreating a service that stopped for lack of
            // traces, while START_STICKY below asks it to recreate one killed while traces are
            // open.
            return START_NOT_STICKY;
        }
        requestLocationUpdates(getIntervalTime(sessions));
        return START_STICKY;
    }

    /**
     * 各行程中最短的定位间隔（秒）
     */
    private int getIntervalTime(List<GXImTraceSession> sessions) {
        int interval = 0;
        for (GXImTraceSession session : sessions) {
            // Zero or negative intervals are ignored, so intervals 30, 0 and 120 give 30; when
            // every session has 0 the result falls back to 60.
            if (session.getIntervalTime() > 0 && (interval == 0 || session.getIntervalTime() < interval)) {
                interval = session.getIntervalTime();
            }
        }
        return interval > 0 ? interval : DEFAULT_INTERVAL_TIME;
    }

    private void requestLocationUpdates(int intervalTime) {
        if (locationManager == null) {
            return;
        }
        // Dropping the earlier registration first lets a later onStartCommand replace the interval
        // instead of adding a second set of updates for this listener.
        locationManager.removeUpdates(this);
        // The try wraps the whole loop, so a SecurityException from the GPS request also skips the
        // network request.
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.getAllProviders().contains(provider)) {
                    // Minimum distance 0 paces updates by time alone, and the main looper delivers
                    // onLocationChanged on the main thread; both providers may be registered, so
                    // fixes can arrive from each.
                    locationManager.requestLocationUpdates(provider, intervalTime * 1000L, 0, this, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            // 没有定位权限
            LoggerUtil.e(e.getMessage(), e);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        GXService gxService = GXClient.getInstance().getGxService();
        // The list is read again on every fix, so traces closed since start stop the service at
        // the next fix.
        List<GXImTraceSession> sessions = GXClient.getInstance().getTraceManager().getTraceSessionList();
        if (sessions == null || sessions.isEmpty()) {
            stopSelf();
            return;
        }
        UploadGeoTracePointJobExecutor uploader = (UploadGeoTracePointJobExecutor) gxService.getJobManager()
                .getJobExecutor(UploadGeoTracePointJobExecutor.KEY);
        for (GXImTraceSession session : sessions) {
            // Each session gets its own row and UUID for the same fix; two open sessions turn one
            // fix into two points.
            GXImLocation point = new GXImLocation();
            point.setLocationId(UUID.randomUUID().toString());
            point.setMeterId(session.getSessionId());
            point.setLatitude(location.getLatitude());
            point.setLongitude(location.getLongitude());
            point.setPrecision(location.getAccuracy());
            // 服务器时间
            point.setTime(new Date(gxService.getServerTime()));
            point.setWasSync(false);
            point.setSession(JsonParse.toJson(session));
            try {
                // 上传任务按 _ID 范围标记已同步，所以先取得保存后的 _ID
                point.setId(gxService.getEntityService().persist(point));
                uploader.uploadTracePoint(point);
            } catch (PersistException e) {
                LoggerUtil.e(e.getMessage(), e);
            }
        }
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        LoggerUtil.i("TraceService onDestroy");
    }
}
