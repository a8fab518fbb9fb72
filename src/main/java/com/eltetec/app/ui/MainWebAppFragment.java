/*
 * Hosts a built-in H5 page in a WebView and implements WebHost, so the page's JavaScript can drive
 * the native title bar, top actions, tabs, search box, pull-to-refresh and launched screens
 * through JsBridge and JsBridgeService. initData reads the serialized GXH5PageParams from the
 * arguments, parses their launch options, picks a production or development URL handler, and wires
 * the WebView clients and listeners. onStart then loads the page until onPageFinished marks it
 * ready. Native events reach the page by loading javascript: URLs that call EltetecApi functions.
 * Results of launched screens come back through onActivityResult and are routed by host id to this
 * fragment or to one of its tab fragments.
 */
package com.eltetec.app.ui;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.droidlover.xdroidmvp.mvp.XLazyFragment;

import com.eltetec.android.GXClient;
import com.eltetec.android.GXOptions;
import com.eltetec.android.h5.JsBridge;
import com.eltetec.android.h5.JsBridgeService;
import com.eltetec.android.h5.WebHost;
import com.eltetec.android.h5.impl.url.DevAppURLHandler;
import com.eltetec.android.h5.impl.url.ProdAppURLHandler;
import com.eltetec.android.h5.impl.url.URLUtils;
import com.eltetec.android.h5.listener.PhotoAction;
import com.eltetec.android.h5.listener.URLAction;
import com.eltetec.android.h5.listener.URLHandler;
import com.eltetec.android.h5.model.Action;
import com.eltetec.android.h5.model.ActionGroup;
import com.eltetec.android.h5.model.ActionPopup;
import com.eltetec.android.h5.model.HostAndCallback;
import com.eltetec.android.h5.model.WebEnvInfo;
import com.eltetec.android.h5.view.WebAppActivity;
import com.eltetec.android.h5.view.WebAppFragment;
import com.eltetec.android.h5.view.camera.opencamera.CameraUtil;
import com.eltetec.android.h5.view.widgets.CustomDialog;
import com.eltetec.android.h5.view.widgets.TabViewPager;
import com.eltetec.android.h5.view.widgets.WebAppWebView;
import com.eltetec.android.model.GXH5PageParams;
import com.eltetec.android.model.GXOrganization;
import com.eltetec.android.model.GXUserInfo;
import com.eltetec.android.statusbar.StatusBarUtils;
import com.eltetec.android.utils.AndroidBug5497Workaround;
import com.eltetec.android.utils.GXStringUtils;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.app.R;
import com.eltetec.base.file.upload.SingleFileUploadJobExecutor;
import com.eltetec.base.utils.InvokeUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载内置H5页面的Fragment
 */
public class MainWebAppFragment extends XLazyFragment implements WebHost {
    /**
     * Argument key: getInstance stores the page params under it and initData reads them back.
     */
    public static final String H5_PAGE_PARAMS = "GXH5PageParams";

    /**
     * Host id taken from the shared WebAppActivity.hostId counter; findWebHost compares ids parsed
     * from callback ids against it to choose this page over its tabs.
     */
    private int id;
    private GXClient imSDK;
    private JsBridge bridge;
    private GXH5PageParams gxh5PageParams;
    private JSONObject launchOptions;      //启动参数
    private WebEnvInfo webEnvInfo;
    /**
     * Set by setReady when the first page finishes; onStart checks it so that coming back to the
     * fragment does not reload a page already shown.
     */
    private AtomicBoolean ready = new AtomicBoolean(false);
    /**
     * Callback id given by enableSearch; the keyboard search key and the search icon both store
     * the box text under this id before calling EltetecApi.callback.
     */
    private String searchCallbackId;
    private JsBridgeService jsBridgeService;
    /**
     * Popup built by setActionGroups and cleared to null by setSingleTopAction.
     */
    private ActionPopup actionPopup;
    /**
     * Decides where setActionHidden, setActionDisabled, setActionText and updateMenuState act: in
     * state 1 on the tagged button or menu icon, in state 2 on actionPopup, and in state 0 on
     * nothing.
     */
    private int topBarState = 0;        //0-无操作按钮 1-单个右侧按钮 2-popup menu
    /**
     * Set by setScrollToEndEnabled; the scroll-to-end listener only notifies the page while this
     * is true.
     */
    private boolean enableScrollToEnd;

