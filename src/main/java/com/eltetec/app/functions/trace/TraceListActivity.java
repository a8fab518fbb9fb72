/*
 * Loads one trace session's points from a remote command and shows them as a vertical list of stop
 * and move entries with times, durations and addresses. initData reads an OpenTrace from the
 * intent and starts requestData on a background thread. The reply is parsed into TraceInfo,
 * setAllPoint converts its items to GeoItemTrace and may regroup them into segments, and initView
 * filters the result and attaches TraceAdapter. itemTraceList is the list all these steps and the
 * adapter share.
 */
package com.eltetec.app.functions.trace;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.eltetec.android.GXClient;
import com.eltetec.android.h5.model.OpenTrace;
import com.eltetec.android.h5.view.trace.model.GeoItemTrace;
import com.eltetec.android.h5.view.trace.model.MoveType;
import com.eltetec.android.h5.view.trace.model.PointType;
import com.eltetec.android.h5.view.trace.model.TimeSegment;
import com.eltetec.android.invoke.Invoke;
import com.eltetec.android.utils.JsonParse;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;
import com.eltetec.app.model.TraceInfo;
import com.eltetec.app.model.TraceItem;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.utils.ToastUtil;
import com.eltetec.base.utils.InvokeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 轨迹列表
 */

public class TraceListActivity extends BaseActivity {
    /**
     * Holds the points built by setAllPoint and filtered by initView; the adapter reads it by
     * position, and it is null until a reply is handled.
     */
    private ArrayList<GeoItemTrace> itemTraceList;
    /**
     * Request parameters from the "open_trace" extra, also sent whole as JSON for the command
     * body.
     */
    private OpenTrace openTrace;

    @Override
    public void initData(Bundle savedInstanceState) {
        setToolbarTitle("轨迹列表");
        openTrace = (OpenTrace) getIntent().getSerializableExtra("open_trace");
        // Runs the request off the main thread; the loading dialog is posted back to the UI thread
        // from requestData.
        Executors.newCachedThreadPool().execute(this::requestData);
    }

