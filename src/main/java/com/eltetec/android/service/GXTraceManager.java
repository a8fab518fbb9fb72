/*
 * Tracks trace sessions as GXImTraceSession rows in the entity store and keeps TraceService
 * running while at least one row has IS_CLOSED 0. startTrace persists a new session and then calls
 * initTraceService. It skips the insert when an open session already exists for the same org,
 * instance and plug-in. initTraceService starts the service only for a logged-in user, when the
 * service is not already running and open sessions exist. stopTrace marks one or all sessions
 * closed, and once no open session remains it stops the service and finishes the current upload.
 * getTraceSessionList is the shared query behind each of these decisions.
 */
package com.eltetec.android.service;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.eltetec.android.GXClient;
import com.eltetec.android.utils.GXDateUtil;
import com.eltetec.android.utils.JsonParse;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.db.PersistException;
import com.eltetec.base.db.entity.GXImTraceSession;
import com.eltetec.base.trace.TraceService;
import com.eltetec.base.trace.UploadGeoTracePointJobExecutor;
import com.eltetec.base.utils.QueryWhereUtil;

import java.util.List;
import java.util.UUID;

public class GXTraceManager {
    private static final String TAG = "GXTraceManager";
    private GXClient gxClient;
    private Context context;


    public GXTraceManager(GXClient gxClient){
        this.gxClient = gxClient;
        context = gxClient.getContext();

    }

    /**
     * True when at least one session with IS_CLOSED 0 exists. A failed query returns null, which
     * counts as no open trace.
     */
    private boolean traceOpen() {
        List<GXImTraceSession> traceSessions = getTraceSessionList();
        return traceSessions != null && traceSessions.size() > 0;
    }
    public void initTraceService(String logName) {
        if(!GXClient.getInstance().isUserLogin()){
            return;
        }
        // The running check comes before the database query, so an already running service returns
        // without touching the store.
        boolean isRunning =isServiceRunning(context, TraceService.class.getName());
        if(isRunning){
            LoggerUtil.i("initTraceService: service is running");
            return;
        }
        if (traceOpen()) {
            startTraceService(logName);
        }
    }

    private void startTraceService(String logName) {
        boolean isRunning =isServiceRunning(context, TraceService.class.getName());
        if(isRunning){
            return;
        }
        Intent intent = new Intent(context.getApplicationContext(), TraceService.class);
        context.getApplicationContext().startService(intent);
        LoggerUtil.e("开启行程："+logName);

    }

