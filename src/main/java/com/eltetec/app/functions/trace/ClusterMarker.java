/*
 * A map marker that stands for a group of ImMarker points, holding its members, the grid box used
 * to test new points, and the IM name, number and session of the point that created it. Adding
 * members through AddMarker or setmMarkers updates mCenter, which is either fixed at the first
 * member's position or recomputed as the mean of all members.
 */
package com.eltetec.app.functions.trace;

import com.baidu.mapapi.model.LatLng;
import com.eltetec.app.model.MBound;

import java.util.ArrayList;
import java.util.List;

/**
 * 网格/聚合标记
 *
 */
public class ClusterMarker extends ImMarker {
    private LatLng mCenter; //网格中心点的经纬度
    private List<ImMarker> mMarkers = new ArrayList<>(); //网格包含的所有marker
    private MBound mGridBounds; //网格四边形东南西北的经纬度
    private String imNumber;
    private String imName;
    private String sessionId;

    /**
     * The center given here goes only to ImMarker; mCenter stays null until the first AddMarker or
     * setmMarkers call.
     */
    public ClusterMarker(LatLng center, String title, String description) {
        super(center, title, description);
    }

    /**
     * 计算网格中marker坐标平均数
     */
    private LatLng calAverageCenter() {
        int pointAmont = mMarkers.size();
        if (mMarkers.size() == 0)
            pointAmont = 1;
        // Sums are long, so many coordinates scaled by 1E6 add up without int overflow; members at
        // latitude 30.0 and 31.0 give 61000000 / 2 = 30500000, which is 30.5.
        long latitude = 0;
        long longitude = 0;

        for (int i = 0; i < pointAmont; i++) {
            latitude += (int) (mMarkers.get(i).getLatLng().latitude * 1E6);
            longitude += (int) (mMarkers.get(i).getLatLng().longitude * 1E6);
        }

        latitude = latitude / pointAmont;
        longitude = longitude / pointAmont;
        return new LatLng(latitude / 1E6, longitude / 1E6);
    }

    public void AddMarker(ImMarker marker, Boolean isAverageCenter) {
        mMarkers.add(marker);
        // Fixed mode sets the center once, from the first member, and never moves it; average mode
        // recomputes it over all members on every add.
        if (!isAverageCenter) {
            if (mCenter == null)
                mCenter = mMarkers.get(0).getLatLng();
        } else {
            mCenter = calAverageCenter();
        }
    }

    public LatLng getmCenter() {
        return mCenter;
    }

    public void setmCenter(LatLng mCenter) {
        this.mCenter = mCenter;
    }

    public List<ImMarker> getmMarkers() {
        return mMarkers;
    }

    public String getImNumber() {
        return imNumber;
    }

    public void setImNumber(String imNumber) {
        this.imNumber = imNumber;
    }

    public String getImName() {
        return imName;
    }

    public void setImName(String imName) {
        this.imName = imName;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setmMarkers(List<ImMarker> markers, Boolean isAverageCenter) {
        // Appends to the existing members rather than replacing them; in fixed mode the center
        // comes from the first given marker only if none is set yet.
        mMarkers.addAll(markers);
        if (!isAverageCenter) {
            if (mCenter == null)
                mCenter = markers.get(0).getLatLng();
        } else {
            mCenter = calAverageCenter();
        }
    }

    public MBound getmGridBounds() {
        return mGridBounds;
    }

    public void setmGridBounds(MBound mGridBounds) {
        this.mGridBounds = mGridBounds;
    }

}
