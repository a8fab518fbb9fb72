/*
 * Draws a column of index letters, each in a slot of equal height capped at 20 dp, and maps a
 * touch's y coordinate back to a slot index. onDraw and onTouchEvent compute the same slot height,
 * so the drawn letters line up with the touch targets. Touching updates choose and notifies the
 * listener only when the index changes. setChoose updates choose without notifying anyone.
 */
package com.eltetec.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

/**
 * Vertical letter index bar beside a contact list. Touching or sliding over a letter reports it
 * to the listener; the letter of the list's first visible row is highlighted with setChoose.
 */
public class LetterListView extends View {

    /**
     * Default bar, A to Z followed by #, used until setLetters replaces it.
     */
    private String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    /**
     * Index into letters of the highlighted letter, -1 when none.
     */
    private int choose = -1;
    private Paint paint = new Paint();
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

    public LetterListView(Context context) {
        super(context);
    }

    public LetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Letters are shown in alphabetical order whatever order they come in; "#" goes last.
     */
    public void setLetters(String[] letters) {
        // Sorted on a copy, so the caller's array keeps its order.
        String[] sorted = letters.clone();
        Arrays.sort(sorted, (l, r) -> {
            // # compares greater than every other letter and equal to itself, so it sorts last;
            // other letters use String.compareTo. For example, {"#","C","A"} becomes
            // {"A","C","#"}.
            if ("#".equals(l) || "#".equals(r)) {
                return "#".equals(l) ? ("#".equals(r) ? 0 : 1) : -1;
            }
            return l.compareTo(r);
        });
        this.letters = sorted;
        // The old index could point at a different letter in the new array, so the highlight is
        // cleared.
        choose = -1;
        invalidate();
    }

    /**
     * Highlights the letter; a letter not in the bar clears the highlight.
     */
    public void setChoose(String letter) {
        // indexOf returns -1 for a letter that is absent, or for null, and -1 matches the
        // no-highlight value.
        int index = Arrays.asList(letters).indexOf(letter);
        if (index != choose) {
            choose = index;
            invalidate();
        }
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.length == 0) {
            return;
        }
        int height = getHeight();
        int width = getWidth();
        // Each letter gets an equal slice of the height, capped so a few letters stay together at
        // the top.
        float singleHeight = Math.min((float) height / letters.length, dp(20));
        paint.setAntiAlias(true);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399FF") : Color.parseColor("#666666"));
            paint.setTypeface(i == choose ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            float x = width / 2f - paint.measureText(letters[i]) / 2f;
            // Centres the text vertically in its slot. Because ascent is negative, subtracting
            // (descent + ascent) / 2 moves the baseline below the slot's middle by half the glyph
            // height.
            float y = singleHeight * i + singleHeight / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(letters[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.length == 0) {
            return false;
        }
        // Example: a 810 px height, 27 letters and density 2 give min(30, 40) = 30 px per slot, so
        // y = 95 gives index 3, which is D in the default list.
        float singleHeight = Math.min((float) getHeight() / letters.length, dp(20));
        // Touches below the last slot give an index past the end and are ignored by the range
        // check below. The cast truncates toward zero, so y between -30 and 0 still maps to index
        // 0.
        int index = (int) (event.getY() / singleHeight);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (index != choose && index >= 0 && index < letters.length) {
                    choose = index;
                    invalidate();
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(letters[index]);
                    }
                }
                // Returning true for every action, DOWN included, makes the following MOVE and UP
                // events keep coming to this view.
                return true;
            default:
                return true;
        }
    }

    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