    /**
     * 判断traceService是否运行
     * @param context
     * @param ServiceName
     * @return
     */
    private static boolean isServiceRunning(Context context, String ServiceName) {
        // A null or empty name returns false without asking ActivityManager.
        if ((ServiceName == null) || (ServiceName.length() <= 0)) {
            return false;
        }
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 30 running services are requested, and a match needs the full class name to be
        // equal.
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(30);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().equals(ServiceName)){
                return true;
            }
        }
        return false;
    }

    private void stopTraceService(String logName) {
        // The executor registered under "UPLOAD_GEOTRACE_POINT" is cast to
        // UploadGeoTracePointJobExecutor and told to finish the current trace. This runs whether
        // or not the service was running.
        context.getApplicationContext().stopService(new Intent(context.getApplicationContext(), TraceService.class));
            UploadGeoTracePointJobExecutor uploadGeoTracePointJobExecutor
                    = (UploadGeoTracePointJobExecutor) gxClient.getGxService().getJobManager().getJobExecutor("UPLOAD_GEOTRACE_POINT");
            uploadGeoTracePointJobExecutor.finishCurrentTrace();
            LoggerUtil.e("结束行程: " + logName);


    }
    //------------------------------------------------traceSession-------------------------------------------------------------
    public boolean startTrace(GXImTraceSession traceSession) {
        // A null session returns false without touching the store.
        if(traceSession == null){
            return false;
        }
        // An open session for the same org, instance and plug-in counts as success with no new
        // row. A closed match has already been deleted inside isTraceExist, so a fresh row
        // follows.
        if (isTraceExist(traceSession)) {
            return true;
        }
        // Each new session gets a random UUID id and a date formatted as yyyy-MM-dd from the
        // server time rather than the device clock.
        traceSession.setSessionId(UUID.randomUUID().toString());
        traceSession.setDate(GXDateUtil.getTime(gxClient.getServerTime(), "yyyy-MM-dd"));
        try {
            // The service is started only when persist reports a positive count. A
            // PersistException is printed, and the method still returns below.
            if (gxClient.getGxService().getEntityService().persist(traceSession) > 0) {
                initTraceService(TAG);
            }
        } catch (PersistException e) {
            e.printStackTrace();
        }
        // Reports whether any open session exists after the insert, not whether this particular
        // row was stored.
        return traceOpen();
    }

    private boolean isTraceExist(GXImTraceSession traceSession) {
        try {
            // Only the first matching row is examined. If IS_CLOSED is 0 the trace exists;
            // otherwise that row is deleted and false is returned.
            List<GXImTraceSession> traceSessions = gxClient.getGxService().getEntityService().query(
                    GXImTraceSession.class, QueryWhereUtil.toWhereClause("ORG_ID", "INSTANCE_ID", "PLUG_IN_ID"), new Object[]{traceSession.getOrgId(), traceSession.getInstance(), traceSession.getPlugInId()}, null);
            if ((traceSessions != null) && (!traceSessions.isEmpty())) {
                if (traceSessions.get(0).getIsClosed() == 0) {
                    return true;
                } else {
                    gxClient.getGxService().getEntityService().delete(traceSessions.get(0));
                }
            }
        } catch (PersistException e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getTraceSessions() {
        List<GXImTraceSession> traceSessions = getTraceSessionList();
        if ((traceSessions != null) && (traceSessions.size() > 0)) {
            return JsonParse.toJson(traceSessions);
        }
        // With no open sessions or a failed query, callers still get the JSON text of an empty
        // array.
        return "[]";
    }

    /**
     * 结束trace
     * @param sessionId 如果 sessionId 空 关闭所有trace
     */
    public void stopTrace(String sessionId) {
        try {
            // IS_CLOSED is set to 1. An empty id closes every open row, and any other id closes
            // only the row with that SESSION_ID.
            ContentValues contentValues = new ContentValues();
            contentValues.put("IS_CLOSED", 1);
            long update;
            if (TextUtils.isEmpty(sessionId)) {
                stopTraceService(TAG);
                update = gxClient.getGxService().getEntityService().update(GXImTraceSession.class, contentValues,  QueryWhereUtil.toWhereClause("IS_CLOSED"), new Object[]{0});
            }else {
                update = gxClient.getGxService().getEntityService().update(GXImTraceSession.class, contentValues, QueryWhereUtil.toWhereClause("SESSION_ID"), new Object[]{sessionId});
            }
            LoggerUtil.i("stopTrace update " + update + " sessionId = " + sessionId);
            // The re-query decides whether the service keeps running. Closing one of two open
            // sessions leaves it running; closing the last one stops it.
            List<GXImTraceSession>  traceSessions = getTraceSessionList();
            if ((traceSessions == null) || (traceSessions.isEmpty())) {
                stopTraceService(TAG);
            }

        } catch (PersistException e) {
            e.printStackTrace();
        }

    }

    public List<GXImTraceSession> getTraceSessionList() {
        try {
            // Returns only rows with IS_CLOSED 0, or null on a PersistException. Callers treat
            // null the same as an empty list.
            return gxClient.getGxService().getEntityService().query(
                    GXImTraceSession.class, QueryWhereUtil.toWhereClause("IS_CLOSED"), new Object[]{0}, null);
        } catch (PersistException e) {
            e.printStackTrace();
        }
        return null;
    }


}
