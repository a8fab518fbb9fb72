/*
 * Lets the user pick a location on a Baidu map and returns it to the caller as a LocationInfo.
 * Once location permissions are granted, a single fix from GetLocationUtil fills locationInfo,
 * centres the map and lists nearby points of interest. Tapping a row moves the map and overwrites
 * locationInfo, and the OK button sends it back through back(). Coordinates are stored as integers
 * in millionths of a degree, and a row tap also stores a map snapshot.
 */
package com.eltetec.app.widget.location;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.droidlover.xdroidmvp.log.XLog;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.eltetec.android.h5.view.location.GetLocationUtil;
import com.eltetec.android.h5.view.location.LocationResult;
import com.eltetec.android.h5.view.widgets.CustomDialog;
import com.eltetec.android.utils.BitmapUtil;
import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;
import com.eltetec.app.utils.ToastUtil;
import com.eltetec.app.widget.baseadapter.AbstractAdapter;
import com.eltetec.app.widget.baseadapter.BaseViewHolder;

import java.util.List;

public class LocationActivity extends BaseActivity {

    private static final String TAG = "LocationActivity";
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    /**
     * Set only when showMapView() has centred the map on a non-zero fix; row taps move the map
     * only when it is true.
     */
    private boolean showMapView = false;//是否显示地图

    /**
     * Built in the constructor so it is never null; every location callback and row tap overwrites
     * its fields, and back() returns it.
     */
    private LocationInfo locationInfo;

    @Override
    public int getLayoutId() {
        return R.layout.location_map_view;
    }

    public LocationActivity() {
        locationInfo = new LocationInfo();
    }

