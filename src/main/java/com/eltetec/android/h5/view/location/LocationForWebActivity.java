/*
 * Shows a Baidu map and a list of nearby POIs so the user can confirm or pick a location, then
 * returns it to the caller as a WebLocationInfo extra under "loc". onCreate starts one request
 * through GetLocationUtil; the callback fills the first point and region fields, centres the map,
 * and builds the list with the current address inserted as entry 0. Tapping an entry moves the map
 * and records a selected point. The back key and the confirm button both go through back(), which
 * cancels when no non-zero first point exists, while the title bar's back image just finishes.
 * Above API level M it prompts for the location settings when the GPS provider is off.
 */
package com.eltetec.android.h5.view.location;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.eltetec.android.R;
import com.eltetec.android.h5.view.adapter.GXAbstractAdapter;
import com.eltetec.android.h5.view.adapter.GXBaseViewHolder;
import com.eltetec.android.h5.view.widgets.CustomDialog;

import java.util.List;

public class LocationForWebActivity extends Activity {

    /**
     * Static, so shared by every instance of this activity; the lifecycle methods below forward to
     * it.
     */
    static MapView mMapView = null;
    TextView btnOk;
    /**
     * Address of the first fix; restored as the selected address when the highlighted entry is
     * tapped again.
     */
    private String firstAdress;
    private GetLocationUtil getLocationUtil;
    private BaiduMap mBaiduMap;

    /**
     * Accumulates the data returned to the caller; created here so back() can always read it.
     */
    private WebLocationInfo webLocationInfo = new WebLocationInfo();

