package com.eltetec.app.functions.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.eltetec.android.GXClient;
import com.eltetec.android.utils.JsonParse;
import com.eltetec.app.R;
import com.eltetec.app.functions.FunctionTabTest;
import com.eltetec.base.db.entity.GXImLocation;
import com.eltetec.base.db.entity.GXImTraceSession;
import com.eltetec.base.trace.TraceService;
import com.eltetec.base.utils.QueryWhereUtil;
import com.eltetec.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TraceScreensTest {

    @Test
    public void explore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertNull(StandIn.login("u1"));
        GXImTraceSession s = JsonParse.parseBean("{\"orgId\":\"o1\",\"instance\":\"inst-o1\",\"plugInId\":\"CN.ZHIXL.ATTENDENCE\","
                + "\"className\":\"cn.zhixl.attendence.handler.geoTraceHandler\",\"methodName\":\"uploadGeoTrace\",\"intervalTime\":60}", GXImTraceSession.class);
        assertTrue(GXClient.getInstance().getTraceManager().startTrace(s));
        Intent started = shadowOf(app).getNextStartedService();
        System.out.println("service " + started);
        TraceService service = Robolectric.buildService(TraceService.class, started).create().startCommand(0, 1).get();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        double[][] pts = {{39.915, 116.404}, {39.920, 116.410}, {39.925, 116.416}};
        for (double[] p : pts) {
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(p[0]);
            l.setLongitude(p[1]);
            l.setAccuracy(10);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(l);
            StandIn.waitFor("fix", 500, () -> true);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        }
        for (GXImLocation r : GXClient.getInstance().getGxService().getEntityService().query(GXImLocation.class, null, (Object[]) null, null)) System.out.println("row " + r.getId() + " " + r.getLatitude() + " " + r.getTime() + " " + r.getWasSync());
        GXClient.getInstance().getTraceManager().stopTrace("");
        StandIn.waitFor("upload", 10000, () -> {
            try {
                List<GXImLocation> l = GXClient.getInstance().getGxService().getEntityService().query(GXImLocation.class,
                        QueryWhereUtil.toWhereClause(new String[]{"WAS_SYNC"}), new Object[]{1}, null);
                return l != null && !l.isEmpty();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Intent i = GXClient.getInstance().getIntentAction().getIntent(app, com.eltetec.android.enums.IntentActionType.AT_GET_TRACE);
        i.putExtra("open_trace", JsonParse.parseBean("{\"plugInId\":\"CN.ZHIXL.ATTENDENCE\",\"className\":\"cn.zhixl.attendence.handler.geoTraceHandler\","
                + "\"command\":\"getGeoTraceLog\",\"sessionId\":\"" + s.getSessionId() + "\",\"userId\":\"u1\",\"userName\":\"张伟\",\"orgId\":\"o1\"}",
                com.eltetec.android.h5.model.OpenTrace.class));
        SingleGeoTraceActivity a = Robolectric.buildActivity(SingleGeoTraceActivity.class, i).setup().get();
        TextView tv = a.findViewById(R.id.tv_points);
        StandIn.waitFor("points", 10000, () -> tv.getText().toString().contains("定位点"));
        StandIn.waitFor("idle", 1000, () -> true);
        System.out.println("tv " + tv.getText());
        BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
        for (Overlay o : map.getOverlays()) System.out.println("overlay " + o);
        FunctionTabTest.png(a, "single");
    }

    static void upload(com.eltetec.testing.Peer peer, double lat, double lon) throws Exception {
        com.eltetec.im.protocol.dto.GeoTraceItem item = new com.eltetec.im.protocol.dto.GeoTraceItem();
        item.setTraceSessionId(java.util.UUID.randomUUID());
        item.setTraceTime(new java.util.Date());
        item.setLatitude((int) (lat * 1E6));
        item.setLongitude((int) (lon * 1E6));
        item.setAccuracy(1000);
        com.eltetec.im.protocol.dto.GeoTraceInfo info = new com.eltetec.im.protocol.dto.GeoTraceInfo();
        info.setTraceItems(new java.util.ArrayList<>(java.util.Collections.singletonList(item)));
        com.eltetec.im.protocol.base.buffer.PacketBuffer buffer = new com.eltetec.im.protocol.base.buffer.PacketBuffer();
        info.encode(buffer);
        com.eltetec.im.protocol.packets.Command c = new com.eltetec.im.protocol.packets.Command();
        c.setCommandId(301);
        c.setCommandType(0);
        c.setFrom(new com.eltetec.im.protocol.base.PeerId(peer.userId));
        c.setTo(new com.eltetec.im.protocol.base.PeerId("", "inst-o1"));
        c.setByteArrayAttribute(1, buffer.toByteArray());
        c.setStringAttribute(2, "o1");
        c.setStringAttribute(20, "CN.ZHIXL.ATTENDENCE");
        c.setStringAttribute(21, "cn.zhixl.attendence.handler.geoTraceHandler");
        c.setStringAttribute(22, "uploadGeoTrace");
        peer.send(c);
        peer.next(com.eltetec.im.protocol.packets.Command.class, r -> r.getId().equals(c.getId()) && r.getCommandType() == 1);
    }

    @Test
    public void subordinates() throws Exception {
        assertNull(StandIn.login("u1"));
        upload(com.eltetec.testing.Peer.login("u2"), 39.915, 116.404);
        upload(com.eltetec.testing.Peer.login("u3"), 31.23, 121.47);
        Application app = RuntimeEnvironment.getApplication();
        Intent i = GXClient.getInstance().getIntentAction().getIntent(app, com.eltetec.android.enums.IntentActionType.AT_SHOW_SUBORDINATE_LOCATION);
        i.putExtra("orgId", "o1");
        i.putExtra("instance", "inst-o1");
        MarkerClusterActivity a = Robolectric.buildActivity(MarkerClusterActivity.class, i).setup().get();
        TextView count = a.findViewById(R.id.count);
        StandIn.waitFor("count", 10000, () -> count.getText().length() > 0);
        BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
        StandIn.waitFor("markers", 10000, () -> map.getOverlays().size() > 0);
        StandIn.waitFor("idle", 1000, () -> true);
        System.out.println("count " + count.getText() + " zoom " + map.getMapStatus().zoom);
        for (Overlay o : map.getOverlays()) System.out.println("overlay " + o);
        FunctionTabTest.png(a, "cluster");
        com.baidu.mapapi.map.Marker m = (com.baidu.mapapi.map.Marker) map.getOverlays().get(0);
        map.getOnMarkerClickListener().onMarkerClick(m);
        System.out.println("next " + shadowOf(a).getNextStartedActivity());
        count.performClick();
        Intent list = shadowOf(a).getNextStartedActivity();
        System.out.println("list " + list);
        SubCurrentListActivity l = Robolectric.buildActivity(SubCurrentListActivity.class, list).setup().get();
        FunctionTabTest.png(l, "sublist");
    }
}
