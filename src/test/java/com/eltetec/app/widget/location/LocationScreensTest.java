/*
 * Robolectric tests for picking and showing a location. LocationActivity is opened for a result
 * from a bare Activity and fed a GPS fix and geocoded places; its confirm button returns a
 * serialized LocationInfo, or cancels when no fix exists. ShowLocationActivity is built straight
 * from intent extras and checked through its BaiduMap marker, info window and map target.
 * Coordinates travel in two units, integer microdegrees in LocationInfo and chat-row extras and
 * double degrees in page extras, and the tests check both conversions.
 */
package com.eltetec.app.widget.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.eltetec.app.R;
import com.eltetec.app.Screens;
import com.eltetec.testing.PlacesGeocoder;
import com.eltetec.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Picking a location for a chat message (LocationActivity) and showing one (ShowLocationActivity),
 * with the location and map stand-ins over Robolectric's location manager and a geocoder fed with
 * places.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PlacesGeocoder.class)
public class LocationScreensTest {

    /**
     * Location permissions are granted on this application before each picker is built.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Opens the picker for a result, as the chat screens do (request 2002).
     */
    private LocationActivity openPicker(Activity chat) {
        // setup() runs the picker through onCreate and onResume at once, so the permissions must
        // already be granted when it is built.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        chat.startActivityForResult(new Intent(chat, LocationActivity.class), 2002);
        // The recorded request carries the intent the chat built, so the picker starts from
        // exactly that intent. Its result is read back from the picker's own shadow and is never
        // delivered to the chat activity.
        ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        return Robolectric.buildActivity(LocationActivity.class, request.intent).setup().get();
    }

    @Test
    public void pickedPlaceReturnsItsCoordinatesAndAddress() throws Exception {
        // clear() empties the geocoder's places first, so the list holds only what this test
        // registers.
        PlacesGeocoder.clear();
        PlacesGeocoder.place("天安门", "北京市东城区东长安街", 39.915, 116.404);
        // Two places are registered, yet the list is awaited at three rows, so the adapter holds
        // one row beyond the geocoded places. Position 2 therefore maps to the second place.
        PlacesGeocoder.place("故宫博物院", "北京市东城区景山前街4号", 39.924, 116.403);
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        LocationActivity a = openPicker(chat);

        // The fix matches the first place's coordinates. The list is then polled for up to 10000
        // ms until its adapter exists and reaches three rows.
        Screens.gpsFix(39.915, 116.404);
        ListView places = a.findViewById(R.id.pio_listview);
        StandIn.waitFor("places", 10000, () -> places.getAdapter() != null && places.getAdapter().getCount() == 3);

        // 选第三行 (故宫博物院)，确定
        shadowOf(places).performItemClick(2);
        // The predicate is constant true, so this only puts a waitFor step between the click and
        // the confirm; the snapshot taken in that time is what getMapScreen returns below.
        StandIn.waitFor("map snapshot", 2000, () -> true);
        a.findViewById(R.id.exsys_topview_btnOk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        LocationInfo loc = (LocationInfo) shadowOf(a).getResultIntent().getSerializableExtra("loc");
        // Coordinates come back as integer microdegrees: 39.924 × 1,000,000 = 39924000 and 116.403
        // × 1,000,000 = 116403000. The place name becomes address and its street becomes
        // addressRoad.
        assertEquals(39924000, loc.getLatitude());
        assertEquals(116403000, loc.getLongitude());
        assertEquals("故宫博物院", loc.getAddress());
        assertEquals("北京市东城区景山前街4号", loc.getAddressRoad());
        assertNotNull(loc.getMapScreen());
    }

    @Test
    public void confirmingBeforeAnyFixReturnsNothing() {
        // No fix is simulated here, so confirming finds no location. The picker shows a toast,
        // finishes, and leaves the result at RESULT_CANCELED.
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        LocationActivity a = openPicker(chat);
        a.findViewById(R.id.exsys_topview_btnOk).performClick();
        assertEquals("没有取到位置信息", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void shownLocationFromAChatRowOrAPageHasMarkerAndAddress() throws Exception {
        // 聊天里的位置消息：微度整数
        Intent row = new Intent(app, ShowLocationActivity.class);
        // These extras are integer microdegrees: 39915000 / 1,000,000 = 39.915, the marker
        // latitude checked below to within 1e-9.
        row.putExtra("lat", 39915000);
        row.putExtra("lon", 116404000);
        row.putExtra("address", "北京市东城区东长安街");
        ShowLocationActivity a = Robolectric.buildActivity(ShowLocationActivity.class, row).setup().get();
        // The first overlay must be the marker, and the info window view must be a TextView
        // holding the address extra.
        BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
        assertEquals(39.915, ((Marker) map.getOverlays().get(0)).getPosition().latitude, 1e-9);
        assertEquals("北京市东城区东长安街", ((TextView) map.getInfoWindow().getView()).getText().toString());

        // 页面 showLocation：x/y 为度
        Intent page = new Intent(app, ShowLocationActivity.class);
        // Page extras are doubles, with x as latitude and y as longitude. The value y = 121.47
        // must appear unchanged as both the marker longitude and the map's centre target.
        page.putExtra("x", 31.23);
        page.putExtra("y", 121.47);
        page.putExtra("address", "上海市");
        ShowLocationActivity b = Robolectric.buildActivity(ShowLocationActivity.class, page).setup().get();
        BaiduMap map2 = ((MapView) b.findViewById(R.id.bmapView)).getMap();
        assertEquals(121.47, ((Marker) map2.getOverlays().get(0)).getPosition().longitude, 1e-9);
        assertEquals(121.47, map2.getMapStatus().target.longitude, 1e-9);
    }
}
