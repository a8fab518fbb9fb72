/*
 * Draws a horizontal track with two circular thumbs and lets the user drag them to pick a
 * sub-window of a numeric range. The selection is kept as two fractions of the range, from 0 to 1.
 * onDraw and the touch code map those fractions to screen x along a track inset by the thumb
 * radius, and the getters map them back to values. setRangeValues should come before the selection
 * setters and getters, since the range ends start at 0. A drag starts on ACTION_DOWN near a thumb,
 * moves that thumb on each MOVE and reports the final window to the listener on ACTION_UP.
 */
package com.eltetec.app.functions.trace;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.eltetec.app.R;

/**
 * 区间选择条: a bar with two thumbs that choose a [min, max] window inside the range set by
 * setRangeValues. The listener hears the new window when a thumb is released.
 *
 * @param <T> the number type of the values: Long, times in milliseconds
 */
public class RangeSeekBar<T extends Number> extends View {

    /**
     * Preferred height in dp, turned into pixels in onMeasure; a smaller size from the parent
     * wins.
     */
    private static final int DEFAULT_HEIGHT_DP = 40;

    /**
     * One Paint and one RectF are reused by onDraw and drawThumb, so each drawing step sets the
     * style and color it needs before drawing.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    /**
     * Both are fixed in the constructor. The radius also insets the track at each end and sets the
     * touch slop in evalPressedThumb.
     */
    private final float thumbRadius;
    private final float lineHeight;

    /**
     * Both are 0 until setRangeValues runs, which makes the range empty.
     */
    private double absoluteMin;
    private double absoluteMax;

    /**
     * Selected values as fractions of the range, 0 to 1.
     */
    private double normalizedMinValue = 0d;
    private double normalizedMaxValue = 1d;

    /**
     * Set on ACTION_DOWN and cleared on UP or CANCEL; while it is null, MOVE events change
     * nothing.
     */
    private Thumb pressedThumb = null;

    private OnRangeSeekBarChangeListener<T> listener;

    private enum Thumb {
        MIN, MAX
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 10dp and 4dp to pixels once; at density 3 the radius is 30px and the track
        // 12px.
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        lineHeight = 4 * density;
        setFocusable(true);
    }

    /**
     * Sets the whole range; the selection is reset to cover all of it.
     */
    public void setRangeValues(T minValue, T maxValue) {
        // Values go through doubleValue, so Long times stay exact only up to 2^53 milliseconds.
        absoluteMin = minValue.doubleValue();
        absoluteMax = maxValue.doubleValue();
        normalizedMinValue = 0d;
        normalizedMaxValue = 1d;
        invalidate();
    }

    /**
     * Maps the fraction back through normalizedToValue; with range 1000–5000, fraction 0.25 gives
     * 2000.
     */
    public T getSelectedMinValue() {
        return normalizedToValue(normalizedMinValue);
    }

    public T getSelectedMaxValue() {
        return normalizedToValue(normalizedMaxValue);
    }

    /**
     * Each setter clamps against the other thumb, so a window lying wholly to the right of the
     * current one must set max first, and one wholly to the left must set min first. After
     * setRangeValues the window is [0, 1], so either order works.
     */
    public void setSelectedMinValue(T value) {
        // An empty range has no fraction to compute because valueToNormalized would divide by
        // zero, so the thumb goes to the start.
        if (absoluteMax - absoluteMin == 0) {
            normalizedMinValue = 0d;
        } else {
            // With range 1000–5000 and max at 0.5, a value of 4000 gives 0.75, which is clamped to
            // 0.5 so min never passes max.
            normalizedMinValue = Math.max(0d, Math.min(normalizedMaxValue, valueToNormalized(value)));
        }
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        if (absoluteMax - absoluteMin == 0) {
            normalizedMaxValue = 1d;
        } else {
            // Mirrors the min setter: the fraction is clamped to [normalizedMinValue, 1].
            normalizedMaxValue = Math.min(1d, Math.max(normalizedMinValue, valueToNormalized(value)));
        }
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Width is taken as offered. Height is the 40dp default, capped by the parent unless the spec
     * is UNSPECIFIED. At density 2 the bar wants 80px, gets 60px under AT_MOST 60, and still gets
     * 80px under EXACTLY 120.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (DEFAULT_HEIGHT_DP * getResources().getDisplayMetrics().density);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        // The track is inset by thumbRadius at both ends, so a thumb at fraction 0 or 1 is drawn
        // fully inside the padding.
        float left = getPaddingLeft() + thumbRadius;
        float right = getWidth() - getPaddingRight() - thumbRadius;

        // 背景线
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.LTGRAY);
        rect.set(left, centerY - lineHeight / 2, right, centerY + lineHeight / 2);
        canvas.drawRect(rect, paint);

