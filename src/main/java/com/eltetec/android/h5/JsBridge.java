/*
 * Exposes native features to JavaScript running in a WebView: each @JavascriptInterface method
 * parses a JSON string from the page, does its work, and either returns a value directly or
 * reports back later. Later results all follow one pattern: the result JSON is stored in
 * callbackReturnValues under the page's callbackId, then a javascript: URL calling the page's
 * callback function with that id is loaded, and popCallbackResultValue hands the stored value over
 * and removes it. The bridge reaches the screen only through the WebHost it was built with,
 * posting UI work to that host's activity thread. Remote calls, local commands and downloads run
 * on worker threads. Remote calls are wrapped into Command packets by getCommand and sent through
 * the client's connection service, while local commands come from a static name-to-command
 * registry shared by all instances.
 */
package com.eltetec.android.h5;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.widget.Toast;

import com.eltetec.android.GXClient;
import com.eltetec.android.GXOptions;
import com.eltetec.android.R;
import com.eltetec.android.enums.IntentActionType;
import com.eltetec.android.exception.ConnectionBrokenException;
import com.eltetec.android.exception.ResponseTimeoutException;
import com.eltetec.android.h5.cmds.GXContactCmd;
import com.eltetec.android.h5.impl.ResizeToPixelPhotoAction;
import com.eltetec.android.h5.impl.ResizeToSizePhotoAction;
import com.eltetec.android.h5.impl.url.DevAppURLHandler;
import com.eltetec.android.h5.impl.url.ProdAppURLHandler;
import com.eltetec.android.h5.listener.PhotoAction;
import com.eltetec.android.h5.listener.URLAction;
import com.eltetec.android.h5.listener.URLHandler;
import com.eltetec.android.h5.model.Action;
import com.eltetec.android.h5.model.ActionGroup;
import com.eltetec.android.h5.model.HostAndCallback;
import com.eltetec.android.h5.model.OpenTrace;
import com.eltetec.android.h5.model.Organization;
import com.eltetec.android.h5.model.WebEnvInfo;
import com.eltetec.android.h5.view.WebAppActivity;
import com.eltetec.android.h5.view.WebAppFragment;
import com.eltetec.android.h5.view.droplist.DropItem;
import com.eltetec.android.h5.view.droplist.DropListDialog;
import com.eltetec.android.h5.view.droplist.DropTreeDialog;
import com.eltetec.android.h5.view.droplist.OnTreeItemClick;
import com.eltetec.android.h5.view.droplist.WebTreeModel;
import com.eltetec.android.h5.view.droplist.treelist.TreeItem;
import com.eltetec.android.h5.view.photo.show.ImageShowActivity;
import com.eltetec.android.h5.view.photo.show.ShowImgUtil;
import com.eltetec.android.h5.view.photo.zip.Luban;
import com.eltetec.android.h5.view.telcall.CallPhoneDialog;
import com.eltetec.android.h5.view.time.DateTimeType;
import com.eltetec.android.h5.view.time.TimePickerView;
import com.eltetec.android.h5.view.widgets.GXInvokeProgressDialog;
import com.eltetec.android.h5.view.widgets.ImageTextBaseDialog;
import com.eltetec.android.h5.view.widgets.TabViewPager;
import com.eltetec.android.invoke.LoginCallback;
import com.eltetec.android.model.GXOrganization;
import com.eltetec.android.model.GXUserInfo;
import com.eltetec.android.utils.BitmapUtil;
import com.eltetec.android.utils.GXDateUtil;
import com.eltetec.android.utils.GXStringUtils;
import com.eltetec.android.utils.JsonParse;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.android.utils.OpenFileUtil;
import com.eltetec.base.connect.ReconnectWorkerService;
import com.eltetec.base.connect.filetransfer.DownloadFileProgressListener;
import com.eltetec.base.db.PersistException;
import com.eltetec.base.db.entity.GXImTraceSession;
import com.eltetec.base.db.entity.GXSingleOutgoingFileTransferProperties;
import com.eltetec.base.db.entity.GXSyncRequest;
import com.eltetec.base.file.upload.SingleFileUploadJobExecutor;
import com.eltetec.base.service.GXFileService;
import com.eltetec.base.syncrequest.SyncRequestExecutor;
import com.eltetec.base.utils.FileUtils;
import com.eltetec.base.utils.InvokeUtil;
import com.eltetec.base.utils.ZipUtil;
import com.eltetec.im.protocol.base.PeerId;
import com.eltetec.im.protocol.constant.biz.ImCommandIds;
import com.eltetec.im.protocol.constant.nenum.FileServerType;
import com.eltetec.im.protocol.packets.Command;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {
	private static final String TAG = "JsBridge";

	/**
	 * Host screen that owns the WebView; every UI action and activity lookup goes through it, and
	 * most methods dereference getLocalActivity without a null check.
	 */
	WebHost webHost;
	private GXClient gxClient;
	/**
	 * Pending callback results keyed by callback id. It is concurrent because bridge threads,
	 * executor workers, download threads and the UI thread all write to it. A value written twice
	 * under the same id replaces the earlier one until it is popped.
	 */
	private ConcurrentHashMap<String, String> callbackReturnValues = new ConcurrentHashMap<>();
	/**
	 * Dialog shown by login while its request is pending, kept in a field so the login callbacks
	 * can dismiss it.
	 */
	private GXInvokeProgressDialog mProgressDialog;
	/**
	 * Column positions in PHONES_PROJECTION: a cursor returns columns in projection order, so the
	 * name is at 0 and the number at 1; reordering the array means changing these.
	 */
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	private static final int PHONES_NUMBER_INDEX = 1;
	private static final String[] PHONES_PROJECTION = new String[]{
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, // 人名
			ContactsContract.CommonDataKinds.Phone.NUMBER,// 号码
			ContactsContract.CommonDataKinds.Phone.PHOTO_ID,// 头像
			ContactsContract.CommonDataKinds.Phone.CONTACT_ID,};// 联系人的ID
	/**
	 * Counter raised by addHistory, lowered by historyPop and read by getHistoryCount; it is
	 * atomic because page calls and readers may be on different threads, and it has no floor, so
	 * more pops than adds make it negative.
	 */
	private AtomicInteger backCount = new AtomicInteger(0);//返回历史的次数
	/**
	 * Registry of commands for invokeLocalInterface; it is static, so a command added through any
	 * instance is visible to all, and the static block preloads contactDs.
	 */
	private static Map<String, LocalCommand> localCommandMap = new HashMap<>();
	/**
	 * One cached pool shared by every bridge instance; it creates threads as needed and reuses
	 * idle ones, so a slow remote call does not hold up the others.
	 */
	private static ExecutorService executor;

	static {
		localCommandMap.put("contactDs", new GXContactCmd());
		executor = Executors.newCachedThreadPool();
	}

	/**
	 * Ignores empty names and null commands; a name already present is replaced, including the
	 * preloaded contactDs.
	 */
	public void addLocalCommand(String cmdName, LocalCommand cmd) {
		if (GXStringUtils.isEmpty(cmdName) || cmd == null)
			return;
		localCommandMap.put(cmdName, cmd);
	}

	public JsBridge(GXClient gxClient, WebHost webHost) {
		this.gxClient = gxClient;
        this.webHost = webHost;
	}

	/**
	 * Callable from the page as well, so page code can stash a value under an id; native code
	 * calls it before firing each callback.
	 */
	@JavascriptInterface
	public void putCallbackResultValue(String id, String value) {
		callbackReturnValues.put(id, value);
	}

	@JavascriptInterface
	public void setRefreshEnabled(final boolean enabled) {
		// Bridge methods run on a WebView background thread, not the main thread, so every change
		// to the host's views is posted with runOnUiThread; the same holds throughout this class.
		webHost.getLocalActivity().runOnUiThread(() -> webHost.setRefreshEnabled(enabled));
	}

	@JavascriptInterface
	public void setRefreshed() {
		webHost.getLocalActivity().runOnUiThread(() -> webHost.setRefreshed());
	}

	@JavascriptInterface
	public void setScrollToEndEnabled(final boolean enabled) {
		webHost.getLocalActivity().runOnUiThread(() -> webHost.setScrollToEndEnabled(enabled));
	}

	@JavascriptInterface
	public String getArguments() {
		return webHost.getWebArguments();
	}

	@JavascriptInterface
	//{"id":"addDream","text":"添加梦想","showImg":true}
	public void setTopRightActionMenu(String params) {
		if (GXStringUtils.isEmpty(params))
			return;
		try {
			// A leading '[' selects the multi-action form: every object in the array becomes one
			// action in a single group (see getActionGroups), while a single object sets one
			// action.
			if (params.charAt(0) == '[') {
				JSONArray array = new JSONArray(params);
				final List<ActionGroup> groups = getActionGroups(array);
				webHost.getLocalActivity().runOnUiThread(() -> webHost.setActionGroups(groups.toArray(new ActionGroup[groups.size()])));
			} else {
				JSONObject obj = new JSONObject(params);
				// When showImg is present, its value chooses between icon and text; without it the
				// action is always shown as text. In both branches a missing id or text drops the
				// request, so {"id":"a"} does nothing.
				if (obj.has("showImg")) {
					String id = InvokeUtil.getString(obj, "id");
					String text = InvokeUtil.getString(obj, "text");
					//设定图标或者文本
					boolean showImg = InvokeUtil.getBoolean(obj, "showImg");
					boolean hidden = InvokeUtil.getBoolean(obj, "hidden", false);
					boolean disabled = InvokeUtil.getBoolean(obj, "disabled", false);
					if (GXStringUtils.isEmpty(id) || GXStringUtils.isEmpty(text))
						return;
					webHost.getLocalActivity().runOnUiThread(() -> webHost.setSingleTopAction(id, text, disabled, hidden, showImg));
				} else {
					String id = InvokeUtil.getString(obj, "id");
					String text = InvokeUtil.getString(obj, "text");
					boolean hidden = InvokeUtil.getBoolean(obj, "hidden", false);
					boolean disabled = InvokeUtil.getBoolean(obj, "disabled", false);
					if (GXStringUtils.isEmpty(id) || GXStringUtils.isEmpty(text))
						return;
					webHost.getLocalActivity().runOnUiThread(() -> webHost.setSingleTopAction(id, text, disabled, hidden, false));
				}
			}
		} catch (JSONException e) {
			LoggerUtil.e(e.getMessage(), e);
		}
	}

	@JavascriptInterface
	public String getEnv() {
		// Most env fields come from the host's current environment, and only the mobile number
		// comes from the logged-in user; with no user the page gets the empty object "{}".
		JSONObject object = new JSONObject();
		GXUserInfo userInfo = gxClient.getUserInfoManager().getUserInfo();
		if (userInfo != null) {
			InvokeUtil.set(object, "userId", webHost.getCurEnvInfo().getUserId());
			InvokeUtil.set(object, "userName", webHost.getCurEnvInfo().getUserName());
			InvokeUtil.set(object, "orgId", webHost.getCurEnvInfo().getOrgId());
			InvokeUtil.set(object, "orgName", webHost.getCurEnvInfo().getOrgName());
			InvokeUtil.set(object, "orgShortName", webHost.getCurEnvInfo().getOrgShortName());
			InvokeUtil.set(object, "instance", webHost.getCurEnvInfo().getOrgInstance());
			InvokeUtil.set(object, "pluginId", webHost.getCurEnvInfo().getPluginId());
			InvokeUtil.set(object, "userMobile", userInfo.getMobile());
		}
		return object.toString();
	}


	// 流程沟通
	@JavascriptInterface
	public void openFlowChat(String options) {
		// Requires an id, while compId may be absent; the chat screen is started from the host
		// activity on the main thread.
		final JSONObject obj = InvokeUtil.fromString(options);
		if (obj == null || !obj.has("id"))
			return;

		final String flowId = InvokeUtil.getString(obj, "id");
		final String compId = InvokeUtil.getString(obj, "compId");
		Log.d("FlowChatActivity", "flowId = " + flowId+", compId = "+compId);
		webHost.getLocalActivity().runOnUiThread(() -> {
			try {
				Intent intent = GXClient.getInstance().getIntentAction().getIntent(webHost.getLocalActivity(),
						IntentActionType.AT_FLOW_CHAT, flowId,compId);
				webHost.getLocalActivity().startActivity(intent);
				WebAppActivity webAct = getWebActivity();
				if (webAct == null) return;
                if (obj.has("animation")) {
                    // overridePendingTransition affects a transition only when called right after
                    // startActivity or finish; passing 0, 0 makes the change appear without
                    // animation, and the same animation:false handling recurs in the window
                    // methods below.
                    if (!obj.getBoolean("animation")) {
                        webAct.overridePendingTransition(0, 0);
                    }
                }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		});
	}


	//OA内容打开文件
	@JavascriptInterface
	public void openFile(String options) {
		JSONObject jsonObject = InvokeUtil.fromString(options);
		final String filePath = InvokeUtil.getString(jsonObject, "filePath");
		// Opening runs on a new thread, so the page gets no result or error back.
		new Thread(){
			@Override
			public void run() {
				OpenFileUtil.openFile(webHost.getLocalActivity(),new File(filePath));
			}
		}.start();
	}

	@JavascriptInterface
	public boolean startTrace(String options){
		LoggerUtil.i("startTrace: "+options);
		// Empty input returns false without touching the trace manager; otherwise the JSON is
		// mapped onto a GXImTraceSession and the manager's answer is returned.
		if (TextUtils.isEmpty(options))
			return false;
		return gxClient.getTraceManager().startTrace(JsonParse.parseBean(options,GXImTraceSession.class));
	}

	@JavascriptInterface
	public String getTraceSessions(){
		LoggerUtil.i("getTraceSessions: ");
		return gxClient.getTraceManager().getTraceSessions();
	}

	@JavascriptInterface
	public void stopTrace(){
		// The no-argument form passes a null id to the trace manager.
		gxClient.getTraceManager().stopTrace(null);
	}

	@JavascriptInterface
	public void stopTrace(String id){
		gxClient.getTraceManager().stopTrace(id);
	}

	@JavascriptInterface
	public void takePicture(String options) {
		final JSONObject obj = InvokeUtil.fromString(options);
		if (obj == null)
			return;
		// Without a fileName, the photo is named from the current time to the second plus ".jpg",
		// so two shots in the same second get the same name.
		String name = InvokeUtil.getString(obj, "fileName", null);
		if (GXStringUtils.isEmpty(name)) {
			name = GXDateUtil.dateToString(new Date(), "yyyyMMddHHmmss") + ".jpg";
		}
		final String fileName = name ;
		final String callbackId = InvokeUtil.getString(obj, "callbackId");
		final JSONObject photoOptions = InvokeUtil.getJSONObject(obj, "options");
		webHost.getLocalActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PhotoAction action = null;
				// A resize action is chosen only when scale is true, trying pixels, then resize,
				// then resizeToSquare; the first positive value wins. For
				// {"scale":true,"pixels":0,"resize":800}, pixels is skipped and
				// ResizeToSizePhotoAction(800, false) is used. With no positive value the action
				// stays null and the photo is kept at full size.
				if (photoOptions != null) {
					boolean scale = InvokeUtil.getBoolean(photoOptions, "scale");
					if (scale) {
						int size = InvokeUtil.getInt(photoOptions, "pixels", 0);//指定面积
						if (size > 0) {
							action = new ResizeToPixelPhotoAction(size);//按像素指定相片大小
						}
						if (action == null) {
							size = InvokeUtil.getInt(photoOptions, "resize", 0);
							if (size > 0)
								action = new ResizeToSizePhotoAction(size, false);//按指定边长缩放图像
						}
						if (action == null) {
							size = InvokeUtil.getInt(photoOptions, "resizeToSquare", 0);
							if (size > 0)
								action = new ResizeToSizePhotoAction(size, true);//按指定边长缩放图像为正方形
						}
					}
				}
				// The callback id is combined with this host's id through HostAndCallback.format,
				// so the camera result handler receives both.
				webHost.startSystemCameraActivity(HostAndCallback.format(callbackId, webHost.getHostId()), fileName, action);
			}
		});
	}

	/**
	 * Returns the host activity only when it is a WebAppActivity, else null; callers use the null
	 * to skip features that exist only there, such as tabs and back navigation.
	 */
	private WebAppActivity getWebActivity() {
		if (webHost.getLocalActivity() != null && webHost.getLocalActivity() instanceof WebAppActivity) {
			return (WebAppActivity)webHost.getLocalActivity();
		}
		return null;
	}

	@JavascriptInterface
	public void scanQrCode(String options) {
		final JSONObject obj = InvokeUtil.fromString(options);
		if (obj == null)
			return;
		webHost.getLocalActivity().runOnUiThread(
				() -> webHost.discernCode(HostAndCallback.format(InvokeUtil.getString(obj, "callbackId"), webHost.getHostId()))
		);
	}

	@JavascriptInterface
	public void generateCode(String options) {
		final JSONObject obj = InvokeUtil.fromString(options);
		// Both callbackId and description must be present; otherwise nothing happens and no
		// callback ever fires.
		if (obj == null || !obj.has("callbackId") || !obj.has("description"))
			return;
		webHost.getLocalActivity().runOnUiThread(
				() -> webHost.outputCode(InvokeUtil.getString(obj, "description")
						, HostAndCallback.format(InvokeUtil.getString(obj, "callbackId"), webHost.getHostId()))
		);
	}

	@JavascriptInterface
	public void openWindow(String options) throws JSONException{
		// Unlike most methods, this parses with new JSONObject and getString, so malformed options
		// or a missing url throw JSONException out of the bridge call instead of being ignored.
		final JSONObject obj = new JSONObject(options);
		final String url = obj.getString("url");
		final String callbackId = InvokeUtil.getString(obj, "callbackId");
		// url and callbackId are removed so that only the remaining fields, such as animation, are
		// passed as the third argument of startWebAppActivity.
		obj.remove("url");
		obj.remove("callbackId");
		webHost.getLocalActivity().runOnUiThread(() -> {
			// Here the host id and callback id are joined directly with a hyphen, so host "h1" and
			// callback "c7" give "h1-c7".
			webHost.startWebAppActivity(url, webHost.getHostId() + "-" + callbackId, obj.toString());

			WebAppActivity webAct = null;
			try {
				if (webHost.getLocalActivity() != null && webHost.getLocalActivity() instanceof WebAppActivity) {
					webAct = (WebAppActivity)webHost.getLocalActivity();
				}
				if (webAct == null) return;
                if (obj.has("animation")) {
                    if (!obj.getBoolean("animation")) {
                        webAct.overridePendingTransition(0, 0);
                    }
                }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		});
	}

	@JavascriptInterface
	public void openSingleChat(String options){
		final JSONObject obj = InvokeUtil.fromString(options);
		if (obj == null) return;
		if (!obj.has("id")) return;
		// Starts the activity from the calling thread without runOnUiThread; unparseable options
		// or a missing id leave the page unchanged.
		Intent intent = gxClient.getIntentAction().getIntent(webHost.getLocalActivity(),
				IntentActionType.AT_SINGLE_CHAT, InvokeUtil.getString(obj,"id"));
		webHost.getLocalActivity().startActivity(intent);
	}

	@JavascriptInterface
	public void openTraceMap(String options){
		// A parse failure yields null, and then no screen is opened.
		OpenTrace openTrace = JsonParse.parseBean(options,OpenTrace.class);
		if (openTrace != null){
			Intent intent = gxClient.getIntentAction().getIntent(webHost.getLocalActivity(),
					IntentActionType.AT_GET_TRACE);
			intent.putExtra("open_trace",openTrace);
			webHost.getLocalActivity().startActivity(intent);
		}
	}

	@JavascriptInterface
	public void showLocation(String options){
		if (!TextUtils.isEmpty(options)){
			try {
				JSONObject jsonObject = new JSONObject(options);
				// Missing coordinates default to 0, and the place text is sent under the extra
				// name "address".
				double x = InvokeUtil.getDouble(jsonObject,"x",0);
				double y = InvokeUtil.getDouble(jsonObject,"y",0);
				String place = InvokeUtil.getString(jsonObject,"place");
				Intent intent = gxClient.getIntentAction().getIntent(webHost.getLocalActivity(), IntentActionType.AT_SHOW_LOCATION);
				intent.putExtra("x",x);
				intent.putExtra("y",y);
				intent.putExtra("address",place);
				webHost.getLocalActivity().startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public int getHistoryCount() {
		return backCount.get();
	}

	@JavascriptInterface
	public void addHistory() {
		Log.i(TAG, "addHistory: ");
		backCount.incrementAndGet();
	}

	@JavascriptInterface
	public void historyPop() {
		Log.i(TAG, "historyPop: ");
		backCount.decrementAndGet();
	}

	@JavascriptInterface
	public void back() {
		// Only a WebAppActivity host can go back; other hosts ignore the call.
		final WebAppActivity webAct = getWebActivity();
		if (webAct == null) return;
		webHost.getLocalActivity().runOnUiThread(() -> webAct.back());
	}
	@JavascriptInterface
	public void closeWindow(final String result) {
		// Finishes with RESULT_OK first. The result string is used only to read the animation flag
		// and is not handed to the opening activity, and a null or non-JSON result still closes
		// the window.
		webHost.getLocalActivity().runOnUiThread(() -> {
			webHost.getLocalActivity().setResult(Activity.RESULT_OK);
			webHost.getLocalActivity().finish();
			if (result == null) return;
			JSONObject obj = InvokeUtil.fromString(result);
			if (obj == null) return;
			try {
				WebAppActivity webAct = getWebActivity();
				if (webAct == null) return;
                if (obj.has("animation")) {
                    if (!obj.getBoolean("animation")) {
                        webAct.overridePendingTransition(0, 0);
                    }
                }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		});
	}

	@JavascriptInterface
	public void closeWindowWithResult(final String result) {
		webHost.getLocalActivity().runOnUiThread(() -> {
			// Delivers the raw result string as the "result" extra with RESULT_CANCELED, so the
			// opening activity receives it in its result intent.
			Intent intent = new Intent();
			intent.putExtra("result", result);
			webHost.getLocalActivity().setResult(Activity.RESULT_CANCELED, intent);
			webHost.getLocalActivity().finish();
			JSONObject obj = InvokeUtil.fromString(result);
			if (obj == null) return;
			try {
				WebAppActivity webAct = getWebActivity();
				if (webAct == null) return;
                if (obj.has("animation")) {
                    if (!obj.getBoolean("animation")) {
                        webAct.overridePendingTransition(0, 0);
                    }
                }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		});
	}

	@JavascriptInterface
	public void enableSearch(String options) {
		// Missing searchText and placeHolderText become empty strings.
		final JSONObject obj = InvokeUtil.fromString(options);
		webHost.getLocalActivity().runOnUiThread(
				() -> webHost.enableSearch(InvokeUtil.getString(obj, "searchText", "")
						, InvokeUtil.getString(obj, "placeHolderText", "")
						, InvokeUtil.getString(obj, "callbackId")));
	}

	@JavascriptInterface
	public void setSearchText(final String searchBoxText) {
		webHost.getLocalActivity().runOnUiThread(()-> webHost.setSearchBoxText(searchBoxText));
	}

	@JavascriptInterface
	public String getSearchText() {
		// The search box is read on the main thread, yet the page needs a synchronous answer. The
		// FutureTask is therefore posted to the main thread, and get() blocks this bridge thread
		// until it has run. Interruption or an exception inside the getter yields null.
		FutureTask<String> task = new FutureTask<>(() -> webHost.getSearchBoxText());
		webHost.getLocalActivity().runOnUiThread(task);
		try {
			return task.get();
		} catch (InterruptedException e) {
			return null;
		} catch (ExecutionException e) {
			return null;
		}
	}


	/**
	 * Collects every JSON object element of the array into one ActionGroup, skipping strings and
	 * other values. The list holds one group, or none when no object was found; for
	 * [{"id":"a","text":"A"},"x"] it has one group with one action.
	 */
	public static List<ActionGroup> getActionGroups(JSONArray arr) throws JSONException {
		List<ActionGroup> groups = new ArrayList<ActionGroup>();
		ActionGroup group = new ActionGroup();
		Object o;
		for (int i = 0; i < arr.length(); i++) {
			o = arr.get(i);
			if (!(o instanceof String) && o instanceof JSONObject) {
				JSONObject obj = (JSONObject) o;
				{
					Action action = new Action();
					action.setId(InvokeUtil.getString(obj, "id"));
					action.setText(InvokeUtil.getString(obj, "text"));
					action.setDisabled(InvokeUtil.getBoolean(obj, "disabled", false));
					action.setHidden(InvokeUtil.getBoolean(obj, "hidden", false));
					group.addAction(action);
				}
			}
		}
		if (group.getActions().size() > 0) {
			groups.add(group);
		}
		return groups;
	}

	@JavascriptInterface
	public void showDateTimePicker(final String options){
		final JSONObject opt = InvokeUtil.fromString(options);
		if (opt == null) return;
		// The type name must match a DateTimeType constant; a missing type defaults to date, and
		// an unknown name also falls back to date.
		String typeStr = InvokeUtil.getString(opt, "type", DateTimeType.date.name());
		final String callbackId = InvokeUtil.getString(opt, "callbackId");
		if (GXStringUtils.isEmpty(typeStr)) return;
		DateTimeType type;
		try {
			type = DateTimeType.valueOf(typeStr);
		} catch (IllegalArgumentException e) {
			type = null;
		}
		if (type == null)
			type = DateTimeType.date;
		// An absent or unparseable date starts the picker at the current time.
		String dateStr = InvokeUtil.getString(opt, "date", null);
		Date date = null;
		if (dateStr != null) {
			date = GXDateUtil.stringToDate(dateStr);
		}
		if (date == null)
			date = new Date();
		final Date current = date;
		TimePickerView.Type pickerType = null;
		// date maps to year-month-day, time to hours and minutes, and date_time to all fields.
		switch (type) {
			case date:
				pickerType = TimePickerView.Type.YEAR_MONTH_DAY;
				break;
			case time:
				pickerType = TimePickerView.Type.HOURS_MINS;
				break;
			case date_time:
				pickerType = TimePickerView.Type.ALL;
				break;
		}
		final TimePickerView.Type currentPicker = pickerType;
		webHost.getLocalActivity().runOnUiThread(() -> {
            TimePickerView pvTime = new TimePickerView(webHost.getLocalActivity(), currentPicker);
            Calendar calendar = Calendar.getInstance();
            // The selectable years run from 100 years back to 20 years ahead; with current year Y
            // that is Y-100 through Y+20.
            pvTime.setRange(calendar.get(Calendar.YEAR) - 100, calendar.get(Calendar.YEAR) + 20);
            pvTime.setTime(current);
            pvTime.setCyclic(false);
            pvTime.setCancelable(true);
            pvTime.setOnTimeSelectListener(selectedDate -> {
                // The chosen date is stored under the callback id as text from GXDateUtil, and the
                // page callback is fired so the page can fetch it.
                putCallbackResultValue(callbackId, GXDateUtil.dateToString(selectedDate));
                webHost.getWebView().loadUrl("javascript:EltetecApi.callback('" + callbackId + "');");
            });
            pvTime.show();
        });
	}

	//{"callbackId":"123", "title": "标题：请选择", "items":[{"id":"111","value":"aaa","selectable":true},{"id":"222","value":"bbb"}]}
	@JavascriptInterface
	public void showDropDownList(String options) {
		JSONObject opt = InvokeUtil.fromString(options);
		if (opt == null)
			return;
		final String callbackId = InvokeUtil.getString(opt, "callbackId");
		JSONArray array = InvokeUtil.getJSONArray(opt, "items");
		if (array == null) return;
		if (array.length() == 0) return;
		List<DropItem> items = new ArrayList<DropItem>();
		// Entries that are not objects or have no id are skipped. A missing value falls back to
		// the id and selectable defaults to true, so {"id":"111"} shows "111".
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject obj = array.getJSONObject(i);
				String id = InvokeUtil.getString(obj, "id", null);
				String value = InvokeUtil.getString(obj, "value", id);
				boolean selectable = InvokeUtil.getBoolean(obj, "selectable", true);
				if (id == null)
					continue;
				DropItem item = new DropItem(id, value);
				item.setSelectable(selectable);
				items.add(item);
			} catch (JSONException ignored) {
			}
		}
		// If no usable entry remains, no dialog is shown and the callback never fires.
		if (items.size() == 0) return;
		final String title = InvokeUtil.getString(opt, "title");
		webHost.getLocalActivity().runOnUiThread(() -> {
			// The click listener receives the item list, the dialog and the callback id.
			DropListDialog dropListDialog = new DropListDialog(webHost.getLocalActivity(), title, items);
			dropListDialog.show();
			//处理监听
			dropListDialog.setOnItemClickListener(new JsBridgeDropItemClickListener(this, items, dropListDialog, callbackId));
		});
	}

	//{"callbackId":"123", "title": "标题：请选择", "items":[{"id":"111","value":"aaa","selectable":true,"children":[{"id":"aaa","value":"AAA","selectable":true},{"id":"bbb","value":"BBB"}]},{"id":"222","value":"bbb"}]}
	@JavascriptInterface
	public void showTreeDropDownList(String options) {
		final JSONObject params = InvokeUtil.fromString(options);
		if (params == null) return;
		final String callbackId = InvokeUtil.getString(params, "callbackId");
		// A missing title falls back to the web_droplist_title string resource.
		final String title = InvokeUtil.getString(params, "title", webHost.getLocalActivity().getResources().getString(R.string.web_droplist_title));
		JSONArray items = InvokeUtil.getJSONArray(params, "items");
		if (items == null) return;
		if (items.length() == 0) return;
		final WebTreeModel model = WebTreeModel.parse(items);
		// If parsing produced a root with no children, nothing is shown.
		if (model.getRoot().isLeaf()) return;
		webHost.getLocalActivity().runOnUiThread(() -> {
			DropTreeDialog dropTreeDialog = new DropTreeDialog(webHost.getLocalActivity(), title, model, new OnTreeItemClick() {
				@Override
				public void onItemSelect(TreeItem item) {
					if (item == null) return;
					String id = (String) item.getAttribute("id");
					// The result holds the node's id and value attributes; for the first child in
					// the sample above that is {"id":"aaa","value":"AAA"}.
					JSONObject ret = new JSONObject();
					InvokeUtil.setString(ret, "id", id);
					InvokeUtil.setString(ret, "value", (String) item.getAttribute("value"));
					putCallbackResultValue(callbackId, ret.toString());
					webHost.getWebView().loadUrl("javascript:EltetecApi.callback('" + callbackId + "');");
				}
			});
			dropTreeDialog.show();
		});
	}

	@JavascriptInterface
	public void getLocation(String options){
		final JSONObject params = InvokeUtil.fromString(options);
		if (params == null) return;
		final String callbackId = InvokeUtil.getString(params, "callbackId");
		boolean needMap;
		// needMap defaults to false when the key is absent.
		if (params.has("needMap")) {
			needMap = InvokeUtil.getBoolean(params,"needMap");
		}else{
			needMap = false;
		}
		webHost.getLocalActivity().runOnUiThread(() ->
			webHost.startLocationWithMapview(HostAndCallback.format(callbackId, webHost.getHostId()),needMap)
		);
	}


	@JavascriptInterface
	public void setTitle(final String text) {
		webHost.getLocalActivity().runOnUiThread(() -> webHost.setViewTitle(text));
	}

	@JavascriptInterface
	public void setSecondTitle(final String text) {
		webHost.getLocalActivity().runOnUiThread(() -> webHost.setViewSecondTitle(text));
	}

	@JavascriptInterface
	public void updateTopRightActionMenu(String params) {
		try {
			// Only keys present in each entry are applied, so {"id":"a","hidden":true} hides
			// action a and keeps its text and enabled state. The array is parsed on the bridge
			// thread, the changes are applied on the main thread, and updateMenuState runs once
			// after all of them.
			final JSONArray arr = new JSONArray(params);
			webHost.getLocalActivity().runOnUiThread(() -> {
                JSONObject obj;
                try {
                    for (int i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        String id = InvokeUtil.getString(obj, "id");
                        if (obj.has("text"))
                            webHost.setActionText(id, InvokeUtil.getString(obj, "text"));
                        if (obj.has("disabled"))
                            webHost.setActionDisabled(id, InvokeUtil.getBoolean(obj, "disabled", false));
                        if (obj.has("hidden"))
                            webHost.setActionHidden(id, InvokeUtil.getBoolean(obj, "hidden", false));
                    }
                    webHost.updateMenuState();
                } catch (JSONException e) {
                    LoggerUtil.e(e.getMessage(), e);
                }
            });
		} catch (JSONException e) {
			LoggerUtil.e(e.getMessage(), e);
		}
	}

	@JavascriptInterface
	public String popCallbackResultValue(String id) {
		// Removes the value as it reads it, so each stored result can be fetched once; a second
		// call with the same id, or an id never stored, returns null.
		return callbackReturnValues.remove(id);
	}

	@JavascriptInterface
	public void ready() {
		// A WebAppActivity is told directly; any other host is told through its own setReady.
		webHost.getLocalActivity().runOnUiThread(() -> {
            WebAppActivity webAct = getWebActivity();
            if (webAct != null) {
                webAct.setReady();
            } else {
                webHost.setReady();
            }
        });
	}

	@JavascriptInterface
	public void addTab(final String options) {
		// Tabs exist only on WebAppActivity, so other hosts and unparseable options are ignored.
		final WebAppActivity webAct = getWebActivity();
		if (webAct == null) return;
		final JSONObject obj = InvokeUtil.fromString(options);
		if (obj == null) return;
		webHost.getLocalActivity().runOnUiThread(() -> webAct.addTab(InvokeUtil.getString(obj, "id")
				, InvokeUtil.getString(obj, "name")
				, InvokeUtil.getString(obj, "url")));
	}

	/**
	 * 拨打电话
	 *
	 * @param phoneNumber 电话号码
	 */
	@JavascriptInterface
	public void telCall(String phoneNumber) {
		if (TextUtils.isEmpty(phoneNumber)) {
			return;
		}
		// The dialog is built and shown from the calling thread; an empty number does nothing.
		CallPhoneDialog callPhoneDialog = new CallPhoneDialog(webHost.getLocalActivity(), phoneNumber, null);
		callPhoneDialog.setCanceledOnTouchOutside(true);
		callPhoneDialog.showD();
	}

	@JavascriptInterface
	public void setTabs(final String options) {
		try {
			// Each entry becomes a WebAppFragment for its url, created with the entry's own JSON
			// and the activity's page params. When the host is not a WebAppActivity, no entries
			// are added, yet setTabs still runs with an empty list. A parse error anywhere
			// discards the whole call.
			JSONArray array = new JSONArray(options);
			final List<TabViewPager.TabInfo> list = new ArrayList<TabViewPager.TabInfo>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				TabViewPager.TabInfo info = new TabViewPager.TabInfo();
				WebAppActivity webAct = getWebActivity();
				if (webAct != null) {
					WebAppFragment webAppFragment = WebAppFragment.getInstance(InvokeUtil.getString(obj, "url"), obj.toString(), webAct.getPageParams());
					info.setFragment(webAppFragment);
					info.setHidden(InvokeUtil.getBoolean(obj, "hidden", false));
					info.setId(InvokeUtil.getString(obj, "id"));
					info.setTitle(InvokeUtil.getString(obj, "title"));
					list.add(info);
				}
			}
			webHost.getLocalActivity().runOnUiThread(() -> webHost.setTabs(list));
		} catch (JSONException e) {
			LoggerUtil.e(e.getMessage(), e);
		}
	}


	@JavascriptInterface
	public void setTabHidden(final String id, final boolean hidden) {
		final WebAppActivity webAct = getWebActivity();
		if (webAct == null) return;
		webHost.getLocalActivity().runOnUiThread(() -> webAct.setTabHidden(id, hidden));
	}

	@JavascriptInterface
	public String getSelectedTab() {
		// Uses the same blocking hand-off to the main thread as getSearchText; failures yield
		// null.
		FutureTask<String> task = new FutureTask<>(() -> webHost.getSelectedTab());
		webHost.getLocalActivity().runOnUiThread(task);
		try {
			return task.get();
		} catch (InterruptedException e) {
			return null;
		} catch (ExecutionException e) {
			LoggerUtil.e(e.getMessage());
			return null;
		}
	}

	@JavascriptInterface
	public void showMessage(final String msg) {
		webHost.getLocalActivity().runOnUiThread(()-> Toast.makeText(webHost.getLocalActivity(), msg, Toast.LENGTH_LONG).show());
	}

	@JavascriptInterface
	public void enableFileTransferListener(final String callbackId){
		webHost.enableFileTransferListener(callbackId);
	}

	@JavascriptInterface
	public void disableFileTransferListener(){
		webHost.disableFileTransferListener();
	}

	@JavascriptInterface
	public String sendFile(final String paramsJson){
		// Returns null without uploading when the input, path or regular file is missing, or when
		// the page environment or the user's current org instance is absent. Otherwise the page
		// gets a synchronous answer describing the queued upload.
		JSONObject params = InvokeUtil.fromString(paramsJson);
		if(params==null) return null;
		String filePath = InvokeUtil.getString(params,"filePath");
		if(GXStringUtils.isEmpty(filePath)) return null;
		File file = new File(filePath);
		if (!file.exists() || !file.isFile()) return null;
		WebEnvInfo webEnvInfo = webHost.getCurEnvInfo();
		GXUserInfo userInfo = gxClient.getUserInfoManager().getUserInfo();
		if(webEnvInfo == null || webEnvInfo.getOrgInstance() == null)
			return null;
		if(userInfo == null || userInfo.getCurOrgInstance() == null)
			return null;
		String bid = InvokeUtil.getString(params, "bid");
		// fileServerType defaults to the non-flow business server id, and dealType defaults to 1.
		int fileServerType = InvokeUtil.getInt(params, "fileServerType", FileServerType.NON_FLOW_BIZ.getId());
		String flowType = InvokeUtil.getString(params, "flowType");
		String bizType = InvokeUtil.getString(params, "bizType");
		int dealType = InvokeUtil.getInt(params, "dealType", 1);
		JSONObject commandJson = InvokeUtil.getJSONObject(params, "command");
		String fileId = null;
		Command command = null;
		// An optional command object describes a remote call sent with the upload. Its params
		// string is parsed only to extract fileId, then passed whole into the command as
		// arguments; if params is not JSON, fileId stays null.
		if(commandJson != null){
			String args = InvokeUtil.getString(commandJson,"params");
			try {
				JSONObject obj = new JSONObject(args);
				fileId = InvokeUtil.getString(obj,"fileId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String componentId = InvokeUtil.getString(commandJson,"componentId");
			String pluginId = InvokeUtil.getString(commandJson,"pluginId");
			String methodName = InvokeUtil.getString(commandJson,"methodName");
			String beanName = InvokeUtil.getString(commandJson,"beanName");
			command = getCommand(webEnvInfo,componentId,pluginId,beanName,methodName,args);
		}
		LoggerUtil.e("上传文件开始");
        try {
            String fileType = FileUtils.getMimeType(file);
            if (fileType != null && fileType.startsWith("image/")) {
                boolean uploadBigImage = InvokeUtil.getBoolean(params, "uploadBigImage", false);
                // Images over 100000 bytes are compressed into a temp file unless uploadBigImage
                // is true; smaller images and other types are sent as they are.
                if (!uploadBigImage && file.length() > 100000) {
                    try {
                        // The temp name is a random UUID plus the last four characters of the
                        // source path, so "/x/photo.jpg" gives a UUID followed by ".jpg".
                        filePath = gxClient.getGxService().getFileService().createH5TempFile(UUID.randomUUID().toString()).getAbsolutePath() + filePath.substring(filePath.length() - 4, filePath.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    File targetFile = new File(filePath);
                    // get() compresses synchronously, so the upload waits for the compressed file.
                    // Any exception in this block is logged, and the upload goes on with the path
                    // held at that moment.
                    Luban.with(getWebActivity()).load(file, targetFile).get();
                    filePath = targetFile.getAbsolutePath();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
		SingleFileUploadJobExecutor jobExecutor = gxClient.getGxService().getJobManager().getJobExecutor(SingleFileUploadJobExecutor.class);
		LoggerUtil.e("上传文件任务添加成功");
		// The upload executor returns a pair of file id and hash, sent back as
		// {"fileId":...,"hash":...}; a null pair makes this method return null.
		Pair<String, String> result = jobExecutor.sendFile(fileId, filePath, bid, flowType, bizType, fileServerType, dealType, command, webEnvInfo);
		if (result == null) {
			return null;
		} else {
			JSONObject retJson = new JSONObject();
			InvokeUtil.setString(retJson, "fileId", result.first);
			InvokeUtil.setString(retJson, "hash", result.second);
			return retJson.toString();
		}
	}

	@JavascriptInterface
	public String getFileTransferInfo(final String id){
		try {
			// Reads the stored outgoing-transfer record by id and copies its fields, including
			// bytes sent so far, into JSON; an unknown id or a persistence error returns null.
			GXSingleOutgoingFileTransferProperties properties = gxClient.getGxService().getEntityService().get(GXSingleOutgoingFileTransferProperties.class,id);
			if(properties == null) return null;
			JSONObject obj = new JSONObject();
			InvokeUtil.setString(obj,"fileName",properties.getFileName());
			InvokeUtil.setString(obj,"mimeType",properties.getMimeType());
			InvokeUtil.setLong(obj,"fileSize",properties.getFileSize());
			InvokeUtil.setString(obj,"bid",properties.getBid());
			InvokeUtil.setString(obj,"flowType", properties.getFlowType());
			InvokeUtil.setString(obj,"bizType", properties.getBizType());
			InvokeUtil.setLong(obj,"sent",properties.getSent());
			InvokeUtil.setString(obj,"status",properties.getStatus().name());
			return obj.toString();
		} catch (PersistException e) {
			return null;
		}
	}

	@JavascriptInterface
	public void invokeLocalInterface(final String paramsJson) {
		JSONObject params = InvokeUtil.fromString(paramsJson);
		if (params == null) return;
		final String commandId = InvokeUtil.getString(params, "command");
		final String waitingMessage = InvokeUtil.getString(params, "waitMsg");
		final Object args = InvokeUtil.get(params, "args");
		final String callbackId = InvokeUtil.getString(params, "callbackId");
		// A one-element array serves as a mutable holder, since lambdas can capture only
		// effectively final locals; the UI thread fills it and the worker's final runnable reads
		// it.
		final GXInvokeProgressDialog[] dlgs = new GXInvokeProgressDialog[]{null};
		if (!GXStringUtils.isEmpty(waitingMessage)) {
			// The show runnable is posted to the main queue before the worker starts, so it runs
			// ahead of the dismissal the worker posts later, and the dialog exists by then.
			webHost.getLocalActivity().runOnUiThread(() -> {
				GXInvokeProgressDialog dlg = new GXInvokeProgressDialog(webHost.getLocalActivity(), waitingMessage);
				dlgs[0] = dlg;
				dlg.show();
			});
		}
		executor.execute(() -> {
            JSONObject obj = new JSONObject();
            try {
                // Unknown command names and any exception both give state 1 with an errors text,
                // while success gives state 0 with the command's return value under msg; every
                // path stores a result and fires the callback.
                LocalCommand cmd = localCommandMap.get(commandId);
                if (cmd == null) {
                    InvokeUtil.setInt(obj, "state", 1);
                    InvokeUtil.setString(obj, "errors", "非法命令");
                } else {
                    Object ret = cmd.execute(gxClient, args);
                    InvokeUtil.setInt(obj, "state", 0);
                    InvokeUtil.set(obj, "msg", ret);
                }
            } catch (Exception e) {
                InvokeUtil.setInt(obj, "state", 1);
                InvokeUtil.setString(obj, "errors", e.getMessage());
            }
            putCallbackResultValue(callbackId, obj.toString());
            webHost.getLocalActivity().runOnUiThread(() -> {
                if (dlgs[0] != null && dlgs[0].isShowing())
                    dlgs[0].dismiss();
                webHost.getWebView().loadUrl("javascript:EltetecApi.callback('" + callbackId + "');");
            });
        });
	}

	@JavascriptInterface
	public void invokeRemoteInterface(final String paramsJson) {
		JSONObject params = InvokeUtil.fromString(paramsJson);
		if (params == null) return;
		final String componentId = InvokeUtil.getString(params, "componentId");
		final String pluginId = InvokeUtil.getString(params, "pluginId");
		final String methodName = InvokeUtil.getString(params, "methodName");
		final String beanName = InvokeUtil.getString(params, "beanName");
		final String waitingMessage = InvokeUtil.getString(params, "waitMsg");
		String argStr;
		JSONObject object = InvokeUtil.getJSONObject(params, "args");
		// Paged calls send _start and _limit, which are copied to start and limit (0 when missing)
		// so both names reach the server; {"_start":20,"_limit":10} also carries start 20 and
		// limit 10. Any other args value is sent as its string form.
		if (object != null && object.has("_start")) {//分页
			int start = InvokeUtil.getInt(object, "_start", 0);
			int limit = InvokeUtil.getInt(object, "_limit", 0);
			InvokeUtil.setInt(object, "start", start);
			InvokeUtil.setInt(object, "limit", limit);
			argStr = object.toString();
		} else {
			argStr = InvokeUtil.getString(params, "args");
		}
		final String callbackId = InvokeUtil.getString(params, "callbackId");
		WebEnvInfo webEnvInfo = webHost.getCurEnvInfo();
		// Without an environment or org instance there is no address for the call, so an error
		// result goes through the normal callback path and nothing is sent.
		if (webEnvInfo == null || webEnvInfo.getOrgInstance() == null) {
			webHost.getLocalActivity().runOnUiThread(() -> {
                JSONObject obj = new JSONObject();
                InvokeUtil.setInt(obj, "state", 1);
                InvokeUtil.setString(obj, "errors", "非法调用");
                putCallbackResultValue(callbackId, obj.toString());
                webHost.getWebView().loadUrl("javascript:EltetecApi.callback('" + callbackId + "');");
            });
			return;
		}
		// getCommand cannot return null here because the same environment check has just passed.
		final Command command = getCommand(webEnvInfo, componentId, pluginId, beanName, methodName, argStr);
		final GXInvokeProgressDialog[] dlgs = new GXInvokeProgressDialog[]{null};
		if (!GXStringUtils.isEmpty(waitingMessage)) {
			webHost.getLocalActivity().runOnUiThread(() -> {
                try {
                    GXInvokeProgressDialog dlg = new GXInvokeProgressDialog(webHost.getLocalActivity(), waitingMessage);
                    dlgs[0] = dlg;
                    dlg.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
		}
		executor.execute(() -> {
            JSONObject obj = new JSONObject();
            try {
                // A reconnect in progress fails at once with a ConnectionBrokenException instead
                // of waiting for a reply on a link that is being rebuilt.
                if (ReconnectWorkerService.getInstance() != null
                        && ReconnectWorkerService.getInstance().isReconnecting()) {
                    throw new ConnectionBrokenException("正在重新连接服务器，请稍后再试！");
                }
                // Blocks this worker until a reply accepted by the JsBridgePacketFilter arrives or
                // the connection service throws, for example on timeout.
                Command ret = (Command) gxClient.getGxService().getConnectionService().sendPacketAndWait(command, new JsBridgePacketFilter(this, command));
                // 命令类型 2 表示错误，属性 1 为返回内容，属性 2 为压缩标记
                if (ret.getCommandType() == Command.TYPE_ERROR) {
                    InvokeUtil.setInt(obj, "state", 1);
                    InvokeUtil.setString(obj, "errors", ret.getStringAttribute(1));
                } else {
                    String jsonStr;
                    // A positive flag means attribute 1 holds compressed bytes that ZipUtil turns
                    // back into JSON text; otherwise attribute 1 is read as a plain string.
                    if (ret.getByteAttribute(2) != null && ret.getByteAttribute(2).intValue() > 0) {
                        jsonStr = ZipUtil.zip2String(ret.getByteArrayAttribute(1));
                    } else {
                        jsonStr = ret.getStringAttribute(1);
                    }
                    JSONObject json = InvokeUtil.fromString(jsonStr);
                    if (json == null) {
                        InvokeUtil.setInt(obj, "state", 1);
                        InvokeUtil.setString(obj, "errors", "系统错误，返回数据格式非法");
                    } else {
                        // The server envelope uses success, messages and errors. Success maps to
                        // state 0 with messages as msg; anything else maps to state 1 with the
                        // server's errors or a generic failure text.
                        boolean suc = InvokeUtil.getBoolean(json, "success", false);
                        if (suc) {
                            InvokeUtil.setInt(obj, "state", 0);
                            InvokeUtil.set(obj, "msg", InvokeUtil.get(json, "messages"));
                        } else {
                            InvokeUtil.setInt(obj, "state", 1);
                            String errors = InvokeUtil.getString(json, "errors", null);
                            if (errors == null) {
                                errors = "请求失败";
                            }
                            InvokeUtil.setString(obj, "errors", errors);
                        }
                    }
                }
            } catch (Exception e) {
                // Every exception becomes a state 1 result so the page always gets a callback. A
                // broken connection keeps its message or uses a default, a timeout gets a fixed
                // text, and other exceptions pass their own message.
                if (e instanceof ConnectionBrokenException) {
                    InvokeUtil.setInt(obj, "state", 1);
                    String msg = e.getMessage();
                    if (TextUtils.isEmpty(msg))
                        msg = "连接中断";
                    InvokeUtil.setString(obj, "errors", msg);
                } else if (e instanceof ResponseTimeoutException) {
                    InvokeUtil.setInt(obj, "state", 1);
                    InvokeUtil.setString(obj, "errors", "请求超时");
                } else {
                    InvokeUtil.setInt(obj, "state", 1);
                    InvokeUtil.setString(obj, "errors", e.getMessage());
                }
            }
            putCallbackResultValue(callbackId, obj.toString());
            webHost.getLocalActivity().runOnUiThread(() -> {
                if (dlgs[0] != null && dlgs[0].isShowing())
                    dlgs[0].dismiss();
                webHost.getWebView().loadUrl("javascript:EltetecApi.callback('" + callbackId + "');");
            });
        });
	}

	@JavascriptInterface
	public String dbPersist(String options) {
		// Inserts values into the named table through the entity service and answers
		// {"success":true} or {"success":false}. Unparseable input returns null here, while the
		// other db methods return a false result.
		JSONObject params = InvokeUtil.fromString(options);
		if (params == null) return null;
		try {
			String tableName = params.getString("tableName");
			JSONObject values = params.getJSONObject("values");
			ContentValues contentValues = toContentValues(values);
			gxClient.getGxService().getEntityService().gxuiPersist(tableName, contentValues);
			return retJsonObject(true).toString();
		} catch (Exception e) {
			e.printStackTrace();
			return retJsonObject(false).toString();
		}
	}

	@JavascriptInterface
	public String dbDelete(String options) {
		JSONObject params = InvokeUtil.fromString(options);
		if (params == null) return retJsonObject(false).toString();
		try {
			String tableName = params.getString("tableName");
			// The whereClause string goes to the entity service unchanged.
			String whereClauseWithArgs = params.getString("whereClause");
			gxClient.getGxService().getEntityService().gxuiDelete(tableName, whereClauseWithArgs);
			return retJsonObject(true).toString();
		} catch (Exception e) {
			e.printStackTrace();
			return retJsonObject(false).toString();
		}
	}

	@JavascriptInterface
	public String dbUpdate(String options) {
		JSONObject params = InvokeUtil.fromString(options);
		if (params == null) return retJsonObject(false).toString();
		try {
			String tableName = params.getString("tableName");
			JSONObject values = params.getJSONObject("values");
			ContentValues contentValues = toContentValues(values);
			String whereClauseWithArgs = params.getString("whereClause");
			gxClient.getGxService().getEntityService().gxuiUpdate(tableName, contentValues, whereClauseWithArgs);
			return retJsonObject(true).toString();
		} catch (Exception e) {
			e.printStackTrace();
			return retJsonObject(false).toString();
		}
	}

	@JavascriptInterface
	public String dbQuery(String options) {
		JSONObject params = InvokeUtil.fromString(options);
		if (params == null) return retJsonObject(false).toString();
		try {
			String tableName = params.getString("tableName");
			// columns must be a JSON array of names, whereClause is required and orderBy is
			// optional; rows come back as a JSON array under messages beside success:true.
			JSONArray columnsArr = params.getJSONArray("columns");
			List<String> columnList = new ArrayList<>();
			for (int i = 0; i < columnsArr.length(); i++) {
				columnList.add(columnsArr.getString(i));
			}
			String whereClauseWithArgs = params.getString("whereClause");
			String order = InvokeUtil.getString(params, "orderBy");
			JSONArray retArr = gxClient.getGxService().getEntityService().gxUiQuery(tableName, columnList.toArray(new String[columnList.size()]),
					whereClauseWithArgs, order);
			JSONObject ret = retJsonObject(true);
			ret.put("messages", retArr);
			return ret.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return retJsonObject(false).toString();
		}
	}

	/**
	 * 将 JSONObject 转化为 ContentValues
	 *
	 * @param values 需要转换的 json
	 */
	private ContentValues toContentValues(JSONObject values) throws JSONException {
		// Every value is stored as a string through getString, so {"age":3} becomes the text "3";
		// entries with empty keys are skipped.
		Iterator<String> iterator = values.keys();
		ContentValues contentValues = new ContentValues();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String val = values.getString(key);
			if (TextUtils.isEmpty(key) || val == null) continue;
			contentValues.put(key, val);
		}
		return contentValues;
	}

	@JavascriptInterface
	public void selectPhoto(final String options) {
		final JSONObject obj = InvokeUtil.fromString(options);
		if (obj == null) return;
		final String callbackId = InvokeUtil.getString(obj, "callbackId");
		// maxCount defaults to 9 and resize to 0.
		final int maxCount = InvokeUtil.getInt(obj, "maxCount", 9);
		final int resize = InvokeUtil.getInt(obj, "resize", 0);//缩放
		webHost.getLocalActivity().runOnUiThread(
				() -> webHost.startSelectPhotoActivity(HostAndCallback.format(callbackId, webHost.getHostId()), maxCount, resize));
	}

	@JavascriptInterface
	public void selectFile(final String options) {
		final JSONObject obj = InvokeUtil.fromString(options);
		if (obj == null) return;
		final String callbackId = InvokeUtil.getString(obj, "callbackId");
		webHost.getLocalActivity().runOnUiThread(
				() -> webHost.startSelectFileActivity(HostAndCallback.format(callbackId, webHost.getHostId())));
	}

	@JavascriptInterface
	public void showImage(final String options) {
		final JSONObject obj = InvokeUtil.fromString(options);
		if (obj == null) return;
		final JSONArray files = InvokeUtil.getJSONArray(obj, "files");
		final int index = InvokeUtil.getInt(obj, "index", 0);
		// With no files, the user sees a toast and the call ends without opening the viewer.
		if (files == null || files.length() == 0) {
			Toast.makeText(webHost.getLocalActivity(), "显示图片失败", Toast.LENGTH_LONG).show();
			LoggerUtil.e("显示图片失败,没有找到图片");
			return;
		}
		String[] fs = new String[files.length()];
		// Entries that cannot be read as strings leave null slots, which keeps positions aligned
		// with the page's array and the index.
		for (int i = 0; i < files.length(); i++) {
			try {
				fs[i] = files.getString(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		final List<String> fileList = Arrays.asList(fs);
		webHost.getLocalActivity().runOnUiThread(() -> ShowImgUtil.show(webHost.getLocalActivity(), index, fileList));
	}


	@JavascriptInterface
	public void showImPhoto(String options) {
		JSONObject obj = InvokeUtil.fromString(options);
		if (obj == null)
			return;
		String files = InvokeUtil.getString(obj, "files");
		int index = InvokeUtil.getInt(obj, "index", 0);
		if (TextUtils.isEmpty(files))
			return;
		// Four lists are filled in step so that position i describes one image. fileId and
		// fileName are required, while thumbFileId and fileDesc are optional and become null; a
		// JSON error ends filling early, keeping the entries read before it.
		ArrayList<String> fileIds = new ArrayList<>();
		ArrayList<String> thumbFileIds = new ArrayList<>();
		ArrayList<String> fileNames = new ArrayList<>();
		ArrayList<String> fileDescList = new ArrayList<>();
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(files);
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					fileIds.add(jsonArray.getJSONObject(i).getString("fileId"));
					thumbFileIds.add(jsonArray.getJSONObject(i).optString("thumbFileId", null));
					fileNames.add(jsonArray.getJSONObject(i).getString("fileName"));
					fileDescList.add(jsonArray.getJSONObject(i).optString("fileDesc", null));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Opening the viewer is handed to ShowImPhotoTask on the main thread.
		webHost.getLocalActivity().runOnUiThread(new ShowImPhotoTask(this, thumbFileIds, fileIds, fileNames, fileDescList, index));
	}

	/**
	 * Passes the four lists and the start index to ImageShowActivity as named extras; the lists
	 * must keep the same order, since each position describes one image.
	 */
	static void startImageShowActivity(JsBridge bridge, ArrayList<String> thumbFileIds, ArrayList<String> fileIds,
								  ArrayList<String> fileNames, ArrayList<String> fileDescList, int index) {
		Intent intent = new Intent(bridge.webHost.getLocalActivity(), ImageShowActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putStringArrayListExtra("image_small_file_ids", thumbFileIds);
		intent.putStringArrayListExtra("image_file_ids", fileIds);
		intent.putStringArrayListExtra("image_file_names", fileNames);
		intent.putStringArrayListExtra("image_file_descs", fileDescList);
		intent.putExtra("image_index", index);
		bridge.webHost.getLocalActivity().startActivity(intent);
	}

	/**
	 * Builds the {"success":true|false} envelope used by the db, contacts and save methods.
	 */
	private JSONObject retJsonObject(boolean success) {
		return InvokeUtil.toJsonObject("success", success ? Boolean.TRUE : Boolean.FALSE);
	}

	//保存文件
	@JavascriptInterface
	public String saveFile(final String options) {
		// The download runs on its own thread, and the method returns {"success":true} at once, so
		// that value means only that the request was taken; the real outcome arrives through
		// callbackId.
		new Thread(() -> {
            String fileName = null;//文件名称
            File targetFile = null;//保存到目标路径
            JSONObject obj = InvokeUtil.fromString(options);
            if (obj == null) return;
            final String callbackId = InvokeUtil.getString(obj, "callbackId");
            final String progressCallbackId = InvokeUtil.getString(obj, "progressCallbackId");
            String fileId = InvokeUtil.getString(obj, "fileId");
            fileName = InvokeUtil.getString(obj, "fileName");
            try {
                // fileId must be a UUID string; anything else throws and is reported as a failure.
                UUID fid = UUID.fromString(fileId);
                File fromFile;
                // With a progressCallbackId, every progress event stores {"total","received"}
                // under that id and fires the page callback, each event replacing a value not yet
                // popped.
                if (progressCallbackId != null) {
                    DownloadFileProgressListener progressListener = (total, received) -> {
                        JSONObject callbackObj = new JSONObject();
                        InvokeUtil.setLong(callbackObj, "total", total);
                        InvokeUtil.setLong(callbackObj, "received", received);
                        putCallbackResultValue(progressCallbackId, callbackObj.toString());
                        webHost.getLocalActivity().runOnUiThread(() -> webHost.getWebView().loadUrl("javascript:EltetecApi.callback('" + progressCallbackId + "');"));
                    };
                    fromFile = gxClient.getGxService().getConnectionService().createImFileInputStream(fid, progressListener);
                } else {
                    fromFile = gxClient.getGxService().getConnectionService().createImFileInputStream(fid);
                }
                // An empty fileName falls back to the downloaded file's own name.
                fileName = TextUtils.isEmpty(fileName) ? fromFile.getName() : fileName;
                targetFile = gxClient.getGxService().getFileService().createH5FilePath(fileName);
                copyFile(fromFile, targetFile);
                final File finalTargetFile = targetFile;
                // A file that decodes as a drawable is treated as an image and, on a
                // WebAppActivity host, inserted into the media store and announced to the media
                // scanner.
                Drawable bmp = Drawable.createFromPath(finalTargetFile.getAbsolutePath());
                if (null != bmp && this.getWebActivity() != null) {
                    //创建已下载的路径，在相册显示
                    MediaStore.Images.Media.insertImage(getWebActivity().getContentResolver(),
                            finalTargetFile.getAbsolutePath(), fileName, null);
                    getWebActivity().sendBroadcast(
                            new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                                    .fromFile(new File(finalTargetFile.getPath()))));
                }
                webHost.getLocalActivity().runOnUiThread(() -> {
                    Toast.makeText(gxClient.getContext(), "文件已保存至" + GXFileService.ROOT_NODE + "/file/ 文件夹下", Toast.LENGTH_LONG).show();
                    if (callbackId != null) {
                        JSONObject result = new JSONObject();
                        InvokeUtil.setString(result, "filePath", finalTargetFile.getPath());
                        JSONObject callbackObj = new JSONObject();
                        // In this method, state 1 means saved, with the path under
                        // result.filePath, and state 0 means failed, the reverse of the invoke
                        // methods.
                        InvokeUtil.setInt(callbackObj, "state", 1);
                        InvokeUtil.set(callbackObj, "result", result);
                        putCallbackResultValue(callbackId, callbackObj.toString());
                        webHost.getWebView().loadUrl("javascript:EltetecApi.callback('" + callbackId + "');");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                if (callbackId != null) {
                    JSONObject callbackObj = new JSONObject();
                    InvokeUtil.setInt(callbackObj, "state", 0);
                    putCallbackResultValue(callbackId, callbackObj.toString());
                    webHost.getLocalActivity().runOnUiThread(() -> webHost.getWebView().loadUrl("javascript:EltetecApi.callback('" + callbackId + "');"));
                }
            }
        }).start();
		return this.retJsonObject(true).toString();
	}


	/**
	 * 复制单个文件
	 *
	 * @param oldFile 原文件
	 * @param newFile 复制后的文件
	 */
	private void copyFile(File oldFile, File newFile) {
		// Copies in 1444-byte chunks. A missing source is skipped without error, and other
		// failures are rethrown as RuntimeException so saveFile's catch reports failure to the
		// page.
		int bytesum = 0;
		int byteread = 0;
		try {
			if (oldFile.exists()) {
				InputStream inStream = new FileInputStream(oldFile);

				FileOutputStream fs = new FileOutputStream(newFile);
				byte[] buffer = new byte[1444];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread;
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
			}
		} catch (Exception e) {

			e.printStackTrace();
			LoggerUtil.e("复制单个文件操作出错");
			throw new RuntimeException(e);
		}
	}

	@JavascriptInterface
	public void copyText(String text) {
		this.webHost.getLocalActivity().runOnUiThread(() -> {
            // The clipboard service and the toast are used on the main thread.
            ClipboardManager cmb = (ClipboardManager) webHost.getLocalActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(text);
            Toast.makeText(webHost.getLocalActivity(), "复制成功", Toast.LENGTH_SHORT).show();
        });
	}

	@JavascriptInterface
	public void openShare(String options) {
		final JSONObject obj = InvokeUtil.fromString(options);
		if (obj == null)
			return;
		if (!obj.has("url"))
			return;
		// Requires url; subject falls back to the app name and content to the url before all
		// values go to shareLink.
		this.webHost.getLocalActivity().runOnUiThread(() -> {
            String title = InvokeUtil.getString(obj, "title");
            String url = InvokeUtil.getString(obj, "url");
            String icon = InvokeUtil.getString(obj, "icon");
            String subject = InvokeUtil.getString(obj, "subject",
                    webHost.getLocalActivity().getResources().getString(R.string.app_name));
            String content = InvokeUtil.getString(obj, "content", url);
            shareLink(webHost.getLocalActivity(), title, url, icon, subject, content);
        });
	}

	private void shareLink(Activity activity, String title, String url, String icon,
						   String subject, String content) {
	}

	@JavascriptInterface
	public String getRegScheme() {
		return GXOptions.REG_ADDRESS;
	}

	@JavascriptInterface
	public String getPhoneContacts() {
		Cursor phoneCursor;
		try {
			// The projection also names the photo and contact id columns, but only columns 0 and 1
			// are read.
			ContentResolver resolver = webHost.getLocalActivity().getContentResolver();
			// 得到手机通讯录联系人信息
			phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
			if (phoneCursor != null) {
				JSONObject ret = retJsonObject(true);
				JSONArray array = new JSONArray();
				while (phoneCursor.moveToNext()) {
					// 得到手机号码
					String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
					// 当手机号码为空或者为空字段 跳过当前循环
					if (TextUtils.isEmpty(phoneNumber)) {
						continue;
					}
					// Numbers are normalised by removing the +86 prefix and separator characters,
					// then kept only if they start with 1, so "+86 100-0000-0000" becomes
					// "10000000000".
					phoneNumber = phoneNumber.replace("+86", "");
					phoneNumber = phoneNumber.replace("_", "");
					phoneNumber = phoneNumber.replace("|", "");
					phoneNumber = phoneNumber.replace("-", "");
					phoneNumber = phoneNumber.replace("——", "");
					phoneNumber = phoneNumber.replace(" ", "");
					phoneNumber = phoneNumber.replace(" ", "");
					if(!phoneNumber.startsWith("1")){
						continue;
					}
					// 得到联系人名称
					String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
					JSONObject object = new JSONObject();
					InvokeUtil.setString(object, "name", contactName);
					InvokeUtil.setString(object, "mobile", phoneNumber);
					array.put(object);
				}
				if (phoneCursor.isClosed() == false) {
					phoneCursor.close();
				}
				//获取SIM卡联系人
				Uri uri = Uri.parse("content://icc/adn");
				// SIM entries are stripped of the same prefix and separators except spaces, and
				// their results are appended to the same array.
				phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null, null);
				if (phoneCursor != null) {
					while (phoneCursor.moveToNext()) {
						// 得到手机号码
						String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
						// 当手机号码为空或者为空字段 跳过当前循环
						if (TextUtils.isEmpty(phoneNumber)) {
							continue;
						}
						phoneNumber = phoneNumber.replace("+86", "");
						phoneNumber = phoneNumber.replace("_", "");
						phoneNumber = phoneNumber.replace("|", "");
						phoneNumber = phoneNumber.replace("-", "");
						phoneNumber = phoneNumber.replace("——", "");
						if(!phoneNumber.startsWith("1")){
							continue;
						}
						// 得到联系人名称
						String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
						JSONObject object = new JSONObject();
						InvokeUtil.setString(object, "name", contactName);
						InvokeUtil.setString(object, "mobile", phoneNumber);
						array.put(object);
					}
					if (phoneCursor.isClosed() == false) {
						phoneCursor.close();
					}
				}
				ret.put("messages", array);
				return ret.toString();
			}
		} catch (Exception e) {
			LoggerUtil.e(e.getMessage());
		}
		// A null first cursor or any exception yields {"success":false}.
		return retJsonObject(false).toString();
	}

	@JavascriptInterface
	public void openMenuDialog(String options) {
		final URLHandler urlHandler;
		// In debug mode each icon is decoded from the network at the URL the dev handler builds.
		// Otherwise the prod handler resolves the URL to a URL action whose response stream is
		// decoded, using the page params of the hosting WebAppActivity.
		if (GXOptions.DEBUG_H5_MODE) {
			urlHandler = new DevAppURLHandler(gxClient.getGxService().getPluginService());
		} else {
			urlHandler = new ProdAppURLHandler(gxClient.getGxService().getPluginService(), getWebActivity().getPageParams());
		}

		List<ImageTextBaseDialog.Item> items = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(options);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				final String callbackId = InvokeUtil.getString(object, "callbackId");
				Bitmap bitmap = null;
				if (!TextUtils.isEmpty(InvokeUtil.getString(object, "icon"))) {
					String iconUrl = InvokeUtil.getString(object, "icon");
					if (GXOptions.DEBUG_H5_MODE) {
						try {
							bitmap = BitmapUtil.decodeUriAsBitmapFromNet(urlHandler.getAppURL(getWebActivity().getPageParams(),iconUrl));
						} catch (Exception e) {
							LoggerUtil.e(e.getMessage());
						}
					} else {
						URLAction urlAction = urlHandler.handleURL(urlHandler.getAppURL(getWebActivity().getPageParams(), iconUrl), false);
						WebResourceResponse webResourceResponse = urlAction.execute(gxClient, getWebActivity().getWebView());
						try {
							bitmap = BitmapFactory.decodeStream(webResourceResponse.getData());
						} catch (Exception e) {
							LoggerUtil.e(e.getMessage());
						}
					}
					// Missing or undecodable icons fall back to the index_more drawable.
					if (bitmap == null) {
						bitmap = BitmapFactory.decodeResource(webHost.getLocalActivity().getResources(), R.drawable.index_more);
					}
				} else {
					bitmap = BitmapFactory.decodeResource(webHost.getLocalActivity().getResources(), R.drawable.index_more);
				}
				items.add(new ImageTextBaseDialog.Item(InvokeUtil.getString(object, "text"), bitmap, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						webHost.getLocalActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Item clicks fire the callback without storing a value, so the
								// callback id alone tells the page which item was chosen.
								webHost.getWebView().loadUrl("javascript:EltetecApi.callback('" + callbackId + "');");
							}
						});

					}
				}));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Items gathered before any JSON error are still shown.
		new ImageTextBaseDialog(webHost.getLocalActivity(), 3).createItems(items).showN();
	}

	@JavascriptInterface
	public void sendWeChatShare(String options) {
		final JSONObject obj = InvokeUtil.fromString(options);
		if (obj == null)
			return;
		String url = InvokeUtil.getString(obj, "url");
		String icon = InvokeUtil.getString(obj, "icon");
		String subject = InvokeUtil.getString(obj, "subject");
		String content = InvokeUtil.getString(obj, "content");
	}

	@JavascriptInterface
	public void getContacts(String options) {
		// Behaves exactly like invokeLocalInterface, so options must name a registered command.
		invokeLocalInterface(options);
	}

	@JavascriptInterface
	public String getOrganizations(){
		// Returns null when the user has no organizations; otherwise each one is reduced to id,
		// name and instance and serialized as a JSON list.
		List<GXOrganization> organizations = gxClient.getUserInfoManager().getAllOrganization();
		if(organizations == null||organizations.isEmpty()){
			return null;
		}
		List<Organization> organizationList = new ArrayList<>();
		for (GXOrganization organization : organizations){
			Organization pageOrganization = new Organization();
			pageOrganization.setOrgId(organization.getId());
			pageOrganization.setOrgName(organization.getName());
			pageOrganization.setInstance(organization.getInstance());
			organizationList.add(pageOrganization);
		}
		return JsonParse.toJson(organizationList);
	}

	@JavascriptInterface
	public void login(String params){
		if (TextUtils.isEmpty(params)){
			return;
		}
		JSONObject jsonObject = InvokeUtil.fromString(params);
		if (jsonObject != null){
			String userId = InvokeUtil.getString(jsonObject,"userId");
			String tokenId = InvokeUtil.getString(jsonObject,"tokenId");
			String waitingMessage = InvokeUtil.getString(jsonObject, "waitMsg");
			String callbackId = InvokeUtil.getString(jsonObject,"callbackId");
			String host = InvokeUtil.getString(jsonObject,"host");
			int port = InvokeUtil.getInt(jsonObject,"port",0);
			// A custom server is set only when both host and a non-zero port are given; otherwise
			// the existing connection config stays.
			if (!TextUtils.isEmpty(host) && port != 0){
				GXClient.getInstance().getGxService().getConnectionService().setConfig(host,port);
			}
			if (!TextUtils.isEmpty(waitingMessage)) {
				webHost.getLocalActivity().runOnUiThread(() -> {
					mProgressDialog = new GXInvokeProgressDialog(webHost.getLocalActivity(), waitingMessage);
					mProgressDialog.show();
				});
			}
			// Both login callbacks fill this same result object, then store it under callbackId
			// and fire the page callback.
			JSONObject obj = new JSONObject();
			gxClient.login(userId, tokenId, null,new LoginCallback() {
				@Override
				public void onSuccess() {
					if (mProgressDialog != null && mProgressDialog.isShowing()){
						mProgressDialog.dismissD();
					}
					InvokeUtil.setInt(obj, "state", 0);
					InvokeUtil.setString(obj, "msg", "login success");
					putCallbackResultValue(callbackId, obj.toString());
					webHost.getWebView().loadUrl("javascript:EltetecApi.callback('" + callbackId + "');");
				}

				@Override
				public void onError(int errorCode, String msg) {
					if (mProgressDialog != null && mProgressDialog.isShowing()){
						mProgressDialog.dismissD();
					}
					InvokeUtil.setInt(obj, "state", 1);
					InvokeUtil.setString(obj, "errors", msg);
					putCallbackResultValue(callbackId, obj.toString());
					webHost.getWebView().loadUrl("javascript:EltetecApi.callback('" + callbackId + "');");
				}
			});
		}

	}

	@JavascriptInterface
	public String md5Encode(String input){
		try {
			// Returns the MD5 digest of the UTF-8 bytes as Base64 without line breaks, not hex;
			// the 16-byte digest always gives 24 characters ending in "==". A missing algorithm or
			// encoding returns an empty string.
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buffer = md.digest(input.getBytes("UTF-8"));
			return new String(Base64.encode(buffer, Base64.NO_WRAP),"UTF-8");
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	@JavascriptInterface
	public void startSettingSerPortActivity() {
		// Only a WebAppActivity host opens the settings screen.
		Activity activity = getWebActivity();
		if (activity != null) {
			Intent intent = gxClient.getIntentAction().getIntent(getWebActivity(), IntentActionType.AT_SET_SER_PORT);
			activity.startActivity(intent);
		}
	}

	@JavascriptInterface
	public void emitMsg(String msg) {
		webHost.emitMsg(msg);
	}

	@JavascriptInterface
	public void broadcastMsg(String msg) {
		webHost.broadcastMsg(msg);
	}

	/**
	 * Builds the remote-call packet used by invokeRemoteInterface and sendFile. The packet comes
	 * from the current user and goes to componentId or, when that is empty, to "flow-comp." plus
	 * the org instance. The caller's plugin id is preferred over the environment's, and empty bean
	 * or method names are left unset. It returns null without an environment or org instance.
	 */
	private Command getCommand(WebEnvInfo webEnvInfo, String componentId, String pluginId, String beanName, String methodName, Object args) {
		if (webEnvInfo == null || webEnvInfo.getOrgInstance() == null) {
			return null;
		}
		Command command = new Command();
		command.setFrom(new PeerId(webEnvInfo.getUserId()));
		if (TextUtils.isEmpty(componentId)) {
			command.setTo(new PeerId("", "flow-comp." + webEnvInfo.getOrgInstance()));
		} else {
			command.setTo(new PeerId("", componentId));
		}
		command.setCommandType(Command.TYPE_CALL);
		command.setCommandId(ImCommandIds.REMOTE_CALL_COMMAND_ID);
		// 属性：2 组织 ID，3 用户 ID，20 插件 ID，21 bean 名，22 方法名，23 参数
		command.setStringAttribute(2, webEnvInfo.getOrgId());
		command.setStringAttribute(3, webEnvInfo.getUserId());
		if (!TextUtils.isEmpty(pluginId)) {
			command.setStringAttribute(20, pluginId);
		} else if (!TextUtils.isEmpty(webEnvInfo.getPluginId())) {
			command.setStringAttribute(20, webEnvInfo.getPluginId());
		}
		if (!TextUtils.isEmpty(beanName)) command.setStringAttribute(21, beanName);
		if (!TextUtils.isEmpty(methodName)) command.setStringAttribute(22, methodName);
		if (args != null) {
			command.setStringAttribute(23, args.toString());
		}
		return command;
	}

	@JavascriptInterface
	public String getAppInfo(){
		return GXOptions.appInfo;
	}

	@JavascriptInterface
	public void toCallActivity(String number){
		GXClient.getInstance().toCallActivity(webHost.getLocalActivity(),number);
	}

	@JavascriptInterface
	public void toMailChoose(String mailAddress){
		GXClient.getInstance().toMailChoose(webHost.getLocalActivity(),mailAddress);
	}

	@JavascriptInterface
	public void sendSyncRequest(String params){
		LoggerUtil.i("sendSyncRequest: params = " + params);
		// The bean is parsed from the full JSON, then the requestParams and fileParams objects are
		// stored on it as JSON text; an unparseable request is dropped before reaching the
		// executor.
		GXSyncRequest requestParams = JsonParse.parseBean(params, GXSyncRequest.class);
		if (requestParams == null) return;
		try {
			JSONObject jsonObject = new JSONObject(params);
			JSONObject objectParams = InvokeUtil.getJSONObject(jsonObject,"requestParams");
			if (objectParams != null) {
				requestParams.setParams(objectParams.toString());
			}
			JSONObject objectFileParams = InvokeUtil.getJSONObject(jsonObject,"fileParams");
			if (objectFileParams != null) {
				requestParams.setFileParam(objectFileParams.toString());
			}
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SyncRequestExecutor jobExecutor = gxClient.getGxService().getJobManager().getJobExecutor(SyncRequestExecutor.class);
        jobExecutor.addRequest(requestParams);
	}

	@JavascriptInterface
	public void showSubordinateLocation(String params){
		LoggerUtil.i("params: " + params);
		// The intent is built first but started only if params parse; orgId and instance become
		// extras.
		Intent intent = gxClient.getIntentAction().getIntent(webHost.getLocalActivity(), IntentActionType.AT_SHOW_SUBORDINATE_LOCATION);
		try {
			JSONObject jsonObject = new JSONObject(params);
			intent.putExtra("orgId",InvokeUtil.getString(jsonObject,"orgId"));
			intent.putExtra("instance",InvokeUtil.getString(jsonObject,"instance"));
			webHost.getLocalActivity().startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public String getLastLoginId(){
		return gxClient.getGxService().getUserService().getLastLoginId();
	}

}
