/*
 * Serializable record of one sign-in whose fields all take part in standard Java serialization,
 * since none is transient. The fields are plain values with no checks, and the coordinates and
 * time keep the formats described below.
 */
package com.eltetec.app.model;

import java.io.Serializable;

/**
 * 外出签到记录. x and y are latitude and longitude in micro-degrees (× 1E6), time is
 * "yyyy-MM-dd HH:mm:ss" and photoId is the UUID of the photo file. userName and imNumber are
 * filled in by the client.
 */
public class Sign implements Serializable {
    /**
     * x holds latitude and y holds longitude, the reverse of the usual horizontal x; 31.2 degrees
     * north is x = 31200000.
     */
    private int x;
    private int y;
    /**
     * Kept as text, so time arithmetic needs parsing; the fixed-width format still sorts correctly
     * as a plain string.
     */
    private String time;
    private String remark;
    private String photoId;
    private String userName;
    private String imNumber;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getImNumber() {
        return imNumber;
    }

    public void setImNumber(String imNumber) {
        this.imNumber = imNumber;
    }
}
