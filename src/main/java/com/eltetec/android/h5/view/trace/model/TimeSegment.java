/*
 * Groups consecutive track points into a segment, links segments into a chain, classifies each as
 * MOVE, STOP or UNDEFINED and builds an averaged centre point. setNearSegment links segments and
 * points points back to them. setType reads the previous segment's last point and, through
 * segmentMoveDistance, both segments' centre points. setSegmentCenterPoint attaches a stop
 * interval only when the type is already STOP, so the order of these two calls changes the
 * outcome.
 */
package com.eltetec.android.h5.view.trace.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class TimeSegment implements Serializable {
    //一段中的点。。
    private ArrayList<GeoItemTrace> points;


    //二次操作得来的属性。 移动状态。 中心点。 开始时间。 结束时间。 上一段，
    private MoveType moveType;
    /**
     * Synthetic CENTER point built by setSegmentCenterPoint; null until that runs.
     */
    private GeoItemTrace centerPoint;
    private Date startTime;
    private Date endDate;
    //上下段。
    private TimeSegment preTimeSegment;
    private TimeSegment nextTimeSegment;

    public ArrayList<GeoItemTrace> getPoints() {
        return points;
    }

    public void setPoints(ArrayList<GeoItemTrace> points) {
        this.points = points;
    }

    public MoveType getMoveType() {
        return moveType;
    }

    public void setMoveType(MoveType moveType) {
        this.moveType = moveType;
    }

    public GeoItemTrace getCenterPoint() {
        return centerPoint;
    }

    public void setCenterPoint(GeoItemTrace centerPoint) {
        this.centerPoint = centerPoint;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public TimeSegment getPreTimeSegment() {
        return preTimeSegment;
    }

    public void setPreTimeSegment(TimeSegment preTimeSegment) {
        this.preTimeSegment = preTimeSegment;
    }

    public TimeSegment getNextTimeSegment() {
        return nextTimeSegment;
    }

    public void setNextTimeSegment(TimeSegment nextTimeSegment) {
        this.nextTimeSegment = nextTimeSegment;
    }


    //设置段是处于什么状态
    //移动，停留
    public void setType() throws Exception {
        int dirX = 0;
        int dirY = 0;
        int forwadLatDir = 0;
        int forwadLonDir = 0;
        // The first point's directions are compared with the previous segment's last point, or
        // with 0 when there is none; that previous segment must hold at least one point.
        if (getPreTimeSegment() != null) {
            ArrayList<GeoItemTrace> li = getPreTimeSegment().getPoints();
            forwadLatDir = li.get(li.size() - 1).getLatDirection();
            forwadLonDir = li.get(li.size() - 1).getLonDirection();
        }

        //上下轨迹段中，和时间连续的。判断方向是否一致。
        for (int i = 0; i < getPoints().size(); i++) {
            if (i > 0) {
                forwadLatDir = getPoints().get(i - 1).getLatDirection();
                forwadLonDir = getPoints().get(i - 1).getLonDirection();
            }

            // dirX and dirY count direction flips along latitude and longitude respectively.
            if (getPoints().get(i).getLatDirection() != forwadLatDir) {
                dirX++;
            }
            if (getPoints().get(i).getLonDirection() != forwadLonDir) {
                dirY++;
            }
        }
        // Flip threshold of size / 3 + 0.5; for example, 6 points give 2.5.
        double seg = ((double) getPoints().size()) / 3 + 0.5;
        switch (getPoints().size()) {
            //个数为 1， 2， 3 定义为 待定
            case 1:
            case 2:
                setMoveType(MoveType.UNDEFINED);
                break;
            case 3:
                setMoveType(MoveType.UNDEFINED);
                break;
            // Covers more than three points, and also an empty list. Few flips on either axis mean
            // MOVE, unless the path totals 200 m or less and the centre lies within 200 m of the
            // previous centre, which gives STOP. Frequent flips on both axes give STOP. Example: 6
            // points, 2 latitude flips, a 150 m path and no centres yet ends as STOP.
            default:
                //大于3个点的
                if (Math.abs(dirX) <= seg || Math.abs(dirY) <= seg) {
                    //200米一段。 强行变为停留
                    if (getSetmentDistance() <= 200 && !segmentMoveDistance()) {
                        setMoveType(MoveType.STOP);
                        break;
                    }
                    setMoveType(MoveType.MOVE);
                } else {
                    setMoveType(MoveType.STOP);
                }
                break;
        }
    }


    //设置段的中心点
    public void setSegmentCenterPoint() throws Exception {
        //中心点。
        GeoItemTrace point;
        //经纬度累计
        long lat = 0, lon = 0;
        int accuracy = 0;
        // Sums run in long so that many micro-degree values cannot overflow before division; an
        // empty point list throws at get(0).
        for (GeoItemTrace geoItemTrace : getPoints()) {
            lat = lat + geoItemTrace.getLatitude();
            lon = lon + geoItemTrace.getLongitude();
            accuracy = accuracy + geoItemTrace.getAccuracy();
        }
        point = new GeoItemTrace();
        point.setPointType(PointType.CENTER);
        point.setTraceSessionId(getPoints().get(0).getTraceSessionId());
        // Integer division truncates the mean toward zero.
        point.setLatitude((int) (lat / getPoints().size()));
        point.setLongitude((int) (lon / getPoints().size()));
        point.setAccuracy(accuracy / getPoints().size());
        point.setTimeSegment(this);
        //时间
        long time = getPoints().get(0).getTraceTime().getTime();
        // Uses the midpoint of the first and last sample times, e.g. 1000 ms and 3000 ms give 2000
        // ms; a single point uses its own time.
        if (getPoints().size() > 1) {
            time = (getPoints().get(0).getTraceTime().getTime() + getPoints().get(getPoints().size() - 1).getTraceTime().getTime()) / 2;
        }
        point.setTraceTime(new Date(time));
        //时间段
        if (getMoveType() != null && getMoveType() == MoveType.STOP) {
            // A STOP segment records one interval from its first to its last sample time.
            Date startTime = getPoints().get(0).getTraceTime();
            Date endTime = getPoints().get(0).getTraceTime();
            if (getPoints().size() > 1) {
                endTime = getPoints().get(getPoints().size() - 1).getTraceTime();
            }
            PointStopTime pointStopTime = new PointStopTime(startTime, endTime);
            ArrayList<PointStopTime> l = new ArrayList<>();
            l.add(pointStopTime);
            point.setStopPointList(l);
        }

        setCenterPoint(point);
    }

    //设置段的上一段 下一段
    public static void setNearSegment(ArrayList<TimeSegment> segmentList) throws Exception {
        // Clears and relinks every segment to its list neighbours, and points each non-null member
        // point back to its segment.
        for (int i = 0; i < segmentList.size(); i++) {
            //设置点和段的关系
            for (GeoItemTrace geoItemTrace : segmentList.get(i).getPoints()) {
                if (geoItemTrace != null) {
                    geoItemTrace.setTimeSegment(segmentList.get(i));
                }
            }

            segmentList.get(i).setPreTimeSegment(null);
            segmentList.get(i).setNextTimeSegment(null);
            if (i > 0) {
                segmentList.get(i).setPreTimeSegment(segmentList.get(i - 1));
            }
            if (i < segmentList.size() - 1) {
                segmentList.get(i).setNextTimeSegment(segmentList.get(i + 1));
            }
        }
    }


    public boolean segmentMoveDistance() {
        if (getCenterPoint() == null || getPreTimeSegment() == null || getPreTimeSegment().getCenterPoint() == null) {
            return false;
        }
        // Threshold is POINT_MAX / 15, which is 200 m; returns false whenever either centre is
        // missing.
        return GeoItemTrace.getDistance(getCenterPoint(), getPreTimeSegment().getCenterPoint()) > GeoItemTrace.POINT_MAX / 15;
    }

    public int getSetmentDistance() throws Exception {
        int distance = 0;
        // Sums whole-metre hops between consecutive points, giving 0 for zero or one point.
        for (int i = 1; i < getPoints().size(); i++) {
            distance += GeoItemTrace.getDistance(getPoints().get(i), getPoints().get(i - 1));
        }
        return distance;
    }


}
