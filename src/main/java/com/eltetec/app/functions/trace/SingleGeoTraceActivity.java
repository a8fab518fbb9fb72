/*
 * Shows one user's location trace for a session on a Baidu map, with summary figures for stops,
 * sign-ins, duration and distance. onCreate builds the marker icons and starts requestData on a
 * pooled thread. requestData fetches trace items and sign-ins, setAllPoint converts them, and
 * handData cleans and segments the points, chooses how to draw them and fills the summary views.
 * allPoint holds the processed points and currentPoint holds the subset shown for the range chosen
 * on the range bar. The zIndex of each marker is an index into currentPoint, or into signs for
 * sign markers, which is how the click handler finds the data behind a marker. Redraws go through
 * setPoint, which clears the map and hands the list to a PointDrawThread.
 */
package com.eltetec.app.functions.trace;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.eltetec.android.GXClient;
import com.eltetec.android.h5.model.OpenTrace;
import com.eltetec.android.h5.view.trace.model.GeoItemTrace;
import com.eltetec.android.h5.view.trace.model.MoveType;
import com.eltetec.android.h5.view.trace.model.PointStopTime;
import com.eltetec.android.h5.view.trace.model.PointType;
import com.eltetec.android.h5.view.trace.model.TimeSegment;
import com.eltetec.android.h5.view.widgets.GXInvokeProgressDialog;
import com.eltetec.android.invoke.Invoke;
import com.eltetec.android.utils.JsonParse;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;
import com.eltetec.app.chat.singlechat.ChatActivity;
import com.eltetec.app.model.Sign;
import com.eltetec.app.model.TraceInfo;
import com.eltetec.app.model.TraceItem;
import com.eltetec.app.utils.AvatarUtil;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.utils.ToastUtil;
import com.eltetec.base.utils.InvokeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人轨迹
 */
public class SingleGeoTraceActivity extends BaseActivity
{
    /**
     * baidu map
     */
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    /**
     * an dialog for loading.
     */
    private GXInvokeProgressDialog imProgressDialog;
    /**
     * all trace item .
     */
    private ArrayList<GeoItemTrace> allPoint = new ArrayList<>();
    /**
     * Unfiltered items as received, kept only to count location points in the label, because
     * allPoint loses points to removeInvalidPoint and to segmentation.
     */
    private ArrayList<TraceItem> allPointWithoutRemove = new ArrayList<>();

    /**
     * Points for the current time range; marker zIndex values index this list, so it must not
     * change between drawing and a marker click.
     */
    private ArrayList<GeoItemTrace> currentPoint = new ArrayList<>();
    /**
     * Sign-ins from the response; a sign marker's zIndex is its index here.
     */
    private ArrayList<Sign> signs = new ArrayList<>();

    private OpenTrace openTrace;
    /**
     * initPoint draws NORMAL points only when the zoom is strictly above this level, so 16 itself
     * hides them.
     */
    public static final int LEVEL_START_SHOW_POINT = 16;// 开始显示小图标的层级
    public static final int LEVEL_INIT = 14;

    /**
     * Zero means no zoom has been recorded yet; the zoom listener uses it to skip the first status
     * change.
     */
    private float lastZoom = 0;// 上次缩放比例
    private BitmapDescriptor startDescriptor;
    private BitmapDescriptor endDescriptor;
    private BitmapDescriptor centerDescriptor;
    /** 小图标 **/
    private BitmapDescriptor descriptor;
    /** 停留点起点 **/
    private BitmapDescriptor startStopDescriptor;
    /** 停留点终点 **/
    private BitmapDescriptor endStopDescriptor;
    /** 签到 **/
    private BitmapDescriptor signDescriptor;

    /**
     * Marker for a trace whose two ends are close together and both moving; startEndYelDesc marks
     * an end or a whole trace that counts as a stop.
     */
    private BitmapDescriptor startEndBlueDesc;
    private BitmapDescriptor startEndYelDesc;
    /**
     * Polylines from the last drawLine call, kept so the next call can remove them before drawing
     * new ones.
     */
    private ArrayList<Overlay> lineOverlay = new ArrayList<>();
    private TextView tvPointCount;

    /**
     * Builds the request description with a fixed plug-in id, handler class and command, and
     * passes it to the activity under the "open_trace" extra that onCreate reads back.
     */
    public static void start(Context context, String sessionId, String userId, String userName)
    {
        OpenTrace openTrace = new OpenTrace();
        openTrace.setPlugInId("CN.ZHIXL.ATTENDENCE");
        openTrace.setClassName("cn.zhixl.attendence.handler.geoTraceHandler");
        openTrace.setCommand("getGeoTraceLog");
        openTrace.setSessionId(sessionId);
        openTrace.setUserId(userId);
        openTrace.setUserName(userName);
        openTrace.setOrgId(GXClient.getInstance().getUserInfoManager().getCurOrgId());

        Intent intent = new Intent(context, SingleGeoTraceActivity.class);
        intent.putExtra("open_trace", openTrace);
        context.startActivity(intent);
    }

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        openTrace = (OpenTrace) getIntent().getSerializableExtra("open_trace");
        // Without a request nothing below runs and mMapView stays null; the lifecycle overrides
        // check mMapView for this case.
        if (openTrace == null)
        {
            return;
        }

        initTopView();
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // 去掉缩放控件
        mMapView.showZoomControls(false);
        tvPointCount = (TextView) findViewById(R.id.tv_points);

        // 地图点击事件处理
        mBaiduMap.setOnMarkerClickListener(marker -> {
            if (marker != null)
            {
                try
                {
                    // The zIndex was set by addMark to a list index, so it identifies the marker's
                    // data rather than its drawing order.
                    int index = marker.getZIndex();
                    View view = LayoutInflater.from(SingleGeoTraceActivity.this).inflate(R.layout.map_btn, null);
                    Button btn = (Button) view.findViewById(R.id.btn);
                    btn.setBackgroundResource(R.drawable.title_function_bg);

                    // Sign markers all carry the title "sign", so a title equal to "sign" routes
                    // to the sign list before any lookup in currentPoint.
                    if (!TextUtils.isEmpty(marker.getTitle()) && marker.getTitle().equals("sign"))
                    {
                        // showSignPoint used the index in signs as the zIndex, so this get returns
                        // the sign behind the marker.
                        Sign imSign = signs.get(index);
                        imSign.setUserName(openTrace.getUserName());
                        mBaiduMap.hideInfoWindow();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("sign", imSign);
                        Intent intent = new Intent(SingleGeoTraceActivity.this, SignPhotoActivity.class);
                        intent.putExtra("open_trace", openTrace);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        return true;
                    }
                    // currentPoint may have been rebuilt by a range change, so an index outside it
                    // is ignored and the click is still consumed.
                    if (index < 0 || currentPoint.size() <= index || currentPoint.get(index) == null)
                    {
                        return true;
                    }
                    GeoItemTrace point = currentPoint.get(index);
                    // Stop markers open the stop-interval dialog instead of an info window; the
                    // synthetic point from getBothEndStopTimes reaches this branch through marker
                    // zIndex 0.
                    if (point.getPointType() == PointType.CENTER && point.getStopPointList() != null)
                    {
                        mBaiduMap.hideInfoWindow();
                        showStopDetial(point.getStopPointList());
                        return true;
                    }
                    // Markers added with an empty title, such as CENTER and stop-end markers, show
                    // nothing on click.
                    String msg = marker.getTitle();
                    if (TextUtils.isEmpty(msg))
                    {
                        return true;
                    }
                    btn.setText(msg);
                    // The info window shows the title on a button image, offset by -47 on the y
                    // axis so it sits above the marker icon.
                    mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view), marker.getPosition(), -47, null);
                    mBaiduMap.showInfoWindow(mInfoWindow);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            // Returning true consumes every click, including ones that show nothing.
            return true;
        });