    @BindView(R.id.exsys_topview_backimg)
    View backBtn;

    @BindView(R.id.exsys_topview_title)
    TextView titleView;

    @BindView(R.id.exsys_topview_second_title)
    TextView secondTitleView;

    @BindView(R.id.exsys_topview_menu)
    ImageView menuView;

    @BindView(R.id.exsys_topview_btnOk)
    TextView buttonView;

    @BindView(R.id.webView1)
    WebAppWebView webView;

    @BindView(R.id.id_swipe_ly)
    SwipeRefreshLayout refreshBar;

    @BindView(R.id.id_tabview)
    TabViewPager tabView;

    @BindView(R.id.splash)
    RelativeLayout loadingMask;

    @BindView(R.id.exsys_search_box_input)
    EditText search;

    @BindView(R.id.exsys_search_box_img)
    ImageView searchBoxImg;

    @BindView(R.id.editor_layout)
    RelativeLayout searchArea;

    @BindView(R.id.fl_top_title)
    FrameLayout flTopTitle;

    /**
     * Chosen in initData; onStart asks it for the page URL and shouldInterceptRequest gives it
     * each non-file request. It stays null when the params fail the check, which is why onStart
     * tests it.
     */
    private URLHandler urlHandler;

    /**
     * Builds the fragment with the params as a Serializable under H5_PAGE_PARAMS; initData reads
     * them from getArguments, so the fragment expects to be created with these arguments.
     */
    public static MainWebAppFragment getInstance(GXH5PageParams gxH5PageParams) {
        MainWebAppFragment mainWebAppFragment = new MainWebAppFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(H5_PAGE_PARAMS, gxH5PageParams);
        mainWebAppFragment.setArguments(bundle);
        return mainWebAppFragment;
    }


    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    public void initData(Bundle savedInstanceState) {
        // The back arrow goes through back(), which lets a visible tab handle it before this
        // page's own history.
        backBtn.setOnClickListener(v -> {
            back();
        });
        // Post-increment gives this fragment the current counter value and leaves the next one for
        // the next host, e.g. a counter of 5 gives id 5 and becomes 6.
        id = WebAppActivity.hostId++;
        imSDK = GXClient.getInstance();
        gxh5PageParams = (GXH5PageParams) getArguments().getSerializable(H5_PAGE_PARAMS);
        // Without params or a URL the method stops after the toast, so urlHandler, bridge and the
        // WebView clients are never set and onStart loads nothing.
        if (gxh5PageParams == null || GXStringUtils.isEmpty(gxh5PageParams.getUrl())) {
            Toast.makeText(context, "页面参数错误！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Must follow the assignment of gxh5PageParams, because it reads the plugin, org and
        // instance ids from them.
        initWebEnvInfo();
        // The lambda lets the service turn a host id into this fragment or one of its tabs, the
        // same way onActivityResult does.
        jsBridgeService = new JsBridgeService(imSDK, this, gxh5PageParams.getPluginId(), gxh5PageParams.getInstanceId(), gxh5PageParams.getOrgId(), hostId -> findWebHost(hostId));
        AndroidBug5497Workaround.assistActivity(getActivity());

        //解析启动参数
        if (!GXStringUtils.isEmpty(gxh5PageParams.getLaunchOptions())) {
            try {
                // Malformed JSON is only logged; the fallback below turns a missing or unparsable
                // value into an empty object, so the later has() calls never run on null.
                launchOptions = new JSONObject(gxh5PageParams.getLaunchOptions());
            } catch (JSONException e) {
                LoggerUtil.e(e.getMessage());
            }
        }
        if (launchOptions == null) {
            launchOptions = new JSONObject();
        }
        flTopTitle.setVisibility(gxh5PageParams.isHiddenTitle() ? View.GONE : View.VISIBLE);
        // 根据环境生成不同的URL处理器
        if ("login".equals(gxh5PageParams.getPluginId()) || !GXOptions.DEBUG_H5_MODE) {
            // The login plugin always gets the production handler, even in H5 debug mode; any
            // other plugin gets the development handler only when GXOptions.DEBUG_H5_MODE is true.
            urlHandler = new ProdAppURLHandler(imSDK.getGxService().getPluginService(), gxh5PageParams);
        } else {
            urlHandler = new DevAppURLHandler(imSDK.getGxService().getPluginService());
        }
        // On the keyboard's search action the text is stored as the callback result first, so the
        // page finds it when EltetecApi.callback runs; JSONObject.quote turns the id into a JS
        // string literal. Returning true consumes only the search action.
        search.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                bridge.putCallbackResultValue(searchCallbackId, v.getText().toString());
                webView.loadUrl("javascript:EltetecApi.callback(" + JSONObject.quote(searchCallbackId) + ");");
                return true;
            }
            return false;
        });
        // Losing focus closes the soft keyboard that the search box opened.
        search.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
                }
            }
        });

        // Tapping the search icon sends the untrimmed box text the same way as the keyboard search
        // key.
        searchBoxImg.setOnClickListener(v -> {
            bridge.putCallbackResultValue(searchCallbackId, search.getText().toString());
            webView.loadUrl("javascript:EltetecApi.callback(" + JSONObject.quote(searchCallbackId) + ");");
        });
        // The single text button carries its action id in its tag, set by setSingleTopAction; a
        // click without a tag does nothing.
        buttonView.setOnClickListener(v -> {
            String actionId = (String) v.getTag();
            if (actionId != null) {
                webView.loadUrl("javascript:EltetecApi.doAction(" + JSONObject.quote(actionId) + ");");
            }
        });
        // Shows the popup only once setActionGroups has built one.
        menuView.setOnClickListener(v -> {
            if (actionPopup != null) {
                actionPopup.show(menuView);
            }
        });

