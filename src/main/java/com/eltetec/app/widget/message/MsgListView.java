/*
 * ListView that acts as its own scroll listener and forwards the first visible position to an
 * optional FloatTimeChange callback. Each constructor registers the listener, so every way of
 * creating the view reports.
 */
package com.eltetec.app.widget.message;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Message list that reports its first visible row on every scroll, so the adapter can show the
 * floating date label of that row.
 */
public class MsgListView extends ListView implements AbsListView.OnScrollListener {

    private FloatTimeChange floatTimeChange;

    public MsgListView(Context context) {
        super(context);
        // ListView keeps a single scroll listener, so a later setOnScrollListener call elsewhere
        // would replace this one and stop the reports.
        setOnScrollListener(this);
    }

    public MsgListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public MsgListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnScrollListener(this);
    }

    public void setFloatTimeChange(FloatTimeChange floatTimeChange) {
        this.floatTimeChange = floatTimeChange;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (floatTimeChange != null) {
            // The position counts header views, as ListView positions do, and is sent on every
            // call even when it has not changed.
            floatTimeChange.onChange(firstVisibleItem);
        }
    }

    /**
     * Told the position of the first visible row whenever the list scrolls.
     */
    public interface FloatTimeChange {
        void onChange(int firstVisibleItem);
    }
}
