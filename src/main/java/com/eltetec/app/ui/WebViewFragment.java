/*
 * Shows one web page whose URL comes from the fragment arguments. The screen has a title taken
 * from the page, a progress bar, pull-to-refresh, and a right-hand text button that reloads the
 * starting URL. needClearHistory links that button to onPageFinished, which wipes the back history
 * once the starting page has loaded. The scroll listener keeps pull-to-refresh active only while
 * the page sits at its top.
 */
package com.eltetec.app.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;

import cn.droidlover.xdroidmvp.mvp.XLazyFragment;

import com.eltetec.android.h5.view.widgets.ScrollWebView;
import com.eltetec.android.statusbar.StatusBarUtils;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.app.R;

import me.jingbin.progress.WebProgress;

/**
 * webview
 */
public class WebViewFragment extends XLazyFragment {

    @BindView(R.id.menu_title)
    TextView txtMenuTitle;
    @BindView(R.id.menu_setting)
    TextView txtMenuSetting;
    @BindView(R.id.webView2)
    ScrollWebView webView;
    @BindView(R.id.progress)
    WebProgress webProgress;
    @BindView(R.id.id_swipe_ly)
    SwipeRefreshLayout refreshBar;

    private boolean needClearHistory = false;

    public static WebViewFragment getInstance(String url) {
        WebViewFragment webViewFragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // Keeping the URL in the arguments bundle lets it survive the fragment being recreated,
        // and both the first load and the button read it from there.
        webViewFragment.setArguments(bundle);
        return webViewFragment;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        txtMenuTitle.setText("加载中...");
        //界面右上角文本展示
        txtMenuSetting.setText("首页");
        txtMenuSetting.setVisibility(View.VISIBLE);

        //界面右上角文本动作
        txtMenuSetting.setOnClickListener(v -> {
            // The flag stays set until onPageFinished consumes it, so the next finished load is
            // the one that clears the history.
            needClearHistory = true;
            webView.loadUrl(getArguments().getString("url"));
        });

        //webview初始化
        initWebView();
        //状态栏融合
        if (!StatusBarUtils.translucentStatusBar(getActivity(), false)) {
            LoggerUtil.i("setStatusBar failed");
        } else {
            //顶部留出状态栏高度
            getRootView().setPadding(0, StatusBarUtils.getStatusBarHeight(getActivity()), 0, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR /*这里，状态栏字体颜色变成深黑色*/);
            }
        }

        webView.loadUrl(getArguments().getString("url"));
        webProgress.show();
    }

    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAppCacheEnabled(true);
        // Serves a cached copy only while it is still valid and otherwise loads from the network.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //单列布局
        settings.setDisplayZoomControls(true); //显示缩放控件

        webView.setWebViewClient(new WebViewClient() {
            //拦截url
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this same view and returning true keeps navigation inside
                // the WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            //加载完成
            @Override
            public void onPageFinished(WebView view, String url) {
                if (needClearHistory) {
                    //一次性清除所有 WebView 的历史记录
                    webView.clearHistory();
                    needClearHistory = false;
                }

                webProgress.hide();
                // Stops the spinner started by a pull, since a reload also ends in this callback.
                refreshBar.setRefreshing(false);
            }
        });

        webView.setOnScrollChangedListener((scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // Scrolling away from the top, say from 0 to 120, disables the refresh layout, so a
            // pull partway down the page cannot trigger it. Scrolling back from 120 to 0 turns it
            // on again.
            if (oldScrollY == 0) {
                refreshBar.setEnabled(false);
                refreshBar.setRefreshing(false);
            } else if (scrollY == 0) {
                refreshBar.setEnabled(true);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            //进度条改变
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100.
                webProgress.setWebProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            //标题改变
            @Override
            public void onReceivedTitle(WebView view, String title) {
                txtMenuTitle.setText(title);
                super.onReceivedTitle(view, title);
            }

        });

        //回退键监听
        webView.setOnKeyListener((v, keyCode, event) -> {
            // Back steps through the page history first; once there is none, returning false lets
            // the key reach the activity.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            return false;
        });

        //下拉刷新
        refreshBar.setColorSchemeResources(R.color.app_color);
        refreshBar.setEnabled(true);
        // A pull reloads the current page, not the starting URL.
        refreshBar.setOnRefreshListener(() -> webView.reload());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_webview;
    }

    @Override
    public Object newP() {
        return null;
    }
}
