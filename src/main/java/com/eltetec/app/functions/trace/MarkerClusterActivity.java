/*
 * Shows the latest position of each person in a group on a Baidu map and groups nearby people when
 * the map is zoomed out. initData sets up the map and its marker click handler, then requests the
 * positions remotely. The reply callback fills the count label, turns each record into an
 * ImMarker, centres the map and draws. After each finished map move, a background thread rebuilds
 * the overlays and mShowMarkers, whose positions match each overlay's zIndex so a tap can be
 * traced back to its group. Tapping one person opens their trace; tapping a group first lists its
 * members in a dialog.
 */
package com.eltetec.app.functions.trace;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.eltetec.android.GXClient;
import com.eltetec.android.h5.view.widgets.CustomDialog;
import com.eltetec.android.invoke.Invoke;
import com.eltetec.android.utils.JsonParse;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;
import com.eltetec.app.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class MarkerClusterActivity extends BaseActivity {

	private Cluster mCluster;
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	private Boolean isAverageCenter = false;
	/**
	 * Zoom level at or above which each person gets a marker of their own; below it, Cluster
	 * groups them.
	 */
	private Integer mMaxZoom = 14;
	private Integer mGridSize = 60;
	private double mDistance = 600000;
	private SubLocationDialog dialog = null;
	/**
	 * Rebuilt by buildMarkers for each reply. The drawing threads and the group dialog read it,
	 * and each entry carries the ImMarker drawn for it.
	 */
	private ArrayList<RecentLocation> mFirstMarkers;
	/**
	 * Volatile because the drawing thread replaces it while the click handler on the UI thread
	 * reads it; entry i belongs to the overlay with zIndex i.
	 */
	private volatile ArrayList<ClusterMarker> mShowMarkers = new ArrayList<ClusterMarker>();

	@Override
	public int getLayoutId() {
		return R.layout.activity_sub_overlay_location;
	}

	private void buildMarkers(List<RecentLocation> list) {

		// Reset before the empty check, so a null or empty reply leaves an empty list rather than
		// the previous one.
		mFirstMarkers = new ArrayList<RecentLocation>();
		if (list == null || list.size() < 1) {
			return;
		}
		// 添加覆盖物
		Bitmap bmDefault = BitmapFactory.decodeResource(getResources(),
				R.drawable.sign_off_small);

		for (int i = 0; i < list.size(); i++) {
			RecentLocation location = list.get(i);

			// Coordinates arrive as integer millionths of a degree, so 39915000 becomes 39.915.
			LatLng latLng = new LatLng((double) location.getLatitude() / 1e6,
					(double) location.getLongitude() / 1e6);
			String title = location.getUserName();
			// The title is the name followed directly by the trace time, with no separator.
			title += location.getTraceTime();
			ImMarker item = new ImMarker();
			item.setLatLng(latLng);
			item.setTitle(title);
			item.setDescription(location.getSessionId());
			// Every marker shares this one decoded bitmap.
			item.setIconBitmap(bmDefault);
			// The link back to the record lets the group dialog find a person from a tapped
			// ImMarker.
			location.setImMarker(item);
			mFirstMarkers.add(location);
		}
	}

	/**
	 * 请求最近位置数据，并聚合覆盖物
	 */
	private void requestData() {
		// These extras choose the organisation and instance for the remote call.
		String orgId = getIntent().getStringExtra("orgId");
		String instance = getIntent().getStringExtra("instance");

		final MarkerClusterActivity activity = this;
		Invoke invoke = new Invoke(GXClient.getInstance());

		invoke.getEntCommandCall(orgId, instance).jsonInvoke(
				"CN.ZHIXL.ATTENDENCE",
				"cn.zhixl.attendence.handler.geoTraceHandler", "getGeoTraceItems", "",
				result -> {

					LoggerUtil.i("result = " + result);

					// A null result or an unparsable reply leaves the map empty; request failures
					// are only logged.
					if (result == null)
						return;

					String json = result.toString();

					RecentLocationList repsonse = JsonParse.parseBean(json,
							RecentLocationList.class);

					if (repsonse == null)
						return;

					// buildMarkers must run before setPoint, because setPoint reads mFirstMarkers,
					// which buildMarkers builds.
					activity.setCount(repsonse.getRecentLocations());
					activity.buildMarkers(repsonse.getRecentLocations());
					activity.isAverageCenter = false;
					// The move listener is registered only here, after mFirstMarkers exists, so no
					// drawing thread starts before the data arrives.
					activity.setListener();
					activity.setCenterPoint(repsonse.getRecentLocations());
					activity.setPoint();
				},
				e -> LoggerUtil.i("请求失败：" + e));
	}

	/**
	 * Must run before requestData, because the reply callback uses mBaiduMap.
	 */
	private void init() {
		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();

		// Cluster receives the value isAverageCenter holds at this moment.
		mCluster = new Cluster(this, mMapView, isAverageCenter, mGridSize,
				mDistance);

		mBaiduMap.setOnMarkerClickListener((Marker marker) -> {

			if (marker == null) {
				return true;
			}
			// pinMarkers set each overlay's zIndex to its list position, so the zIndex indexes
			// mShowMarkers directly.
			int index = marker.getZIndex();
			// The list is read once into a local, so a swap by pinMarkers on the drawing thread
			// cannot replace it between the bounds check and the get.
			ArrayList<ClusterMarker> showMarkers = mShowMarkers;
			// 根据marker 的index 找到对应的地址信息
			if (showMarkers.size() <= index
					|| showMarkers.get(index) == null)
				return true;

			ClusterMarker clusterMarker = showMarkers.get(index);
			if (clusterMarker.getmMarkers().size() > 1) {
				AdapterView.OnItemClickListener onItemClickListener = (parent, view, position,
						id) -> {
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
					// Dialog row positions follow the order of the group's ImMarker list.
					ImMarker imMark = clusterMarker
							.getmMarkers().get(position);
					// 所选这个人的账号和名字（聚合点只记着第一个人的）
					RecentLocation chosen = null;
					// Matching is by identity; buildMarkers creates a separate ImMarker for each
					// record.
					for (RecentLocation location : mFirstMarkers) {
						if (location.getImMarker() == imMark) {
							chosen = location;
						}
					}
					try {
						SingleGeoTraceActivity.start(
								context, imMark.getDescription(),
								chosen.getImNumber(),
								chosen.getUserName());
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
				dialog = new SubLocationDialog(this, R.style.Transparent,
						onItemClickListener);
				dialog.setAdapter(clusterMarker.getmMarkers());
				dialog.showD();
			} else {
				SingleGeoTraceActivity.start(
						context, clusterMarker.getSessionId(),
						clusterMarker.getImNumber(), clusterMarker.getImName());
			}
			return true;
		});

		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				return false;
			}

			@Override
			public void onMapClick(LatLng latLng) {
				// A tap on empty map closes any open info window.
				mBaiduMap.hideInfoWindow();
			}
		});
	}

	/**
	 * Replaces mShowMarkers before clearing and redrawing. Each group is drawn at its first
	 * ImMarker's position with that marker's icon. A group with no markers gets no overlay but
	 * keeps its index, so zIndex i still maps to results.get(i).
	 */
	private void pinMarkers(ArrayList<ClusterMarker> results) {
		mShowMarkers = results;
		mBaiduMap.clear();
		for (int i = 0; i < results.size(); i++) {
			if (results.get(i).getmMarkers().size() > 0) {
				ImMarker markerInfo = results.get(i).getmMarkers().get(0);
				OverlayOptions option = new MarkerOptions()
						.position(markerInfo.getLatLng())
						.zIndex(i)
						.icon(BitmapDescriptorFactory.fromBitmap(markerInfo
								.getIconBitmap()));
				mBaiduMap.addOverlay(option);
			}
		}
	}

	private void setPoint() {
		// Every finished map move starts a new thread. It is a daemon so it does not keep the
		// process alive. The threads take turns on the map, so one clears and refills it at a time.
		Thread addMarkers = new Thread() {
			public void run() {
				synchronized (mBaiduMap) {
					addMarkers();
				}
			}

			private void addMarkers() {

				ArrayList<ClusterMarker> results = null;
				// At zoom 14 or more, each location becomes a one-member ClusterMarker carrying
				// the person's number, name and session id, which the single-marker tap branch
				// reads. Below that zoom, Cluster groups the locations.
				if (mBaiduMap.getMapStatus().zoom >= mMaxZoom) {
					mBaiduMap.clear();
					ArrayList<RecentLocation> locations = refreshVersionClusterMarker(mFirstMarkers);

					results = new ArrayList<>();

					for(RecentLocation location: locations) {
						String title = location.getUserName()+location.getTraceTime();
						ClusterMarker item = new ClusterMarker(location.getImMarker().getLatLng(), title, location.getSessionId());
						List<ImMarker> list = new ArrayList<>();
						list.add(location.getImMarker());
						item.setmMarkers(list, true);
						item.setImName(location.getUserName());
						item.setImNumber(location.getImNumber());
						item.setSessionId(location.getSessionId());
						mCluster.setClusterDrawable(item);
						results.add(item);
					}

				} else {

					results = mCluster.createCluster(refreshVersionClusterMarker(mFirstMarkers));
					mBaiduMap.clear();
				}
				pinMarkers(results);
			}

		};
		addMarkers.setDaemon(true);
		addMarkers.start();
	}

	/**
	 * Returns its argument unchanged, so both drawing paths work on mFirstMarkers itself.
	 */
	private ArrayList<RecentLocation> refreshVersionClusterMarker(ArrayList<RecentLocation> firstMarkers) {
		return firstMarkers;
	}

	private void setListener() {
		BaiduMap.OnMapStatusChangeListener listener = new BaiduMap.OnMapStatusChangeListener() {

			// Only the finish event redraws, so a drag or zoom gesture triggers one drawing
			// thread, at its end.
			public void onMapStatusChangeFinish(MapStatus status) {
				Log.d("Feng", "onMapStatusChangeFinish:");
				setPoint();
			}

			public void onMapStatusChange(MapStatus status) {
			}

			public void onMapStatusChangeStart(MapStatus status) {

			}

			@Override
			public void onMapStatusChangeStart(MapStatus status, int reason) {
			}

		};
		mBaiduMap.setOnMapStatusChangeListener(listener);
	}

	/**
	 * 居中展示所有人最近所处位置
	 */
	private void setCenterPoint(List<RecentLocation> firstMarkers) {
		// With no records the map view is left as it is.
		if (firstMarkers == null || firstMarkers.size() <= 0)
			return;
		// Centres on the middle record rather than an average; for example, with 5 records index 2
		// is used.
		int index = firstMarkers.size() / 2;

		RecentLocation markerInfo = firstMarkers.get(index);
		LatLng latLng = new LatLng((double) markerInfo.getLatitude() / 1e6,
				(double) markerInfo.getLongitude() / 1e6);
		MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(latLng);
		mBaiduMap.setMapStatus(update);
		// 13 is below mMaxZoom (14), so at this zoom the grouped drawing path applies.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(13.0f));
	}

	/**
	 * For an empty or null list, shows a dialog that closes the screen. Otherwise the label shows
	 * the count, and tapping it copies each record into a LocationPoint and opens
	 * SubCurrentListActivity with the list under "CurrentLocs".
	 */
	public void setCount(List<RecentLocation> list) {
		if (list == null || list.size() == 0) {
			((TextView) findViewById(R.id.count)).setText("没有查询到位置信息");
			initDialogView();
		} else {
			((TextView) findViewById(R.id.count)).setText(new StringBuffer()
					.append("查询到半小时内")
					.append(list.size()).append("人 点击查看"));

			findViewById(R.id.count).setOnClickListener(
					v -> {
						ArrayList<LocationPoint> locationPoints = new ArrayList<>();
						for(RecentLocation recentLocation : list) {
							LocationPoint point = new LocationPoint();
							point.imNumber = recentLocation.getImNumber();
							point.imName = recentLocation.getUserName();
							point.latitude = recentLocation.getLatitude();
							point.longitude = recentLocation.getLongitude();
							// The trace time arrives as text and is converted to a date here.
							point.recentTime = DateUtil.stringToDate(recentLocation.getTraceTime());
							point.sessionId = recentLocation.getSessionId();
							locationPoints.add(point);
						}

						Bundle bundle = new Bundle();
						bundle.putSerializable("CurrentLocs", locationPoints);

						Intent intent = new Intent(MarkerClusterActivity.this, SubCurrentListActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					});
		}
	}

	public void initDialogView() {
		final CustomDialog dialog = new CustomDialog(this,
				R.layout.dialog_view, R.style.Transparent);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setTitle("提示");
		dialog.getTextTitle().setText("没有查询到位置信息");
		// The dialog is not cancelable and its cancel button is hidden, so the confirm button,
		// which finishes the activity, is the way out.
		dialog.setCancelable(false);
		dialog.showD();

		final MarkerClusterActivity activity = this;
		dialog.getBtnSure().setOnClickListener(v -> {
			dialog.dismiss();
			activity.finish();
		});
		dialog.getBtnCancel().setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each lifecycle step is forwarded to the MapView.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// init comes first because the reply handled in requestData draws on the map it prepares.
		init();
		requestData();
	}

	@Override
	public Object newP() {
		return null;
	}

}
