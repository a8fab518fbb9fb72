/*
 * WebView that forwards each scroll change, with current and previous offsets, to one optional
 * listener after WebView's own handling. WebAppWebView builds its scroll-to-end check on this
 * hook.
 */
package com.eltetec.android.h5.view.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports every scroll change to a listener.
 */
public class ScrollWebView extends WebView {

    /**
     * Holds one listener; setting another replaces it, and null stops notifications.
     */
    private OnScrollChangedListener onScrollChangedListener;

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        this.onScrollChangedListener = onScrollChangedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The WebView handles the change first, so the listener sees the new offsets already
        // applied.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /**
     * 滚动监听：当前与之前的横向、纵向滚动位置
     */
    public interface OnScrollChangedListener {
        void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }
}
