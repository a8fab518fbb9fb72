/*
 * Holds one serializable trace sample. It stores an accuracy value, latitude and longitude as
 * plain ints, the id of the trace session the sample belongs to, and its time as a long. Each
 * field is set and read through a plain getter and setter pair with no checks.
 */
package com.eltetec.app.model;

import java.io.Serializable;

/**
 * Implementing Serializable lets an instance be passed whole as an Intent or Bundle extra. The
 * ints and the long default to 0 and the session id to null until set.
 */
public class TraceItem implements Serializable {
    private int accuracy;
    private int latitude;
    private int longitude;
    private String traceSessionId;
    private long traceTime;


    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public int getLatitude() {
        return latitude;
    }

    public void setLatitude(int latitude) {
        this.latitude = latitude;
    }

    public int getLongitude() {
        return longitude;
    }

    public void setLongitude(int longitude) {
        this.longitude = longitude;
    }

    public String getTraceSessionId() {
        return traceSessionId;
    }

    public void setTraceSessionId(String traceSessionId) {
        this.traceSessionId = traceSessionId;
    }

    public long getTraceTime() {
        return traceTime;
    }

    public void setTraceTime(long traceTime) {
        this.traceTime = traceTime;
    }

    @Override
    public String toString() {
        return "TraceItem{" +
                "accuracy=" + accuracy +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", traceSessionId='" + traceSessionId + '\'' +
                ", traceTime=" + traceTime +
                '}';
    }
}
