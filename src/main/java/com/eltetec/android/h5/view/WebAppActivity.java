/*
 * Hosts an H5 page in a WebView with a native title bar, optional tabs, search box,
 * pull-to-refresh and action menu, all of which the page drives through the WebHost methods.
 * openWindow packs page parameters into an intent. onCreate reads them, builds the environment
 * info, picks a URL handler and wires the WebView, and onStart loads the page until setReady marks
 * it loaded. Native events reach the page by running EltetecApi calls through loadUrl. Results
 * from camera, photo, file, location and scan screens come back in onActivityResult and are
 * routed, by the host id inside each stored callback id, to this activity or one of its tab
 * fragments.
 */
package com.eltetec.android.h5.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.android.GXClient;
import com.eltetec.android.GXOptions;
import com.eltetec.android.R;
import com.eltetec.android.h5.JsBridge;
import com.eltetec.android.h5.JsBridgeService;
import com.eltetec.android.h5.WebHost;
import com.eltetec.android.h5.impl.url.DevAppURLHandler;
import com.eltetec.android.h5.impl.url.ProdAppURLHandler;
import com.eltetec.android.h5.impl.url.URLUtils;
import com.eltetec.android.h5.listener.FragmentInteraction;
import com.eltetec.android.h5.listener.PhotoAction;
import com.eltetec.android.h5.listener.URLAction;
import com.eltetec.android.h5.listener.URLHandler;
import com.eltetec.android.h5.model.Action;
import com.eltetec.android.h5.model.ActionGroup;
import com.eltetec.android.h5.model.ActionPopup;
import com.eltetec.android.h5.model.HostAndCallback;
import com.eltetec.android.h5.model.WebEnvInfo;
import com.eltetec.android.h5.view.camera.opencamera.CameraUtil;
import com.eltetec.android.h5.view.widgets.CustomDialog;
import com.eltetec.android.h5.view.widgets.TabViewPager;
import com.eltetec.android.h5.view.widgets.WebAppWebView;
import com.eltetec.android.model.GXFunction;
import com.eltetec.android.model.GXH5PageParams;
import com.eltetec.android.model.GXOrganization;
import com.eltetec.android.model.GXUserInfo;
import com.eltetec.android.statusbar.StatusBarUtils;
import com.eltetec.android.utils.AndroidBug5497Workaround;
import com.eltetec.android.utils.GXStringUtils;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.file.upload.SingleFileUploadJobExecutor;
import com.eltetec.base.utils.InvokeUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebAppActivity extends FragmentActivity implements WebHost, FragmentInteraction {
	/**
	 * Intent extra key under which openWindow stores the serialized page parameters and onCreate
	 * reads them back.
	 */
	public final static String H5_PAGE_PARAMS = "GXH5PageParams";

	/**
	 * Set by setReady once the page has finished loading; onStart reads it so that returning to
	 * the activity does not load the page again.
	 */
	private AtomicBoolean ready = new AtomicBoolean(false);

	private GXH5PageParams gxh5PageParams;

	private String url;
	private GXClient gxClient;

	private WebEnvInfo webEnvInfo;

	private JSONObject launchOptions;

	private RelativeLayout loadingMask;
	private WebAppWebView webView;
	private TabViewPager tabView;
	private TextView titleView, secondTitleView, buttonView;
	private ImageView menuView;
	private SwipeRefreshLayout refreshBar;
	private RelativeLayout searchArea;
	private EditText search;

	private JsBridge bridge;
	private boolean enableScrollToEnd;
	private ActionPopup actionPopup;

	/**
	 * Which kind of top-bar action is installed: 0 none yet, 1 a single button or icon from
	 * setSingleTopAction, 2 a popup menu from setActionGroups; the setAction* methods branch on
	 * it.
	 */
	private int topBarState = 0;

	/**
	 * Callback id supplied by enableSearch; the typed keyword is stored under it for the page to
	 * fetch.
	 */
	private String searchCallbackId;

	/**
	 * Id of this host, taken from the static counter in onCreate, so the first activity gets 0,
	 * the next 1, and so on; tab fragments carry their own ids, matched in findWebHost.
	 */
	private int instanceHostId;
	public static int hostId = 0;
	/**
	 * Chosen in onCreate: the dev handler in H5 debug mode for every plugin except "login",
	 * otherwise the prod handler; it builds the start URL and answers intercepted requests.
	 */
	private URLHandler urlHandler;
	private JsBridgeService jsBridgeService;

	/**
	 * Copies instance id, launch options, org id, plugin id and URL from the function into fresh
	 * page parameters and opens them with the overload below.
	 */
	public static void openWindow(Context context, GXFunction function) {
		GXH5PageParams page = new GXH5PageParams();
		page.setInstanceId(function.getInstanceId());
		page.setLaunchOptions(function.getLaunchOptions());
		page.setOrgId(function.getOrgId());
		page.setPluginId(function.getPluginId());
		page.setUrl(function.getUrl());
		openWindow(context, page);
	}

	public static void openWindow(Context context, GXH5PageParams page) {
		Intent intent = new Intent(context, WebAppActivity.class);
		intent.putExtra(H5_PAGE_PARAMS, page);
		// NEW_TASK lets the activity be started from a context that is not itself an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Leaves webEnvInfo untouched (null on first call) when no user is logged in, so getCurEnvInfo
	 * can return null.
	 */
	private void initWebEnvInfo() {
		if (gxClient.getUserInfoManager().getUserInfo() == null) {
			return;
		}

		if (webEnvInfo == null) {
			webEnvInfo = new WebEnvInfo();
		}
		webEnvInfo.setPluginId(gxh5PageParams.getPluginId());
		webEnvInfo.setUserId(gxClient.getUserInfoManager().getUserId());
		webEnvInfo.setUserName(gxClient.getUserInfoManager().getUserName());

		// Uses the organization matching the page's org id and instance id when one exists;
		// otherwise falls back to the user's current organization.
		GXOrganization organization = gxClient.getUserInfoManager().getOrganizationById(gxh5PageParams.getOrgId(), gxh5PageParams.getInstanceId());
		if (organization != null) {
			webEnvInfo.setOrgId(gxh5PageParams.getOrgId());
			webEnvInfo.setOrgInstance(gxh5PageParams.getInstanceId());
			webEnvInfo.setOrgShortName(organization.getShortName());
			webEnvInfo.setOrgName(organization.getName());
		} else {
			GXUserInfo userInfo = gxClient.getUserInfoManager().getUserInfo();
			if (userInfo != null) {
				webEnvInfo.setOrgId(userInfo.getOrgId());
				// The page's instance id wins when non-empty; e.g. an empty page instance id with
				// a current instance of "B" stores "B".
				webEnvInfo.setOrgInstance(TextUtils.isEmpty(gxh5PageParams.getInstanceId()) ? userInfo.getCurOrgInstance() : gxh5PageParams.getInstanceId());
				webEnvInfo.setOrgShortName(userInfo.getOrgShortName());
				webEnvInfo.setOrgName(userInfo.getOrgName());
			}
		}
	}

	@Override
	public String getWebArguments() {
		if (launchOptions.has("arguments")) {
			Object obj = InvokeUtil.get(launchOptions, "arguments");
			if (obj == null) {
				return null;
			}

			JSONObject ret = new JSONObject();
			InvokeUtil.set(ret, "args", obj);
			return ret.toString();
		}
		return launchOptions.toString();
	}

	@Override
	public void putCallbackResultValue(String callbackId, String value) {
		bridge.putCallbackResultValue(callbackId, value);
	}

	@Override
	public void setTabs(List<TabViewPager.TabInfo> tabs) {
		// A non-empty tab set replaces the pull-to-refresh area, which holds the main page; with
		// no tabs the main page shows again.
		tabView.setTabs(getSupportFragmentManager(), tabs);
		if (tabView.getTabCount() > 0) {
			tabView.setVisibility(View.VISIBLE);
			refreshBar.setVisibility(View.GONE);
		} else {
			tabView.setVisibility(View.GONE);
			refreshBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setTabHidden(String id, boolean hidden) {
		tabView.setTabHidden(id, hidden);
		// hide tabview if all tabs are hidden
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
	public int getHostId() {
		// Returns the per-instance id, not the static counter, which has already moved on to the
		// next id.
		return instanceHostId;
	}

	@Override
	public void startWebAppActivity(String url, String resultCallbackId, String options) {
		jsBridgeService.startWebAppActivity(url, resultCallbackId, options);
	}

	@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_app);

		// Lets this window appear over the lock screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		loadingMask = (RelativeLayout) findViewById(R.id.splash);
		webView = (WebAppWebView) findViewById(R.id.webView1);
		tabView = (TabViewPager) findViewById(R.id.id_tabview);

		titleView = (TextView) findViewById(R.id.exsys_topview_title);
		secondTitleView = (TextView) findViewById(R.id.exsys_topview_second_title);
		buttonView = (TextView) findViewById(R.id.exsys_topview_btnOk);
		menuView = (ImageView) findViewById(R.id.exsys_topview_menu);
		searchArea = (RelativeLayout) findViewById(R.id.editor_layout);
		search = (EditText) findViewById(R.id.exsys_search_box_input);

		findViewById(R.id.exsys_topview_backimg).setOnClickListener(v -> WebAppActivity.this.back());

		refreshBar = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);

		// Post-increment: this instance keeps the current value and the next activity gets the one
		// after.
		instanceHostId = hostId++;
		
		gxClient = GXClient.getInstance();
		gxh5PageParams = (GXH5PageParams) getIntent().getSerializableExtra(H5_PAGE_PARAMS);
		url = gxh5PageParams.getUrl();
		initWebEnvInfo();

		// The last argument resolves a host id to this activity or a tab fragment, so the service
		// can deliver results to whichever host asked.
		jsBridgeService = new JsBridgeService(gxClient, this, gxh5PageParams.getPluginId(), gxh5PageParams.getInstanceId(), gxh5PageParams.getOrgId(), hostId -> findWebHost(hostId));

		// The opening parameters are used here, before the check below, so they are expected in
		// the intent.
		AndroidBug5497Workaround.assistActivity(this);

		if (!GXStringUtils.isEmpty(gxh5PageParams.getLaunchOptions())) {
			try {
				launchOptions = new JSONObject(gxh5PageParams.getLaunchOptions());
			} catch (JSONException e) {
				LoggerUtil.e(e.getMessage());
			}
		}
		// A missing or malformed launch-options string leaves an empty object, so later has()
		// calls never meet null.
		if (launchOptions == null) {
			launchOptions = new JSONObject();
		}

		// Without parameters or a URL there is nothing to load: a short error toast is shown and
		// the activity closes before any WebView setup.
		if (gxh5PageParams == null || GXStringUtils.isEmpty(url)) {
			Toast.makeText(this, "页面参数错误！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		findViewById(R.id.fl_top_title).setVisibility(gxh5PageParams.isHiddenTitle() ? View.GONE : View.VISIBLE);

		if (GXOptions.DEBUG_H5_MODE && !"login".equals(gxh5PageParams.getPluginId())) {
			urlHandler = new DevAppURLHandler(gxClient.getGxService().getPluginService());
		} else {
			urlHandler = new ProdAppURLHandler(gxClient.getGxService().getPluginService(), gxh5PageParams);
		}

		// Both the keyboard search action and the search icon store the keyword under
		// searchCallbackId, then ask the page to fetch it with EltetecApi.callback.
		search.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				String keyword = v.getText().toString();
				bridge.putCallbackResultValue(searchCallbackId, keyword);
				webView.loadUrl("javascript:EltetecApi.callback('" + searchCallbackId + "');");
				return true;
			}
			return false;
		});

		// Hides the soft keyboard as soon as the search box loses focus.
		search.setOnFocusChangeListener((v, hasFocus) -> {
			if (!hasFocus) {
				InputMethodManager imm = (InputMethodManager) WebAppActivity.this.getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});

		findViewById(R.id.exsys_search_box_img).setOnClickListener(v -> {
			String keyword = search.getText().toString();
			bridge.putCallbackResultValue(searchCallbackId, keyword);
			webView.loadUrl("javascript:EltetecApi.callback('" + searchCallbackId + "');");
		});

		// The button's tag holds the action id set by setSingleTopAction; with no tag a click does
		// nothing.
		buttonView.setOnClickListener((v) -> {
			String id = (String) v.getTag();
			if (id != null) {
				webView.loadUrl("javascript:EltetecApi.doAction('" + id + "');");
			}
		});

		// Initial menu behaviour: open the action popup if setActionGroups has built one;
		// setSingleTopAction replaces this listener.
		menuView.setOnClickListener((v) -> {
			if (actionPopup != null) {
				actionPopup.show(menuView);
			}
		});

		if (launchOptions.has("title")) {
			titleView.setText(InvokeUtil.getString(launchOptions, "title"));
		}

		refreshBar.setColorSchemeResources(R.color.app_color);
		// Pull-to-refresh stays off until the page turns it on through setRefreshEnabled. Each
		// refresh is forwarded to the page's EltetecApi.refresh().
		refreshBar.setEnabled(false);
		refreshBar.setOnRefreshListener(() -> {
			webView.loadUrl("javascript:EltetecApi.refresh();");
		});

		// Launch options may pre-declare actions as one object (a single button or icon) or as an
		// array of groups (a popup menu); either way they start disabled until setActionDisabled
		// turns them on.
		if (launchOptions.has("actions")) {
			Object actions = InvokeUtil.get(launchOptions, "actions");
			if (actions instanceof JSONObject) {
				JSONObject obj = (JSONObject) actions;
				String id = InvokeUtil.getString(obj, "id");
				String text = InvokeUtil.getString(obj, "text");
				boolean showImg = InvokeUtil.getBoolean(obj, "showImg");
				setSingleTopAction(id, text, true, false, showImg);
			} else if (actions instanceof JSONArray) {
				JSONArray arr = (JSONArray) actions;
				try {
					List<ActionGroup> list = JsBridge.getActionGroups(arr);
					for (ActionGroup group : list) {
						for (Action action : group.getActions()) {
							action.setDisabled(true);
						}
					}
					setActionGroups(list.toArray(new ActionGroup[list.size()]));
				} catch (JSONException e) {
					LoggerUtil.e(e.getMessage(), e);
				}
			}
		}
		webView.getSettings().setJavaScriptEnabled(true);
		// Each load goes to the network with no HTTP or app cache, so the page always gets current
		// content.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // LOAD_NO_CACHE
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setAppCacheMaxSize(0);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setSupportZoom(false);
		// Network images are blocked while the page loads and unblocked in onPageFinished, so
		// images do not hold up the first render.
		webView.getSettings().setBlockNetworkImage(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// File URLs may not reach other file or universal origins.
		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowFileAccessFromFileURLs(false);
		// From Lollipop on, third-party cookies must be allowed per WebView; before that the
		// setting does not exist.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptThirdPartyCookies(webView, true);
		}

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (TextUtils.isEmpty(url)) {
					return false;
				}

				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(intent);
					return true;
				}
				if (url.startsWith("mailto:")) {
					return true;
				}

				URLUtils urlUtil = new URLUtils(url);
				if (urlUtil.isValid()) {
					if (urlUtil.isImURL()) {
						return true;
					}
				}
				return false;
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				if (!url.startsWith("file:")) {
					URLAction action = urlHandler.handleURL(url, false);
					return action.execute(gxClient, webView);
				} else {
					return super.shouldInterceptRequest(view, url);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				LoggerUtil.i("Loading URL failed: " + failingUrl + ", errorCode = " + errorCode + ", description = " + description);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				webView.getSettings().setBlockNetworkImage(false);
				setReady();
				loadingMask.setVisibility(View.GONE);
			}

		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				// Page console output goes to logcat under the eltetec-web tag; returning true
				// suppresses the default console logging.
				Log.e("eltetec-web", consoleMessage.message());
				return true;
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				CustomDialog dialogView = new CustomDialog(WebAppActivity.this, R.layout.gx_dialog_view, R.style.GXTransparent);
				dialogView.setCanceledOnTouchOutside(false);
				dialogView.setTitle(WebAppActivity.this.getResources().getString(R.string.web_confirm_title));
				dialogView.getTextTitle().setText(message);
				dialogView.setCancelable(false);
				dialogView.setOnKeyListener((dialog, keyCode, event) -> {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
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
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				CustomDialog dialogView = new CustomDialog(WebAppActivity.this, R.layout.gx_dialog_view, R.style.GXTransparent);
				dialogView.setCanceledOnTouchOutside(false);
				dialogView.setTitle(WebAppActivity.this.getResources().getString(R.string.web_confirm_title));
				dialogView.getTextTitle().setText(message);
				dialogView.setCancelable(false);
				dialogView.setOnKeyListener((dialog, keyCode, event) -> {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				});
				dialogView.showD();
				dialogView.getBtnSure().setOnClickListener(v -> {
					dialogView.dismiss();
					result.confirm();
				});

				dialogView.getBtnCancel().setOnClickListener((v) -> {
					dialogView.dismiss();
					result.cancel();
				});
				return true;
			}
		});

		// The WebView reports reaching the bottom, but the page is only told when it has turned
		// this on through setScrollToEndEnabled.
		webView.setOnScrollToEndListener(() -> {
			if (enableScrollToEnd) {
				webView.loadUrl("javascript:EltetecApi.scrollToEnd();");
			}
		});

		bridge = new JsBridge(gxClient, this);
		// Register "EltetecJSBridge"
		webView.addJavascriptInterface(bridge, "EltetecJSBridge");

		// Indicate this is Android
		webView.addJavascriptInterface("ANDROID", "device");

		// Registers the bridge service for outgoing file upload events; onDestroy removes the same
		// object, so the two calls must stay paired.
		gxClient.getGxService().getJobManager().getJobExecutor(SingleFileUploadJobExecutor.class).addOutgoingFileListener(jsBridgeService);

		setStatusBar(findViewById(R.id.fl_top_title));
	}

	/**
	 * Makes the status bar translucent and pads the title bar down by its height so the title is
	 * not drawn under it; if translucency cannot be set no padding is added.
	 */
	private void setStatusBar(View view) {
		if (view == null) {
			return;
		}

		if (!StatusBarUtils.translucentStatusBar(this, false)) {
			LoggerUtil.i("setStatusBar failed");
			return;
		}

		view.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// From Marshmallow on, the status bar uses dark icons and the layout extends beneath
			// it.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loads the start URL built by the URL handler each time the activity starts until the
		// page has reported ready once.
		if (!ready.get()) {
			String reqUrl = urlHandler.getAppURL(gxh5PageParams, url);

			LoggerUtil.d("reqUrl = " + reqUrl);

			webView.loadUrl(reqUrl);
		}
	}

	@Override
	public WebEnvInfo getCurEnvInfo() {
		return webEnvInfo;
	}

	public GXH5PageParams getPageParams() {
		return gxh5PageParams;
	}

	public void addTab(String id, String name, String url) {
		// Each tab is its own fragment hosting the given URL with this activity's page parameters.
		tabView.addTab(id, name, WebAppFragment.getInstance(url, null, gxh5PageParams));
	}

	@Override
	public WebAppWebView getWebView() {
		return webView;
	}

	@Override
	public WebAppActivity getLocalActivity() {
		return this;
	}

	@Override
	public void setSingleTopAction(String id, String text, boolean disabled, boolean hidden, boolean showImg) {
		// Dropping the popup moves the top bar to single-action mode; topBarState is set to 1 at
		// the end.
		actionPopup = null;
		// With showImg the menu icon acts as the action and sends doAction with its tagged id;
		// otherwise the text button carries id, text and enabled state, and the icon falls back to
		// opening a popup.
		if (showImg) {
			buttonView.setVisibility(View.GONE);
			menuView.setVisibility(View.VISIBLE);
			menuView.setVisibility(hidden ? View.GONE : View.VISIBLE);
			menuView.setTag(id);
			menuView.setEnabled(!disabled);
			menuView.setOnClickListener((v) -> {
				String actionId = (String) v.getTag();
				if (actionId != null) {
					webView.loadUrl("javascript:EltetecApi.doAction('" + actionId + "');");
				}
			});
		} else {
			menuView.setVisibility(View.GONE);
			buttonView.setVisibility(View.VISIBLE);
			buttonView.setVisibility(hidden ? View.GONE : View.VISIBLE);
			buttonView.setTag(id);
			buttonView.setEnabled(!disabled);
			buttonView.setText(text);
			menuView.setOnClickListener((v) -> {
				if (actionPopup != null) {
					actionPopup.show(menuView);
				}
			});
		}
		topBarState = 1;
	}

	@Override
	public void setActionGroups(ActionGroup[] groups) {
		// Building the popup switches to menu mode; the menu icon shows only when at least one
		// item is visible, and the text button is always hidden.
		actionPopup = new ActionPopup(this, groups, webView);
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
	public void setActionText(String id, String text) {
		// In state 0 there is nothing to update; in state 1 only the button whose tag equals id
		// changes, and in state 2 the popup looks the id up itself.
		if (topBarState == 0)
			return;
		if (topBarState == 1) {
			if (id.equals(buttonView.getTag())) {
				menuView.setVisibility(View.GONE);
				buttonView.setText(text);
			}
		} else {
			actionPopup.setActionText(id, text);
		}
	}

	@Override
	public void setActionHidden(String id, boolean hidden) {
		// In single mode the id is matched against the tags of the button and the icon; ids that
		// match neither are ignored, as are calls before any action is set.
		if (topBarState == 1) {
			if (id.equals(buttonView.getTag())) {
				buttonView.setVisibility(hidden ? View.GONE : View.VISIBLE);
			} else if (id.equals(menuView.getTag())) {
				menuView.setVisibility(hidden ? View.GONE : View.VISIBLE);
			}
		} else if (topBarState == 2) {
			actionPopup.setActionHidden(id, hidden);
		}
	}

	@Override
	public void setActionDisabled(String id, boolean disabled) {
		if (topBarState == 1) {
			if (id.equals(buttonView.getTag())) {
				buttonView.setEnabled(!disabled);
			} else if (id.equals(menuView.getTag())) {
				menuView.setEnabled(!disabled);
			}
		} else if (topBarState == 2) {
			actionPopup.setActionDisabled(id, disabled);
		}
	}

	@Override
	public void updateMenuState() {
		// Only meaningful for a popup: it tidies separators, then shows or hides the menu icon
		// depending on whether any item is still visible.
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
	public void setReady() {
		ready.set(true);
		Splash splash = new Splash();
		@SuppressLint("ObjectAnimatorBinding")
		ObjectAnimator ani = new ObjectAnimator();
		ani.setPropertyName("transparency");
		ani.setTarget(splash);
		ani.setDuration(500);
		ani.setInterpolator(new DecelerateInterpolator());
		ani.setIntValues(255, 0);
		ani.start();
	}

	@Override
	public void enableSearch(String searchText, String placeHolderText, String callbackId) {
		// Shows the search area, fills in the text and hint, and remembers the callback id that
		// later keyword submissions use.
		searchArea.setVisibility(View.VISIBLE);
		search.setText(searchText);
		search.setHint(placeHolderText);
		searchCallbackId = callbackId;
	}

	@Override
	public String getSearchBoxText() {
		// Returned trimmed, so "  abc " gives "abc".
		return search.getText().toString().trim();
	}

	@Override
	public void setSearchBoxText(String searchBoxText) {
		search.setText(searchBoxText);
	}

	@Override
	public boolean pageBack() {
		if (bridge.getHistoryCount() > 0) {
			webView.loadUrl("javascript:EltetecApi.History._back();");
			return true;
		}
		return false;
	}

	@Override
	public void enableFileTransferListener(String callbackId) {
		// Registration is keyed by this host's id, so the matching remove call only drops this
		// host's callback.
		jsBridgeService.addFileTransferCallback(this.getHostId(), callbackId);
	}

	@Override
	public void disableFileTransferListener() {
		jsBridgeService.removeFileTransferCallback(this.getHostId());
	}

	/**
	 * Returns this activity when hid is its own id, otherwise the first tab fragment with that id,
	 * or null when no host matches.
	 */
	private WebHost findWebHost(int hid) {
		if (this.getHostId() == hid) {
			return this;
		} else {
			int cnt = tabView.getTabCount();
			for (int i = 0; i < cnt; i++) {
				WebAppFragment tab = tabView.getTabFragment(i);
				if (hid == tab.getHostId()) {
					return tab;
				}
			}
			return null;
		}
	}

	@Override
	public void startSystemCameraActivity(String callbackId, String fileName, PhotoAction action) {
		jsBridgeService.startSystemCameraActivity(callbackId, fileName, action);
	}

	@Override
	public void discernCode(String callbackId) {
		jsBridgeService.discernCode(callbackId);
	}

	@Override
	public void outputCode(String description, String callbackId) {
		jsBridgeService.setOutputCodeCallbackId(callbackId);
		// The id just stored is read back and parsed for its host id, so the code output goes to
		// the host that made the request.
		HostAndCallback hac = HostAndCallback.parse(jsBridgeService.getOutputCodeCallbackId());
		jsBridgeService.outputCode(description, callbackId, findWebHost(hac.getHostId()));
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch takes the callback id stored for that kind of request, parses its host id
		// and hands the result to that host; an empty stored id means no request is pending and
		// the result is dropped.
		if (requestCode == JsBridgeService.ON_START_ACTIVITY) {
			if (!GXStringUtils.isEmpty(jsBridgeService.getResultCallbackId())) {
				HostAndCallback hac = HostAndCallback.parse(jsBridgeService.getResultCallbackId());
				jsBridgeService.onWebAppActivityResult(resultCode, data, findWebHost(hac.getHostId()));
			}
		} else if (requestCode == CameraUtil.GX_CAMERA_RESULT) {
			if (GXStringUtils.isEmpty(jsBridgeService.getCameraCallbackId())) {
				return;
			}
			HostAndCallback hac = HostAndCallback.parse(jsBridgeService.getCameraCallbackId());
			jsBridgeService.onCameraResult(resultCode, data, findWebHost(hac.getHostId()));
		} else if (requestCode == JsBridgeService.GET_LOCTION_WITHVIEW) {
			if (GXStringUtils.isEmpty(jsBridgeService.getLocationCallbackId())) {
				return;
			}
			HostAndCallback hac = HostAndCallback.parse(jsBridgeService.getLocationCallbackId());
			jsBridgeService.onLocationResult(resultCode, data, findWebHost(hac.getHostId()));
		} else if (requestCode == 3334) {
			if (GXStringUtils.isEmpty(jsBridgeService.getScanCallbackId())) {
				return;
			}
			HostAndCallback hac = HostAndCallback.parse(jsBridgeService.getScanCallbackId());
			jsBridgeService.onQrCodeResult(resultCode, data, findWebHost(hac.getHostId()));
		} else if (requestCode == JsBridgeService.GET_START_SELECT_PHOTO_ACTIVITY) {
			if (GXStringUtils.isEmpty(jsBridgeService.getPhotoCallbackId())) {
				return;
			}
			HostAndCallback hac = HostAndCallback.parse(jsBridgeService.getPhotoCallbackId());
			jsBridgeService.onPhotoResult(resultCode, data, findWebHost(hac.getHostId()));
		} else if (requestCode == JsBridgeService.GET_START_SELECT_FILE_ACTIVITY) {
			if (GXStringUtils.isEmpty(jsBridgeService.getFileCallbackId())) {
				return;
			}
			HostAndCallback hac = HostAndCallback.parse(jsBridgeService.getFileCallbackId());
			jsBridgeService.onFileResult(resultCode, data, findWebHost(hac.getHostId()));
		}
	}

	@Override
	public void startLocationWithMapview(String callBackId, boolean showMapView) {
		// An empty callback id starts nothing, since no host could be found to receive the
		// location.
		if (TextUtils.isEmpty(callBackId)) {
			return;
		}
		HostAndCallback hac = HostAndCallback.parse(callBackId);
		jsBridgeService.startLocationWithMapview(callBackId, showMapView, findWebHost(hac.getHostId()));
	}

	public void back() {
		// RESULT_OK is set before closing, whichever path below ends the activity.
		setResult(RESULT_OK);
		// With tabs showing, back goes to the selected tab's page history and closes the activity
		// when that is empty; without a selected tab it falls through to this activity's own page.
		if (tabView.getVisibility() == View.VISIBLE) {
			WebAppFragment host = tabView.getSelectedFragment();
			if (host != null) {
				if (!host.pageBack()) {
					finish();
				}
				return;
			}
		}

		if (!this.pageBack()) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	protected void onDestroy() {
		gxClient.getGxService().getJobManager().getJobExecutor(SingleFileUploadJobExecutor.class).removeOutgoingFileListener(jsBridgeService);
		// true also deletes the WebView's disk cache files, not only its memory cache.
		webView.clearCache(true);
		super.onDestroy();
	}

	/**
	 * Animation target for setReady; the property name "transparency" maps to setTransparency.
	 */
	private class Splash {
		/**
		 * Initialized when a Splash is created, which only happens in setReady, after onCreate has
		 * found loadingMask.
		 */
		private TextView textView = (TextView) loadingMask.findViewById(R.id.loadingText);

		public void setTransparency(int transparency) {
			// The value is the alpha byte over white: 255 gives 0xFFFFFFFF (opaque white), 128
			// gives 0x80FFFFFF, and 0 is fully transparent, at which point the mask is also set to
			// GONE.
			WebAppActivity.this.loadingMask.setBackgroundColor(0xffffff + (transparency << 24));
			// The text fades the same way, as black whose alpha follows the mask.
			textView.setTextColor((transparency << 24));
			if (transparency == 0) {
				WebAppActivity.this.loadingMask.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void setViewTitle(String viewTitle) {
		titleView.setText(viewTitle);
	}

	@Override
	public void setViewSecondTitle(String viewTitle) {
		// An empty or null subtitle hides the view instead of leaving blank space.
		if (TextUtils.isEmpty(viewTitle)) {
			secondTitleView.setVisibility(View.GONE);
		} else {
			secondTitleView.setVisibility(View.VISIBLE);
		}
		secondTitleView.setText(viewTitle);
	}

	@Override
	public void setRefreshEnabled(boolean enabled) {
		refreshBar.setEnabled(enabled);
	}

	@Override
	public void setRefreshed() {
		// Stops the spinner; the page calls this once the refresh started by EltetecApi.refresh()
		// is done.
		refreshBar.setRefreshing(false);
	}

	@Override
	public void setScrollToEndEnabled(boolean enabled) {
		enableScrollToEnd = enabled;
	}

	@Override
	public void emitMsg(String message) {
	}

	@Override
	public void broadcastMsg(String message) {
		LoggerUtil.d("broadcastMsg: " + message);
		if ((null != tabView) && (tabView.getTabCount() > 0)) {
			for (int i = 0; i < tabView.getTabCount(); i++) {
				WebAppFragment fragment = tabView.getTabFragment(i);
				fragment.onMsg(message);
			}
		}
	}

	@Override
	public void onEmitMsg(String message) {
		LoggerUtil.d("onEmitMsg: " + message);
		// quote the message so it is passed to the page as a literal string
		String quoted = JSONObject.quote(message);
		// loadUrl has to run on the UI thread, and this may be called from another thread, so the
		// call is posted there.
		runOnUiThread(() -> {
			webView.loadUrl("javascript:EltetecApi.onMsg(" + quoted + ");");
		});

	}
}