//      设置标题
        if (launchOptions.has("title")) {
            // The launch title is shown before the page loads; the page can change it later
            // through setViewTitle.
            titleView.setText(InvokeUtil.getString(launchOptions, "title"));
        }
        refreshBar.setColorSchemeResources(R.color.app_color);
        // Pull-to-refresh stays off until the page calls setRefreshEnabled; a pull calls
        // EltetecApi.refresh, and the spinner keeps turning until the page calls setRefreshed.
        refreshBar.setEnabled(false);
        refreshBar.setOnRefreshListener(() -> {
            webView.loadUrl("javascript:EltetecApi.refresh();");
        });
        if (launchOptions.has("actions")) {
            // An object value yields one top action, an array yields popup groups. In both cases
            // the actions start disabled, and they stay so until the page calls setActionDisabled.
            Object actions = InvokeUtil.get(launchOptions, "actions");
            if (actions instanceof JSONObject) {
                JSONObject obj = (JSONObject) actions;
                // This local id shadows the host id field inside this block.
                String id = InvokeUtil.getString(obj, "id");
                String text = InvokeUtil.getString(obj, "text");
                boolean showImg = InvokeUtil.getBoolean(obj, "showImg");
                setSingleTopAction(id, text, true, false, showImg);
            } else if (actions instanceof JSONArray) {
                JSONArray arr = (JSONArray) actions;
                try {
                    List<ActionGroup> list = JsBridge.getActionGroups(arr);
                    for (ActionGroup actionGroup : list) {
                        for (Action action : actionGroup.getActions()) {
                            action.setDisabled(true);
                        }
                    }
                    setActionGroups(list.toArray(new ActionGroup[list.size()]));
                } catch (JSONException e) {
                    LoggerUtil.e(e.getMessage(), e);
                }
            }
        }