    /**
     * Passed to requestEach, which reports on each permission separately.
     */
    private final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
            Manifest.permission.CONTROL_LOCATION_UPDATES
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopView();
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);

        // 申请定位权限，获取当前位置
        getRxPermissions().requestEach(PERMISSIONS).subscribe(permission -> {
            if (permission.granted) {
                // `permission.name` is granted !
                XLog.d(TAG, permission.name + " is granted.");
                requestLocation();
            } else if (permission.shouldShowRequestPermissionRationale) {
                // Denied permission without ask never again
                XLog.d(TAG, permission.name + " is denied. More info should be provided.");
            } else {
                // Denied permission with ask never again
                // Need to go to the settings
                XLog.d(TAG, permission.name + " is denied.");
            }
        });
    }

    private void requestLocation() {
        new GetLocationUtil(this).requestLocation(loc -> {
            try {
                if (loc == null) {
                    ((TextView) findViewById(R.id.pio_txtview)).setText("没有获取到位置信息");
                    findViewById(R.id.progressbar).setVisibility(View.GONE);
                } else {
                    // Degrees become integer microdegrees by multiplying by 1E6 and truncating,
                    // e.g. 39.915 gives 39915000.
                    locationInfo.setLatitude((int) (loc.getLatitude() * 1E6));
                    locationInfo.setLongitude((int) (loc.getLongitude() * 1E6));
                    if (loc.getAddress() != null) {
                        locationInfo.setAddress(loc.getAddress());
                    }

                    // With no address the caller gets RESULT_CANCELED, but the intent still
                    // carries the coordinates just stored.
                    if (loc.getAddress() == null) {
                        back(Activity.RESULT_CANCELED);
                    } else if (loc.getPoiInfoList() == null || loc.getPoiInfoList().size() == 0) {
                        ((TextView) findViewById(R.id.pio_txtview)).setText(loc.getAddress());
                        findViewById(R.id.progressbar).setVisibility(View.GONE);
                        showMapView(loc);
                    } else {
                        findViewById(R.id.pio_txtview).setVisibility(View.GONE);
                        findViewById(R.id.progressbar).setVisibility(View.GONE);
                        showMapView(loc);
                        ListView listView = (ListView) findViewById(R.id.pio_listview);
                        PoiInfo info = new PoiInfo();
                        info.name = loc.getAddress() != null ? loc.getAddress() : ";";
                        info.location = new LatLng(loc.getLatitude(), loc.getLongitude());
                        // The current fix goes in as row 0 of the fix's own list, so adapter rows
                        // and click positions index the same list.
                        loc.getPoiInfoList().add(0, info);
                        final SignAdapter signAdapter = new SignAdapter(this, loc.getPoiInfoList());
                        listView.setAdapter(signAdapter);
                        listView.setOnItemClickListener((parent, view, position, id) -> {
                            try {

                                // The position is read back from that shared list, so row 0 yields
                                // the device's own fix.
                                double lat = loc.getPoiInfoList().get(position).location.latitude;
                                double lon = loc.getPoiInfoList().get(position).location.longitude;

                                if (showMapView) {
                                    mBaiduMap.clear();
                                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16.0f));
                                    MyLocationData locData = new MyLocationData.Builder()
                                            .accuracy(loc.getAccuracy())
                                            .direction(100).latitude(lat)
                                            .longitude(lon).build();
                                    mBaiduMap.setMyLocationData(locData);
                                    LatLng ll = new LatLng(lat, lon);
                                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                                    mBaiduMap.animateMapStatus(u);

                                }

                                // A tap replaces the coordinates whether or not the map moved;
                                // address and road change only when the POI has non-empty values,
                                // and otherwise keep earlier ones.
                                locationInfo.setLatitude((int) (lat * 1E6));
                                locationInfo.setLongitude((int) (lon * 1E6));
                                if (!TextUtils.isEmpty(loc.getPoiInfoList().get(position).name)) {
                                    locationInfo
                                            .setAddress(loc.getPoiInfoList().get(position).name);
                                }
                                if (!TextUtils.isEmpty(loc.getPoiInfoList().get(position).address)) {
                                    locationInfo
                                            .setAddressRoad(loc.getPoiInfoList().get(position).address);
                                }
                                // The snapshot arrives asynchronously, so mapScreen may still hold
                                // an older image, or none, if OK is pressed straight away.
                                mBaiduMap.snapshot(bitmap -> locationInfo.setMapScreen(BitmapUtil.bitmapToByte(bitmap)));
                                // Tapping the selected row again clears the tick, but locationInfo
                                // keeps that row's values.
                                signAdapter.setSelectIndex(position);
                                signAdapter.notifyDataSetChanged();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        });
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        });
    }

    /**
     * Shows the map even for a zero coordinate, but then leaves it uncentred and the flag false,
     * so later row taps only update locationInfo.
     */
    private void showMapView(LocationResult loc) {
        mMapView.setVisibility(View.VISIBLE);
        if (loc.getLatitude() == 0 || loc.getLongitude() == 0) {
            return;
        }
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16.0f));
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(loc.getAccuracy())
                .direction(100).latitude(loc.getLatitude())
                .longitude(loc.getLongitude()).build();
        mBaiduMap.setMyLocationData(locData);
        LatLng ll = new LatLng(loc.getLatitude(), loc.getLongitude());
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
        mBaiduMap.animateMapStatus(u);
        showMapView = true;
    }

    /**
     * Reuses the launching intent, so its original extras return along with the "loc" entry, then
     * closes the screen.
     */
    private void back(int code) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("loc", locationInfo);
        Intent intent = getIntent();
        intent.putExtras(bundle);
        setResult(code, intent);
        finish();
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The location layer is turned off before the map view is destroyed.
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Binds POI rows and draws a tick box on the selected one.
     */
    private class SignAdapter extends AbstractAdapter<PoiInfo> {
        /**
         * Starts at 0 so the inserted current-position row is ticked first; -1 means no row is
         * ticked.
         */
        private int selectIndex = 0;

        private SignAdapter(Context ctx, List<PoiInfo> mDatas) {
            super(ctx, mDatas, R.layout.activity_sign_adapter_item);
        }

        /**
         * Toggles: selecting the ticked row sets -1 and returns true, any other index becomes
         * selected and returns false.
         */
        private boolean setSelectIndex(int index) {
            if (selectIndex == index) {
                selectIndex = -1;
                return true;
            } else {
                selectIndex = index;
                return false;
            }
        }

        @Override
        public void convert(BaseViewHolder holder, PoiInfo item, int position) {
            // Null rows are left as the recycled view was.
            if (item == null) {
                return;
            }
            if (position == selectIndex) {
                holder.getView(R.id.box).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.box).setVisibility(View.GONE);
            }
            // An empty name leaves whatever text the recycled view already showed.
            if (!TextUtils.isEmpty(item.name)) {
                ((TextView) holder.getView(R.id.title)).setText(item.name);
            }
            TextView content = (TextView) holder.getView(R.id.contex);
            if (!TextUtils.isEmpty(item.address)) {
                content.setVisibility(View.VISIBLE);
                content.setText(item.address);
            } else {
                content.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the back arrow, shows a cancel link and sets up the OK button for this screen.
     */
    private void initTopView() {
        findViewById(R.id.exsys_topview_backimg).setVisibility(View.GONE);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.tv_cancel).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.exsys_topview_title)).setText("定位");
        ((TextView) findViewById(R.id.exsys_topview_btnOk)).setText("确定");
        findViewById(R.id.exsys_topview_btnOk).setOnClickListener(v -> {
            // Both coordinates must be non-zero; otherwise a toast is shown and the screen closes
            // without setting a result.
            if (locationInfo != null && locationInfo.getLongitude() != 0
                    && locationInfo.getLatitude() != 0) {
                back(Activity.RESULT_OK);
            } else {
                ToastUtil.showToast(this,Toast.LENGTH_SHORT, "没有取到位置信息");
                finish();
            }
        });

        // Only on API level 24 and above is the user asked to enable GPS.
        if (android.os.Build.VERSION.SDK_INT > 23) {
            if (!gpsOpen(this)) {
                openGPSSet();
            }
        }

    }

    @Override
    public Object newP() {
        return null;
    }

    /**
     * Returns false when the system gives no LocationManager.
     */
    public static boolean gpsOpen(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null
                && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * The dialog's button opens the location settings screen, falling back to the general settings
     * screen if no activity handles the first.
     */
    private void openGPSSet() {

        CustomDialog GPSDialog = new CustomDialog(this, "温馨提示",
                "必须打开位置开关才能开始签到，请您在设置中打开位置开关！", view -> {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                intent.setAction(Settings.ACTION_SETTINGS);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        GPSDialog.showD();

    }
}
