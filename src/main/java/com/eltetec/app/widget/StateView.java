/*
 * A vertical LinearLayout that centres one wrap-content TextView showing the load-error string;
 * there are no setters, so the message is fixed. The one-argument constructor delegates with null
 * attributes, so code and layout inflation build the same child.
 */
package com.eltetec.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.app.R;

/**
 * Placeholder shown in place of content when loading failed: a centred message.
 */
public class StateView extends LinearLayout {

    public StateView(Context context) {
        this(context, null);
    }

    public StateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        TextView tvMsg = new TextView(context);
        tvMsg.setText(R.string.state_load_error);
        addView(tvMsg, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
