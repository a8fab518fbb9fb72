/*
 * Bridges calls from a web page's JavaScript to native screens and services. Most start methods
 * record the page's callback id in a field and then launch a screen with a request code or run a
 * service. The matching on...Result method reads the returned Intent, builds a JSON object, stores
 * it on the WebHost under the callback id and runs EltetecApi.callback in the WebView so the page
 * can fetch the value. Each kind of request keeps a single pending id, so a second request of the
 * same kind made before the first answers replaces it. Upload events reach every registered host
 * on the UI thread through the OutgoingFileListener methods.
 */
package com.eltetec.android.h5;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.baidu.mapapi.search.core.PoiInfo;
import com.google.zxing.WriterException;
import com.eltetec.android.GXClient;
import com.eltetec.android.h5.listener.PhotoAction;
import com.eltetec.android.h5.model.HostAndCallback;
import com.eltetec.android.h5.view.WebAppActivity;
import com.eltetec.android.h5.view.camera.opencamera.CameraUtil;
import com.eltetec.android.h5.view.filelist.FileListActivity;
import com.eltetec.android.h5.view.location.GetLocationUtil;
import com.eltetec.android.h5.view.location.LocationForWebActivity;
import com.eltetec.android.h5.view.location.LocationResult;
import com.eltetec.android.h5.view.location.OnLocationResult;
import com.eltetec.android.h5.view.location.WebLocationInfo;
import com.eltetec.android.h5.view.location.WebLocationPoint;
import com.eltetec.android.h5.view.photo.select.PhotoSelectActivity;
import com.eltetec.android.h5.view.qrcode.CaptureActivity;
import com.eltetec.android.listener.OutgoingFileListener;
import com.eltetec.android.model.GXH5PageParams;
import com.eltetec.android.model.GXUploadAttachment;
import com.eltetec.android.utils.BitmapUtil;
import com.eltetec.android.utils.GXDateUtil;
import com.eltetec.android.utils.GXStringUtils;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.utils.InvokeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * js调用android的服务的桥梁类
 */
public class JsBridgeService implements OutgoingFileListener {
	/**
	 * Request codes handed to startActivityForResult; the host must send each result to the
	 * matching on...Result method. The QR scan uses the literal 3334 in discernCode instead of a
	 * constant.
	 */
	public static final int ON_START_ACTIVITY = 3331;
	public static final int GET_LOCTION_WITHVIEW = 3332;
	public static final int GET_START_SELECT_PHOTO_ACTIVITY = 3335;
	public static final int GET_START_SELECT_FILE_ACTIVITY = 3336;

	/**
	 * Static, so the value is shared by every instance. startSelectPhotoActivity overwrites the
	 * default 1000 whenever it is given a positive size.
	 */
	public static int imgSize = 1000;
	/**
	 * Pending callback ids, one per kind of request, each stored raw and read through
	 * HostAndCallback.parse when the answer is built. The result methods set them back to null
	 * once a reply is sent.
	 */
	private String resultCallbackId;
	private String locationCallbackId;
	private String scanCallbackId;
	private String photoCallbackId;
	private String fileCallbackId;
	private String usersCallbackId;
	private String cameraCallbackId;
	/**
	 * Target file the camera writes into; onCameraResult accepts the shot only if the camera
	 * reports this same absolute path.
	 */
	private File captureFile;
	/**
	 * Optional post-processing for a captured photo, used only by the next camera result and then
	 * cleared.
	 */
	private PhotoAction photoAction;
	private String pluginId;
	private String instanceId;
	private Activity activity;
	private GXClient gxClient;
	private String orgId;
	private String outputCodeCallbackId;
	// 设置true加载外网的http,否则加载本地包的http
	private boolean loadOutSiteHttp = false;
	/**
	 * Maps a host id, resolved through webHostResult, to the callback id that receives upload
	 * events. ConcurrentHashMap lets the UI-thread loops iterate while entries are added or
	 * removed elsewhere without a ConcurrentModificationException; one host id holds one callback.
	 */
	private ConcurrentMap<Integer, String> fileTransferHostIds = new ConcurrentHashMap<Integer, String>();
	private WebHostResult webHostResult;
	/**
	 * Null when built with the activity constructor; then screens are started from the activity.
	 */
	private Fragment fragment;

