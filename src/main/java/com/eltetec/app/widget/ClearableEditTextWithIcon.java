/*
 * An EditText that listens to its own text and focus changes and recomputes its compound drawables
 * each time. The icon from setIconResource stays on the left, and the clear drawable appears on
 * the right only while the box has focus and holds text. A tap released over the right drawable's
 * area clears the text, which in turn hides the button through onTextChanged.
 */
package com.eltetec.app.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.eltetec.app.R;

/**
 * Input box with an icon on the left and, while it holds text and has focus, a clear button on
 * the right that empties it.
 */
public class ClearableEditTextWithIcon extends AppCompatEditText implements TextWatcher {

    private Drawable iconDrawable;
    private Drawable clearDrawable;

    public ClearableEditTextWithIcon(Context context) {
        super(context);
        init();
    }

    public ClearableEditTextWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditTextWithIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The bounds must be set because setCompoundDrawables uses the drawables' existing bounds,
        // unlike setCompoundDrawablesWithIntrinsicBounds.
        clearDrawable = ContextCompat.getDrawable(getContext(), R.drawable.edit_text_clear);
        if (clearDrawable != null) {
            clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        }
        // The view registers itself as its own TextWatcher, so every edit refreshes the clear
        // button.
        addTextChangedListener(this);
    }

    /**
     * Sets the icon shown on the left.
     */
    public void setIconResource(int resId) {
        iconDrawable = ContextCompat.getDrawable(getContext(), resId);
        if (iconDrawable != null) {
            iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
        }
        updateDrawables();
    }

    private void updateDrawables() {
        boolean showClear = hasFocus() && getText() != null && getText().length() > 0;
        setCompoundDrawables(iconDrawable, null, showClear ? clearDrawable : null, null);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateDrawables();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap inside the clear button's area empties the box.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            int right = getWidth() - getPaddingRight();
            // The hit area runs from the drawable's left edge, measured inward from the right
            // padding, to the view's right edge. For example, width 600, right padding 20 and a 48
            // px drawable give x from 532 to 600.
            if (event.getX() >= right - clearDrawable.getBounds().width() && event.getX() <= getWidth()) {
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateDrawables();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