        //设定地图单击事件处理
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener()
        {

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi)
            {
                return false;
            }

            @Override
            public void onMapClick(LatLng point)
            {
                // Tapping empty map closes any open info window.
                mBaiduMap.hideInfoWindow();
            }
        });

        // 初始定位数据
        MyLocationData locData = new MyLocationData.Builder().accuracy(1).direction(100)
                .latitude(39.933859).longitude(116.400191).build();
        // Sets a fixed location overlay until setCenterPoint replaces it after a range change.
        mBaiduMap.setMyLocationData(locData);

        imProgressDialog = new GXInvokeProgressDialog(this, getResources().getString(R.string.loading));

        // Each marker icon is built once by inflating a layout, setting its background and
        // snapshotting the view; onDestroy recycles most of these descriptors.
        View v = LayoutInflater.from(this).inflate(R.layout.image_start_big, null);
        v.findViewById(R.id.image).setBackgroundResource(R.drawable.icon_gco_start_stop);
        startStopDescriptor = BitmapDescriptorFactory.fromView(v);

        v = LayoutInflater.from(this).inflate(R.layout.image_start_big, null);
        v.findViewById(R.id.image).setBackgroundResource(R.drawable.icon_gco_end_stop);
        endStopDescriptor = BitmapDescriptorFactory.fromView(v);

        v = LayoutInflater.from(this).inflate(R.layout.image_start_big, null);
        v.findViewById(R.id.image).setBackgroundResource(R.drawable.icon_gco_sign);
        signDescriptor = BitmapDescriptorFactory.fromView(v);

        v = LayoutInflater.from(this).inflate(R.layout.image_start_big, null);
        v.findViewById(R.id.image).setBackgroundResource(R.drawable.geo_start_end_blue);
        startEndBlueDesc = BitmapDescriptorFactory.fromView(v);

        v = LayoutInflater.from(this).inflate(R.layout.image_start_big, null);
        v.findViewById(R.id.image).setBackgroundResource(R.drawable.geo_start_end_yel);
        startEndYelDesc = BitmapDescriptorFactory.fromView(v);

        v = LayoutInflater.from(this).inflate(R.layout.image_start, null);
        v.findViewById(R.id.image).setBackgroundResource(R.drawable.icon_gco_start);
        startDescriptor = BitmapDescriptorFactory.fromView(v);

        v = LayoutInflater.from(this).inflate(R.layout.image_start, null);
        v.findViewById(R.id.image).setBackgroundResource(R.drawable.icon_gco_finish);
        endDescriptor = BitmapDescriptorFactory.fromView(v);

        v = LayoutInflater.from(this).inflate(R.layout.image_start, null);
        v.findViewById(R.id.image).setBackgroundResource(R.drawable.icon_gco_stop);
        centerDescriptor = BitmapDescriptorFactory.fromView(v);

        // The plain small-point icon uses the image layout unchanged.
        View view = LayoutInflater.from(this).inflate(R.layout.image, null);
        descriptor = BitmapDescriptorFactory.fromView(view);

        // Runs the request off the main thread; requestData itself posts the progress dialog back
        // to the UI thread.
        Executors.newCachedThreadPool().execute(this::requestData);
    }

    /**
     * Shows the stop intervals in a dialog whose item clicks do nothing; errors while filling or
     * showing it are printed and ignored.
     */
    private void showStopDetial(ArrayList<PointStopTime> list)
    {
        StopSegmentDialog dialog = new StopSegmentDialog(SingleGeoTraceActivity.this, R.style.Transparent, (parent, view, position, id) -> {
        });
        try
        {
            dialog.setAdapter(list);
            dialog.showD();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Picks a zoom level from the zoom table by comparing the distance with six times each
     * threshold, then centres the map on ll. Example: 700 lies in [600, 1200), the bucket of {100,
     * 17}, so the level is 17.
     */
    private void setZoom(LatLng ll, int diameter)
    {
        int level = LEVEL_INIT;
        for (int i = 0; i < zoom.length - 1; i++)
        {
            // Each bucket is half-open, so a distance exactly on a boundary takes the higher
            // threshold's level.
            if (diameter >= (zoom[i][0] * 6) && diameter < (zoom[i + 1][0] * 6))
            {
                level = zoom[i][1];
            }
        }
        // Distances up to 120 (6 × 20) get the closest level, 19.
        if (diameter <= (zoom[0][0] * 6))
        {
            level = 19;
        }
        // Distances from 12,000,000 (6 × 2,000,000) up get the widest level, 3.
        if (diameter >= zoom[zoom.length - 1][0] * 6)
        {
            level = 3;
        }
        // Zoom is set before the centre, both as immediate status changes without animation.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(level));
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));
    }

    /**
     * Processes the loaded points and draws the first view: cleans them, fills the title and
     * counts, segments long traces, picks a drawing for one, two or more points, then wires the
     * zoom listener and range bar. Any exception is logged and the rest of the drawing is skipped.
     */
    private void handData()
    {
        try
        {
            if (allPoint == null || allPoint.size() == 0)
            {
                return;
            }
            // Lists of one or two points skip removeInvalidPoint; instead the first point gets a
            // STOP segment so the small-list branches below treat it as stationary.
            if (allPoint.size() > 2)
            {
                GeoItemTrace.removeInvalidPoint(allPoint);
            }
            else
            {
                TimeSegment timeSegment = new TimeSegment();
                timeSegment.setMoveType(MoveType.STOP);
                allPoint.get(0).setTimeSegment(timeSegment);
            }
            // The time window comes from the list before segmentation replaces its contents, and
            // later feeds the summary and the range bar.
            Date startTime, endTime;
            if (allPoint.size() > 1)
            {
                startTime = allPoint.get(0).getTraceTime();
                endTime = allPoint.get(allPoint.size() - 1).getTraceTime();
            }
            else
            {
                startTime = allPoint.get(0).getTraceTime();
                endTime = startTime;
            }
            setTopTime(allPoint);

            // The count is the raw number of items received, not the number left after cleaning.
            tvPointCount.setText(allPointWithoutRemove.size() + "个定位点");
            long time = allPoint.get(allPoint.size() - 1).getTraceTime().getTime() - allPoint.get(0).getTraceTime().getTime();
            // getDiameter also zooms and centres the map on the points as a side effect.
            int diameter = getDiameter(allPoint);

            // Segmentation runs only for more than 10 points spanning over 600000 ms (10 minutes);
            // MapService splits by time, classes segments as moving or stopped, and allPoint is
            // replaced by the points it derives.
            if (allPoint.size() > 10 && time > 600000)
            {
                // 对返回的轨迹点按时间轴进行分段
                MapService mapService = MapService.newInstance(SingleGeoTraceActivity.this);
                ArrayList<TimeSegment> segmentList = mapService.getTimeSegment(allPoint);
                // 对已经分好段的时间轴进行移动段和停留段分类
                mapService.setSegmentType(segmentList);

                // allPoint is cleared and refilled rather than reassigned, since other methods
                // keep using this same list.
                allPoint.clear();
                allPoint.addAll(mapService.getPointsFromSegment(segmentList));
            }

            // Two or more points within a spread under 100 are shown as one stop: a stop marker at
            // the first point, and that point becomes a CENTER holding the whole window as one
            // stop.
            if (allPoint.size() >= 2 && diameter < 100)
            {
                showSigleStopPoint(allPoint);
                setDefaultStopTimes();
                setStopSign(startTime.getTime(), endTime.getTime());
            }

            // currentPoint starts as the full processed list; this also overwrites the single
            // synthetic point set by showSigleStopPoint.
            currentPoint.clear();
            currentPoint.addAll(allPoint);

            // Lists of at most two points are drawn directly here on the UI path; longer lists go
            // through the drawing thread.
            if (allPoint.size() <= 2)
            {
                // 区间只有一个点
                if (allPoint.size() == 1)
                {
                    if (allPoint.get(0).getTimeSegment() != null && allPoint.get(0).getTimeSegment().getMoveType() == MoveType.STOP)
                    {
                        // A lone stationary point gets only the stop marker, with zIndex 0
                        // pointing at currentPoint's only entry.
                        addMark(allPoint.get(0).getLatitude(), allPoint.get(0).getLongitude(), 0, startEndYelDesc, "");
                    }
                    else
                    {
                        initPoint(allPoint);
                    }
                }
                if (allPoint.size() == 2)
                {
                    // If either end is stationary both points are drawn normally; otherwise
                    // currentPoint becomes a single stop spanning both times and one start-end
                    // marker is drawn.
                    if ((allPoint.get(0).getTimeSegment() != null && allPoint.get(0).getTimeSegment().getMoveType() == MoveType.STOP) ||
                            (allPoint.get(1).getTimeSegment() != null && allPoint.get(1).getTimeSegment().getMoveType() == MoveType.STOP))
                    {
                        initPoint(allPoint);
                    }
                    else
                    {
                        // This must precede addMark so that a click on the zIndex 0 marker finds
                        // the synthetic CENTER point and opens the stop dialog.
                        getBothEndStopTimes();
                        addMark(allPoint.get(0).getLatitude(), allPoint.get(0).getLongitude(), 0, startEndBlueDesc, "");
                    }
                }
            }
            else
            {
                // false keeps the zoom and centre chosen by getDiameter.
                setPoint(allPoint, false);
            }

            // The zoom listener is attached only after the first drawing, so earlier zoom changes
            // cause no redraw.
            setZoomListener();
            setRangebar(startTime, endTime);
            setStopSign(startTime.getTime(), endTime.getTime());
            showSignPoint();
        }
        catch (Exception e)
        {
            LoggerUtil.e(e.getMessage(), e);
        }
    }

    /**
     * Marks the first point as a stop covering the first to the last trace time, so setStopSign
     * counts it as one stop.
     */
    private void setDefaultStopTimes()
    {
        ArrayList<PointStopTime> timeList = new ArrayList<>();
        timeList.add(new PointStopTime(allPoint.get(0).getTraceTime(), allPoint.get(allPoint.size() - 1).getTraceTime()));
        allPoint.get(0).setStopPointList(timeList);
        allPoint.get(0).setPointType(PointType.CENTER);
    }

    /**
     * 显示停留点和停留时长，行程
     */
    private void setStopSign(long startT, long endT)
    {
        // Recomputes the summary row for the window [startT, endT]: distance over currentPoint,
        // stops from CENTER points in allPoint clipped to the window, and sign-ins timed inside
        // it; it also rewires the stop and sign rows' click handlers.
        int stopSize = 0;
        int distance = 0;

        ArrayList<PointStopTime> stop = new ArrayList<>();

        // Links each point to its neighbour in currentPoint; the distance sum and newLine both
        // read getPrePoint.
        GeoItemTrace.setNearPoint(currentPoint);

        List<GeoItemTrace> tempList = new ArrayList<>();
        // SPECIAL points are left out of the distance total.
        for (GeoItemTrace item : currentPoint)
        {
            if (PointType.SPECIAL != item.getPointType())
            {
                tempList.add(item);
            }
        }
        // Distance is the sum of each point's distance to its predecessor, so points without a
        // predecessor add nothing.
        for (GeoItemTrace point : tempList)
        {
            if (point.getPrePoint() != null)
            {
                distance += GeoItemTrace.getDistance(point, point.getPrePoint());
            }
        }

        // Stops come from allPoint, not currentPoint, so a range change still finds stop intervals
        // of points outside the selection.
        for (GeoItemTrace point : allPoint)
        {
            if (point != null && point.getPointType() == PointType.CENTER && point.getStopPointList() != null)
            {
                for (PointStopTime ps : point.getStopPointList())
                {
                    if (ps == null || ps.getStartTime() == null || ps.getEndTime() == null)
                    {
                        continue;
                    }
                    // An interval counts if it overlaps the window at all, touching ends included;
                    // contains skips intervals already added, so stopSize equals the number of
                    // distinct overlapping intervals.
                    if (ps.getStartTime().getTime() <= endT && ps.getEndTime().getTime() >= startT && !stop.contains(ps))
                    {
                        stop.add(ps);
                        stopSize++;
                    }
                }
            }
        }
        // Sorting relies on PointStopTime's natural order, so the stop dialog lists intervals in
        // that order.
        Collections.sort(stop);

        // setStopTime replaces each interval in stop with its clipped copy, so the dialog opened
        // below shows the clipped times.
        long stopTimeSum = setStopTime(stop, startT, endT);
        ArrayList<Sign> signList = new ArrayList<>();
        // Sign-ins whose time fails to parse are dropped, as are those outside the window,
        // inclusive at both ends.
        for (Sign imSign : signs)
        {
            if (imSign == null)
            {
                continue;
            }
            // Sign times are strings and are parsed here on every call.
            Date date = DateUtil.stringToDate(imSign.getTime());
            if (date == null || date.getTime() < startT || date.getTime() > endT)
            {
                continue;
            }
            signList.add(imSign);
        }

        // Example: two stops totalling 35 minutes give "2次" followed by DateUtil's text for 35
        // minutes.
        String stopStr = stopSize + "次" + DateUtil.stopDuration(stopTimeSum);
        String signStr = signList.size() + "次";
        ((TextView) findViewById(R.id.txt_stop_count)).setText(stopStr);
        ((TextView) findViewById(R.id.txt_sign_count)).setText(signStr);
        ((TextView) findViewById(R.id.txt_stop_time)).setText(DateUtil.stopDuration(endT - startT));
        ((TextView) findViewById(R.id.txt_dis)).setText(GeoItemTrace.distance(distance));

        // The stop row becomes tappable and its title underlined only when at least one stop falls
        // in the window.
        if (stop.size() > 0)
        {
            findViewById(R.id.lin_stop_count).setOnClickListener(clicked -> {
                showStopDetial(stop);
            });
            ((TextView) findViewById(R.id.txt_stop_count_title)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }
        else
        {
            findViewById(R.id.lin_stop_count).setClickable(false);
        }
        // The sign row is made tappable the same way, and only when at least one sign-in falls in
        // the window.
        if (signList.size() > 0)
        {
            ((TextView) findViewById(R.id.txt_sign_count_title)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            findViewById(R.id.lin_sign_count).setOnClickListener(v -> {
                // A new dialog is built on every tap and kept in the dialog field so the item
                // handler can dismiss it after opening the photo screen.
                dialog = new SignDialog(SingleGeoTraceActivity.this, R.style.Transparent, (parent, view, position, id) -> {
                    // position indexes the filtered signList, not signs.
                    Sign imSign = signList.get(position);
                    imSign.setUserName(openTrace.getUserName());
                    imSign.setImNumber(openTrace.getUserId());

                    Bundle bundle = new Bundle();
                    // Both this path and the marker path pass the sign under "sign".
                    bundle.putSerializable("sign", imSign);
                    Intent intent = new Intent(SingleGeoTraceActivity.this, SignPhotoActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    if (dialog != null && dialog.isShowing())
                    {
                        dialog.dismiss();
                    }
                });
                dialog.setAdapter(signList);
                dialog.showD();
            });
        }
        else
        {
            findViewById(R.id.lin_sign_count).setClickable(false);
        }
    }

    /**
     * Clips each interval to [startT, endT], replaces the list's contents with the clipped copies
     * and returns their total length in ms. Example: a stop from 9:50 to 10:20 in a 10:00–11:00
     * window becomes 10:00–10:20 and adds 20 minutes.
     */
    private long setStopTime(ArrayList<PointStopTime> stop, long startT, long endT)
    {
        long stopTimeSum = 0;
        ArrayList<PointStopTime> clippedStops = new ArrayList<PointStopTime>();

        for (PointStopTime stopTime : stop)
        {
            PointStopTime temp = new PointStopTime();
            // Copies are made so the PointStopTime objects stored on the points keep their
            // original times.
            temp.setStartTime((stopTime.getStartTime().getTime() < startT) ? new Date(startT) : stopTime.getStartTime());
            temp.setEndTime((stopTime.getEndTime().getTime() > endT) ? new Date(endT) : stopTime.getEndTime());
            clippedStops.add(temp);
            stopTimeSum += temp.getEndTime().getTime() - temp.getStartTime().getTime();
        }
        // Callers get the clipped intervals back in the same list.
        stop.clear();
        stop.addAll(clippedStops);
        return stopTimeSum;
    }

    /**
     * Returns how many ms of p fall inside [startT, endT], or 0 for null input or no overlap.
     */
    private long getStopTime(PointStopTime p, long startT, long endT)
    {
        long time = 0;

        if (p == null || p.getStartTime() == null || p.getEndTime() == null)
        {
            return 0;
        }
        // Intervals that only touch the window at one instant count as no overlap.
        if (startT >= p.getEndTime().getTime() || endT <= p.getStartTime().getTime())
        {
            return 0;
        }
        // Interval starts before the window: the overlap runs from startT to the earlier of the
        // two ends. Example: p 10:00–10:30, window 10:10–11:00 gives 20 minutes.
        if (p.getStartTime().getTime() < startT)
        {
            time = endT > p.getEndTime().getTime() ? p.getEndTime().getTime() - startT : endT - startT;
        }
        else
        {
            // Interval starts inside the window: the overlap runs from p's start to the earlier of
            // the two ends.
            time = p.getEndTime().getTime() < endT ? p.getEndTime().getTime() - p.getStartTime().getTime()
                    : endT - p.getStartTime().getTime();
        }

        return time;
    }

    /**
     * 显示单个停留点
     */
    private void showSigleStopPoint(ArrayList<GeoItemTrace> allPoint)
    {
        // currentPoint becomes one synthetic stop spanning the whole list, and the first point
        // gets the stop marker with zIndex 0 pointing at it.
        getBothEndStopTimes();
        GeoItemTrace center = allPoint.get(0);
        addMark(center.getLatitude(), center.getLongitude(), 0, startEndYelDesc, "");
        // Coordinates are stored in millionths of a degree, hence the division by 1E06.
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(
                center.getLatitude() / 1E06, center.getLongitude() / 1E06)));
    }

    /**
     * 先计算圆心，再以向外距离最大的点为半径
     */
    private int getDiameter(ArrayList<GeoItemTrace> allPoint)
    {
        // Despite the name, the value is the largest distance from the mean position to any point,
        // in the metres returned by DistanceUtil.
        int diameter = 0;
        // The sums are long because micro-degree values near 116,400,191 would overflow an int
        // after about 19 points.
        long lat = 0;
        long lon = 0;
        for (GeoItemTrace item : allPoint)
        {
            lat += item.getLatitude();
            lon += item.getLongitude();
        }
        // The mean uses integer division, truncating to whole micro-degrees; an empty list would
        // divide by zero, which handData prevents by returning early.
        int diaLat = (int) (lat / allPoint.size());
        int diaLon = (int) (lon / allPoint.size());

        // The centre is the plain average of coordinates, not a geodesic centre.
        LatLng latLng = new LatLng(diaLat / 1E06, diaLon / 1E06);

        for (GeoItemTrace item : allPoint)
        {
            // Each distance is truncated to whole metres before comparing.
            int d = (int) DistanceUtil.getDistance(latLng,
                    new LatLng(item.getLatitude() / 1E06, item.getLongitude() / 1E06));
            if (d > diameter)
            {
                diameter = d;
            }
        }

        // The map is zoomed and centred here, so callers get that effect from computing the value.
        setZoom(latLng, diameter);
        return diameter;
    }

    /**
     * Clears every overlay, including sign markers and info windows, then redraws list on a daemon
     * worker; a daemon thread does not keep the process alive. setCeter also recentres the map on
     * the middle point.
     */
    private void setPoint(ArrayList<GeoItemTrace> list, boolean setCeter)
    {
        // Clearing happens on the calling thread before the worker adds anything.
        mBaiduMap.clear();
        Thread t = new PointDrawThread(this, list, setCeter);
        t.setDaemon(true);
        t.start();
    }

    /**
     * Writes the time span of the list under the title and sets the title to the user's name plus
     * the first point's date. Empty lists change nothing.
     */
    private void setTopTime(ArrayList<GeoItemTrace> geoTranceList)
    {
        if (geoTranceList == null || geoTranceList.size() == 0)
        {
            return;
        }
        StringBuilder time = new StringBuilder();
        if (geoTranceList.size() == 1)
        {
            // A single CENTER point shows its first stop interval as start–end; it assumes that
            // stop list is non-empty.
            if (geoTranceList.get(0).getPointType() == PointType.CENTER)
            {
                PointStopTime stopTime = geoTranceList.get(0).getStopPointList().get(0);
                time.append(DateUtil.dateToString(stopTime.getStartTime(), "H:mm"));
                time.append("-");
                time.append(DateUtil.dateToString(stopTime.getEndTime(), "H:mm"));
            }
            else
            {
                time.append(DateUtil.dateToString(geoTranceList.get(0).getTraceTime(), "H:mm"));
            }
        }
        else
        {
            time.append(DateUtil.dateToString(geoTranceList.get(0).getTraceTime(), "H:mm"));
            time.append("-");
            time.append(DateUtil.dateToString(geoTranceList.get(geoTranceList.size() - 1).getTraceTime(), "H:mm"));
        }

        TextView tvTitleDes = (TextView) findViewById(R.id.tv_title_des);
        tvTitleDes.setVisibility(View.VISIBLE);
        tvTitleDes.setText(time);

        // The title date comes from the first point, so a range change keeps the day of its first
        // remaining point.
        String title = openTrace.getUserName() + " " + DateUtil.getTimeAndWeek(geoTranceList.get(0).getTraceTime().getTime(), "M月d日");
        setToolbarTitle(title);
    }

    /**
     * Redraws currentPoint whenever a map status change finishes at a new zoom level, since marker
     * visibility depends on zoom.
     */
    private void setZoomListener()
    {
        BaiduMap.OnMapStatusChangeListener listener = new BaiduMap.OnMapStatusChangeListener()
        {

            @Override
            public void onMapStatusChange(MapStatus status)
            {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus status)
            {
                // The first finished change only records the zoom and never redraws.
                if (lastZoom == 0)
                {
                    lastZoom = status.zoom;
                    return;
                }
                // Pans leave the zoom equal and cause no redraw; each redraw clears the map and
                // runs a new drawing thread.
                if (status.zoom - lastZoom != 0)
                {
                    try
                    {
                        setPoint(currentPoint, false);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    lastZoom = status.zoom;
                }
            }

            @Override
            public void onMapStatusChangeStart(MapStatus status)
            {
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i)
            {

            }
        };
        mBaiduMap.setOnMapStatusChangeListener(listener);
    }

    /**
     * Shows the viewed user's name; for another user it adds an avatar that opens a chat, for the
     * current user a trace list button that passes the same request on.
     */
    private void initTopView()
    {
        setToolbarTitle(openTrace.getUserName());
        // Compares the logged-in user's id with the trace owner's id.
        if (!TextUtils.equals(GXClient.getInstance().getUserInfoManager().getUserId(), openTrace.getUserId()))
        {
            ImageView imageView = (ImageView) findViewById(R.id.iv_head);
            imageView.setVisibility(View.VISIBLE);
            AvatarUtil.setAvatar(openTrace.getUserId(), imageView);

            imageView.setOnClickListener(view -> ChatActivity.start(context, openTrace.getUserId()));
        }
        else
        {
            tvSet.setVisibility(View.VISIBLE);
            tvSet.setText("轨迹列表");
            tvSet.setOnClickListener(view -> {
                Intent intent = new Intent(context, TraceListActivity.class);
                intent.putExtra("open_trace", openTrace);
                startActivity(intent);
            });
        }
    }

    private void requestData()
    {
        // With no session id nothing is requested, the dialog never appears and the map stays
        // empty.
        if (TextUtils.isEmpty(openTrace.getSessionId()))
        {
            return;
        }
        // This method runs on a pooled thread, so showing the dialog is posted to the UI thread.
        runOnUiThread(() -> {
            imProgressDialog.show();
        });
        // The request body is the whole OpenTrace serialised to JSON, sent to the command named by
        // its plug-in, class and command fields.
        Invoke invoke = new Invoke(GXClient.getInstance());
        invoke.getEntCommandCall(openTrace.getOrgId(), GXClient.getInstance().getUserInfoManager().getCurInstanceId())
                .jsonInvoke(openTrace.getPlugInId(), openTrace.getClassName(), openTrace.getCommand(), JsonParse.toJson(openTrace),
                        result -> {
                            // A null result leaves the progress dialog showing.
                            if (result == null)
                            {
                                return;
                            }
                            try
                            {
                                JSONObject messages = InvokeUtil.getJSONObject(result, "messages");
                                if (messages != null)
                                {
                                    JSONArray traceItems = InvokeUtil.getJSONArray(messages, "traceItems");
                                    JSONArray signItems = InvokeUtil.getJSONArray(messages, "signs");
                                    LoggerUtil.i("points: " + (traceItems == null ? null : traceItems.length()));
                                    LoggerUtil.i("signs: " + (signItems == null ? null : signItems.length()));
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            // The same result is parsed a second time into typed objects; the JSON
                            // reading above only logs the array sizes.
                            TraceInfo traceInfo = InvokeUtil.getMessages(result.toString(), TraceInfo.class);
                            if (traceInfo != null)
                            {
                                setAllPoint(traceInfo.getTraceItems());
                                signs = traceInfo.getSigns();
                            }
                            // handData runs after the fields are filled, on whatever thread
                            // delivers this callback.
                            imProgressDialog.dismissD();
                            handData();
                        }, error -> {
                    // On failure the dialog closes and a short "请求失败" toast appears; no points are
                    // drawn.
                    imProgressDialog.dismissD();
                    ToastUtil.showShort(context, "请求失败");
                });
    }

    /**
     * 对后台的数据进行转换
     */
    private void setAllPoint(List<TraceItem> traceItems)
    {
        // Both lists are reset on every load, so a repeated request does not append to old data.
        allPoint.clear();
        allPointWithoutRemove.clear();
        if (traceItems != null && traceItems.size() > 0)
        {
            // Raw items are kept before conversion so the point-count label reflects what the
            // server sent.
            allPointWithoutRemove.addAll(traceItems);
            // 轨迹转换
            for (TraceItem traceItem : traceItems)
            {
                GeoItemTrace geoTraceItem = new GeoItemTrace();
                geoTraceItem.setAccuracy(traceItem.getAccuracy());
                geoTraceItem.setLatitude(traceItem.getLatitude());
                geoTraceItem.setLongitude(traceItem.getLongitude());
                // UUID.fromString throws on a malformed session id, ending the conversion and with
                // it this response's handling.
                geoTraceItem.setTraceSessionId(UUID.fromString(traceItem.getTraceSessionId()));
                geoTraceItem.setTraceTime(new Date(traceItem.getTraceTime()));
                allPoint.add(geoTraceItem);
            }
        }
    }

    /** 区间选择 **/
    private void setRangebar(Date startTime, Date endTime)
    {
        // The range bar spans the first to last trace time in ms, fully selected at first.
        findViewById(R.id.range_layout).setVisibility(View.VISIBLE);
        // 区间选择
        RangeSeekBar<Long> rangeSeekBar = (RangeSeekBar) findViewById(R.id.rag);
        rangeSeekBar.setRangeValues(startTime.getTime(), endTime.getTime());
        rangeSeekBar.setSelectedMinValue(startTime.getTime());
        rangeSeekBar.setSelectedMaxValue(endTime.getTime());
        // Each change of selection recomputes the shown points and summary for the new range.
        rangeSeekBar.setOnRangeSeekBarChangeListener((bar, minValue, maxValue) -> {
            refMapview(minValue, maxValue);
        });
    }

    /**
     * 时间段变化，需要刷新地图
     */
    private void refMapview(long startTime, long endTime)
    {
        // Rebuilds currentPoint for the selected time range and redraws the map, title, summary
        // and point count. The label is written first because setTopTime leaves it unchanged when
        // no point falls in range.
        String mark = DateUtil.dateToString(new Date(startTime), "H:mm") + "--" + DateUtil.dateToString(new Date(endTime),
                "H:mm");
        ((TextView) findViewById(R.id.tv_title_des)).setText(mark);
        // An empty or inverted range leaves currentPoint empty, so the map is cleared and only
        // sign markers return.
        currentPoint.clear();
        if (startTime < endTime)
        {
            for (GeoItemTrace geo : allPoint)
            {
                // Points without a time segment are never shown in a chosen range.
                if (geo == null || geo.getTraceTime() == null || geo.getTimeSegment() == null)
                {
                    continue;
                }
                // Moving points are kept when their own time is inside the range, inclusive.
                if (geo.getTimeSegment().getMoveType() == MoveType.MOVE)
                {
                    if (geo.getTraceTime().getTime() >= startTime && geo.getTraceTime().getTime() <= endTime)
                    {
                        if (!currentPoint.contains(geo))
                        {
                            currentPoint.add(geo);
                        }
                    }
                }
                else if (geo.getTimeSegment().getMoveType() == MoveType.STOP)
                {
                    Date start = geo.getTimeSegment().getStartTime();
                    Date end = geo.getTimeSegment().getEndDate();
                    if (start == null || end == null)
                    {
                        continue;
                    }
                    // Stopped points are kept when their segment overlaps the range: it starts
                    // inside, ends inside, or covers it. Example: a stop from 9:00 to 12:00 with a
                    // range of 10:00–11:00 matches the third test.
                    if (((start.getTime() >= startTime && start.getTime() <= endTime) || (end.getTime() >= startTime && end.getTime() <= endTime)
                            || (start.getTime() < startTime && end.getTime() > endTime))
                            && !currentPoint.contains(geo))
                    {
                        currentPoint.add(geo);
                    }
                }
            }
        }
        // Drawing passes true, so the map recentres on the middle point of the new selection.
        setTopTime(currentPoint);
        setPoint(currentPoint, true);
        setStopSign(startTime, endTime);
        // The count is taken from the raw items, inclusive at both ends, matching the unfiltered
        // count shown at load.
        int count = 0;
        for (int i = 0; i < allPointWithoutRemove.size(); i++)
        {
            long traceTime = allPointWithoutRemove.get(i).getTraceTime();
            if (traceTime >= startTime && traceTime <= endTime)
            {
                count += 1;
            }
        }
        tvPointCount.setText(count + "个定位点");
    }

    /**
     * Moves the location overlay and the camera to the middle element, size / 2; for five points
     * that is index 2. An empty list throws, which the drawing thread catches.
     */
    final void setCenterPoint(ArrayList<GeoItemTrace> geoTranceList)
    {
        int lat = geoTranceList.get(geoTranceList.size() / 2).getLatitude();
        int lon = geoTranceList.get(geoTranceList.size() / 2).getLongitude();
        MyLocationData locData = new MyLocationData.Builder().accuracy(1).direction(100).latitude(lat / 1E06)
                .longitude(lon / 1E06).build();
        mBaiduMap.setMyLocationData(locData);
        LatLng ll = new LatLng(lat / 1E06,
                lon / 1E06);
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
        mBaiduMap.animateMapStatus(u);
    }

    /**
     * Adds the markers for a list: sign markers, then start and end markers, then middle points by
     * type and zoom. Each marker's zIndex is its index in the list, which must be currentPoint for
     * clicks to resolve. Runs on the worker thread when called from PointDrawThread.
     */
    public void initPoint(ArrayList<GeoItemTrace> geoTranceList)
    {
        // Sign markers are added first and even for an empty list, since setPoint cleared the map.
        showSignPoint();

        if (geoTranceList == null || geoTranceList.size() == 0)
        {
            return;
        }

        BitmapDescriptor icon;

        // Read once, so zooming during drawing does not change which points appear.
        boolean showNormalPoints = mBaiduMap.getMapStatus().zoom > LEVEL_START_SHOW_POINT;

        boolean bothsEnd = false;

        // Ends closer than 300 by GeoItemTrace.getDistance, both with time segments, get one
        // combined treatment after the loop instead of separate start and end markers.
        if (geoTranceList.size() >= 2 && GeoItemTrace.getDistance(geoTranceList.get(0), geoTranceList.get(geoTranceList.size() - 1)) < 300)
        {
            TimeSegment segmentStart = geoTranceList.get(0).getTimeSegment();
            TimeSegment segmentEnd = geoTranceList.get(geoTranceList.size() - 1).getTimeSegment();
            if (segmentStart != null && segmentEnd != null)
            {
                bothsEnd = true;
            }
        }

        for (int i = 0; i < geoTranceList.size(); i++)
        {
            GeoItemTrace item = geoTranceList.get(i);

            Date time = item.getTraceTime();
            StringBuilder title = new StringBuilder();
            title.append(DateUtil.dateToString(time, "HH:mm:ss"));
            title.append("  精度:");
            title.append(item.getAccuracy() / 100);
            title.append("米");
            // The first and last points use start and end icons, or their stop variants when they
            // are CENTER points.
            if (i == 0)
            {
                if (!bothsEnd)
                {
                    icon = startDescriptor;
                    if (item.getPointType() == PointType.CENTER)
                    {
                        icon = startStopDescriptor;
                    }
                    addMark(item.getLatitude(), item.getLongitude(), i, icon, title.toString());
                }
            }
            else if (i + 1 == geoTranceList.size())
            {
                if (!bothsEnd)
                {
                    icon = endDescriptor;
                    if (item.getPointType() == PointType.CENTER)
                    {
                        icon = endStopDescriptor;
                    }
                    addMark(item.getLatitude(), item.getLongitude(), i, icon, title.toString());
                }
            }
            else if ((item.getPointType() == PointType.SPECIAL || item.getPointType() == PointType.SPECIALCE_CENTER))
            {
                // SPECIAL and SPECIALCE_CENTER points are shown at every zoom level.
                icon = descriptor;
                addMark(item.getLatitude(), item.getLongitude(), i, icon, title.toString());
            }
            else if (item.getPointType() == PointType.NORMAL && showNormalPoints)
            {
                // Ordinary points appear only when zoomed in beyond LEVEL_START_SHOW_POINT.
                icon = descriptor;
                addMark(item.getLatitude(), item.getLongitude(), i, icon, title.toString());
            }
            else if (item.getPointType() == PointType.CENTER)
            {
                // Stop centres get no title, so a click on them opens the stop dialog instead of
                // an info window.
                icon = centerDescriptor;
                addMark(item.getLatitude(), item.getLongitude(), i, icon, "");
            }
        }

        // Close ends that are both moving share one start-end marker titled with both times;
        // otherwise each stationary end gets a stop marker.
        if (bothsEnd)
        {
            TimeSegment segmentStart = geoTranceList.get(0).getTimeSegment();
            TimeSegment segmentEnd = geoTranceList.get(geoTranceList.size() - 1).getTimeSegment();

            // The combined marker sits at the last point but has zIndex 0, so a click resolves to
            // the first point in currentPoint.
            if (segmentStart.getMoveType() == MoveType.MOVE && segmentEnd.getMoveType() == MoveType.MOVE)
            {
                GeoItemTrace geoItemTrace = geoTranceList.get(geoTranceList.size() - 1);
                addMark(geoItemTrace.getLatitude(), geoItemTrace.getLongitude(), 0, startEndBlueDesc, getBothEndsTitle(geoTranceList));
            }
            else
            {
                // Neither end is marked here when both are close but only one is STOP and the
                // other MOVE; that stationary end still gets its own marker.
                if (segmentStart.getMoveType() == MoveType.STOP)
                {
                    GeoItemTrace geoItemTrace = geoTranceList.get(0);
                    addMark(geoItemTrace.getLatitude(), geoItemTrace.getLongitude(), 0, startEndYelDesc, "");
                }
                if (segmentEnd.getMoveType() == MoveType.STOP)
                {
                    GeoItemTrace geoItemTrace = geoTranceList.get(geoTranceList.size() - 1);
                    addMark(geoItemTrace.getLatitude(), geoItemTrace.getLongitude(), geoTranceList.size() - 1, startEndYelDesc, "");
                }
            }
        }
    }

    /**
     * Two-line title with the time and accuracy divided by 100 for the first and the last point.
     */
    private String getBothEndsTitle(ArrayList<GeoItemTrace> geoTranceList)
    {
        GeoItemTrace start = geoTranceList.get(0);
        GeoItemTrace end = geoTranceList.get(geoTranceList.size() - 1);

        return "起点:" + DateUtil.dateToString(start.getTraceTime(), "HH:mm:ss") + "  精度:" + start.getAccuracy() / 100 + "米"
                + "\n终点:" + DateUtil.dateToString(end.getTraceTime(), "HH:mm:ss") + "  精度:" + end.getAccuracy() / 100 + "米";
    }

    /**
     * 显示签到点
     */
    private void showSignPoint()
    {
        // zIndex is the index in signs, which the marker click handler relies on.
        for (int i = 0; i < signs.size(); i++)
        {
            Sign imSign = signs.get(i);
            if (imSign != null)
            {
                // Sign markers use getX as latitude and getY as longitude, in the same millionths
                // of a degree.
                addMark(imSign.getX(), imSign.getY(), i, signDescriptor, "sign");
            }
        }
    }

    /**
     * 将起点到终点的时间作为一个停留点
     */
    private void getBothEndStopTimes()
    {
        // Builds one stop from the first to the last point's time and makes it the only entry in
        // currentPoint; the synthetic point has no coordinates and is never drawn itself.
        PointStopTime pointStopTime = new PointStopTime(allPoint.get(0).getTraceTime(), allPoint.get(allPoint.size() - 1).getTraceTime());
        ArrayList<PointStopTime> pl = new ArrayList<>();
        pl.add(pointStopTime);
        // Its only role is to make marker clicks and setStopSign see a single stop.
        GeoItemTrace point = new GeoItemTrace();
        point.setPointType(PointType.CENTER);
        point.setStopPointList(pl);
        // Replacing currentPoint means zoom redraws and clicks work against this single point
        // until the range changes.
        currentPoint.clear();
        currentPoint.add(point);
    }

    /**
     * 增加标志
     */
    private void addMark(double lat, double lon, int zindex, BitmapDescriptor descriptor, String title)
    {
        // Inputs are in millionths of a degree and converted to degrees for the map.
        OverlayOptions ooA = new MarkerOptions().position(new LatLng(lat / 1E06, lon / 1E06))
                // 图标
                .zIndex(zindex).icon(descriptor);
        // 在地图上添加Marker，并显示
        Marker mMarker = (Marker) mBaiduMap.addOverlay(ooA);
        // The title carries the click text, or the "sign" tag for sign markers.
        mMarker.setTitle(title);
    }

    /**
     * Replaces the trace polylines: old ones are removed, then the list is split into runs and
     * each run with at least two points is drawn as a dotted red line.
     */
    public void drawLine(ArrayList<GeoItemTrace> geoTranceList)
    {
        // Removing tracked overlays is needed when drawLine runs without a preceding map clear.
        for (Overlay overlay : lineOverlay)
        {
            if (overlay != null)
            {
                overlay.remove();
            }
        }
        lineOverlay.clear();

        if (geoTranceList == null || geoTranceList.size() == 0)
        {
            return;
        }

        ArrayList<ArrayList<GeoItemTrace>> lines = new ArrayList<>();

        ArrayList<GeoItemTrace> line = new ArrayList<GeoItemTrace>();
        for (GeoItemTrace point : geoTranceList)
        {
            if (point == null)
            {
                continue;
            }
            // A SPECIAL point or a time gap starts a new run beginning with that point. Example:
            // A, B(SPECIAL), C, D gives [A], dropped, and [B, C, D].
            if ((point.getPointType() == PointType.SPECIAL) || newLine(point))
            {
                // Runs of a single point cannot form a line and are discarded.
                if (line.size() > 1)
                {
                    lines.add(line);
                }
                line = new ArrayList<GeoItemTrace>();
                line.add(point);
            }
            else
            {
                line.add(point);
            }
        }
        // The last run is added here since the loop only closes runs when a new one starts.
        if (line.size() > 1)
        {
            lines.add(line);
        }
        // 虚线
        BitmapDescriptor dottedTexture = BitmapDescriptorFactory.fromView(LayoutInflater.from(SingleGeoTraceActivity.this).inflate(R.layout.direction, null));
        for (ArrayList<GeoItemTrace> l : lines)
        {
            if (l == null || l.size() <= 0)
            {
                continue;
            }
            List<LatLng> list = new ArrayList<LatLng>();
            for (GeoItemTrace point : l)
            {
                list.add(new LatLng(point.getLatitude() / 1E06,
                        point.getLongitude() / 1E06));
            }

            if (list.size() < 2)
            {
                continue;
            }

            // One texture, built from the direction layout, is shared by all runs; each line is 15
            // wide.
            OverlayOptions ooPolyline = new PolylineOptions().width(15).color(Color.RED).dottedLine(true).customTexture(dottedTexture).points(list);
            lineOverlay.add(mBaiduMap.addOverlay(ooPolyline));
        }

    }

    /**
     * 2个点之间的时间大于5分钟，算一条新的折线
     */
    private boolean newLine(GeoItemTrace geoItemTrace)
    {
        // True when the gap to the previous point exceeds 300000 ms (5 minutes), measured from a
        // stopped neighbour's segment end or to a stopped point's segment start. Example: a moving
        // point at 10:06:00 after a moving point at 10:00:00 gives 360000, so a new line.
        boolean newLine = false;
        try
        {
            // Without a predecessor or time segments there is no gap to measure, so the point
            // continues the current line.
            if (geoItemTrace.getTimeSegment() == null || geoItemTrace.getPrePoint() == null || geoItemTrace.getPrePoint().getTimeSegment() == null)
            {
                return false;
            }
            TimeSegment currentSegment = geoItemTrace.getTimeSegment();
            TimeSegment preSegment = geoItemTrace.getPrePoint().getTimeSegment();
            // For a stopped point the gap is measured from the start of its stop segment.
            if (currentSegment.getMoveType() == MoveType.STOP)
            {
                if (preSegment.getMoveType() == MoveType.STOP)
                {
                    // Stop after stop: gap from the previous segment's end to this segment's
                    // start.
                    if ((currentSegment.getStartTime().getTime() - preSegment.getEndDate().getTime()) > 300000L)
                    {
                        newLine = true;
                    }
                }
                else
                {
                    // Stop after a moving point: gap from the previous point's time.
                    if (currentSegment.getStartTime().getTime() - geoItemTrace.getPrePoint().getTraceTime().getTime() > 300000L)
                    {
                        newLine = true;
                    }
                }
            }
            else
            {
                if (preSegment.getMoveType() == MoveType.STOP)
                {
                    // Moving point after a stop: gap from the previous stop segment's end to this
                    // point's time.
                    if (geoItemTrace.getTraceTime().getTime() - preSegment.getEndDate().getTime() > 300000L)
                    {
                        newLine = true;
                    }
                }
                else
                {
                    // Moving after moving: gap between the two point times.
                    if (geoItemTrace.getTraceTime().getTime() - geoItemTrace.getPrePoint().getTraceTime().getTime() > 300000L)
                    {
                        newLine = true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any exception, such as a missing segment time, leaves the result false.
            e.printStackTrace();
        }
        return newLine;
    }

    /**
     * The info window last shown from a marker click.
     */
    private InfoWindow mInfoWindow;

    @Override
    protected void onPause()
    {
        // The MapView must receive the activity's lifecycle calls; the null check covers the early
        // return in onCreate.
        if (mMapView != null)
        {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        if (mMapView != null)
        {
            mMapView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        // Descriptors are only recycled when onCreate got far enough to create the map view.
        if (mMapView != null)
        {
            imProgressDialog.dismissD();
            mMapView.onDestroy();
            startDescriptor.recycle();
            endDescriptor.recycle();
            centerDescriptor.recycle();
            descriptor.recycle();
            startStopDescriptor.recycle();
            endStopDescriptor.recycle();
            signDescriptor.recycle();
        }
        super.onDestroy();
    }

    /**
     * The most recent sign-in dialog, read by its item handler to dismiss it.
     */
    public SignDialog dialog;

    @Override
    public void initData(Bundle savedInstanceState)
    {

    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_overlay_location;
    }

    @Override
    public Object newP()
    {
        return null;
    }

    /**
     * Pairs of {distance threshold, zoom level} in rising distance and falling level; setZoom
     * compares a distance against six times each threshold.
     */
    public static int[][] zoom = { { 20, 19 }, { 50, 18 }, { 100, 17 }, { 200, 16 }, { 500, 15 }, { 1000, 14 }, { 2000, 13 }, { 5000, 12 },
            { 1 * 10000, 11 }, { 2 * 10000, 10 }, { (int) (2.5 * 10000), 9 }, { 5 * 10000, 8 }, { 10 * 10000, 7 }, { 20 * 10000, 6 },
            { 50 * 10000, 5 }, { 100 * 10000, 4 }, { 200 * 10000, 3 } };// 照顾到各个尺度范围
}