        // 选中区间
        float minX = normalizedToScreen(normalizedMinValue);
        float maxX = normalizedToScreen(normalizedMaxValue);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.app_color));
        // Only left and right change, so the selected part keeps the top and bottom of the track
        // rect set above.
        rect.left = minX;
        rect.right = maxX;
        canvas.drawRect(rect, paint);

        // Thumbs are drawn last so they cover the track; the pressed one is filled gray.
        drawThumb(canvas, minX, centerY, Thumb.MIN == pressedThumb);
        drawThumb(canvas, maxX, centerY, Thumb.MAX == pressedThumb);
    }

    /**
     * Fills and then strokes the same circle, leaving the shared paint in STROKE, which is why
     * onDraw and this method reset the style to FILL first.
     */
    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pressed ? Color.LTGRAY : Color.WHITE);
        canvas.drawCircle(x, y, thumbRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.app_color));
        canvas.drawCircle(x, y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false consumes nothing, so the touch goes to the views beneath.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = evalPressedThumb(event.getX());
                // A down that lands on no thumb goes to View's default handling, and no drag
                // starts.
                if (pressedThumb == null) {
                    return super.onTouchEvent(event);
                }
                setPressed(true);
                // Stops a scrolling parent from taking over the gesture while a thumb is dragged.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                trackTouchEvent(event);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    trackTouchEvent(event);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pressedThumb != null) {
                    trackTouchEvent(event);
                    pressedThumb = null;
                    setPressed(false);
                    invalidate();
                    // The listener is told only on release, not during MOVE, and gets the window
                    // converted back to values.
                    if (listener != null) {
                        listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel ends the drag without telling the listener, but movement already tracked
                // stays in the fractions.
                pressedThumb = null;
                setPressed(false);
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Moves only the pressed thumb, clamped so the thumbs never cross. Dragging MIN to fraction
     * 0.7 while max is 0.6 leaves min at 0.6.
     */
    private void trackTouchEvent(MotionEvent event) {
        double value = screenToNormalized(event.getX());
        if (Thumb.MIN == pressedThumb) {
            normalizedMinValue = Math.max(0d, Math.min(value, normalizedMaxValue));
        } else if (Thumb.MAX == pressedThumb) {
            normalizedMaxValue = Math.min(1d, Math.max(value, normalizedMinValue));
        }
    }

    /**
     * The thumb under the touch, the nearer one when both are; null when neither is touched.
     */
    private Thumb evalPressedThumb(float touchX) {
        float minDistance = Math.abs(touchX - normalizedToScreen(normalizedMinValue));
        float maxDistance = Math.abs(touchX - normalizedToScreen(normalizedMaxValue));
        // Slop is the thumb's diameter from its centre, so at radius 30px a touch within 60px of a
        // centre counts.
        float touchRange = thumbRadius * 2;
        boolean minPressed = minDistance <= touchRange;
        boolean maxPressed = maxDistance <= touchRange;
        if (minPressed && maxPressed) {
            // 两个滑块重叠时, 触点在右侧取最大值, 否则取最小值
            if (minDistance == maxDistance) {
                // With both thumbs at x=200, a touch at 210 picks MAX so the user can drag right;
                // one at 190 or at exactly 200 picks MIN.
                return touchX > normalizedToScreen(normalizedMaxValue) ? Thumb.MAX : Thumb.MIN;
            }
            return minDistance < maxDistance ? Thumb.MIN : Thumb.MAX;
        } else if (minPressed) {
            return Thumb.MIN;
        } else if (maxPressed) {
            return Thumb.MAX;
        }
        return null;
    }

    /**
     * With width 700, padding 20 on each side and radius 30, left is 50 and the track is 600 wide,
     * so fraction 0.5 maps to x=350.
     */
    private float normalizedToScreen(double normalizedCoord) {
        float left = getPaddingLeft() + thumbRadius;
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
        return (float) (left + normalizedCoord * width);
    }

    /**
     * Inverse of normalizedToScreen, clamped to [0, 1]; with the numbers above, x=500 gives
     * (500-50)/600 = 0.75.
     */
    private double screenToNormalized(float screenCoord) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
        // A width of zero or less, before layout or when padding and thumbs are wider than the
        // view, gives 0 instead of dividing by zero.
        if (width <= 0) {
            return 0d;
        }
        double result = (screenCoord - getPaddingLeft() - thumbRadius) / width;
        return Math.min(1d, Math.max(0d, result));
    }

    /**
     * Has no guard, so callers check for an empty range first. A value outside the range gives a
     * fraction outside [0, 1]: 6000 in 1000–5000 gives 1.25, which the setters clamp.
     */
    private double valueToNormalized(T value) {
        return (value.doubleValue() - absoluteMin) / (absoluteMax - absoluteMin);
    }

    /**
     * Converts a fraction back to a value; the bar's values are times in milliseconds (Long).
     */
    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        // Rounds to the nearest whole number: range 1000–5000 at fraction 0.3333 gives
        // round(2333.2) = 2333.
        return (T) Long.valueOf(Math.round(absoluteMin + normalized * (absoluteMax - absoluteMin)));
    }

    /**
     * Hears the selected window after the user moves a thumb.
     */
    public interface OnRangeSeekBarChangeListener<T> {
        /**
         * Called from onTouchEvent at ACTION_UP with the bar itself and the selected window as
         * Long values.
         */
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }
}
