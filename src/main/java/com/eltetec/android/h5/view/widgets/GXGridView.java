/*
 * GridView that always measures its full height, so every row is laid out and the grid never
 * scrolls by itself.
 */
package com.eltetec.android.h5.view.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that takes the height of all its rows, so it can sit inside a dialog or a scrolling
 * parent without a scroll bar of its own.
 */
public class GXGridView extends GridView {

    public GXGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度不受限制，展开全部行
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // MAX_VALUE shifted right by two is the largest size that fits beside a MeasureSpec's two
        // mode bits; with AT_MOST the grid sums all its rows.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
