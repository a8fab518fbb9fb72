/*
 * ViewPager for pages that contain WebViews. When asked whether a child can scroll, it answers for
 * a WebView from that WebView's own horizontal scroll range. This leaves the swipe with the page
 * until the page can't scroll further.
 */
package com.eltetec.android.h5.view.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

/**
 * ViewPager whose pages hold WebViews: a page that can still scroll horizontally keeps the swipe
 * instead of the pager.
 */
public class ViewPagerCompat extends ViewPager {

    public ViewPagerCompat(Context context) {
        super(context);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof WebView) {
            // dx is the finger's movement, so content scrolls the opposite way; -dx asks whether
            // the WebView can move in that direction.
            return v.canScrollHorizontally(-dx);
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
