/*
 * Keeps one Matrix as the image's whole transform. fitCenter resets it to a centred fit whenever a
 * bitmap is set or the view is resized, and records that scale as the lower limit. Pinches and
 * single-finger moves then post scale and translation onto it, and keepInBounds corrects the
 * translation after each change before the matrix is applied. Only scale and translation are ever
 * posted, so the X scale read from the matrix is the image's zoom.
 */
package com.eltetec.app.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Image view for a full-screen picture: the image starts centred to fit, then pinches zoom it
 * (1x to 4x) and one finger drags it.
 */
public class ZoomImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    /**
     * Scale of the fitted image; zooming never goes below it.
     */
    private float baseScale = 1f;
    private float lastX, lastY;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = currentScale();
                float factor = detector.getScaleFactor();
                // Clamps the new scale to between baseScale and 4 × baseScale, then turns it back
                // into a factor: with base 0.5, current 1.8 and factor 1.25 the target 2.25
                // becomes 2.0, so the applied factor is 2.0 / 1.8 ≈ 1.11.
                float target = Math.max(baseScale, Math.min(baseScale * MAX_SCALE, scale * factor));
                factor = target / scale;
                // Scaling about the pinch focus keeps the point under the fingers in place.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInBounds();
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitCenter();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitCenter();
    }

    private void fitCenter() {
        Drawable drawable = getDrawable();
        // Before layout the view has no size; onSizeChanged calls this again once it has one.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        // The X scale of a fit matrix is the fit scale, e.g. 0.5 for a 2160px-wide image in a
        // 1080px-wide view when the width limits.
        baseScale = currentScale();
        setImageMatrix(matrix);
    }

    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * A zoomed image may not leave a gap at an edge it covers; a smaller side stays centred.
     */
    private void keepInBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        float dx = 0, dy = 0;
        // A side smaller than the view is centred, so an image 600px wide in a 1080px view gets
        // left 240; a larger side is pushed back to close a gap at either edge.
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // The detector sees every event first so it can track pinches across pointers.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The image moves only with one finger and no pinch in progress; the drag distance
                // is measured from the previous event, which is recorded on every move.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepInBounds();
                    setImageMatrix(matrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        // Returning true keeps the events of this gesture coming to this view.
        return true;
    }
}
