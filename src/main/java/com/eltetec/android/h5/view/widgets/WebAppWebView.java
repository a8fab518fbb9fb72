/*
 * H5 container WebView that builds on ScrollWebView's scroll hook. After each downward scroll, it
 * compares the visible bottom with the content height in pixels and calls OnScrollToEndListener
 * when they meet.
 */
package com.eltetec.android.h5.view.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.eltetec.android.h5.listener.OnScrollToEndListener;

/**
 * H5 容器的 WebView，滚动到页面底部时通知 OnScrollToEndListener
 */
public class WebAppWebView extends ScrollWebView {

    private OnScrollToEndListener onScrollToEndListener;

    public WebAppWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollToEndListener(OnScrollToEndListener onScrollToEndListener) {
        this.onScrollToEndListener = onScrollToEndListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only downward scrolls are checked; scrolling up or sideways never fires.
        if (onScrollToEndListener == null || t <= oldt) {
            return;
        }
        // 内容高度按屏幕密度换算成像素，可见区域的底边到达内容底部即为滚动到底
        float contentHeight = getContentHeight() * getResources().getDisplayMetrics().density;
        // The one-pixel margin absorbs rounding. For example, content 1000 at density 2 is 2000
        // px; with a view height of 800, it fires once t ≥ 1199.
        if (t + getHeight() >= contentHeight - 1) {
            onScrollToEndListener.onScrollToEnd();
        }
    }
}
