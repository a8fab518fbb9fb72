/*
 * Only touch interception is guarded; onTouchEvent runs unwrapped.
 */
package com.eltetec.android.h5.view.photo.show;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.eltetec.android.utils.LoggerUtil;

/**
 * ViewPager for zoomable pictures: a pinch in a page can make ViewPager throw
 * IllegalArgumentException (pointerIndex out of range), which is logged and ignored here.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            LoggerUtil.w(e.getMessage(), e);
            // Returning false leaves the event with the page instead of starting a swipe.
            return false;
        }
    }
}
