package com.eltetec.app.widget.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.eltetec.app.R;
import com.eltetec.app.functions.FunctionTabTest;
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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PlacesGeocoder.class)
public class LocationScreensTest {

    @Test
    public void pick() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PlacesGeocoder.clear();
        PlacesGeocoder.place("天安门", "北京市东城区东长安街", 39.915, 116.404);
        PlacesGeocoder.place("故宫博物院", "北京市东城区景山前街4号", 39.924, 116.403);
        assertNull(StandIn.login("u1"));
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        chat.startActivityForResult(new Intent(chat, LocationActivity.class), 2002);
        ShadowActivity.IntentForResult req = shadowOf(chat).getNextStartedActivityForResult();
        LocationActivity a = Robolectric.buildActivity(LocationActivity.class, req.intent).setup().get();
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(39.915);
        l.setLongitude(116.404);
        l.setAccuracy(20);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        ListView list = a.findViewById(R.id.pio_listview);
        StandIn.waitFor("places", 10000, () -> list.getAdapter() != null);
        System.out.println("rows " + list.getAdapter().getCount());
        FunctionTabTest.png(a, "locpick");
        shadowOf(list).performItemClick(2);
        StandIn.waitFor("idle", 500, () -> true);
        a.findViewById(R.id.exsys_topview_btnOk).performClick();
        System.out.println("result " + shadowOf(a).getResultCode() + " " + shadowOf(a).getResultIntent());
        LocationInfo info = (LocationInfo) shadowOf(a).getResultIntent().getSerializableExtra("loc");
        System.out.println(info.getLatitude() + " " + info.getLongitude() + " " + info.getAddress() + " " + info.getAddressRoad() + " " + (info.getMapScreen() == null ? null : info.getMapScreen().length));
    }
}
