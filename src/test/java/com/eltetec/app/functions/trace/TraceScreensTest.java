/*
 * Exercises the location-trace screens with Robolectric, logged in as u1, with a geocoder shadow
 * that answers only from places the test registers. One test records u1's own trace through the
 * trace manager and TraceService, then opens the single-trace map and the trace list. The others
 * have other users upload trace points as raw IM commands, then open the subordinates' map, its
 * people list, the cluster pick list, a subordinate's trace and its sign photo. The framework
 * never starts activities here: each step captures the started intent and builds the next activity
 * from it, polling with StandIn.waitFor where work is asynchronous.
 */
package com.eltetec.app.functions.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.eltetec.android.GXClient;
import com.eltetec.android.enums.IntentActionType;
import com.eltetec.android.h5.model.OpenTrace;
import com.eltetec.android.utils.JsonParse;
import com.eltetec.app.R;
import com.eltetec.app.Screens;
import com.eltetec.base.db.entity.GXImLocation;
import com.eltetec.base.db.entity.GXImTraceSession;
import com.eltetec.base.trace.TraceService;
import com.eltetec.base.utils.QueryWhereUtil;
import com.eltetec.im.protocol.base.PeerId;
import com.eltetec.im.protocol.base.buffer.PacketBuffer;
import com.eltetec.im.protocol.dto.GeoTraceInfo;
import com.eltetec.im.protocol.dto.GeoTraceItem;
import com.eltetec.im.protocol.packets.Command;
import com.eltetec.stubs.server.Data;
import com.eltetec.testing.PlacesGeocoder;
import com.eltetec.testing.Peer;
import com.eltetec.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The trace screens, logged in as u1 (张伟) against the stand-in servers, with the map stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PlacesGeocoder.class)
public class TraceScreensTest {

    /**
     * Used for granting permissions, building intents and reading the service that startTrace asks
     * for.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * What the attendance page passes to startTrace and openTraceMap.
     */
    private static final String TRACE = "\"plugInId\":\"CN.ZHIXL.ATTENDENCE\",\"className\":\"cn.zhixl.attendence.handler.geoTraceHandler\"";

    private static BaiduMap map(android.app.Activity a) {
        // Returns the map of any of the trace activities, read from its bmapView.
        return ((MapView) a.findViewById(R.id.bmapView)).getMap();
    }

    /**
     * Another user's phone uploads trace points of one session, as UploadGeoTracePointJobExecutor
     * does; each fix is {latitude, longitude, minutes ago}.
     */
    private static void upload(Peer peer, double[]... fixes) throws Exception {
        // One random session id for all fixes, so the server stores them as a single trace.
        UUID session = UUID.randomUUID();
        List<GeoTraceItem> items = new ArrayList<>();
        for (double[] fix : fixes) {
            GeoTraceItem item = new GeoTraceItem();
            item.setTraceSessionId(session);
            // The third value is minutes before now; for example, 20 gives a time 1,200,000 ms
            // ago.
            item.setTraceTime(new Date(System.currentTimeMillis() - (long) (fix[2] * 60000)));
            // Coordinates travel as integer millionths of a degree, so 39.915 becomes 39915000;
            // the cast drops anything past six decimals.
            item.setLatitude((int) (fix[0] * 1E6));
            item.setLongitude((int) (fix[1] * 1E6));
            item.setAccuracy(1000);
            items.add(item);
        }
        GeoTraceInfo info = new GeoTraceInfo();
        info.setTraceItems(items);
        PacketBuffer buffer = new PacketBuffer();
        info.encode(buffer);
        Command c = new Command();
        c.setCommandId(301);
        c.setCommandType(0);
        // Sent from the uploading user to the inst-o1 instance, with the same plugin and handler
        // names that TRACE holds.
        c.setFrom(new PeerId(peer.userId));
        c.setTo(new PeerId("", "inst-o1"));
        c.setByteArrayAttribute(1, buffer.toByteArray());
        c.setStringAttribute(2, "o1");
        c.setStringAttribute(20, "CN.ZHIXL.ATTENDENCE");
        c.setStringAttribute(21, "cn.zhixl.attendence.handler.geoTraceHandler");
        c.setStringAttribute(22, "uploadGeoTrace");
        peer.send(c);
        // Blocks until a reply of type 1 with the same command id arrives, so the points are
        // stored before the test queries them.
        peer.next(Command.class, r -> r.getId().equals(c.getId()) && r.getCommandType() == 1);
    }