//      设置WebView
        webView.getSettings().setJavaScriptEnabled(true);
        // Caching is off, so each load fetches fresh content through the URL handler.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setAppCacheMaxSize(0);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setSupportZoom(false);
        // Network images stay blocked until onPageFinished unblocks them.
        webView.getSettings().setBlockNetworkImage(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Scripts on file: pages may not read other file: or other-origin content.
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);

        // setAcceptThirdPartyCookies exists only from Lollipop on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself; true means it was handled
                // here.
                if (TextUtils.isEmpty(url)) {
                    return false;
                }
                // tel: links start a call at once through ACTION_CALL, mailto: links are
                // swallowed, and valid IM URLs recognized by URLUtils are swallowed too;
                // everything else loads in the WebView.
                if (url.startsWith("tel:")) {//拨号
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("mailto:")) {
                    return true;
                } else {
                    URLUtils urlUtils = new URLUtils(url);
                    if (urlUtils.isValid() && urlUtils.isImURL()) {
                        return true;
                    }
                }
                return false;
            }

            //非file:的请求交给URL处理器处理
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Each non-file request goes to urlHandler, whose URLAction produces the response;
                // file: requests keep the default handling.
                if (!url.startsWith("file:")) {
                    URLAction urlAction = urlHandler.handleURL(url, false);
                    return urlAction.execute(imSDK, webView);
                } else {
                    return super.shouldInterceptRequest(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Load errors are only logged; the page and the loading mask are left as they are.
                LoggerUtil.i("Loading URL failed: " + failingUrl + ", errorCode = " + errorCode + ", description = " + description);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Unblocks the images held back at setup, then marks the page ready, which starts
                // the fade, and hides the mask.
                webView.getSettings().setBlockNetworkImage(false);
                setReady();
                loadingMask.setVisibility(View.GONE);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // Page console output goes to the log under tag eltetec-web; returning true marks
                // the message as handled.
                Log.e("eltetec-web", cm.message());
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // A JS alert becomes a custom dialog with only the confirm button, and the back
                // key is swallowed. The page's script waits until the JsResult is confirmed, so
                // the confirm button is the only way to close the dialog.
                final CustomDialog dialogView = new CustomDialog(getActivity(), R.layout.gx_dialog_view, R.style.GXTransparent);
                dialogView.setCanceledOnTouchOutside(false);
                dialogView.setTitle(getResources().getString(R.string.web_confirm_title));
                dialogView.getTextTitle().setText(message);
                dialogView.setCancelable(false);
                dialogView.setOnKeyListener((dialog, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false; // 默认返回 false
                    }
                });
                dialogView.showD();

                dialogView.getBtnSure().setOnClickListener(v -> {
                    dialogView.dismiss();
                    result.confirm();
                });

                dialogView.getBtnCancel().setVisibility(View.GONE);
                return true;
            }


            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult resultValue) {

                // A JS confirm uses the same dialog with both buttons: confirm reports true to the
                // page, cancel reports false, and back or outside taps cannot close it.
                final CustomDialog dialogView = new CustomDialog(getActivity(), R.layout.gx_dialog_view, R.style.GXTransparent);
                dialogView.setCanceledOnTouchOutside(false);
                dialogView.setTitle(getResources().getString(R.string.web_confirm_title));
                dialogView.getTextTitle().setText(message);
                dialogView.setCancelable(false);
                dialogView.setOnKeyListener((dialog, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false; // 默认返回 false
                    }
                });
                dialogView.showD();

                dialogView.getBtnSure().setOnClickListener(v -> {
                    dialogView.dismiss();
                    resultValue.confirm();
                });

                dialogView.getBtnCancel().setOnClickListener(v -> {
                    dialogView.dismiss();
                    resultValue.cancel();
                });
                return true;
            }
        });
        // Reaching the bottom calls EltetecApi.scrollToEnd only when the page turned this on with
        // setScrollToEndEnabled.
        webView.setOnScrollToEndListener(() -> {
            if (enableScrollToEnd) {
                webView.loadUrl("javascript:EltetecApi.scrollToEnd();");
            }
        });
        // The search handlers, putCallbackResultValue and pageBack use this bridge, so they rely
        // on initData having got past the param check.
        bridge = new JsBridge(imSDK, this);
        // Exposed to page scripts under the name EltetecJSBridge; their calls arrive through it at
        // this host.
        webView.addJavascriptInterface(bridge, "EltetecJSBridge");          //与JS相互调用
        webView.addJavascriptInterface("ANDROID", "device");
        // Registers jsBridgeService for upload events; enableFileTransferListener then decides
        // which host's callback receives them.
        imSDK.getGxService().getJobManager().getJobExecutor(SingleFileUploadJobExecutor.class).addOutgoingFileListener(jsBridgeService);

        // The content is drawn under the status bar, so the root view is padded down by the status
        // bar height; from Marshmallow on, the light-status-bar flag gives dark status icons.
        getRootView().setPadding(0, StatusBarUtils.getStatusBarHeight(getActivity()), 0, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads only while no page has finished and a handler exists; getAppURL turns the params'
        // URL into the address actually requested.
        if (!ready.get() && urlHandler != null) {
            String reqUrl = urlHandler.getAppURL(gxh5PageParams, gxh5PageParams.getUrl());
            LoggerUtil.d("reqUrl = " + reqUrl);
            webView.loadUrl(reqUrl); // 初始化页面
        }
    }

    /**
     * Does nothing when no user info exists, which leaves webEnvInfo null for getCurEnvInfo. If
     * the org given by the params' org id and instance is known, its names go in; otherwise the
     * user's org is used, with the params' instance unless it is empty.
     */
    private void initWebEnvInfo() {
        if (imSDK.getUserInfoManager().getUserInfo() == null) {
            return;
        }
        if (webEnvInfo == null) {
            webEnvInfo = new WebEnvInfo();
        }
        webEnvInfo.setPluginId(gxh5PageParams.getPluginId());
        webEnvInfo.setUserId(imSDK.getUserInfoManager().getUserId());
        webEnvInfo.setUserName(imSDK.getUserInfoManager().getUserName());
        GXOrganization organization = imSDK.getUserInfoManager().getOrganizationById(gxh5PageParams.getOrgId(), gxh5PageParams.getInstanceId());
        if (organization != null) {
            webEnvInfo.setOrgId(gxh5PageParams.getOrgId());
            webEnvInfo.setOrgInstance(gxh5PageParams.getInstanceId());
            webEnvInfo.setOrgShortName(organization.getShortName());
            webEnvInfo.setOrgName(organization.getName());
        } else {
            GXUserInfo gxUserInfo = imSDK.getUserInfoManager().getUserInfo();
            if (gxUserInfo != null) {
                webEnvInfo.setOrgId(gxUserInfo.getOrgId());
                webEnvInfo.setOrgInstance(
                        TextUtils.isEmpty(gxh5PageParams.getInstanceId()) ?
                                gxUserInfo.getCurOrgInstance() : gxh5PageParams.getInstanceId());
                webEnvInfo.setOrgShortName(gxUserInfo.getOrgShortName());
                webEnvInfo.setOrgName(gxUserInfo.getOrgName());
            }
        }
    }

    /**
     * 页面打开的界面经本Fragment启动，其结果回到这里
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code is paired with one callback id kept by jsBridgeService; a non-empty id
        // is parsed into a HostAndCallback so that the result reaches the host that asked for it,
        // and an empty id drops the result.
        super.onActivityResult(requestCode, resultCode, data);
        //跳转后携带回来的CallbackId，为空不处理
        if (requestCode == JsBridgeService.ON_START_ACTIVITY) {
            if (!GXStringUtils.isEmpty(jsBridgeService.getResultCallbackId())) {
                HostAndCallback hac = HostAndCallback.parse(jsBridgeService.getResultCallbackId());
                jsBridgeService.onWebAppActivityResult(resultCode, data, findWebHost(hac.getHostId()));
            }
        } else if (requestCode == CameraUtil.GX_CAMERA_RESULT) {
            if (!GXStringUtils.isEmpty(jsBridgeService.getCameraCallbackId())) {
                HostAndCallback hac = HostAndCallback.parse(jsBridgeService.getCameraCallbackId());
                jsBridgeService.onCameraResult(resultCode, data, findWebHost(hac.getHostId()));
            }
        } else if (requestCode == JsBridgeService.GET_LOCTION_WITHVIEW) {
            if (!GXStringUtils.isEmpty(jsBridgeService.getLocationCallbackId())) {
                HostAndCallback hac = HostAndCallback.parse(jsBridgeService.getLocationCallbackId());
                jsBridgeService.onLocationResult(resultCode, data, findWebHost(hac.getHostId()));
            }
        } else if (requestCode == 3334) {
            // Request code 3334 is routed to the scan callback and onQrCodeResult.
            if (!GXStringUtils.isEmpty(jsBridgeService.getScanCallbackId())) {
                HostAndCallback hac = HostAndCallback.parse(jsBridgeService.getScanCallbackId());
                jsBridgeService.onQrCodeResult(resultCode, data, findWebHost(hac.getHostId()));
            }
        } else if (requestCode == JsBridgeService.GET_START_SELECT_PHOTO_ACTIVITY) {
            if (!GXStringUtils.isEmpty(jsBridgeService.getPhotoCallbackId())) {
                HostAndCallback hac = HostAndCallback.parse(jsBridgeService.getPhotoCallbackId());
                jsBridgeService.onPhotoResult(resultCode, data, findWebHost(hac.getHostId()));
            }
        } else if (requestCode == JsBridgeService.GET_START_SELECT_FILE_ACTIVITY) {
            if (!GXStringUtils.isEmpty(jsBridgeService.getFileCallbackId())) {
                HostAndCallback hac = HostAndCallback.parse(jsBridgeService.getFileCallbackId());
                jsBridgeService.onFileResult(resultCode, data, findWebHost(hac.getHostId()));
            }
        }
    }

    /**
     * Checks this fragment first, then each tab in order; it returns null when no host has the id,
     * and callers pass that null on to jsBridgeService.
     */
    private WebHost findWebHost(int hostId) {
        if (getHostId() == hostId) {
            return this;
        }
        for (int i = 0, count = tabView.getTabCount(); i < count; i++) {
            WebAppFragment tab = tabView.getTabFragment(i);
            if (hostId == tab.getHostId()) {
                return tab;
            }
        }
        return null;
    }

    public void back() {
        WebHost host = null;
        // While tabs are shown and one is selected, that tab alone handles back, and this page's
        // history is left alone whatever pageBack returns; otherwise this page steps back in its
        // own history.
        if (tabView.getVisibility() == View.VISIBLE) {
            host = tabView.getSelectedFragment();
            if (host != null) {
                if (host.pageBack()) {
                    return;
                }
                return;
            }
        }
        if (pageBack()) {
            return;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_web_app;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public int getHostId() {
        return id;
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        refreshBar.setEnabled(enabled);
    }

    @Override
    public void setRefreshed() {
        // Stops the spinner that a pull started.
        refreshBar.setRefreshing(false);
    }

    @Override
    public void setScrollToEndEnabled(boolean enabled) {
        // Only read by the scroll-to-end listener set in initData.
        enableScrollToEnd = enabled;
    }

    @Override
    public void setViewTitle(String viewTitle) {
        titleView.setText(viewTitle);
    }


    @Override
    public void setViewSecondTitle(String viewTitle) {
        // A null or empty subtitle hides the view; any other text shows it.
        if (TextUtils.isEmpty(viewTitle)) {
            secondTitleView.setVisibility(View.GONE);
        } else {
            secondTitleView.setVisibility(View.VISIBLE);
        }
        secondTitleView.setText(viewTitle);
    }

    @Override
    public WebAppWebView getWebView() {
        return webView;
    }

    @Override
    public Activity getLocalActivity() {
        return getActivity();
    }

    @Override
    public String getWebArguments() {
        // With an "arguments" entry the page gets it wrapped as {"args": value}, e.g.
        // {"arguments":[1,2]} gives {"args":[1,2]}; it returns null when InvokeUtil.get yields
        // null. Without that entry the whole launch object goes as a string, e.g. {"title":"A"}.
        if (launchOptions.has("arguments")) {
            Object obj = InvokeUtil.get(launchOptions, "arguments");
            if (obj == null) {
                return null;
            } else {
                JSONObject ret = new JSONObject();
                InvokeUtil.set(ret, "args", obj);
                return ret.toString();
            }
        }
        return launchOptions.toString();
    }

    @Override
    public void setActionGroups(ActionGroup[] actionGroups) {
        // Replaces any earlier popup; the menu icon appears only when some item is visible, the
        // single button is hidden in both cases, and the state becomes 2.
        actionPopup = new ActionPopup(getActivity(), actionGroups, webView);
        if (actionPopup.hasVisibleItem()) {
            menuView.setVisibility(View.VISIBLE);
            buttonView.setVisibility(View.GONE);
        } else {
            menuView.setVisibility(View.GONE);
            buttonView.setVisibility(View.GONE);
        }
        topBarState = 2;
    }

    @Override
    public void setSingleTopAction(String actionId, String text, boolean disabled, boolean hidden, boolean showImg) {
        // With showImg the menu icon acts as the button, tagged with the id and given a listener
        // that calls EltetecApi.doAction; otherwise the text button is used and the menu icon gets
        // back its popup listener, which does nothing while actionPopup is null.
        actionPopup = null;
        if (showImg) {
            buttonView.setVisibility(View.GONE);
            menuView.setVisibility(View.VISIBLE);
            // This call decides the final visibility; the one above it is overridden.
            menuView.setVisibility(hidden ? View.GONE : View.VISIBLE);
            menuView.setTag(actionId);
            menuView.setEnabled(!disabled);
            menuView.setOnClickListener(v -> {
                String id = (String) v.getTag();
                if (id != null) {
                    webView.loadUrl("javascript:EltetecApi.doAction(" + JSONObject.quote(id) + ");");
                }
            });
        } else {
            menuView.setVisibility(View.GONE);
            buttonView.setVisibility(View.VISIBLE);
            buttonView.setVisibility(hidden ? View.GONE : View.VISIBLE);
            buttonView.setTag(actionId);
            buttonView.setEnabled(!disabled);
            buttonView.setText(text);
            menuView.setOnClickListener(v -> {
                if (actionPopup != null) {
                    actionPopup.show(menuView);
                }
            });
        }
        // State 1 makes later hide, disable and text calls match ids against the button and icon
        // tags.
        topBarState = 1;
    }

    @Override
    public void setActionHidden(String actionId, boolean hidden) {
        // In state 1 only a control whose tag equals the id changes; in state 2 the popup looks
        // the id up; in state 0 the call is ignored.
        if (topBarState == 1) {
            if (actionId.equals(buttonView.getTag())) {
                buttonView.setVisibility(hidden ? View.GONE : View.VISIBLE);
            } else if (actionId.equals(menuView.getTag())) {
                menuView.setVisibility(hidden ? View.GONE : View.VISIBLE);
            }
        } else if (topBarState == 2) {
            actionPopup.setActionHidden(actionId, hidden);
        }
    }

    @Override
    public void setActionDisabled(String actionId, boolean disabled) {
        // Same routing as setActionHidden, but it toggles enabled; disabled=true turns the control
        // off.
        if (topBarState == 1) {
            if (actionId.equals(buttonView.getTag())) {
                buttonView.setEnabled(!disabled);
            } else if (actionId.equals(menuView.getTag())) {
                menuView.setEnabled(!disabled);
            }
        } else if (topBarState == 2) {
            actionPopup.setActionDisabled(actionId, disabled);
        }
    }

    @Override
    public void setActionText(String actionId, String text) {
        // In state 1 only the text button's label changes, and the menu icon is hidden when its
        // tag matches.
        if (topBarState == 0) {
            return;
        } else if (topBarState == 1) {
            if (actionId.equals(buttonView.getTag())) {
                menuView.setVisibility(View.GONE);
                buttonView.setText(text);
            }
        } else {
            actionPopup.setActionText(actionId, text);
        }
    }

    @Override
    public void updateMenuState() {
        // Only in popup mode: after item changes, separator lines that are no longer needed go
        // away, and the icon shows only while a visible item remains.
        if (topBarState == 2) {
            actionPopup.hideLineNotNeeded();
            if (actionPopup.hasVisibleItem()) {
                menuView.setVisibility(View.VISIBLE);
            } else {
                menuView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void putCallbackResultValue(String callbackId, String value) {
        // The page reads the value stored here when it handles the callback with that id.
        bridge.putCallbackResultValue(callbackId, value);
    }

    @Override
    public void setTabs(List<TabViewPager.TabInfo> tabInfoList) {
        // A non-empty tab list replaces the refresh area with the tab view; an empty one brings
        // the refresh area back.
        tabView.setTabs(getChildFragmentManager(), tabInfoList);
        if (tabView.getTabCount() > 0) {
            tabView.setVisibility(View.VISIBLE);
            refreshBar.setVisibility(View.GONE);
        } else {
            tabView.setVisibility(View.GONE);
            refreshBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTabHidden(String tabId, boolean hidden) {
        // Only the tab view's visibility follows the tab count here; the refresh area is not
        // touched.
        tabView.setTabHidden(tabId, hidden);
        if (tabView.getTabCount() > 0) {
            tabView.setVisibility(View.VISIBLE);
        } else {
            tabView.setVisibility(View.GONE);
        }
    }

    @Override
    public String getSelectedTab() {
        return tabView.getSelectedTab();
    }

    @Override
    public void setReady() {
        // The ready flag is set before the fade, so a later onStart will not reload.
        // ObjectAnimator calls Splash.setTransparency through the property name "transparency",
        // going from 255 to 0 over 500 ms and slowing down toward the end.
        ready.set(true);
        Splash splash = new Splash();
        ObjectAnimator anim = new ObjectAnimator();
        anim.setPropertyName("transparency");
        anim.setTarget(splash);
        anim.setDuration(500);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setIntValues(255, 0);
        anim.start();
    }

    @Override
    public void enableSearch(String text, String placeholder, String callbackId) {
        // Shows the search area and remembers the callback id that later search actions report to.
        searchArea.setVisibility(View.VISIBLE);
        search.setText(text);
        search.setHint(placeholder);
        searchCallbackId = callbackId;
    }

    @Override
    public void setSearchBoxText(String text) {
        search.setText(text);
    }

    @Override
    public String getSearchBoxText() {
        // Unlike the value sent by the search actions, this text is trimmed.
        return search.getText().toString().trim();
    }

    @Override
    public boolean pageBack() {
        // The bridge tracks the page's history count; above zero the page goes back through
        // EltetecApi.History._back and true is returned, otherwise false lets the caller handle
        // back.
        if (bridge.getHistoryCount() > 0) {
            webView.loadUrl("javascript:EltetecApi.History._back();");
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void enableFileTransferListener(String callbackId) {
        // File transfer callbacks are keyed by this host's id, so each host keeps at most the one
        // registered here.
        jsBridgeService.addFileTransferCallback(getHostId(), callbackId);
    }

    @Override
    public void disableFileTransferListener() {
        jsBridgeService.removeFileTransferCallback(getHostId());
    }

    @Override
    public WebEnvInfo getCurEnvInfo() {
        return webEnvInfo;
    }

    @Override
    public void startWebAppActivity(String url, String resultCallbackId, String options) {
        jsBridgeService.startWebAppActivity(url, resultCallbackId, options);
    }

    @Override
    public void startSystemCameraActivity(String callbackId, String fileName, PhotoAction photoAction) {
        jsBridgeService.startSystemCameraActivity(callbackId, fileName, photoAction);
    }

    @Override
    public void startLocationWithMapview(String callBackId, boolean showMapView) {
        // An empty callback id is ignored; otherwise the host named in the id gets the location
        // result.
        if (TextUtils.isEmpty(callBackId)) {
            return;
        }
        HostAndCallback hostAndCallback = HostAndCallback.parse(callBackId);
        jsBridgeService.startLocationWithMapview(callBackId, showMapView, findWebHost(hostAndCallback.getHostId()));
    }

    @Override
    public void discernCode(String callBackId) {
        jsBridgeService.discernCode(callBackId);
    }

    @Override
    public void outputCode(String inputData, String outputHostAndCallbackId) {
        // The id is stored first, and the host is then parsed from the stored copy.
        jsBridgeService.setOutputCodeCallbackId(outputHostAndCallbackId);
        HostAndCallback hostAndCallback = HostAndCallback.parse(jsBridgeService.getOutputCodeCallbackId());
        jsBridgeService.outputCode(inputData, outputHostAndCallbackId, findWebHost(hostAndCallback.getHostId()));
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
    public void emitMsg(String msgString) {
    }

    @Override
    public void broadcastMsg(String msgString) {
        LoggerUtil.d("broadcastMsg: " + msgString);
        // Messages go to each tab fragment in order, not to this fragment's own page.
        if (tabView != null && tabView.getTabCount() > 0) {
            for (int i = 0, count = tabView.getTabCount(); i < count; i++) {
                WebAppFragment tab = tabView.getTabFragment(i);
                tab.onMsg(msgString);
            }
        }
    }

    /**
     * Target of the fade animator started by setReady; it fades the loading mask and its text
     * together.
     */
    private class Splash {
        private TextView textView;

        public Splash() {
            textView = (TextView) loadingMask.findViewById(R.id.loadingText);
        }

        public void setTransparency(int value) {
            // The value becomes the alpha byte over white, e.g. 128 gives 0x80FFFFFF, while the
            // text turns black with the same alpha, 0x80000000; at 0 the mask is hidden.
            loadingMask.setBackgroundColor((value << 24) + 0xffffff);
            textView.setTextColor(value << 24);
            if (value == 0) {
                loadingMask.setVisibility(View.GONE);
            }
        }
    }
}
