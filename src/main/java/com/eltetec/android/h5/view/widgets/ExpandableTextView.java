/*
 * TextView that toggles between three lines and unlimited lines on each tap, using its own click
 * listener. The expanded flag is the only state and starts folded. Setting another click listener
 * on it replaces the toggle.
 */
package com.eltetec.android.h5.view.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Text that shows a few lines at first and expands to the full text on a tap; another tap folds
 * it again.
 */
public class ExpandableTextView extends TextView {

    private static final int COLLAPSED_LINES = 3;

    private boolean expanded = false;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Collapsed from the start, before any tap.
        setMaxLines(COLLAPSED_LINES);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips first, then the line limit follows it.
                expanded = !expanded;
                setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
            }
        });
    }
}
