/*
 * Holds one trace-collection session as a row of GX_TRACE_SESSION. SESSION_ID is the key, and each
 * other annotated getter maps to the column named by its matching constant. The class is a plain
 * bean: setters store values as given, and the annotations on the getters carry the mapping.
 * Adding a column therefore needs a constant, a field, an annotated getter and a setter together.
 * The class is Serializable, so any new field must also be a serializable type.
 */
package com.eltetec.base.db.entity;

import com.eltetec.base.db.annotations.Column;
import com.eltetec.base.db.annotations.Entity;
import com.eltetec.base.db.annotations.Id;

import java.io.Serializable;

/**
 * 行程（轨迹采集会话）。由 H5 的 startTrace 参数按字段名解析而来（JsonParse），
 * 轨迹点以其 JSON 文本存入 GXImLocation.SESSION，上传时据此取插件、类名和方法名。
 */
@Entity(table = GXImTraceSession.TABLE_NAME)
public class GXImTraceSession implements Serializable {

    public final static String TABLE_NAME = "GX_TRACE_SESSION";

    public final static String SESSION_ID = "SESSION_ID";
    public final static String ORG_ID = "ORG_ID";
    public final static String INSTANCE_ID = "INSTANCE_ID";
    public final static String PLUG_IN_ID = "PLUG_IN_ID";
    public final static String DATE = "DATE";
    public final static String CLASS_NAME = "CLASS_NAME";
    public final static String METHOD_NAME = "METHOD_NAME";
    public final static String INTERVAL_TIME = "INTERVAL_TIME";
    public final static String IS_CLOSED = "IS_CLOSED";

    private String sessionId;
    private String orgId;
    private String instance;        //租户id
    private String plugInId;
    private String date;            //开始日期 yyyy-MM-dd（服务器时间）
    private String className;       //上传轨迹点调用的 bean
    private String methodName;      //上传轨迹点调用的方法
    /**
     * This is a primitive int, so a session whose interval was never set reads as 0 rather than
     * null.
     */
    private int intervalTime;       //定位间隔，单位秒
    /**
     * This is a primitive int, so a newly constructed session starts at 0, which the field comment
     * gives as in progress.
     */
    private int isClosed;           //0 进行中，1 已结束

    public GXImTraceSession() {
    }

    @Id(SESSION_ID)
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Column(ORG_ID)
    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    @Column(INSTANCE_ID)
    public String getInstance() {
        return instance;
    }

    public void setInstance(String instance) {
        this.instance = instance;
    }

    @Column(PLUG_IN_ID)
    public String getPlugInId() {
        return plugInId;
    }

    public void setPlugInId(String plugInId) {
        this.plugInId = plugInId;
    }

    @Column(DATE)
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Column(CLASS_NAME)
    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    @Column(METHOD_NAME)
    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    @Column(INTERVAL_TIME)
    public int getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    @Column(IS_CLOSED)
    public int getIsClosed() {
        return isClosed;
    }

    public void setIsClosed(int isClosed) {
        this.isClosed = isClosed;
    }
}
