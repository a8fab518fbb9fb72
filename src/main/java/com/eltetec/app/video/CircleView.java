/*
 * Draws a press-and-hold timer: a light grey disc, a green arc that grows clockwise from the top,
 * and the elapsed whole seconds written in the centre. A touch down resets the arc and calls
 * start(), whose background thread raises mDegree one degree at a time and asks for redraws.
 * Lifting or cancelling clears isPressed, which ends that loop. onDraw turns the current angle
 * into seconds and stores them in duration. That stored value is what release reports to the
 * TouchListener and what getDuration returns.
 */
package com.eltetec.app.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class CircleView extends View {

    private static final String TAG = "CircleView";

    /**
     * Milliseconds for one full turn of the arc. At 360 steps each step sleeps 10000 / 360 = 27 ms
     * by integer division, so a full sweep sleeps about 9.7 s.
     */
    private static final long DEFAULT_MAX_DURATION = 10000;

    private float mTextSize;
    private float mCircleWidth;
    private Paint mPaint;
    private RectF mRectF;
    private float mRadius;
    private int mWidth;
    /**
     * Arc sweep in degrees, from 0 to 360. The timer thread writes it and onDraw reads it;
     * reaching 360 ends the loop.
     */
    private int mDegree = 0;

    private long maxTime = DEFAULT_MAX_DURATION;
    /**
     * Whole seconds computed by the last onDraw; reading it does not recompute anything.
     */
    private int duration;

    /**
     * Loop condition for the timer thread; set on touch down and cleared on up or cancel.
     */
    private boolean isPressed = true;
    private TouchListener touchListener;

    public int getDuration() {
        return duration;
    }

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mTextSize = 15 * density;
        mCircleWidth = 5 * density;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.GREEN);
        mPaint.setStrokeWidth(mCircleWidth);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(mTextSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Geometry is computed only while mWidth is 0. The ring is inset by half the stroke so the
        // stroke stays inside the view: width 200 with a 10 px stroke (density 2) gives radius 100
        // - 5 = 95.
        if (mWidth == 0) {
            mWidth = getMeasuredWidth();
            mRadius = mWidth / 2 - mCircleWidth / 2;
            int center = mWidth / 2;
            mRectF = new RectF(center - mRadius, center - mRadius,
                    center + mRadius, center + mRadius);
        }
        mPaint.setColor(Color.parseColor("#ededed"));
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // 绘制浅灰色圆形背景
        canvas.drawCircle(mWidth / 2, mWidth / 2, mRadius, mPaint);
        // 绘制进度
        Log.d(TAG, "onDraw: degree = " + mDegree);
        // Style and stroke width are set again because the background pass left the paint in
        // FILL_AND_STROKE. The arc starts at -90 degrees, the top, and sweeps mDegree degrees
        // clockwise.
        mPaint.setColor(Color.GREEN);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mCircleWidth);
        canvas.drawArc(mRectF, -90, mDegree, false, mPaint);
        // 总时长
        duration = (int) ((mDegree / 360f * (float) maxTime) / 1000f);
        // Duration above maps the angle linearly onto maxTime and truncates: 180 degrees gives 180
        // / 360 * 10000 / 1000 = 5 s. The text baseline is dropped a quarter of the text size
        // below centre so the digits sit near the vertical middle.
        mPaint.setColor(Color.BLACK);
        mPaint.setStrokeWidth(0);
        canvas.drawText(duration + "s", getMeasuredWidth() / 2, getMeasuredHeight() / 2 + mTextSize / 4 * 1,
                mPaint);
    }

    /**
     * Always returns true, so the view keeps receiving the rest of the gesture after the down
     * event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d(TAG, "onTouchEvent: ACTION_DOWN" );
                if (touchListener != null) {
                    touchListener.onTouch();
                }
                // Resetting mDegree and duration before start() makes each press count from zero;
                // the listener's onTouch runs before this reset.
                isPressed = true;
                mDegree = 0;
                duration = 0;
                start();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                Log.d(TAG, "onTouchEvent: ACTION_UP");
                // Release receives duration as last computed in onDraw; it is not recomputed from
                // mDegree here.
                if (touchListener != null) {
                    touchListener.release(duration);
                }
                // Clearing the flag lets the running thread's loop end at its next check.
                isPressed = false;
                performClick();
                break;
        }
        return true;
    }

    /**
     * Each call starts a new thread, which stops once isPressed is false or the arc reaches 360.
     * It uses postInvalidate because it runs off the UI thread.
     */
    public void start() {
        new Thread(){
            @Override
            public void run() {
                super.run();
                while (isPressed && mDegree < 360){
                    mDegree ++;
                    postInvalidate();
                    try {
                        sleep(maxTime / 360);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }



    public TouchListener getTouchListener() {
        return touchListener;
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * Callbacks for the start of a press and its release; release receives the elapsed whole
     * seconds.
     */
    public interface TouchListener{
        void onTouch();
        void release(int duration);
    }
}