    private void requestData() {
        // Without a session id no request is sent and the list stays empty.
        if (TextUtils.isEmpty(openTrace.getSessionId())) return;
        runOnUiThread(() -> showAlertDialog("加载中..."));
        Invoke invoke = new Invoke(GXClient.getInstance());
        // Calls the command named by the OpenTrace plug-in id, class name and command for its
        // organisation and the current instance, with the OpenTrace serialized to JSON as the
        // payload.
        invoke.getEntCommandCall(openTrace.getOrgId(), GXClient.getInstance().getUserInfoManager().getCurInstanceId()).jsonInvoke(openTrace.getPlugInId(), openTrace.getClassName(), openTrace.getCommand(), JsonParse.toJson(openTrace), ret -> {
            if (ret == null) return;
            try {
                // Only logs how many trace items and signs came back; the points actually used are
                // parsed again below from the same reply.
                JSONObject messages = InvokeUtil.getJSONObject(ret, "messages");
                if (messages != null){
                    JSONArray traceItems = InvokeUtil.getJSONArray(messages, "traceItems");
                    JSONArray signs = InvokeUtil.getJSONArray(messages, "signs");
                    LoggerUtil.i("points: " + (traceItems == null ? null : traceItems.length()));
                    LoggerUtil.i("signs: " + (signs == null ? null : signs.length()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When the reply does not parse into TraceInfo, the list is not filled and only the
            // dialog is closed.
            TraceInfo traceInfo = InvokeUtil.getMessages(ret.toString(), TraceInfo.class);
            if (traceInfo != null) {
                setAllPoint(traceInfo.getTraceItems());
            }
            dismissDialog();
        }, e -> {
            dismissDialog();
            ToastUtil.showShort(context, "请求失败");
        });
    }

    /**
     * The list is reused and cleared, so a later reply replaces the points rather than appending;
     * null or empty items leave it empty, and initView then returns early.
     */
    private void setAllPoint(List<TraceItem> items) {
        try {
            if (itemTraceList == null) {
                itemTraceList = new ArrayList<>();
            }
            itemTraceList.clear();
            if (items != null && items.size() > 0) {
                for (TraceItem item : items) {
                    GeoItemTrace itemTrace = new GeoItemTrace();
                    itemTrace.setAccuracy(item.getAccuracy());
                    itemTrace.setLatitude(item.getLatitude());
                    itemTrace.setLongitude(item.getLongitude());
                    // A session id that is not a UUID string throws; the catch below stops the
                    // conversion there, and initView shows the points added so far.
                    itemTrace.setTraceSessionId(UUID.fromString(item.getTraceSessionId()));
                    itemTrace.setTraceTime(new Date(item.getTraceTime()));
                    itemTraceList.add(itemTrace);
                }
                // With more than two points GeoItemTrace drops invalid ones; with one or two, the
                // first point gets a STOP segment so it has a segment to display.
                if (itemTraceList.size() > 2) {
                    GeoItemTrace.removeInvalidPoint(itemTraceList);
                } else {
                    TimeSegment seg = new TimeSegment();
                    seg.setMoveType(MoveType.STOP);
                    itemTraceList.get(0).setTimeSegment(seg);
                }

                long totalTime = itemTraceList.get(itemTraceList.size() - 1)
                        .getTraceTime().getTime()
                        - itemTraceList.get(0).getTraceTime().getTime();
                // Regrouping needs more than 10 points spanning more than 10 minutes (600000 ms),
                // e.g. 12 points over 15 minutes are segmented while 12 points over 5 minutes are
                // kept as is.
                if (itemTraceList.size() > 10 && totalTime > 600 * 1000) {
                    MapService mapService = MapService.newInstance(this);
                    ArrayList<TimeSegment> segments = mapService.getTimeSegment(itemTraceList);
                    mapService.setSegmentType(segments);
                    itemTraceList.clear();
                    // The list is replaced by the points MapService derives from the typed
                    // segments.
                    itemTraceList.addAll(mapService.getPointsFromSegment(segments));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even after an exception, so any points already added are still shown.
        initView();
    }

    private void initView() {
        if (itemTraceList == null || itemTraceList.isEmpty()) return;
        //删除连续两个normal的点, 保证只有一个
        for (int i = 0; i < itemTraceList.size(); i++) {
            // For types NORMAL, NORMAL, CENTER, other, the loop removes the second NORMAL, keeps
            // CENTER and removes the last, leaving NORMAL, CENTER; the i-- after each removal
            // rechecks the element that moved into that index.
            if (i > 0 && itemTraceList.get(i).getPointType() == PointType.NORMAL
                    && itemTraceList.get(i - 1).getPointType() == PointType.NORMAL) {
                itemTraceList.remove(i);
                i--;
            }
            // Any point that is neither NORMAL nor CENTER is dropped, so only move and stop
            // entries reach the adapter.
            if (itemTraceList.get(i).getPointType() != PointType.NORMAL
                    && itemTraceList.get(i).getPointType() != PointType.CENTER) {
                itemTraceList.remove(i);
                i--;
            }
        }
        // Filtering can empty the list, and then no adapter is attached.
        if (itemTraceList.isEmpty()) return;
        String time = DateUtil.getTopChatTime(itemTraceList.get(0).getTraceTime().getTime(), "yyyy-MM-dd");
        setToolbarTitle("轨迹列表(" + time + ")");
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new TraceAdapter());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_trace_list;
    }

    @Override
    public Object newP() {
        return null;
    }

    class TraceAdapter extends RecyclerView.Adapter<TraceAdapter.ViewHolder> {

        @NonNull
        @Override
        public TraceAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_trace_list, viewGroup, false);
            return new TraceAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull TraceAdapter.ViewHolder viewHolder, int position) {
            GeoItemTrace item = itemTraceList.get(position);
            String time = "";
            // A point without a segment shows no duration and no start time.
            if (item.getTimeSegment() != null) {
                // time stays empty for a point without a segment, so its label is just "停留 " or
                // "移动 ".
                time = DateUtil.duration(item.getTimeSegment().getStartTime(), item.getTimeSegment().getEndDate());
                viewHolder.tvState.setText(DateUtil.dateToString(item.getTimeSegment().getStartTime(), "HH:mm"));
            } else {
                viewHolder.tvState.setText("");
            }

            // A GeoCoder is created for each bind. The address is cleared first and filled in when
            // the lookup answers, only if this holder still shows the same point; on error or a
            // null result it stays empty.
            viewHolder.tvAddress.setText("");
            viewHolder.tvAddress.setTag(item);
            GeoCoder geoCoder = GeoCoder.newInstance();
            OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
                public void onGetGeoCodeResult(GeoCodeResult result) {
                }

                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                    // 获取反向地理编码结果
                    if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                        LoggerUtil.i("no address");
                        return;
                    }
                    if (viewHolder.tvAddress.getTag() != item) return;
                    viewHolder.tvAddress.setText(result.getAddress());
                    LoggerUtil.i("address = " + result.getAddress());
                }
            };
            geoCoder.setOnGetGeoCodeResultListener(listener);
            // Coordinates are stored scaled by 1E6 and divided back to degrees for LatLng, e.g.
            // 39915000 becomes 39.915.
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(item.getLatitude() / 1E6, item.getLongitude() / 1E6)));
            // CENTER points are labelled as stops and the rest, only NORMAL after initView, as
            // moves.
            if (item.getPointType() == PointType.CENTER) {
                viewHolder.item.setText("停留 ");
            } else {
                viewHolder.item.setText("移动 ");
            }
            viewHolder.item.append(time);
            // Hidden on every bind because holders are recycled; only the first row may show it
            // again below.
            viewHolder.tvOutline.setVisibility(View.GONE);
            // The first row's top divider is gray and later rows use the app colour, set in both
            // branches so a reused holder never keeps the other colour.
            if (position == 0) {
                viewHolder.topDivide.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));
                if (item.getTimeSegment() != null) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(item.getTimeSegment().getStartTime());
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    // offlineMillis is the number of milliseconds from midnight to the first segment's
                    // start, e.g. 08:30 gives 30600000; anything over 10 minutes is shown as "离线"
                    // with that duration.
                    long offlineMillis = item.getTimeSegment().getStartTime().getTime() - cal.getTimeInMillis();
                    if (offlineMillis > 10 * 60 * 1000) {
                        viewHolder.tvOutline.setVisibility(View.VISIBLE);
                        viewHolder.tvOutline.setText("离线 ");
                        viewHolder.tvOutline.append(DateUtil.duration(offlineMillis));
                    }
                }
            } else {
                viewHolder.topDivide.setBackgroundColor(ContextCompat.getColor(context, R.color.app_color));
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 before any data is loaded, so the list shows no rows.
            return itemTraceList == null ? 0 : itemTraceList.size();
        }

        /**
         * Holds the row's label, start time, address, offline text and top divider, looked up once
         * per inflated row.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView item, tvState, tvAddress, tvOutline;
            View topDivide;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                item = itemView.findViewById(R.id.tv_item);
                tvState = itemView.findViewById(R.id.tv_state);
                tvAddress = itemView.findViewById(R.id.tv_address);
                topDivide = itemView.findViewById(R.id.top_divide);
                tvOutline = itemView.findViewById(R.id.tv_outline);
            }
        }
    }
}