    /**
     * The subordinates' map as the page's showSubordinateLocation opens it.
     */
    private MarkerClusterActivity openSubordinates() {
        // The intent comes from the app's intent action table rather than a class name; orgId and
        // instance pick whose subordinates are queried.
        Intent i = GXClient.getInstance().getIntentAction().getIntent(app, IntentActionType.AT_SHOW_SUBORDINATE_LOCATION);
        i.putExtra("orgId", "o1");
        i.putExtra("instance", "inst-o1");
        MarkerClusterActivity a = Robolectric.buildActivity(MarkerClusterActivity.class, i).setup().get();
        TextView count = a.findViewById(R.id.count);
        // The count text stays empty until the server answer arrives, so non-empty text means the
        // query finished, whether or not it found anyone.
        StandIn.waitFor("answer", 10000, () -> count.getText().length() > 0);
        return a;
    }

    @Test
    public void ownTraceOfThreeUploadedFixesShowsPointsLineAndList() throws Exception {
        // Tracing needs fine location permission. The geocoder is cleared and given one place at
        // the first fix, whose address the trace list must show later.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PlacesGeocoder.clear();
        PlacesGeocoder.place("天安门", "北京市东城区东长安街", 39.915, 116.404);
        assertNull(StandIn.login("u1"));

        // 页面 startTrace，行程服务按间隔取三个定位点，结束行程时上传
        GXImTraceSession session = JsonParse.parseBean("{\"orgId\":\"o1\",\"instance\":\"inst-o1\"," + TRACE
                + ",\"methodName\":\"uploadGeoTrace\",\"intervalTime\":60}", GXImTraceSession.class);
        // startTrace only asks for TraceService to be started. Robolectric records that intent, so
        // the service is built and started by hand from it.
        assertTrue(GXClient.getInstance().getTraceManager().startTrace(session));
        Robolectric.buildService(TraceService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        double[][] fixes = {{39.915, 116.404}, {39.920, 116.410}, {39.925, 116.416}};
        for (double[] fix : fixes) {
            Screens.gpsFix(fix[0], fix[1]);
            // With intervalTime 60, idling 60 seconds after each fix makes the service take one
            // point per fix, three in all.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        }
        // Stopping the trace triggers the upload; the wait ends once any stored location has
        // WAS_SYNC equal to 1.
        GXClient.getInstance().getTraceManager().stopTrace("");
        StandIn.waitFor("upload", 10000, () -> {
            try {
                return !GXClient.getInstance().getGxService().getEntityService().query(GXImLocation.class,
                        QueryWhereUtil.toWhereClause(new String[]{"WAS_SYNC"}), new Object[]{1}, null).isEmpty();
            } catch (Exception e) {
                // A query failure fails the test at once instead of being retried.
                throw new AssertionError(e);
            }
        });

        // 页面 openTraceMap
        Intent i = GXClient.getInstance().getIntentAction().getIntent(app, IntentActionType.AT_GET_TRACE);
        // The session id from startTrace ties this map to the trace just uploaded.
        i.putExtra("open_trace", JsonParse.parseBean("{" + TRACE + ",\"command\":\"getGeoTraceLog\",\"sessionId\":\""
                + session.getSessionId() + "\",\"userId\":\"u1\",\"userName\":\"张伟\",\"orgId\":\"o1\"}", OpenTrace.class));
        SingleGeoTraceActivity a = Robolectric.buildActivity(SingleGeoTraceActivity.class, i).setup().get();
        TextView points = a.findViewById(R.id.tv_points);
        StandIn.waitFor("points", 10000, () -> points.getText().length() > 0);
        assertEquals("3个定位点", points.getText().toString());
        assertEquals(116.400191, map(a).getLocationData().longitude, 1e-9);
        // Each step between fixes is about 0.56 km north and 0.51 km east, roughly 0.76 km. The
        // two steps add up to the 1.5km shown.
        assertEquals("1.5km", ((TextView) a.findViewById(R.id.txt_dis)).getText().toString());
        StandIn.waitFor("line", 5000, () -> {
            for (Overlay o : map(a).getOverlays()) {
                // The line is drawn once all three points are loaded; its point count is how the
                // test tells it apart from the markers.
                if (o instanceof Polyline && ((Polyline) o).getPoints().size() == 3) {
                    return true;
                }
            }
            return false;
        });
        // The third overlay is the marker at the last fix, latitude 39.925.
        assertEquals(39.925, ((Marker) map(a).getOverlays().get(2)).getPosition().latitude, 1e-6);

        // 自己的轨迹：轨迹列表，地址由地理编码查得
        a.tvSet.performClick();
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(TraceListActivity.class.getName(), list.getComponent().getClassName());
        TraceListActivity l = Robolectric.buildActivity(TraceListActivity.class, list).setup().get();
        RecyclerView rows = l.findViewById(R.id.recyclerView);
        StandIn.waitFor("address", 10000, () -> rows.getAdapter() != null && rows.getChildCount() > 0
                && "北京市东城区东长安街".equals(((TextView) rows.getChildAt(0).findViewById(R.id.tv_address)).getText().toString()));
    }

    @Test
    public void subordinatesShowAsMarkersAndInTheList() throws Exception {
        assertNull(StandIn.login("u1"));
        // The Beijing and Shanghai fixes are far enough apart to stay two markers. Both are 0
        // minutes old, so both fall inside the half-hour window the count text names.
        upload(Peer.login("u2"), new double[]{39.915, 116.404, 0});
        upload(Peer.login("u3"), new double[]{31.230, 121.470, 0});
        MarkerClusterActivity a = openSubordinates();
        assertEquals("查询到半小时内2人 点击查看", ((TextView) a.findViewById(R.id.count)).getText().toString());
        StandIn.waitFor("markers", 10000, () -> map(a).getOverlays().size() == 2);

        Marker first = (Marker) map(a).getOverlays().get(0);
        map(a).getOnMarkerClickListener().onMarkerClick(first);
        OpenTrace trace = (OpenTrace) shadowOf(a).getNextStartedActivity().getSerializableExtra("open_trace");
        // Overlay order is not fixed, so the expected user is chosen by latitude: u2 is at 39.915,
        // north of 35, and u3 is at 31.23.
        assertEquals(first.getPosition().latitude > 35 ? "u2" : "u3", trace.getUserId());

        // Tapping the count opens the list of the same people, with the number in its title.
        a.findViewById(R.id.count).performClick();
        SubCurrentListActivity list = Robolectric.buildActivity(SubCurrentListActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("人员清单 2 人", ((TextView) list.findViewById(R.id.exsys_topview_title)).getText().toString());
        ListView people = list.findViewById(R.id.listView);
        assertEquals(2, people.getAdapter().getCount());
        shadowOf(people).performItemClick(1);
        OpenTrace second = (OpenTrace) shadowOf(list).getNextStartedActivity().getSerializableExtra("open_trace");
        // The list item's imNumber is the user id passed on to the trace screen.
        assertEquals(((LocationPoint) people.getAdapter().getItem(1)).imNumber, second.getUserId());

        // the list of a trace of one fix loads and closes its loading dialog
        assertFalse(TextUtils.isEmpty(second.getSessionId()));
        // Built straight from the second person's OpenTrace; the test only checks that a loading
        // dialog appears and is dismissed once the one-fix trace has loaded.
        Robolectric.buildActivity(TraceListActivity.class, new Intent().putExtra("open_trace", second)).setup();
        StandIn.waitFor("loading", 10000, () -> ShadowDialog.getLatestDialog() != null);
        StandIn.waitFor("loaded", 10000, () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void nobodyNearbyEndsTheMapAndNearbyPeopleClusterIntoOnePickList() throws Exception {
        assertNull(StandIn.login("u1"));
        MarkerClusterActivity empty = openSubordinates();
        // With no uploads yet, the query finds nobody, and confirming the notice dialog finishes
        // the map.
        assertEquals("没有查询到位置信息", ((TextView) empty.findViewById(R.id.count)).getText().toString());
        Dialog notice = ShadowDialog.getLatestDialog();
        notice.findViewById(R.id.dialog_sure).performClick();
        assertTrue(empty.isFinishing());

        upload(Peer.login("u2"), new double[]{39.915, 116.404, 0});
        // These two fixes are 0.001 degrees apart in each direction, close enough to merge into
        // one cluster marker.
        upload(Peer.login("u3"), new double[]{39.916, 116.405, 0});
        MarkerClusterActivity a = openSubordinates();
        StandIn.waitFor("one cluster", 10000, () -> map(a).getOverlays().size() == 1);
        // Clicking a cluster opens a pick dialog instead of a trace.
        map(a).getOnMarkerClickListener().onMarkerClick((Marker) map(a).getOverlays().get(0));
        Dialog pick = ShadowDialog.getLatestDialog();
        assertEquals("查询到2人的位置信息", ((TextView) pick.findViewById(R.id.dialog_title)).getText().toString());
        ListView people = pick.findViewById(R.id.listView);
        String title = ((ImMarker) people.getAdapter().getItem(1)).getTitle();
        shadowOf(people).performItemClick(1);
        OpenTrace trace = (OpenTrace) shadowOf(a).getNextStartedActivity().getSerializableExtra("open_trace");
        // 选的是列表第二个人，打开的是这个人的轨迹
        assertTrue(title, title.startsWith(trace.getUserName()));
        // Only u2's name, 李娜, is expected elsewhere in these tests, so the opened id must agree
        // with the name shown.
        assertEquals(trace.getUserName().equals("李娜") ? "u2" : "u3", trace.getUserId());
    }

    @Test
    public void aSubordinatesTraceShowsItsSignAndNarrowsToItsFirstFix() throws Exception {
        assertNull(StandIn.login("u1"));
        // u2 签到（data.json 里那条，照片在文件服务器）时间挪进这段轨迹
        Data.Sign sign = StandIn.servers().getData().signs.get(0);
        // Moving the sign time to 15 minutes ago places it between the fixes taken 20 and 10
        // minutes ago, inside the uploaded trace.
        sign.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 15 * 60000));
        // Three fixes taken 20, 10 and 0 minutes ago, oldest first.
        upload(Peer.login("u2"), new double[]{39.915, 116.404, 20}, new double[]{39.920, 116.410, 10},
                new double[]{39.925, 116.416, 0});
        MarkerClusterActivity cluster = openSubordinates();
        StandIn.waitFor("marker", 10000, () -> map(cluster).getOverlays().size() == 1);
        map(cluster).getOnMarkerClickListener().onMarkerClick((Marker) map(cluster).getOverlays().get(0));
        Intent i = shadowOf(cluster).getNextStartedActivity();
        SingleGeoTraceActivity a = Robolectric.buildActivity(SingleGeoTraceActivity.class, i).setup().get();
        TextView points = a.findViewById(R.id.tv_points);
        StandIn.waitFor("points", 10000, () -> "3个定位点".equals(points.getText().toString()));
        // 别人的轨迹：标题栏是对方头像，没有轨迹列表
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.iv_head).getVisibility());
        assertEquals("李娜", ((OpenTrace) i.getSerializableExtra("open_trace")).getUserName());

        // 点签到点：签到照片页显示备注、时间和按 photoId 下载的照片
        assertEquals("1次", ((TextView) a.findViewById(R.id.txt_sign_count)).getText().toString());
        Marker signMarker = null;
        for (Overlay o : map(a).getOverlays()) {
            if (o instanceof Marker && "sign".equals(((Marker) o).getTitle())) {
                signMarker = (Marker) o;
            }
        }
        // The sign marker sits at the sign's own position, 39.918, not at one of the trace points.
        assertEquals(39.918, signMarker.getPosition().latitude, 1e-6);
        map(a).getOnMarkerClickListener().onMarkerClick(signMarker);
        SignPhotoActivity photo = Robolectric.buildActivity(SignPhotoActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("拜访客户", ((TextView) photo.findViewById(R.id.remark)).getText().toString());
        assertEquals(sign.time, ((TextView) photo.findViewById(R.id.tv_title_des)).getText().toString());
        assertEquals(40, ((ImageView) photo.findViewById(R.id.image)).getDrawable().getIntrinsicWidth());

        // 时间区间的右端拖到最左：只剩第一个定位点
        RangeSeekBar<?> bar = a.findViewById(R.id.rag);
        StandIn.waitFor("range bar", 2000, () -> bar.getWidth() > 0 && !bar.isLayoutRequested());
        // The right thumb starts at the last pixel inside the right padding; moving to x 0 drags
        // it as far left as it goes.
        float right = bar.getWidth() - bar.getPaddingRight() - 1;
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp; down, move and up in that order are what make the
        // bar treat them as one drag.
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, right, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 0, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 0, bar.getHeight() / 2f, 0));
        // With the right end at the far left, only the oldest fix, taken 20 minutes ago, lies in
        // the range.
        assertEquals("1个定位点", points.getText().toString());
    }
}
