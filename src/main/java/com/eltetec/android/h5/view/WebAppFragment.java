/*
 * Hosts a web page inside a fragment and acts as the native side of its JavaScript bridge.
 * Creation reads the URL, launch options and page parameters from the arguments, picks a URL
 * handler and takes a host id. View creation sets up the WebView, sends every non-file request
 * through that handler and loads the app URL. The page calls in through the JsBridge object
 * registered as EltetecJSBridge, and the fragment answers by running EltetecApi functions in the
 * page, often after storing a value under a callback id. Results from started activities come back
 * through onActivityResult and are matched to this host by the host id parsed from the stored
 * callback id.
 */
package com.eltetec.android.h5.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetec.android.GXClient;
import com.eltetec.android.GXOptions;
import com.eltetec.android.R;
import com.eltetec.android.h5.JsBridge;
import com.eltetec.android.h5.JsBridgeService;
import com.eltetec.android.h5.WebHost;
import com.eltetec.android.h5.impl.url.DevAppURLHandler;
import com.eltetec.android.h5.impl.url.ProdAppURLHandler;
import com.eltetec.android.h5.listener.FragmentInteraction;
import com.eltetec.android.h5.listener.PhotoAction;
import com.eltetec.android.h5.listener.URLAction;
import com.eltetec.android.h5.listener.URLHandler;
import com.eltetec.android.h5.model.ActionGroup;
import com.eltetec.android.h5.model.HostAndCallback;
import com.eltetec.android.h5.model.WebEnvInfo;
import com.eltetec.android.h5.view.camera.opencamera.CameraUtil;
import com.eltetec.android.h5.view.widgets.CustomDialog;
import com.eltetec.android.h5.view.widgets.TabViewPager;
import com.eltetec.android.h5.view.widgets.WebAppWebView;
import com.eltetec.android.model.GXH5PageParams;
import com.eltetec.android.model.GXOrganization;
import com.eltetec.android.model.GXUserInfo;
import com.eltetec.android.utils.GXStringUtils;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.file.upload.SingleFileUploadJobExecutor;
import com.eltetec.base.utils.InvokeUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each WebHost method either works on this fragment's own views, forwards to the shared
 * JsBridgeService, or, for tabs, asks the hosting WebAppActivity.
 */
public class WebAppFragment extends Fragment implements WebHost {
    /**
     * Kept after the first onCreateView so that later calls return the same view tree, and the
     * loaded page and its listeners are not built again.
     */
    protected View rootView;
    private WebAppWebView webView;
    private JsBridge bridge;
    private Activity activity;
    private RelativeLayout loadingMask;
    /**
     * Set through setScrollToEndEnabled; while false, reaching the end of the scroll sends nothing
     * to the page.
     */
    private boolean enableScrollToEnd = false;
    private RelativeLayout searchArea;
    private EditText search;
    /**
     * Set by enableSearch; both the keyboard search action and the search icon report the box text
     * under this id, so enableSearch must run before either is used.
     */
    private String searchCallbackId;
    private URLHandler urlHandler;
    private String url;
    private GXClient gxClient;
    /**
     * Taken from the counter on WebAppActivity when parameters are present, otherwise left at 0;
     * callback ids carry it so that findWebHost can match activity results back to this host.
     */
    private int hostId;

    private SwipeRefreshLayout refreshBar;

    private FragmentInteraction interaction;

    private GXH5PageParams gxh5PageParams;
    private JsBridgeService jsBridgeService;
    private JSONObject launchOptions;

    public WebAppFragment() {

    }

