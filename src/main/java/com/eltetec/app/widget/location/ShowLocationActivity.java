/*
 * Shows one stored point on a Baidu map with a marker and a label above it holding the address.
 * The point comes from intent extras: integer "lat"/"lon" in microdegrees, or when either is zero,
 * the double extras "x" and "y" used as latitude and longitude. The map is centred on the point at
 * zoom 16.
 */
package com.eltetec.app.widget.location;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;

public class ShowLocationActivity extends BaseActivity {

    private MapView mMapView = null;
    private BaiduMap mBaiduMap;

    @Override
    public int getLayoutId() {
        return R.layout.activity_show_location;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 23 and above the layout extends under the status bar and its icons are drawn
        // dark.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(option);
        }
        // A failure here is only printed, and mMapView may stay null, which is why the lifecycle
        // methods check it.
        try {
            int lat = getIntent().getIntExtra("lat", 0);
            int lon = getIntent().getIntExtra("lon", 0);
            String address = getIntent().getStringExtra("address");
            LatLng pt;
            // Microdegrees are divided back into degrees, e.g. 39915000 becomes 39.915; if either
            // is zero, both values come from "x" and "y" instead.
            if (lat != 0 && lon != 0) {
                pt = new LatLng(lat / 1e6, lon / 1e6);
            } else {
                double x, y;
                x = getIntent().getDoubleExtra("x", 0);
                y = getIntent().getDoubleExtra("y", 0);
                pt = new LatLng(x, y);
            }
            mMapView = (MapView) findViewById(R.id.bmapView);
            mBaiduMap = mMapView.getMap();

            // 构建Marker图标
            View view = LayoutInflater.from(this).inflate(R.layout.map_location, null);
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);
            // 构建MarkerOption，用于在地图上添加Marker
            OverlayOptions ooA = new MarkerOptions().position(pt).icon(bitmap);
            // 在地图上添加Marker，并显示
            mBaiduMap.addOverlay(ooA);

            // The address label is a multi-line button shown as an info window above the marker.
            Button button = new Button(getApplicationContext());
            button.setSingleLine(false);
            button.setWidth(180);
            button.setPadding(5, 5, 5, 5);
            button.setTextColor(ContextCompat.getColor(context, R.color.black));
            button.setGravity(Gravity.CENTER);
            button.setBackgroundResource(R.drawable.title_function_bg);
            button.setText(address);

            InfoWindow mInfoWindow;

            // The -15 offset moves the window's anchor up from the point so it sits over the
            // marker.
            mInfoWindow = new InfoWindow(button, pt, -15);
            mBaiduMap.showInfoWindow(mInfoWindow);

            // 将地图移到该经纬度位置
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(pt));
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16.0f));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The map view is null when the setup block failed before it was found.
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public Object newP() {
        return null;
    }
}
