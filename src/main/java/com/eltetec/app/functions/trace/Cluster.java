/*
 * Groups located people into map clusters and renders each cluster's marker icon. createCluster
 * clears the previous result and feeds each RecentLocation to addCluster, which either joins the
 * closest existing cluster within mDistance or starts a new one. It then runs setClusterDrawable
 * on every cluster and returns them in a fresh list. Clusters build up in mClusterMarkers, shared
 * by these steps, so the result depends on input order: a point can only join a cluster created by
 * an earlier point.
 */
package com.eltetec.app.functions.trace;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.eltetec.app.R;
import com.eltetec.app.model.MBound;
import com.eltetec.app.utils.AvatarUtil;
import com.eltetec.app.utils.MapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图单个坐标圆心，画图标等操作
 *
 */
public class Cluster {
    /**
     * 网格大小
     */
    private int mGridSize;

    /**
     * 聚合标记列表
     */
    private ArrayList<ClusterMarker> mClusterMarkers;

    /**
     * 活动上级对象
     */
    private Activity activity;

    /**
     * 视图地图对象
     */
    private MapView mMapView;

    /**
     * 是否平均位置
     */
    private Boolean isAverageCenter;

    /**
     * 半径
     */
    private double mDistance;


    /**
     * isAverageCenter is handed to every AddMarker call; distance is the exclusive upper limit on
     * how far a cluster center may be from a point for addCluster to try joining it.
     */
    public Cluster(Activity activity, MapView mMapView, Boolean isAverageCenter, int gridSize, double distance) {
        this.activity = activity;
        this.mMapView = mMapView;
        this.isAverageCenter = isAverageCenter;
        this.mGridSize = gridSize;
        this.mDistance = distance;
        mClusterMarkers = new ArrayList<>();
    }

    /**
     * 创建用来判断网格的聚合标记对象
     *
     * @param markerList
     */
    public ArrayList<ClusterMarker> createCluster(List<RecentLocation> markerList) {
        // Clearing makes each call start with no clusters; the returned list is separate, so a
        // later call clears mClusterMarkers but not a list already returned.
        mClusterMarkers.clear();
        ArrayList<ClusterMarker> allClusterMarkers = new ArrayList<>();

        // 聚合标记
        for (int i = 0; i < markerList.size(); i++) {
            addCluster(markerList.get(i));
        }

        // 循环聚合标记，改变图标并放置到地图上
        for (int i = 0; i < mClusterMarkers.size(); i++) {
            ClusterMarker marker = mClusterMarkers.get(i);
            // Icons are drawn only after all points are placed, because a cluster's icon depends
            // on its final member count.
            setClusterDrawable(marker);
            allClusterMarkers.add(marker);
        }

        return allClusterMarkers;
    }

    private void addCluster(RecentLocation recentLocation) {
        ImMarker imMarker = recentLocation.imMarker;
        LatLng markGeo = imMarker.getLatLng();
        ClusterMarker clusterContain = null;
        ClusterMarker newCluster;

        // 第一个点，执行添加cluster
        if (mClusterMarkers.size() == 0) {
            // The first point has nothing to compare with, so it always starts a cluster.
            newCluster = new ClusterMarker(imMarker.getLatLng(), imMarker.getTitle(), imMarker.getDescription());
            newCluster.setIconBitmap(imMarker.getIconBitmap());
            newCluster.AddMarker(imMarker, isAverageCenter);
            // A cluster keeps the name, number and session of the point that created it; points
            // joining later do not change them.
            newCluster.setImName(recentLocation.userName);
            newCluster.setImNumber(recentLocation.imNumber);
            newCluster.setSessionId(recentLocation.sessionId);
            //获取周边网格的东南西北边界
            MBound mGridBounds = new MBound((int) (markGeo.latitude * 1E6), (int) (markGeo.longitude * 1E6), (int) (markGeo.latitude * 1E6), (int) (markGeo.longitude * 1E6));
            mGridBounds = MapUtils.getExtendedBounds(mMapView, mGridBounds, mGridSize);
            newCluster.setmGridBounds(mGridBounds);
            mClusterMarkers.add(newCluster);
            return;
        }

        // 第一个点以外的点，就要分情况了
        double distance = mDistance;
        // The limit starts at mDistance and shrinks to each closer center found; with mDistance
        // 100 and centers at 80 and 50, clusterContain ends as the one at 50, or stays null if
        // none is closer than 100.
        for (int i = 0; i < mClusterMarkers.size(); i++) {
            ClusterMarker clusterCenter = mClusterMarkers.get(i);
            LatLng center = clusterCenter.getmCenter();

            //计算网格中心到marker的距离
            double d = DistanceUtil.getDistance(center, imMarker.getLatLng());
            if (d < distance) {
                distance = d;
                clusterContain = clusterCenter;
            }
        }

        //如果最近的一个中心点的网格在距离内，就把该对象加入到临近对象中
        if (clusterContain != null && isMarkersInCluster(markGeo, clusterContain.getmGridBounds())) {
            //将需要聚合的点加入Cluster对象中
            clusterContain.AddMarker(imMarker, isAverageCenter);
        } else {
            //如果不是，就创建一个新的Cluster对象
            newCluster = new ClusterMarker(imMarker.getLatLng(), imMarker.getTitle(), imMarker.getDescription());
            // Reached when no center is near enough or the point lies outside the nearest
            // cluster's grid box; only the nearest cluster is tested, so a point can start a new
            // cluster even when a farther cluster's box holds it.
            newCluster.setIconBitmap(imMarker.getIconBitmap());
            newCluster.AddMarker(imMarker, isAverageCenter);
            newCluster.setImName(recentLocation.userName);
            newCluster.setImNumber(recentLocation.imNumber);
            newCluster.setSessionId(recentLocation.sessionId);
            // Bounds are built exactly as for the first point.
            MBound mGridBounds = new MBound((int) (markGeo.latitude * 1E6), (int) (markGeo.longitude * 1E6), (int) (markGeo.latitude * 1E6), (int) (markGeo.longitude * 1E6));
            mGridBounds = MapUtils.getExtendedBounds(mMapView, mGridBounds, mGridSize);
            newCluster.setmGridBounds(mGridBounds);
            mClusterMarkers.add(newCluster);
        }
    }

