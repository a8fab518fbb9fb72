/*
 * Holds one timestamped location sample, with coordinates stored as integer micro-degrees, plus
 * static routines that clean a recorded track. geoItemTraceArrayList copies incoming items.
 * removeInvalidPoint then marks SPECIAL points, drops samples faster than 100 m/s, links
 * neighbours via setNearPoint, sets per-axis direction flags, and finally strips sharp spikes in
 * remove. The prePoint/nextpoint links are shared state read by remove and setDirection, so
 * setNearPoint must run after any change to list order. getDistance and getDistanceDouble supply
 * haversine distances in metres for the distance thresholds.
 */
package com.eltetec.android.h5.view.trace.model;

import com.eltetec.im.protocol.dto.GeoTraceItem;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class GeoItemTrace implements Serializable {
    private UUID traceSessionId;

    private Date traceTime;

    /**
     * Degrees scaled by 1,000,000, since getDistance divides by that factor; e.g. 39908000 means
     * 39.908°.
     */
    private int latitude;

    private int longitude;

    private int accuracy;
    private PointType pointType;
    /**
     * +1 when latitude is strictly greater than the predecessor's and -1 otherwise; lonDirection
     * follows the same rule for longitude. Both stay 0 until setDirection reaches a point that has
     * a predecessor.
     */
    private int latDirection;
    private int lonDirection;
    /**
     * Links to neighbouring samples, rebuilt by setNearPoint; remove walks two steps each way
     * through them.
     */
    private GeoItemTrace prePoint;
    private GeoItemTrace nextpoint;

    /**
     * Set only on centre points of STOP segments, with one entry spanning the segment's first to
     * last sample time.
     */
    private ArrayList<PointStopTime> stopPointList;
    /**
     * Assigned by TimeSegment.setNearSegment, or by setSegmentCenterPoint for centre points.
     */
    private TimeSegment timeSegment;
    //参考距离（米）
    public static final int POINT_MAX = 3000;
    //5分钟的毫秒数。
    public static final long TIME = 1000 * 60 * 5L;
    //两个点的最大时间差。
    public static final long TIME_MAX = 1000 * 60 * 5L;


    public UUID getTraceSessionId() {
        return traceSessionId;
    }

    public void setTraceSessionId(UUID traceSessionId) {
        this.traceSessionId = traceSessionId;
    }

    public Date getTraceTime() {
        return traceTime;
    }

    public void setTraceTime(Date traceTime) {
        this.traceTime = traceTime;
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

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public PointType getPointType() {
        return pointType;
    }

    public void setPointType(PointType pointType) {
        this.pointType = pointType;
    }

    public int getLatDirection() {
        return latDirection;
    }

    public void setLatDirection(int latDirection) {
        this.latDirection = latDirection;
    }

    public int getLonDirection() {
        return lonDirection;
    }

    public void setLonDirection(int lonDirection) {
        this.lonDirection = lonDirection;
    }

    public GeoItemTrace getPrePoint() {
        return prePoint;
    }

    public void setPrePoint(GeoItemTrace prePoint) {
        this.prePoint = prePoint;
    }

    public GeoItemTrace getNextpoint() {
        return nextpoint;
    }

    public void setNextpoint(GeoItemTrace nextpoint) {
        this.nextpoint = nextpoint;
    }

    public ArrayList<PointStopTime> getStopPointList() {
        return stopPointList;
    }

    public void setStopPointList(ArrayList<PointStopTime> stopPointList) {
        this.stopPointList = stopPointList;
    }

    public TimeSegment getTimeSegment() {
        return timeSegment;
    }

    public void setTimeSegment(TimeSegment timeSegment) {
        this.timeSegment = timeSegment;
    }

    /**
     * Copies accuracy, coordinates, session id and time; point type, directions and neighbour
     * links stay unset until removeInvalidPoint runs.
     */
    public static ArrayList<GeoItemTrace> geoItemTraceArrayList(List<GeoTraceItem> mapDataList) throws Exception {
        ArrayList<GeoItemTrace> traceItemArrayList = new ArrayList<>();
        for (GeoTraceItem traceItem : mapDataList) {
            GeoItemTrace itemTrace = new GeoItemTrace();
            itemTrace.setAccuracy(traceItem.getAccuracy());
            itemTrace.setLatitude(traceItem.getLatitude());
            itemTrace.setLongitude(traceItem.getLongitude());
            itemTrace.setTraceSessionId(traceItem.getTraceSessionId());
            itemTrace.setTraceTime(traceItem.getTraceTime());
            traceItemArrayList.add(itemTrace);
        }
        return traceItemArrayList;
    }


    /**
     * 去除异常点
     *
     * @param geoTranceList
     */
    public static void removeInvalidPoint(ArrayList<GeoItemTrace> geoTranceList) throws Exception {
        // The list must be non-empty, or get(0) throws. Each later point is compared with the
        // point currently before it, so after a removal the next sample is measured against the
        // last kept one.
        geoTranceList.get(0).setPointType(PointType.NORMAL);

        if (geoTranceList.size() >= 2) {
            for (int i = 1; i < geoTranceList.size(); i++) {
                geoTranceList.get(i).setPointType(PointType.NORMAL);
                //距离超过最大值 且 时间超过最大值 为特殊点
                int distance = GeoItemTrace.getDistance(geoTranceList.get(i - 1), geoTranceList.get(i));
                // SPECIAL needs both a jump over 3000 m and a gap over 300000 ms (5 minutes); a
                // long pause alone or a fast jump alone stays NORMAL.
                if ((distance > GeoItemTrace.POINT_MAX && GeoItemTrace.timeInterval(geoTranceList.get(i - 1).getTraceTime(), geoTranceList.get(i).getTraceTime()) > GeoItemTrace.TIME_MAX)) {
                    geoTranceList.get(i).setPointType(PointType.SPECIAL);
                }
                //速度超过100 为异常点。 去除
                long t = (geoTranceList.get(i).getTraceTime().getTime() - geoTranceList.get(i - 1).getTraceTime().getTime()) / 1000;
                // t is whole seconds and distance / t is integer division: 505 m in 5 s gives 101
                // and is dropped, while 504 m gives 100 and is kept. A t of 0 or less skips the
                // check. The i-- keeps the loop on the element that slid into slot i.
                if (t > 0 && distance / t > 100) {
                    geoTranceList.remove(i);
                    i--;
                }
            }
            //设置附近点
            setNearPoint(geoTranceList);
            setDirection(geoTranceList);

        }

        // Runs for every size; remove returns early below five points, which covers lists that
        // never got neighbour links.
        remove(geoTranceList);
    }

    //去除前后点之间突出的尖角点
    private static void remove(ArrayList<GeoItemTrace> list) {

        try {
            // Five points is the minimum for a candidate with two neighbours on each side. An
            // exception ends the pass without rethrowing, leaving the list unchanged if it happens
            // before the rebuild.
            if (list.size() < 5) {
                return;
            }
            // Deletions go to a copy, so loop bounds and neighbour chains stay fixed during the
            // pass. A point is judged against its original neighbours even if one of them was just
            // removed.
            ArrayList<GeoItemTrace> tempList = new ArrayList<>();
            tempList.addAll(list);
            // g runs from 2 to size - 3, so p2 and n2 always exist.
            for (int g = 2; g < list.size() - 2; g++) {
                GeoItemTrace c = list.get(g);
                GeoItemTrace p1 = list.get(g).getPrePoint();
                GeoItemTrace p2 = p1.getPrePoint();
                GeoItemTrace n1 = list.get(g).getNextpoint();
                GeoItemTrace n2 = n1.getNextpoint();
                //前前 到 后后 时间大于 15分钟不操作
                if (n2.getTraceTime().getTime() - p2.getTraceTime().getTime() <= GeoItemTrace.TIME * 3) {
                    // yd and xd measure c's offset from p1 and n1 in latitude and longitude; yc
                    // and xc are the sums of coordinate differences among the surrounding points,
                    // as written. c is deleted only when all three hold: it exceeds the
                    // surroundings on at least one axis, p2 to n2 spans at most 15 minutes, and
                    // the angle at c is under 45°.
                    int yd = Math.abs(c.getLatitude() - p1.getLatitude()) + Math.abs(c.getLatitude() - n1.getLatitude());
                    int yc = Math.abs(p1.getLongitude() - n1.getLongitude()) + Math.abs(p1.getLatitude() - p2.getLatitude()) + Math.abs(n1.getLatitude() - n2.getLatitude());
                    int xd = Math.abs(c.getLongitude() - p1.getLongitude()) + Math.abs(c.getLongitude() - n1.getLongitude());
                    int xc = Math.abs(p1.getLatitude() - n1.getLatitude()) + Math.abs(p1.getLongitude() - p2.getLongitude()) + Math.abs(n1.getLongitude() - n2.getLongitude());

                    if (yd <= yc && xd <= xc) {
                        continue;
                    }
                    //当前点处的夹角小于45度，才能删除。。
                    if (!smallDegrees(c, p1, n1)) {
                        continue;
                    }

                    // ArrayList.remove(Object) uses equals, which this class does not override, so
                    // exactly this instance goes.
                    tempList.remove(list.get(g));
                }
            }
            list.clear();
            list.addAll(tempList);
            setNearPoint(list);
            setDirection(list);

        } catch (Exception e) {
        }
    }

    /**
     * Applies the law of cosines, where the side opposite c is p1–n1. With sides of 100 m to each
     * neighbour and a p1–n1 side of 50 m, cos = (10000 + 10000 - 2500) / 20000 = 0.875. That
     * exceeds cos 45° ≈ 0.707, so the angle of about 29° counts as small.
     */
    private static boolean smallDegrees(GeoItemTrace c, GeoItemTrace p1, GeoItemTrace n1) {
        double sideC = getDistanceDouble(p1, n1);
        double sideP = getDistanceDouble(c, n1);
        double sideN = getDistanceDouble(c, p1);
        // p1 and n1 at the same spot means the track doubles back at c, which counts as a small
        // angle.
        if (sideC == 0) {
            return true;
        }
        // c coinciding with a neighbour leaves the angle undefined; returning false also avoids
        // dividing by zero.
        if (sideN == 0 || sideP == 0) {
            return false;
        }
        double cos = (Math.pow(sideP, 2) + Math.pow(sideN, 2) - Math.pow(sideC, 2)) / (2 * sideP * sideN);
        return cos > Math.cos(Math.toRadians(45));
    }


    /**
     * 计算当前点是在前一个点的 南北。。 还是 再向东南北。，
     * 设置上当前点的 上下左右。
     * -1 表示向下 。。1表示向上。
     *
     * @param sourceArrayList
     */
    public static void setDirection(ArrayList<GeoItemTrace> sourceArrayList) throws Exception {
        // Points without a predecessor keep their current values. Equal coordinates give -1, so
        // only a strict increase yields 1.
        for (GeoItemTrace geoItemTrace : sourceArrayList) {
            //如果前一个点为空 不操作
            if (geoItemTrace.getPrePoint() == null) {
                continue;
            }
            int latDirection = -1;
            if (geoItemTrace.getLatitude() - geoItemTrace.getPrePoint().getLatitude() > 0) {
                latDirection = 1;
            }
            int lonDirection = -1;
            if (geoItemTrace.getLongitude() - geoItemTrace.getPrePoint().getLongitude() > 0) {
                lonDirection = 1;
            }
            //设置上下左右轨迹，和左右位置。。
            geoItemTrace.setLatDirection(latDirection);
            geoItemTrace.setLonDirection(lonDirection);
        }
    }


    /**
     * Returns d2 minus d1 in milliseconds, which is negative when d2 is earlier, and 0 when either
     * date is null.
     */
    public static long timeInterval(Date d1, Date d2) {
        long interval = 0;
        if (d1 == null || d2 == null) {
            return 0;
        }
        try {
            interval = (d2.getTime() - d1.getTime());
        } catch (Throwable e) {
            return 0;
        }
        return interval;
    }


    /**
     * 根据经纬度计算两点的距离
     *
     * @param firstPoint  查询的坐标
     * @param secondPoint 查询的坐标
     * @return 距离（米）
     */
    public static int getDistance(GeoItemTrace firstPoint, GeoItemTrace secondPoint) {
        // Haversine distance on a sphere of radius 6378137 m, truncated toward zero to whole
        // metres; any exception yields 0. One micro-degree of latitude is about 0.11 m.
        int distance = 0;
        try {
            double lng1 = firstPoint.getLongitude() * 1.0 / 1000000;
            double lat1 = firstPoint.getLatitude() * 1.0 / 1000000;
            double lng2 = secondPoint.getLongitude() * 1.0 / 1000000;
            double lat2 = secondPoint.getLatitude() * 1.0 / 1000000;

            double radLat1 = lat1 * Math.PI / 180;
            double radLat2 = lat2 * Math.PI / 180;
            double latDiffRad = radLat1 - radLat2;
            double lngDiffRad = lng1 * Math.PI / 180 - lng2 * Math.PI / 180;
            double distanceTemp = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(latDiffRad / 2), 2)
                    + Math.cos(radLat1) * Math.cos(radLat2)
                    * Math.pow(Math.sin(lngDiffRad / 2), 2)));
            distanceTemp = distanceTemp * 6378137;
            distance = (int) distanceTemp;
        } catch (Throwable e) {
        }
        return distance;
    }

    /**
     * Same formula as getDistance without int truncation, so the short triangle sides in
     * smallDegrees keep their fractions.
     */
    public static double getDistanceDouble(GeoItemTrace firstPoint, GeoItemTrace secondPoint) {
        double distance = 0;
        try {
            double lng1 = firstPoint.getLongitude() * 1.0 / 1000000;
            double lat1 = firstPoint.getLatitude() * 1.0 / 1000000;
            double lng2 = secondPoint.getLongitude() * 1.0 / 1000000;
            double lat2 = secondPoint.getLatitude() * 1.0 / 1000000;

            double radLat1 = lat1 * Math.PI / 180;
            double radLat2 = lat2 * Math.PI / 180;
            double latDiffRad = radLat1 - radLat2;
            double lngDiffRad = lng1 * Math.PI / 180 - lng2 * Math.PI / 180;
            distance = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(latDiffRad / 2), 2)
                    + Math.cos(radLat1) * Math.cos(radLat2)
                    * Math.pow(Math.sin(lngDiffRad / 2), 2)));
            distance = distance * 6378137;
        } catch (Throwable e) {
        }
        return distance;
    }

    //设置前后点数据
    public static void setNearPoint(ArrayList<GeoItemTrace> list) {
        // Rebuilds links from list order: each nextpoint is the following element or null, and
        // every element after the first gets the previous element as prePoint. The first element's
        // existing prePoint is left as it was.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setNextpoint(null);
            if (i != 0 || list.get(i).getPrePoint() == null) {
                list.get(i).setPrePoint(null);
            }
            if (i > 0) {
                list.get(i).setPrePoint(list.get(i - 1));
            }
            if (i < list.size() - 1) {
                list.get(i).setNextpoint(list.get(i + 1));
            }
        }
    }

    /**
     * Converts metres to kilometres with one decimal, e.g. 1234 gives "1.2km" and 0 gives "0.0km",
     * using DecimalFormat's default half-even rounding.
     */
    public static String distance(int dis) {
        float disF=dis/1000.0f;
        DecimalFormat decimalFormat=new DecimalFormat ("##0.0");//构造方法的字符格式这里如果小数不足1位,会以0补足.
        return decimalFormat.format(disF)+"km";//format 返回的是字符串
    }


}