    /**
     * The keys url, launchOptions and params written here are the ones initParams reads back
     * during onCreate.
     */
    public static WebAppFragment getInstance(String url, String launchOptions, GXH5PageParams gxh5PageParams) {
        WebAppFragment webAppFragment = new WebAppFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("launchOptions", launchOptions);
        bundle.putSerializable("params", gxh5PageParams);
        webAppFragment.setArguments(bundle);
        return webAppFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The interaction callback is kept only when the activity implements FragmentInteraction;
        // otherwise emitMsg only logs the message.
        if (getActivity() instanceof FragmentInteraction) {
            interaction = (FragmentInteraction) getActivity();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that messages emitted after detaching are not passed to the old activity.
        interaction = null;
    }

    @Override
    public int getHostId() {
        return hostId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParams();
    }

    private void initParams() {
        gxClient = GXClient.getInstance();
        activity = getActivity();
        gxh5PageParams = (GXH5PageParams) getArguments().getSerializable("params");//WebAppFragment在分植模式下需要GXH5PageParams对象创建URLHanler对象(ProdAppURLHandler)
        // Without page parameters nothing else is set up: there is no bridge service, URL handler,
        // launch options or new host id.
        if (gxh5PageParams == null) {
            return;
        }
        jsBridgeService = new JsBridgeService(gxClient, this, gxh5PageParams.getPluginId(), gxh5PageParams.getInstanceId(), gxh5PageParams.getOrgId(), this::findWebHost);

        try {
            // Launch options passed directly take priority; if they are absent or empty, the ones
            // stored in the page parameters are used, and an empty value there becomes an empty
            // object. Parse errors are only printed.
            String launchOptionsJson = getArguments().getString("launchOptions");
            if (TextUtils.isEmpty(launchOptionsJson)) {
                launchOptions = new JSONObject(TextUtils.isEmpty(gxh5PageParams.getLaunchOptions()) ? "{}" : gxh5PageParams.getLaunchOptions());
            } else {
                launchOptions = new JSONObject(launchOptionsJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        url = getArguments().getString("url");
        // The debug handler is built from the plugin service alone, while the production handler
        // also receives the page parameters it needs to build URLs.
        if(GXOptions.DEBUG_H5_MODE){//调试模式分植
            urlHandler = new DevAppURLHandler(gxClient.getGxService().getPluginService());
        }else{//非调试模式
            urlHandler = new ProdAppURLHandler(gxClient.getGxService().getPluginService(), gxh5PageParams);
        }
        // Post-increment: this fragment takes the current counter value and the counter moves on,
        // so a counter at 3 gives this host id 3 and leaves 4 for the next fragment.
        hostId = WebAppActivity.hostId++;
        // The bridge service is registered as an outgoing-file listener here and removed again in
        // onDestroy, so the two calls must stay paired.
        gxClient.getGxService().getJobManager().getJobExecutor(SingleFileUploadJobExecutor.class).addOutgoingFileListener(jsBridgeService);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        gxClient.getGxService().getJobManager().getJobExecutor(SingleFileUploadJobExecutor.class).removeOutgoingFileListener(jsBridgeService);
        webView.clearCache(true);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A second call, for example after the fragment's view is destroyed and created again,
        // reuses the cached view instead of inflating a new one.
        if (rootView != null) {
            return rootView;
        }

        final View view = inflater.inflate(R.layout.activity_web_app_fragment, container, false);
        webView = (WebAppWebView) view.findViewById(R.id.webView2);

        activity = getActivity();

        //下拉刷新
        refreshBar = (SwipeRefreshLayout) view.findViewById(R.id.id_swipe_ly);
        refreshBar.setColorSchemeResources(R.color.app_color);
        // Pull-to-refresh stays off until the page enables it through setRefreshEnabled; a pull
        // asks the page to refresh, and the page stops the spinner through setRefreshed.
        refreshBar.setEnabled(false);
        refreshBar.setOnRefreshListener(() -> webView.loadUrl("javascript:EltetecApi.refresh();"));

        loadingMask = (RelativeLayout) view.findViewById(R.id.splash);
        searchArea = (RelativeLayout) view.findViewById(R.id.editor_layout);
        search = (EditText) view.findViewById(R.id.exsys_search_box_input);
        search.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The page gets the text indirectly: it is stored in the bridge under the search
                // callback id, then the page's callback function is run with that id to fetch it.
                // Moving focus to the WebView takes focus from the box, which hides the keyboard.
                bridge.putCallbackResultValue(searchCallbackId, v.getText().toString());
                webView.loadUrl("javascript:EltetecApi.callback('" + searchCallbackId + "');");
                webView.requestFocus();
                return true;
            }
            return false;
        });

        // Hides the soft keyboard whenever the box loses focus, including when a search hands
        // focus back to the WebView.
        search.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        View img = view.findViewById(R.id.exsys_search_box_img);
        // Same hand-off as the keyboard search action, started by tapping the search icon.
        img.setOnClickListener(v -> {
            bridge.putCallbackResultValue(searchCallbackId, search.getText().toString());
            webView.loadUrl("javascript:EltetecApi.callback('" + searchCallbackId + "');");
            webView.requestFocus();
        });

        webView.getSettings().setJavaScriptEnabled(true);
        // No HTTP or app cache is used, so every load fetches content again; onDestroy also clears
        // the WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setAppCacheMaxSize(0);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookie acceptance exists only from Lollipop on, hence the version check.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Local file requests get the default WebView handling; every other URL goes to
                // the chosen URL handler, and the action it returns supplies the response for the
                // WebView.
                if (url.startsWith("file:")) {
                    return super.shouldInterceptRequest(view, url);
                }

                URLAction action = urlHandler.handleURL(url, false);
                return action.execute(gxClient, webView);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LoggerUtil.d("onReceivedError: errorCode = " + errorCode + ", description = " +
                        description + ", failingUrl = " + failingUrl);
                // 页面错误是否需要刷新，或是做其它的提示
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Once loading ends, images are unblocked, the fade-out animation starts and the
                // mask is hidden at once.
                webView.getSettings().setBlockNetworkImage(false);
                setReady();
                loadingMask.setVisibility(View.GONE);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Page console output goes to the error log under one tag; returning true marks
                // the message as handled.
                Log.e("eltetec-web", consoleMessage.message());
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                CustomDialog dialogView = new CustomDialog(getActivity(), R.layout.gx_dialog_view, R.style.GXTransparent);
                // The dialog cannot be closed by touching outside or by the back key, whose press
                // is consumed, so the JsResult is always settled through a button; an alert shows
                // only the confirm button.
                dialogView.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
                dialogView.setTitle(getResources().getString(R.string.web_confirm_title));
                dialogView.getTextTitle().setText(message);
                dialogView.setCancelable(false);//返回键是否可以关闭对话框
                dialogView.setOnKeyListener((dialog, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                });
                dialogView.showD();
                dialogView.getBtnSure().setOnClickListener(v -> {
                    dialogView.dismiss();
                    result.confirm();
                });

                dialogView.getBtnCancel().setVisibility(View.GONE);
                // Returning true tells the WebView that the app shows its own dialog and will
                // settle the result itself.
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                CustomDialog dialogView = new CustomDialog(getActivity(), R.layout.gx_dialog_view, R.style.GXTransparent);
                dialogView.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
                dialogView.setTitle(getResources().getString(R.string.web_confirm_title));
                dialogView.getTextTitle().setText(message);
                dialogView.setCancelable(false);//返回键是否可以关闭对话框
                dialogView.setOnKeyListener((dialog, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                });
                dialogView.showD();
                dialogView.getBtnSure().setOnClickListener(v -> {
                    dialogView.dismiss();
                    result.confirm();
                });
                // Unlike the alert, the confirm keeps the cancel button, which makes the page's
                // confirm call return false.
                dialogView.getBtnCancel().setOnClickListener(v -> {
                    dialogView.dismiss();
                    result.cancel();
                });

                return true;
            }
        });
        // The WebView reports each scroll to the end, but the page is told only after it has
        // enabled this through setScrollToEndEnabled.
        webView.setOnScrollToEndListener(() -> {
            if (enableScrollToEnd) {
                webView.loadUrl("javascript:EltetecApi.scrollToEnd();");
            }
        });


        // The interface is added before the first load so that the EltetecJSBridge object exists
        // when the page's scripts run.
        bridge = new JsBridge(gxClient, this);
        webView.addJavascriptInterface(bridge, "EltetecJSBridge");

        // The handler turns the page parameters and the argument URL into the URL actually loaded.
        webView.loadUrl(urlHandler.getAppURL(gxh5PageParams, url));

        rootView = view;
        return view;
    }

    @Override
    public boolean pageBack() {
        // While the bridge reports page history entries, back is handled inside the page and true
        // is returned; false lets the caller handle back itself.
        if (bridge != null && bridge.getHistoryCount() > 0) {
            webView.loadUrl("javascript:EltetecApi.History._back();");
            return true;
        }

        return false;
    }

    @Override
    public void enableFileTransferListener(String callbackId) {
        // File transfer callbacks are registered and removed by this host's id.
        jsBridgeService.addFileTransferCallback(getHostId(), callbackId);
    }

    @Override
    public void disableFileTransferListener() {
        jsBridgeService.removeFileTransferCallback(getHostId());
    }

    @Override
    public WebEnvInfo getCurEnvInfo() {
        // The organization named by the page parameters is preferred; when the user has no such
        // organization, the user's own organization details are used instead.
        WebEnvInfo webEnvInfo = new WebEnvInfo();
        webEnvInfo.setPluginId(gxh5PageParams.getPluginId());
        webEnvInfo.setUserId(gxClient.getUserInfoManager().getUserId());
        webEnvInfo.setUserName(gxClient.getUserInfoManager().getUserName());
        GXOrganization organizationById = gxClient.getUserInfoManager().getOrganizationById(gxh5PageParams.getOrgId(), gxh5PageParams.getInstanceId());
        if (organizationById != null) {
            webEnvInfo.setOrgId(gxh5PageParams.getOrgId());
            webEnvInfo.setOrgInstance(organizationById.getInstance());
            webEnvInfo.setOrgShortName(organizationById.getShortName());
            webEnvInfo.setOrgName(organizationById.getName());
        } else {
            GXUserInfo userInfo = gxClient.getUserInfoManager().getUserInfo();
            // Without user info no environment can be built, so callers receive null.
            if (userInfo == null) {
                return null;
            }
            webEnvInfo.setOrgId(userInfo.getOrgId());
            // A non-empty instance id from the page parameters overrides the user's current
            // instance, e.g. a page opened with an instance id keeps it even on the fallback path.
            webEnvInfo.setOrgInstance(TextUtils.isEmpty(gxh5PageParams.getInstanceId()) ? userInfo.getCurOrgInstance() : gxh5PageParams.getInstanceId());
            webEnvInfo.setOrgShortName(userInfo.getOrgShortName());
            webEnvInfo.setOrgName(userInfo.getOrgName());
        }

        return webEnvInfo;
    }

    @Override
    public void setTabs(List<TabViewPager.TabInfo> tabs) {
    }

    @Override
    public void setTabHidden(String id, boolean hidden) {
        // Tab state lives in the hosting activity, so tab calls only take effect when that
        // activity is a WebAppActivity.
        if (activity != null && activity instanceof WebAppActivity) {
            ((WebAppActivity) activity).setTabHidden(id, hidden);
        }
    }

    @Override
    public String getSelectedTab() {
        // Returns null when the fragment is not hosted in a WebAppActivity.
        if (activity != null && activity instanceof WebAppActivity) {
            return ((WebAppActivity) activity).getSelectedTab();
        }

        return null;
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        refreshBar.setEnabled(enabled);
    }


    @Override
    public void setRefreshed() {
        refreshBar.setRefreshing(false);
    }

    @Override
    public void setScrollToEndEnabled(boolean enabled) {
        enableScrollToEnd = enabled;
    }

    @Override
    public WebAppWebView getWebView() {
        return webView;
    }

    @Override
    public Activity getLocalActivity() {
        return activity;
    }

    @Override
    public String getWebArguments() {
        // Wraps the launch option value under a new key, so {"arguments":{"a":1}} gives
        // {"args":{"a":1}}; without that entry, or when its value reads as null, the result is
        // null.
        if (launchOptions.has("arguments")) {
            Object json = InvokeUtil.get(launchOptions, "arguments");
            if (json == null) {
                return null;
            }

            JSONObject jsonObject = new JSONObject();
            InvokeUtil.set(jsonObject, "args", json);
            return jsonObject.toString();
        }
        return null;
    }

    @Override
    public void setActionGroups(ActionGroup[] groups) {
    }

    @Override
    public void setSingleTopAction(String id, String text, boolean disabled, boolean hidden, boolean showImg) {
    }

    @Override
    public void setActionText(String id, String text) {
    }

    @Override
    public void setActionHidden(String id, boolean hidden) {
    }

    @Override
    public void setActionDisabled(String id, boolean disabled) {
    }

    @Override
    public void updateMenuState() {
    }

    @Override
    public void setViewTitle(String viewTitle) {
    }

    @Override
    public void setViewSecondTitle(String viewTitle) {
    }

    @Override
    public void putCallbackResultValue(String callbackId, String value) {
        bridge.putCallbackResultValue(callbackId, value);
    }

    @Override
    public void setReady() {
        // Fades the loading mask out over 500 ms by animating Splash.setTransparency, slowing down
        // toward the end.
        Splash s = new Splash();
        ObjectAnimator anim = new ObjectAnimator();
        anim.setPropertyName("transparency");
        anim.setTarget(s);
        anim.setDuration(500);
        anim.setInterpolator(new DecelerateInterpolator());
        // Values run from 255, fully opaque, down to 0, at which Splash also hides the mask.
        anim.setIntValues(255, 0);
        anim.start();
    }

    @Override
    public void discernCode(String callbackId) {
        jsBridgeService.discernCode(callbackId);
    }

    @Override
    public void outputCode(String qrcodeUrl, String callbackId) {
        jsBridgeService.setOutputCodeCallbackId(callbackId);
        // The callback id is stored first and then parsed back, so the host lookup uses the same
        // id the service keeps for the later result.
        HostAndCallback hac = HostAndCallback.parse(jsBridgeService.getOutputCodeCallbackId());
        jsBridgeService.outputCode(qrcodeUrl, callbackId, findWebHost(hac.getHostId()));
    }

    @Override
    public void startSelectPhotoActivity(String callbackId, int maxCount, int imgSize) {
        jsBridgeService.startSelectPhotoActivity(callbackId, maxCount, imgSize);
    }

    @Override
    public void startSelectFileActivity(String callbackId) {
        jsBridgeService.startSelectFileActivity(callbackId);
    }

    @Override
    public void emitMsg(String msg) {
        LoggerUtil.d("emitMsg: " + msg);
        if (interaction != null) {
            interaction.onEmitMsg(msg);
        }
    }

    @Override
    public void broadcastMsg(String msg) {
    }

    /**
     * Fragment消息接收
     */
    public void onMsg(String msg) {
        LoggerUtil.d(hostId + " onMsg: " + msg);
        if (getActivity() != null) {
            // Quoting turns the message into a JavaScript string literal with its quotes and
            // special characters escaped, so any text can be passed as one argument.
            final String quotedMsg = JSONObject.quote(msg);
            getActivity().runOnUiThread(() -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript("EltetecApi.onMsg(" + quotedMsg + ");", null);
                } else {
                    // A javascript: URL is percent-decoded before it runs, so each % is sent as
                    // %25; a message 50% arrives in the page as 50% rather than being read as an
                    // escape.
                    webView.loadUrl("javascript:EltetecApi.onMsg(" + quotedMsg.replace("%", "%25") + ");");
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code has its own stored callback id; a result with no stored id is dropped,
        // otherwise the id's host id picks the host the service reports the result to.
        if (requestCode == JsBridgeService.ON_START_ACTIVITY) {//webApp
            if (GXStringUtils.isEmpty(jsBridgeService.getResultCallbackId()))//跳转后携带回来的CallbackId，为空不处理
                return;

            HostAndCallback hac = HostAndCallback.parse(jsBridgeService.getResultCallbackId());
            jsBridgeService.onWebAppActivityResult(resultCode, data, findWebHost(hac.getHostId()));
        } else if (requestCode == CameraUtil.GX_CAMERA_RESULT) {//相机模块
            if (GXStringUtils.isEmpty(jsBridgeService.getCameraCallbackId()))//跳转后携带回来的CallbackId，为空不处理
                return;

            HostAndCallback hac = HostAndCallback.parse(jsBridgeService.getCameraCallbackId());
            jsBridgeService.onCameraResult(resultCode, data, findWebHost(hac.getHostId()));
        } else if (requestCode == JsBridgeService.GET_LOCTION_WITHVIEW) {//定位
            if (GXStringUtils.isEmpty(jsBridgeService.getLocationCallbackId()))//跳转后携带回来的CallbackId，为空不处理
                return;

            HostAndCallback hac = HostAndCallback.parse(jsBridgeService.getLocationCallbackId());
            jsBridgeService.onLocationResult(resultCode, data, findWebHost(hac.getHostId()));
        } else if (requestCode == 3334) {//扫码
            if (GXStringUtils.isEmpty(jsBridgeService.getScanCallbackId()))//跳转后携带回来的CallbackId，为空不处理
                return;

            HostAndCallback hac = HostAndCallback.parse(jsBridgeService.getScanCallbackId());
            jsBridgeService.onQrCodeResult(resultCode, data, findWebHost(hac.getHostId()));
        } else if (requestCode == JsBridgeService.GET_START_SELECT_PHOTO_ACTIVITY) {//照片
            if (GXStringUtils.isEmpty(jsBridgeService.getPhotoCallbackId()))//跳转后携带回来的CallbackId，为空不处理
                return;

            HostAndCallback hac = HostAndCallback.parse(jsBridgeService.getPhotoCallbackId());
            jsBridgeService.onPhotoResult(resultCode, data, findWebHost(hac.getHostId()));
        } else if (requestCode == JsBridgeService.GET_START_SELECT_FILE_ACTIVITY) {//发送文件
            if (GXStringUtils.isEmpty(jsBridgeService.getFileCallbackId()))//跳转后携带回来的CallbackId，为空不处理
                return;

            HostAndCallback hac = HostAndCallback.parse(jsBridgeService.getFileCallbackId());
            jsBridgeService.onFileResult(resultCode, data, findWebHost(hac.getHostId()));
        }
    }

    /**
     * A fragment holds only itself, so the lookup returns this for its own id and null for any
     * other, e.g. id 4 on host 3 gives null.
     */
    private WebHost findWebHost(int id) {//在WebAppFragment中查找：根据Id叶子节点判读是否是自身
        if (this.getHostId() == id) {
            return this;
        }
        return null;
    }

    @Override
    public void startWebAppActivity(String url, String resultCallbackId, String options) {
        jsBridgeService.startWebAppActivity(url, resultCallbackId, options, this);
    }

    @Override
    public void startSystemCameraActivity(String callbackId, String fileName, PhotoAction photoAction) {
        jsBridgeService.startSystemCameraActivity(callbackId, fileName, photoAction);
    }

    @Override
    public void startLocationWithMapview(String callBackId, boolean showMapView) {
        // Nothing starts without a callback id, since the host is found by parsing it.
        if (TextUtils.isEmpty(callBackId))
            return;
        HostAndCallback hac = HostAndCallback.parse(callBackId);
        jsBridgeService.startLocationWithMapview(callBackId, showMapView, findWebHost(hac.getHostId()));
    }

    @Override
    public void enableSearch(String initText, String placeholder, String callbackId) {
        // Shows the search bar with its start text and hint and remembers which page callback
        // receives searches.
        searchArea.setVisibility(View.VISIBLE);
        search.setText(initText);
        search.setHint(placeholder);
        searchCallbackId = callbackId;
    }

    @Override
    public void setSearchBoxText(String text) {
        search.setText(text);
    }

    @Override
    public String getSearchBoxText() {
        // Trimmed here, while the search key and icon hand the page the untrimmed text.
        return search.getText().toString().trim();
    }


    /**
     * Animation target: ObjectAnimator finds setTransparency from the property name transparency
     * and calls it with each animated value.
     */
    private class Splash {
        private TextView textView;

        public Splash() {
            textView = (TextView) loadingMask.findViewById(R.id.loadingText);
        }

        public void setTransparency(int transparency) {
            // The value becomes the alpha byte over white, so 255 gives 0xFFFFFFFF, opaque white,
            // and 0 gives 0x00FFFFFF, fully clear; the text gets the same alpha over black.
            loadingMask.setBackgroundColor((transparency << 24) + 0xffffff);
            textView.setTextColor(transparency << 24);
            if (transparency == 0) {
                loadingMask.setVisibility(View.GONE);
            }
        }
    }
}
