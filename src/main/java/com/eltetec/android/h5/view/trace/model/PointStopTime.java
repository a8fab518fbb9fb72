/*
 * Value object for one stop interval. Equality, hash code and ordering use only the start and end
 * times, so the lose flag never affects them. Two stops that differ only in lose are equal and
 * collide in sets. compareTo agrees with equals.
 */
package com.eltetec.android.h5.view.trace.model;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * 一段停留：开始和结束时间；lose 标记在合并停留段时被舍弃的段。
 * Two stops with the same start and end are equal; stops sort by start time, then end time.
 */
public class PointStopTime implements Serializable, Comparable<PointStopTime> {

    private Date startTime;
    private Date endTime;
    /**
     * Not part of equals, hashCode or compareTo.
     */
    private boolean lose;

    public PointStopTime() {
    }

    public PointStopTime(Date startTime, Date endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public boolean isLose() {
        return lose;
    }

    public void setLose(boolean lose) {
        this.lose = lose;
    }

    @Override
    public int compareTo(PointStopTime another) {
        int c = compareDate(startTime, another.startTime);
        // The end time only breaks ties: with the same start, the earlier end sorts first.
        return c != 0 ? c : compareDate(endTime, another.endTime);
    }

    // null 排在最前
    private static int compareDate(Date a, Date b) {
        if (a == null || b == null) {
            // a null and b set → -1; a set and b null → 1; both null → 0.
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a.compareTo(b);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PointStopTime)) {
            return false;
        }
        PointStopTime that = (PointStopTime) o;
        return Objects.equals(startTime, that.startTime) && Objects.equals(endTime, that.endTime);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal stops hash alike.
        return Objects.hash(startTime, endTime);
    }
}
