/*
 * Keeps trace state per user in the "GEO_TRACE" SharedPreferences file: an open flag and a session
 * id, both keyed by the current user id. startTraceService starts TraceService with the id in the
 * "TRACE_SESSION" extra and records the flag and the id. stopTraceService stops the service,
 * clears the keys and finishes the current upload. initTraceService delays the choice between
 * these two by ten seconds on the main looper, based on the stored flag.
 */
package com.eltetec.android.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.eltetec.android.GXClient;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.trace.TraceService;
import com.eltetec.base.trace.UploadGeoTracePointJobExecutor;

import java.util.UUID;

public class GXTraceManagerCopy {
    private GXClient gxClient;
    private Context context;
    public SharedPreferences sp;
    /**
     * One Editor is reused for every write, and each change is committed straight away with
     * commit.
     */
    public SharedPreferences.Editor spEdit;


    public GXTraceManagerCopy(GXClient gxClient){
        this.gxClient = gxClient;
        context = gxClient.getContext();
        sp = context.getSharedPreferences("GEO_TRACE", Context.MODE_PRIVATE);
        spEdit = sp.edit();
    }
    private String getTraceOpenKey() {
        // The key is built on each call from the current user id. A null id at that point is
        // appended as the text "null".
        return new StringBuffer().append(gxClient.getUserInfoManager().getUserId()).append("TRACE_OPEN").toString();
    }

    private String getTraceIdKey() {
        return new StringBuffer().append(gxClient.getUserInfoManager().getUserId()).append("TRACE_ID").toString();
    }

    public boolean traceOpen(){
        // False when no flag is stored under the current user's key.
        return sp.getBoolean(getTraceOpenKey(),false);
    }
    public void initTraceService(String logName) {
        // The Handler is bound to the main looper, so any thread may call this. The flag is read
        // when message 1 is delivered after 10000 ms, not when the call is made.
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (traceOpen()) {
                    startTraceService(logName);
                } else {
                    // The one-argument overload passes isClose true, so the open flag key is
                    // removed as well.
                    stopTraceService(logName);
                }
            }
        }.sendEmptyMessageDelayed(1, 10000L);
    }
    /**
     * 开启行程。
     */
    public String startTraceService(String logName) {

        Intent intent = new Intent(context.getApplicationContext(), TraceService.class);
        // A valid stored id is reused, so stopping the service with isClose false and starting it
        // again keeps the same session id.
        String id = getLocalTraceId();
        intent.putExtra("TRACE_SESSION", id);
        context.getApplicationContext().startService(intent);
        // The flag and the id are written only after startService has been called.
        spEdit.putBoolean(getTraceOpenKey(), true).commit();
        spEdit.putString(getTraceIdKey(), id).commit();
        LoggerUtil.e("开启行程："+logName+"  id= "+id);
        return id;
    }

    /**
     * 停止行程
     * @param logName
     */
    public void stopTraceService(String logName,boolean isClose) {
        // Preferences are cleared and the upload finished only when stopService reports that a
        // service was stopped or the open flag is still set. With isClose false the open flag survives, so initTraceService
        // starts the service again. The id is always dropped, so the next start gets a new one.
        boolean isStop = context.getApplicationContext().stopService(new Intent(context.getApplicationContext(), TraceService.class));
        if(isStop || traceOpen()){
            if(isClose){
                spEdit.remove(getTraceOpenKey()).commit();
            }
            spEdit.remove(getTraceIdKey()).commit();
            UploadGeoTracePointJobExecutor uploadGeoTracePointJobExecutor
                    = (UploadGeoTracePointJobExecutor) gxClient.getGxService().getJobManager().getJobExecutor("UPLOAD_GEOTRACE_POINT");
            uploadGeoTracePointJobExecutor.finishCurrentTrace();
            LoggerUtil.e("结束行程: " + logName);
        }
    }

    public void stopTraceService(String logName) {
        // Full close: the open flag is removed along with the id.
        stopTraceService(logName, true);
    }

    public String getLocalTraceId(){
        String sessionId = sp.getString(getTraceIdKey(),"");
        // A stored value is accepted only if it is non-empty and exactly 36 characters, the length
        // of UUID.toString(). Any other value, such as a 10-character string, is replaced by a new
        // UUID that is saved at once.
        if(!TextUtils.isEmpty(sessionId) && sessionId.length() == 36){
            LoggerUtil.e("获取本地行程SessionId不为空，使用原有的SessionId = "+sessionId);
            return sessionId;
        }else {
            String newSessionId = UUID.randomUUID().toString();
            spEdit.putString(getTraceIdKey(),newSessionId).commit();
            LoggerUtil.e("获取本地行程SessionId为空，重新创建一个行程 newSessionId = "+newSessionId);
            return newSessionId;
        }
    }

    public String updateId(){
        // Replaces the stored id with a fresh UUID and returns it. TraceService is not restarted
        // or told about the new id.
        spEdit.remove(getTraceIdKey()).commit();
        String id = UUID.randomUUID().toString();
        spEdit.putString(getTraceIdKey(), id).commit();
        return id;
    }


}