    /**
     * The dialog's button opens the location source settings and falls back to the general
     * settings screen; if that also fails, nothing happens.
     */
    private void openGPSSet() {
        CustomDialog customDialog = new CustomDialog(this,"温馨提示","必须打开位置开关才能定位，请您在设置中打开位置开关！",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            intent.setAction(Settings.ACTION_SETTINGS);
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                            }
                        }
                    }
                });
        customDialog.showD();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, including those in initTopView.
        setContentView(R.layout.location_map_view);

        initTopView();

        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // The location layer must be enabled for setMyLocationData to draw the position marker.
        mBaiduMap.setMyLocationEnabled(true);
        mMapView.setVisibility(View.VISIBLE);

        ((RelativeLayout) findViewById(R.id.pio_showmap)).setVisibility(View.GONE);

        getLocationUtil = new GetLocationUtil(this);
        getLocationUtil.requestLocation(new OnLocationResult() {
            @Override
            public void onLocationGet(final LocationResult result) {

                try {
                    // Null means the 60 s timeout passed without a fix; the confirm button stays
                    // hidden, so only back or the title bar can leave.
                    if (result == null) {
                        ((TextView) findViewById(R.id.pio_txtview)).setText("没有获取到位置信息");
                        findViewById(R.id.progressbar).setVisibility(View.GONE);
                        return;
                    }

                    // The confirm button appears as soon as any result arrives, even before the
                    // map is centred.
                    btnOk.setVisibility(View.VISIBLE);

                    WebLocationPoint firstPoint = new WebLocationPoint();
                    // The point is attached before its fields are set; the setters below still
                    // apply because the same object is referenced.
                    webLocationInfo.setFirstPoint(firstPoint);
                    //获取纬度信息
                    firstPoint.setLatitude(result.getLatitude());
                    //获取经度信息
                    firstPoint.setLongitude(result.getLongitude());
                    //获取地址信息 注意 某些情况下Address的数据是没有的。
                    if (result.getAddress() != null) {
                        firstPoint.setAddress(result.getAddress());
                        firstAdress = result.getAddress();
                    }
                    //获取定位精度
                    webLocationInfo.setAccuracy(result.getAccuracy());
                    //获取国家信息
                    webLocationInfo.setCountry(result.getCountry());
                    //获取省信息
                    webLocationInfo.setProvince(result.getProvince());
                    //获取城市信息
                    webLocationInfo.setCity(result.getCity());

                    // No address (the no-network path) returns straight away; back() gives
                    // RESULT_OK only if both coordinates are non-zero.
                    if (result.getAddress() == null) {
                        back();
                    } else if (result.getPoiInfoList() != null && result.getPoiInfoList().size() != 0) {
                        ((TextView) findViewById(R.id.pio_txtview)).setVisibility(View.GONE);
                        findViewById(R.id.progressbar).setVisibility(View.GONE);

                        // A 0.0 latitude or longitude is taken as no usable fix, so the map is not
                        // centred.
                        if (result.getLatitude() != 0.0 && result.getLongitude() != 0.0) {
                            mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16));
                            //定位数据
                            MyLocationData locData = new MyLocationData.Builder()
                                    .accuracy(result.getAccuracy())
                                    .direction(100f).latitude(result.getLatitude())
                                    .longitude(result.getLongitude()).build();
                            //设置定位数据
                            mBaiduMap.setMyLocationData(locData);

                            LatLng ll = new LatLng(result.getLatitude(),
                                    result.getLongitude());
                            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                            mBaiduMap.animateMapStatus(u);
                        }

                        ListView listView = (ListView) findViewById(R.id.pio_listview);
                        // A synthetic entry for the current address and coordinates is inserted at
                        // index 0 of the result's own list, so list positions match indexes in
                        // getPoiInfoList.
                        PoiInfo item = new PoiInfo();
                        item.name = result.getAddress()!=null?result.getAddress():";";
                        LatLng latLng = new LatLng(result.getLatitude(), result.getLongitude());
                        item.location = latLng;
                        result.getPoiInfoList().add(0, item);
                        // The adapter starts with selectIndex 0, so the inserted current-address
                        // entry is highlighted at first.
                        final SignAdapter signAdapter = new SignAdapter(LocationForWebActivity.this, result.getPoiInfoList());
                        listView.setAdapter(signAdapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                try {
                                    // position indexes the same list the adapter shows, including
                                    // the inserted entry 0.
                                    double latitude = result.getPoiInfoList().get(position).location.latitude;
                                    double longitude = result.getPoiInfoList().get(position).location.longitude;

                                    // Clears map overlays before drawing the new position.
                                    mBaiduMap.clear();
                                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16));
                                    //定位数据
                                    MyLocationData locData = new MyLocationData.Builder()
                                            .accuracy(result.getAccuracy())
                                            .direction(100f).latitude(latitude)
                                            .longitude(longitude).build();
                                    //设置定位数据
                                    mBaiduMap.setMyLocationData(locData);

                                    LatLng ll = new LatLng(latitude,
                                            longitude);
                                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                                    mBaiduMap.animateMapStatus(u);

                                    WebLocationPoint choicePoint = new WebLocationPoint();
                                    webLocationInfo.setSelectPoint(choicePoint);
                                    //获取纬度信息
                                    choicePoint.setLatitude(latitude);
                                    //获取经度信息
                                    choicePoint.setLongitude(longitude);
                                    // The address text is the name, then a comma and the address
                                    // if present, e.g. name "A", address "B" gives "A,B"; an empty
                                    // name gives ",B".
                                    StringBuffer remark = new StringBuffer();
                                    if (!TextUtils.isEmpty(result.getPoiInfoList().get(position).name)) {
                                        remark.append(result.getPoiInfoList().get(position).name);
                                    }
                                    if (!TextUtils.isEmpty(result.getPoiInfoList().get(position).address)) {
                                        remark.append(",");
                                        remark.append(result.getPoiInfoList().get(position).address);
                                    }
                                    choicePoint.setAddress(remark.toString());

                                    // Tapping the highlighted entry again clears the highlight and
                                    // replaces the address with firstAdress, while the coordinates
                                    // stay those of the tapped entry; e.g. the first tap on entry
                                    // 0 after loading takes this path.
                                    if (signAdapter.setSelectIndex(position))
                                        choicePoint.setAddress(firstAdress);
                                    signAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    } else {
                        ((TextView) findViewById(R.id.pio_txtview)).setText(result.getAddress());
                        findViewById(R.id.progressbar).setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Only on API levels above M is the GPS provider checked and the settings prompt shown.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (!GetLocationUtil.gpsOpen(this)) {
                openGPSSet();
            }
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed to back(), so it can return a result instead of just
        // closing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Cancels when there is no first point or either of its coordinates is exactly 0; otherwise
     * returns the whole info, including any selected point, in the launching intent.
     */
    private void back() {
        //判断定位信息是否获取到
        if (webLocationInfo == null || webLocationInfo.getFirstPoint() == null ||
                (webLocationInfo.getFirstPoint().getLatitude() == 0d) ||
                (webLocationInfo.getFirstPoint().getLongitude() == 0d)) {
            setResult(RESULT_CANCELED, getIntent());
            finish();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("loc", webLocationInfo);
        Intent intent = this.getIntent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initTopView() {
        btnOk = (TextView) findViewById(R.id.exsys_topview_btnOk);
        ((ImageView) findViewById(R.id.exsys_topview_backimg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with the default RESULT_CANCELED.
                finish();
            }
        });
        ((TextView) findViewById(R.id.exsys_topview_title)).setText("获取我的位置信息");
        btnOk.setText("确定");
        // Hidden until the location callback delivers a non-null result.
        btnOk.setVisibility(View.GONE);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs the activity's lifecycle events forwarded to it.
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
     * Single-selection list of POIs; selectIndex -1 means nothing is highlighted.
     */
    private class SignAdapter extends GXAbstractAdapter<PoiInfo> {

        private int selectIndex = 0;

        public SignAdapter(Context context, List<PoiInfo> mDatas) {
            super(context, mDatas, R.layout.activity_sign_adapter_item);
        }

        // 再次点击已选中项时取消选中并返回 true
        public boolean setSelectIndex(int selectIndex) {
            if (this.selectIndex == selectIndex) {
                this.selectIndex = -1;
                return true;
            } else {
                this.selectIndex = selectIndex;
                return false;
            }
        }

        @Override
        public void convert(GXBaseViewHolder holder, PoiInfo item, int position) {
            // A null item leaves the row's views unchanged.
            if (item == null) {
                return;
            }
            // The box view marks the highlighted row.
            if (position == selectIndex) {
                holder.getView(R.id.box).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.box).setVisibility(View.GONE);
            }
            // The title is only set when the name is non-empty.
            if (!TextUtils.isEmpty(item.name)) {
                ((TextView) holder.getView(R.id.title)).setText(item.name);
            }
            TextView content = holder.getView(R.id.contex);
            // The second line is hidden when the POI has no address.
            if (!TextUtils.isEmpty(item.address)) {
                content.setVisibility(View.VISIBLE);
                content.setText(item.address);
            } else {
                content.setVisibility(View.GONE);
            }

        }
    }

}