    /**
     * 重定义聚合Marker的图标
     */
    public void setClusterDrawable(ClusterMarker mCluster) {
        // Two or more members get a badge with the count; a single member gets its title and the
        // avatar for the cluster's own number.
        int markNum = mCluster.getmMarkers().size();
        if (markNum >= 2) {
            // 多个人的显示效果
            View view = LayoutInflater.from(activity).inflate(R.layout.drawable_mark, null);
            TextView numText = view.findViewById(R.id.drawble_mark);
            numText.setPadding(2, 2, 2, 2);
            numText.setText(String.valueOf(markNum));
            Bitmap clusterDrawable = MapUtils.convertViewToBitmap(view);
            // Every member marker gets the same bitmap as the cluster, keeping the cluster icon
            // and its members' icons in step.
            for (ImMarker m : mCluster.getmMarkers()) {
                m.setIconBitmap(clusterDrawable);
            }
            mCluster.setIconBitmap(clusterDrawable);
        } else {
            // 单个人的显示效果
            View view = LayoutInflater.from(activity).inflate(R.layout.drawable_mark_single, null);
            TextView numText = view.findViewById(R.id.drawble_mark_sngle);
            // The title is the one passed to the constructor, taken from the point that created
            // the cluster.
            numText.setText(mCluster.getTitle());
            // The AvatarUtil result is used as a local file path; an empty result falls back to
            // the default person image and background.
            String imageUrl = AvatarUtil.getAvatar(mCluster.getImNumber());
            ImageView imageImg = view.findViewById(R.id.drawble_mark_sngle_img);
            if (!TextUtils.isEmpty(imageUrl)) {
                Bitmap bitmap = BitmapFactory.decodeFile(imageUrl);
                imageImg.setImageBitmap(bitmap);
            } else {
                imageImg.setImageResource(R.mipmap.icon_default_person);
                imageImg.setBackgroundResource(R.drawable.icon_default_bg);
            }
            Bitmap clusterDrawable = MapUtils.convertViewToBitmap(view);
            for (ImMarker m : mCluster.getmMarkers()) {
                m.setIconBitmap(clusterDrawable);
            }
            mCluster.setIconBitmap(clusterDrawable);
        }
    }


    /**
     * 判断一个点是否在cluster内
     *
     * @param markerGeo
     * @param gridBounds
     */
    private Boolean isMarkersInCluster(LatLng markerGeo, MBound gridBounds) {
        // Scaled and truncated the same way as the bounds, so the comparison is in one unit.
        int latitude = (int) (markerGeo.latitude * 1E6);
        int longitude = (int) (markerGeo.longitude * 1E6);

        // All four comparisons are strict, so a point lying exactly on an edge, such as latitude
        // equal to getRightTopLat, counts as outside.
        if (latitude > gridBounds.getLeftBottomLat()
                && latitude < gridBounds.getRightTopLat()
                && longitude > gridBounds.getLeftBottomLng()
                && longitude < gridBounds.getRightTopLng())
            return true;
        else
            return false;
    }

}