	public JsBridgeService(GXClient gxClient, Activity webAppActivity,
			String pluginId, String instanceId, String orgId,
			WebHostResult webHostResult) {
		this.activity = webAppActivity;
		this.gxClient = gxClient;
		this.pluginId = pluginId;
		this.instanceId = instanceId;
		this.orgId = orgId;
		this.webHostResult = webHostResult;
	}

	/**
	 * For a fragment host: screens are started through the fragment, so their results reach that
	 * fragment's onActivityResult rather than the activity's.
	 */
	public JsBridgeService(GXClient gxClient, Fragment fragment,
			String pluginId, String instanceId, String orgId,
			WebHostResult webHostResult) {
		// The fragment must already be attached, because its activity becomes the context for
		// intents and for runOnUiThread.
		this(gxClient, fragment.getActivity(), pluginId, instanceId, orgId, webHostResult);
		this.fragment = fragment;
	}

	/**
	 * Starting through the fragment when one is set makes the result arrive at that fragment's
	 * onActivityResult rather than the activity's.
	 */
	private void startActivityForResult(Intent intent, int requestCode) {
		if (fragment != null) {
			fragment.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	public String getCameraCallbackId() {
		return cameraCallbackId;
	}

	public String getResultCallbackId() {
		return resultCallbackId;
	}

	public void setResultCallbackId(String resultCallbackId) {
		this.resultCallbackId = resultCallbackId;
	}

	public String getLocationCallbackId() {
		return locationCallbackId;
	}

	public String getScanCallbackId() {
		return scanCallbackId;
	}

	public String getPhotoCallbackId() {
		return photoCallbackId;
	}

	public String getFileCallbackId() {
		return fileCallbackId;
	}

	public String getUsersCallbackId() {
		return usersCallbackId;
	}

	public void setOutputCodeCallbackId(String outputCodeCallbackId) {
		this.outputCodeCallbackId = outputCodeCallbackId;
	}

	public String getOutputCodeCallbackId() {
		return outputCodeCallbackId;
	}

	/**
	 * 启动webview
	 * 
	 * @param url
	 * @param callbackId
	 * @param options
	 */
	public void startWebAppActivity(String url, String callbackId,
			String options) {
		resultCallbackId = callbackId;
		Intent intent = new Intent(activity, WebAppActivity.class);
		GXH5PageParams pageParams = new GXH5PageParams();
		pageParams.setUrl(url);
		pageParams.setLaunchOptions(options);
		pageParams.setPluginId(pluginId);
		pageParams.setOrgId(orgId);
		pageParams.setInstanceId(instanceId);
		intent.putExtra("GXH5PageParams", pageParams);
		startActivityForResult(intent, ON_START_ACTIVITY);
	}

	/**
	 * Uses the fragment passed in, not the field, for both the Intent context and the start call,
	 * so the result goes to that fragment.
	 */
	public void startWebAppActivity(String url, String callbackId,
			String options, Fragment fragment) {
		resultCallbackId = callbackId;
		Intent intent = new Intent(fragment.getContext(), WebAppActivity.class);
		GXH5PageParams pageParams = new GXH5PageParams();
		pageParams.setUrl(url);
		pageParams.setLaunchOptions(options);
		pageParams.setPluginId(pluginId);
		pageParams.setOrgId(orgId);
		pageParams.setInstanceId(instanceId);
		intent.putExtra("GXH5PageParams", pageParams);
		fragment.startActivityForResult(intent, ON_START_ACTIVITY);
	}

	/**
	 * 处理WebAppActivity返回回来的结果
	 * 
	 * @param resultCode
	 * @param data
	 * @param webHost
	 */
	public void onWebAppActivityResult(int resultCode, Intent data,
			WebHost webHost) {
		// With no pending id nothing is sent to the page, but the field is still cleared below.
		if (!GXStringUtils.isEmpty(resultCallbackId)) {
			HostAndCallback hac = HostAndCallback.parse(resultCallbackId);
			JSONObject obj = new JSONObject();
			if (resultCode == Activity.RESULT_OK || data == null) {
				InvokeUtil.setBoolean(obj, "success", false);
			} else {
				InvokeUtil.setBoolean(obj, "success", true);
				InvokeUtil.set(obj, "data",
						InvokeUtil.fromString(data.getStringExtra("result")));
			}
			// The value is stored first and the JavaScript call carries only the id, so the page
			// reads the payload back from the host by that id.
			webHost.putCallbackResultValue(hac.getCallbackId(), obj.toString());
			webHost.getWebView().loadUrl(
					"javascript:EltetecApi.callback('" + hac.getCallbackId()
							+ "');");
		}
		resultCallbackId = null;
	}

	/**
	 * 启动文件系统
	 * 
	 * @param callbackId
	 */
	public void startSelectFileActivity(String callbackId) {
		fileCallbackId = callbackId;
		Intent intent = new Intent(activity, FileListActivity.class);
		startActivityForResult(intent, GET_START_SELECT_FILE_ACTIVITY);
	}

	/**
	 * 本地文件选择返回
	 * 
	 * @param resultCode
	 * @param data
	 * @param webHost
	 */
	public void onFileResult(int resultCode, Intent data, WebHost webHost) {
		HostAndCallback hac = HostAndCallback.parse(fileCallbackId);
		JSONObject obj = new JSONObject();
		// A missing Intent or missing selectFile extra gives state -1. State 1 with fullPath,
		// fileName and fileSize (bytes, from File.length) needs RESULT_OK and a non-null file.
		if (data == null || !data.hasExtra("selectFile")) {
			InvokeUtil.setInt(obj, "state", -1);
		} else {
			File file = (File) data.getSerializableExtra("selectFile");
			if (resultCode == Activity.RESULT_OK && file != null) {
				InvokeUtil.setInt(obj, "state", 1);
				JSONObject result = new JSONObject();
				InvokeUtil.setString(result, "fullPath", file.getAbsolutePath());
				InvokeUtil.setString(result, "fileName", file.getName());
				InvokeUtil.setLong(result, "fileSize", file.length());
				InvokeUtil.set(obj, "result", result);
			} else {
				InvokeUtil.setInt(obj, "state", -1);
			}
		}

		webHost.putCallbackResultValue(hac.getCallbackId(), obj.toString());
		webHost.getWebView().loadUrl(
				"javascript:EltetecApi.callback('" + hac.getCallbackId()
						+ "');");
		fileCallbackId = null;
	}

	/**
	 * 相册选择照片
	 * 
	 * @param callbackId
	 */
	public void startSelectPhotoActivity(String callbackId, int count,
			int imgSize) {
		photoCallbackId = callbackId;
		// A size of zero or less keeps whatever value the static field already holds, for example
		// 1000 if no positive size was ever given.
		if (imgSize > 0) {
			JsBridgeService.imgSize = imgSize;
		}
		Intent intent = new Intent(activity, PhotoSelectActivity.class);
		intent.putExtra("maxCount", count);
		startActivityForResult(intent, GET_START_SELECT_PHOTO_ACTIVITY);
	}

	/**
	 * 本地相册照片返回
	 * 
	 * @param resultCode
	 * @param data
	 * @param webHost
	 */
	public void onPhotoResult(int resultCode, Intent data, WebHost webHost) {
		HostAndCallback hac = HostAndCallback.parse(photoCallbackId);
		JSONObject obj = new JSONObject();
		// Cancel, a missing Intent or a missing img_select list all report state -1 with no
		// result.
		if (resultCode != Activity.RESULT_OK || data == null
				|| !data.hasExtra("img_select")) {
			InvokeUtil.setInt(obj, "state", -1);
		} else {
			ArrayList<String> imgList = data
					.getStringArrayListExtra("img_select");
			JSONArray jsonArrayFile = new JSONArray();
			for (String filePath : imgList) {
				// Blank paths are skipped, so the array can be shorter than the list: ["",
				// "/a.jpg"] yields one entry.
				if (!TextUtils.isEmpty(filePath)) {
					try {
						File fromFile = new File(filePath);
						JSONObject result = new JSONObject();
						InvokeUtil.setString(result, "fullPath",
								fromFile.getAbsolutePath());
						InvokeUtil.setString(result, "fileName",
								fromFile.getName());
						InvokeUtil.setLong(result, "fileSize",
								fromFile.length());
						jsonArrayFile.put(result);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// An empty list gives state 0. Otherwise state is 1 and the array is attached, even if
			// every path in it was blank.
			if (imgList == null || imgList.size() == 0) {
				InvokeUtil.setInt(obj, "state", 0);
			} else {
				InvokeUtil.setInt(obj, "state", 1);
				InvokeUtil.set(obj, "result", jsonArrayFile);
			}
		}
		webHost.putCallbackResultValue(hac.getCallbackId(), obj.toString());
		webHost.getWebView().loadUrl(
				"javascript:EltetecApi.callback('" + hac.getCallbackId()
						+ "');");
		photoCallbackId = null;
	}

	/**
	 * 启动系统拍照获取照片
	 * 
	 * @param callbackId
	 */
	public void startSystemCameraActivity(String callbackId, String fileName,
			PhotoAction action) {
		photoAction = action;
		cameraCallbackId = callbackId;
		// The target file is created before the camera opens and kept in captureFile so the result
		// can be matched against it.
		File file = gxClient.getGxService().getFileService()
				.createExtPhotoFile(fileName);
		captureFile = file;
		// Passes the fragment, which may be null, so CameraUtil can pick which component starts
		// the camera.
		CameraUtil.openCamera(activity, fragment, file);
	}

	/**
	 * 拍照返回
	 * 
	 * @param resultCode
	 * @param data
	 * @param webHost
	 */
	public void onCameraResult(int resultCode, Intent data, WebHost webHost) {
		HostAndCallback hac = HostAndCallback.parse(cameraCallbackId);
		JSONObject obj = new JSONObject();
		// The reported path must equal captureFile's absolute path. A cancel, an empty path or a
		// different file all give state -1.
		String path = CameraUtil.cameraResult(data);
		if (resultCode != Activity.RESULT_OK || TextUtils.isEmpty(path)
				|| captureFile == null
				|| !captureFile.getAbsolutePath().equals(path)) {
			InvokeUtil.setInt(obj, "state", -1);
		} else {
			boolean suc = false;
			// The bitmap returned by photoAction overwrites the captured file. If saving fails,
			// state is 0; with no action the original file is reported as is.
			if (photoAction != null) {
				Bitmap bitmap = photoAction.handlePhoto(captureFile);
				try {
					BitmapUtil.saveBitmap(bitmap, captureFile);
					suc = true;
				} catch (Exception e) {
					LoggerUtil.e(e.getMessage());
				}
			} else {
				suc = true;
			}
			if (suc) {
				InvokeUtil.setInt(obj, "state", 1);
				JSONObject result = new JSONObject();
				InvokeUtil.setString(result, "fullPath",
						captureFile.getAbsolutePath());
				InvokeUtil.setString(result, "fileName", captureFile.getName());
				InvokeUtil.setLong(result, "fileSize", captureFile.length());
				InvokeUtil.set(obj, "result", result);

				// inJustDecodeBounds reads only the image header, so width and height are filled
				// in without loading the pixels.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(captureFile.getAbsolutePath(), options);
				InvokeUtil.setInt(result, "width", options.outWidth);
				InvokeUtil.setInt(result, "height", options.outHeight);
			} else {
				InvokeUtil.setInt(obj, "state", 0);
			}
		}
		webHost.putCallbackResultValue(hac.getCallbackId(), obj.toString());
		webHost.getWebView().loadUrl(
				"javascript:EltetecApi.callback('" + hac.getCallbackId()
						+ "');");
		// All three camera fields are cleared so that a stale file or action cannot leak into the
		// next capture.
		photoAction = null;
		cameraCallbackId = null;
		captureFile = null;
	}

	/**
	 * 获取位置 有无地图
	 * 
	 * @param callBackId
	 * @param isViewMap
	 * @param webHost
	 */
	public void startLocationWithMapview(final String callBackId,
			boolean isViewMap, final WebHost webHost) {
		// Without a callback id nothing is started and no reply is sent.
		if (TextUtils.isEmpty(callBackId)) {
			return;
		}
		locationCallbackId = callBackId;
		if (isViewMap) {
			// The map screen's result comes back through onLocationResult, which reads
			// locationCallbackId.
			startActivityForResult(new Intent(activity,
					LocationForWebActivity.class), GET_LOCTION_WITHVIEW);
		} else {
			// The reply below uses the callBackId passed in here, so a later location request
			// made before the fix arrives does not redirect this answer. This path never
			// clears the field.
			new GetLocationUtil(activity)
					.requestLocation(new OnLocationResult() {

						@Override
						public void onLocationGet(
								LocationResult locationResult) {
							JSONObject obj = new JSONObject();
							// A null result is treated as a timeout. Here state 1 means failure
							// and 0 means success, the reverse of the file, photo and camera
							// replies.
							if (locationResult == null) {
								InvokeUtil.setInt(obj, "state", 1);
								InvokeUtil.setString(obj, "errors", "获取位置信息已超时");
							} else {
								InvokeUtil.setInt(obj, "state", 0);
								JSONObject ret = new JSONObject();
								InvokeUtil.setDouble(ret, "lat",
										locationResult.getLatitude());
								InvokeUtil.setDouble(ret, "lng",
										locationResult.getLongitude());
								InvokeUtil.setString(
										ret,
										"address",
										locationResult.getAddress() == null ? ""
												: locationResult.getAddress());
								// Accuracy is sent as a string, not as a number.
								InvokeUtil.setString(ret, "accuracy",
										String.valueOf(locationResult
												.getAccuracy()));
								InvokeUtil.setString(
										ret,
										"country",
										locationResult.getCountry() == null ? ""
												: locationResult.getCountry());
								InvokeUtil.setString(
										ret,
										"province",
										locationResult.getProvince() == null ? ""
												: locationResult.getProvince());
								InvokeUtil.setString(
										ret,
										"city",
										locationResult.getCity() == null ? ""
												: locationResult.getCity());

								// 最多返回10个周边POI
								JSONArray poi = new JSONArray();
								if (locationResult.getPoiInfoList() != null) {
									// At most ten POIs are copied; a list of 15 sends only the
									// first 10.
									for (int i = 0; i < locationResult
											.getPoiInfoList().size(); i++) {
										if (i == 10) {
											break;
										}
										JSONObject poiItem = new JSONObject();
										PoiInfo poiInfo = locationResult
												.getPoiInfoList().get(i);
										double lat = poiInfo.location.latitude;
										double lon = poiInfo.location.longitude;
										InvokeUtil.setDouble(poiItem, "lat", lat);
										InvokeUtil.setDouble(poiItem, "lng", lon);
										// Joins the name and address with a comma: "A" and "B"
										// give "A,B", an empty name gives "B", and an empty
										// address gives "A,".
										StringBuffer poiAddress = new StringBuffer();
										poiAddress
												.append(TextUtils
														.isEmpty(poiInfo.name) ? ""
														: (poiInfo.name + ","));
										poiAddress
												.append(TextUtils
														.isEmpty(poiInfo.address) ? ""
														: poiInfo.address);
										InvokeUtil.setString(poiItem, "address",
												poiAddress.toString());
										poi.put(poiItem);
									}
								}
								InvokeUtil.set(ret, "poi", poi);
								InvokeUtil.set(obj, "msg", ret);
							}

							HostAndCallback hac = HostAndCallback
									.parse(callBackId);
							webHost.putCallbackResultValue(
									hac.getCallbackId(), obj.toString());
							webHost.getWebView().loadUrl(
									"javascript:EltetecApi.callback('"
											+ hac.getCallbackId() + "');");

						}
					});
		}

	}

	/**
	 * 通知js定位返回的结果
	 * 
	 * @param resultCode
	 * @param data
	 * @param webHost
	 */
	public void onLocationResult(int resultCode, Intent data, WebHost webHost) {
		JSONObject obj = new JSONObject();
		// Any non-OK result reports state -1 to the pending callback.
		if (resultCode != Activity.RESULT_OK) {
			InvokeUtil.setInt(obj, "state", -1);
		} else {
			if (data.hasExtra("loc")) {
				// If no location callback is pending, the method returns without replying and
				// without clearing anything.
				if (GXStringUtils.isEmpty(locationCallbackId)) {
					return;
				}
				WebLocationInfo info = (WebLocationInfo) data
						.getSerializableExtra("loc");
				// Without a first point the reply is state 1 with the error text and no msg.
				if (info.getFirstPoint() != null) {
					JSONObject ret = new JSONObject();
					InvokeUtil.setInt(obj, "state", 0);
					JSONObject firstObj = new JSONObject();
					WebLocationPoint firstPoint = info.getFirstPoint();
					InvokeUtil.setDouble(firstObj, "lat",
							firstPoint.getLatitude());
					InvokeUtil.setDouble(firstObj, "lng",
							firstPoint.getLongitude());
					InvokeUtil.setString(
							firstObj,
							"address",
							firstPoint.getAddress() != null ? firstPoint
									.getAddress() : "");
					InvokeUtil.setString(firstObj, "accuracy",
							String.valueOf(info.getAccuracy()));
					InvokeUtil.set(ret, "location", firstObj);

					// When no point was selected, selectedPoi repeats the first point, so a
					// successful reply always carries both location and selectedPoi.
					WebLocationPoint selectPoint = info.getSelectPoint();
					if (selectPoint != null) {
						JSONObject choicePoint = new JSONObject();
						InvokeUtil.setDouble(choicePoint, "lat",
								selectPoint.getLatitude());
						InvokeUtil.setDouble(choicePoint, "lng",
								selectPoint.getLongitude());
						InvokeUtil.setString(choicePoint, "address",
								selectPoint.getAddress() != null ? selectPoint
										.getAddress() : "");
						InvokeUtil.set(ret, "selectedPoi", choicePoint);
					} else {
						JSONObject choicePoint = new JSONObject();
						InvokeUtil.setDouble(choicePoint, "lat",
								firstPoint.getLatitude());
						InvokeUtil.setDouble(choicePoint, "lng",
								firstPoint.getLongitude());
						InvokeUtil.setString(
								choicePoint,
								"address",
								firstPoint.getAddress() != null ? firstPoint
										.getAddress() : "");
						InvokeUtil.set(ret, "selectedPoi", choicePoint);
					}

					InvokeUtil.setString(ret, "country",
							info.getCountry() != null ? info.getCountry() : "");
					InvokeUtil.setString(ret, "province",
							info.getProvince() != null ? info.getProvince() : "");
					InvokeUtil.setString(ret, "city", info.getCity() != null ? info
							.getCity() : "");
					InvokeUtil.set(obj, "msg", ret);
				} else {
					InvokeUtil.setInt(obj, "state", 1);
					InvokeUtil.setString(obj, "errors", "定位失败");
				}
			}
		}

		HostAndCallback hac = HostAndCallback.parse(locationCallbackId);
		webHost.putCallbackResultValue(hac.getCallbackId(), obj.toString());
		webHost.getWebView().loadUrl(
				"javascript:EltetecApi.callback('" + hac.getCallbackId()
						+ "');");
		locationCallbackId = null;

	}

	/**
	 * 二维码识别
	 * 
	 * @param callbackId
	 */
	public void discernCode(String callbackId) {
		scanCallbackId = callbackId;
		Intent intent = new Intent(activity, CaptureActivity.class);
		startActivityForResult(intent, 3334);
	}

	/**
	 * 扫二维码的返回
	 * 
	 * @param resultCode
	 * @param data
	 * @param webHost
	 */
	public void onQrCodeResult(int resultCode, Intent data, WebHost webHost) {
		// With no scan pending, the result is dropped.
		if (GXStringUtils.isEmpty(scanCallbackId)) {
			return;
		}
		JSONObject obj = new JSONObject();
		// State 0 carries the scanned text as description; a cancel or an empty result gives state
		// 1.
		if (resultCode == Activity.RESULT_OK && data != null
				&& data.hasExtra("result")) {
			InvokeUtil.setInt(obj, "state", 0);
			InvokeUtil.setString(obj, "description",
					data.getStringExtra("result"));
		} else {
			InvokeUtil.setInt(obj, "state", 1);
		}
		HostAndCallback hac = HostAndCallback.parse(scanCallbackId);
		webHost.putCallbackResultValue(hac.getCallbackId(), obj.toString());
		webHost.getWebView().loadUrl(
				"javascript:EltetecApi.callback('" + hac.getCallbackId()
						+ "');");
		scanCallbackId = null;
	}

	public void outputCode(String content, String callbackId, WebHost webHost) {
		// The id is stored and then read back and cleared within this same call, because the code
		// image is made synchronously.
		outputCodeCallbackId = callbackId;
		JSONObject ret = new JSONObject();
		try {
			// The QR image is 200dp square, converted to pixels for this activity's display
			// density.
			Bitmap qr = BitmapUtil.createQRCode(content,
					BitmapUtil.dip2px(activity, 200));
			// The file name is the current time to the second, pattern yyyyMMddHHmmss, plus .jpg.
			File saveImagePath = gxClient.getGxService().getFileService()
					.createExtPhotoFile(
							GXDateUtil.dateToString(new Date(),
									"yyyyMMddHHmmss")
									+ ".jpg");
			BitmapUtil.saveBitmap(qr, saveImagePath);
			InvokeUtil.setInt(ret, "state", 0);
			InvokeUtil.setString(ret, "fileName", saveImagePath.getName());
		} catch (WriterException we) {
			InvokeUtil.setInt(ret, "state", 1);
		} catch (Exception e) {
			InvokeUtil.setInt(ret, "state", 1);
		}

		HostAndCallback hac = HostAndCallback.parse(outputCodeCallbackId);
		webHost.putCallbackResultValue(hac.getCallbackId(), ret.toString());
		webHost.getWebView().loadUrl(
				"javascript:EltetecApi.callback('" + hac.getCallbackId()
						+ "');");
		outputCodeCallbackId = null;
	}

	/**
	 * Registers one callback per host id; registering the same host id again replaces its
	 * callback.
	 */
	public void addFileTransferCallback(int hostId, String callbackId) {
		this.fileTransferHostIds.put(hostId, callbackId);
	}

	public void removeFileTransferCallback(int hostId) {
		this.fileTransferHostIds.remove(hostId);
	}

	@Override
	public void transferComplete(final GXUploadAttachment outgoingFile) {
		// With no hosts registered, the JSON payload is not built at all.
		if (fileTransferHostIds.isEmpty()) {
			return;
		}
		JSONObject ret = new JSONObject();
		InvokeUtil.setString(ret, "type", "complete");
		InvokeUtil
				.setString(ret, "id", outgoingFile.getId());
		final String s = ret.toString();
		// WebView.loadUrl must run on the UI thread, while transfer events can arrive on other
		// threads.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				for (Map.Entry<Integer, String> entry : fileTransferHostIds
						.entrySet()) {
					// Every registered host receives the same payload, each under its own callback
					// id.
					WebHost webHost = webHostResult.find(entry.getKey());
					webHost.putCallbackResultValue(entry.getValue(), s);
					webHost.getWebView().loadUrl(
							"javascript:EltetecApi.callback('"
									+ entry.getValue() + "');");
				}
			}
		});

	}

	/**
	 * Cancellations are not reported to any page.
	 */
	@Override
	public void transferCanceled(GXUploadAttachment outgoingFile) {

	}

	@Override
	public void transferFailed(GXUploadAttachment outgoingFile) {
		if (fileTransferHostIds.isEmpty()) {
			return;
		}
		JSONObject ret = new JSONObject();
		InvokeUtil.setString(ret, "type", "fail");
		InvokeUtil
				.setString(ret, "id", outgoingFile.getId());
		final String s = ret.toString();
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				for (Map.Entry<Integer, String> entry : fileTransferHostIds
						.entrySet()) {
					WebHost webHost = webHostResult.find(entry.getKey());
					webHost.putCallbackResultValue(entry.getValue(), s);
					webHost.getWebView().loadUrl(
							"javascript:EltetecApi.callback('"
									+ entry.getValue() + "');");
				}
			}
		});
	}

	@Override
	public void transferDataSending(GXUploadAttachment outgoingFile,
			long fileSize, long sent) {
		// Progress events carry the total fileSize and the bytes sent so far, for example 2048 and
		// 512 at one quarter done.
		if (fileTransferHostIds.isEmpty()) {
			return;
		}
		JSONObject ret = new JSONObject();
		InvokeUtil.setString(ret, "type", "progress");
		InvokeUtil
				.setString(ret, "id", outgoingFile.getId());
		InvokeUtil.setLong(ret, "fileSize", fileSize);
		InvokeUtil.setLong(ret, "sent", sent);
		final String s = ret.toString();
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				for (Map.Entry<Integer, String> entry : fileTransferHostIds
						.entrySet()) {
					WebHost webHost = webHostResult.find(entry.getKey());
					webHost.putCallbackResultValue(entry.getValue(), s);
					webHost.getWebView().loadUrl(
							"javascript:EltetecApi.callback('"
									+ entry.getValue() + "');");
				}
			}
		});
	}

	public boolean isLoadOutSiteHttp() {
		return loadOutSiteHttp;
	}

	public void setLoadOutSiteHttp(boolean loadOutSiteHttp) {
		this.loadOutSiteHttp = loadOutSiteHttp;
	}

}
