/*
 * Draws a bitmap scaled to fit and centred, shades it outside a crop frame and outlines the frame.
 * All geometry is recomputed on each draw from the current bitmap and ratio settings, so the
 * setters only store a value and invalidate. cropRect applies the same ratio rule to the drawn
 * rectangle and to the bitmap's own bounds, so the frame on screen and the pixels returned by
 * getCroppedImage cover the same part of the image.
 */
package com.eltetec.app.widget.view.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a bitmap fitted to the view with a crop frame centred on it. With a fixed aspect ratio
 * the frame is the largest rectangle of that ratio inside the image; otherwise it is the whole
 * image. getCroppedImage cuts the framed part out of the bitmap.
 */
public class CropImageView extends View {

    private Bitmap bitmap;
    private boolean fixedAspectRatio = false;
    /**
     * Used only while fixedAspectRatio is true; the ratio is aspectRatioX / aspectRatioY.
     */
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;

    /**
     * Where the bitmap is drawn, in view coordinates.
     */
    private final RectF imageRect = new RectF();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Translucent black for the area outside the frame.
        shadePaint.setColor(Color.parseColor("#99000000"));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    /**
     * Turns the shown image clockwise by the given degrees. Without an image there is nothing to
     * turn.
     */
    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Rotation makes a new bitmap; for 90 or 270 degrees its width and height swap, and the
        // frame follows on the next draw.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        invalidate();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        invalidate();
    }

    /**
     * The part of the bitmap inside the crop frame, at the bitmap's own resolution; null without
     * an image.
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        // For a 1000×600 bitmap at 1:1 the frame is 600×600, starting at x 200 and y 0.
        RectF crop = cropRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));
        int x = Math.max(0, Math.round(crop.left));
        int y = Math.max(0, Math.round(crop.top));
        // Rounded, kept inside the bitmap and at least 1 pixel, since Bitmap.createBitmap rejects
        // a zero or out-of-range size.
        int w = Math.min(bitmap.getWidth() - x, Math.round(crop.width()));
        int h = Math.min(bitmap.getHeight() - y, Math.round(crop.height()));
        return Bitmap.createBitmap(bitmap, x, y, Math.max(1, w), Math.max(1, h));
    }

    /**
     * The centred crop frame inside the given image rectangle.
     */
    private RectF cropRect(RectF image) {
        if (!fixedAspectRatio) {
            return new RectF(image);
        }
        float ratio = (float) aspectRatioX / aspectRatioY;
        float width = image.width();
        // Full width is tried first, and if that is too tall the height limits instead: a 1000×600
        // image at 4:3 gives height 750 > 600, so the frame is 800×600.
        float height = width / ratio;
        if (height > image.height()) {
            height = image.height();
            width = height * ratio;
        }
        float left = image.centerX() - width / 2f;
        float top = image.centerY() - height / 2f;
        return new RectF(left, top, left + width, top + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Fit the image inside the view, keeping its proportions.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2f, (getHeight() - h) / 2f, (getWidth() + w) / 2f, (getHeight() + h) / 2f);
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);

        // Darken the image outside the frame, then outline the frame.
        RectF frame = cropRect(imageRect);
        // Four bands: full-width strips above and below the frame, then side strips between the
        // frame's top and bottom, so no area is shaded twice. Without a fixed ratio the frame
        // equals imageRect and all four are empty.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, shadePaint);
        canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, shadePaint);
        canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
    }
}
