// Stand-in for the PhotoView library (not served by any registry): only the members this app calls.
package com.github.chrisbanes.photoview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Takes the touches of an ImageView: a single tap goes to the OnPhotoTapListener and a long
 * press to the OnLongClickListener. A newer attacher on the same view replaces this one.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    private ImageView imageView;
    private GestureDetector gestureDetector;
    private OnPhotoTapListener onPhotoTapListener;
    private View.OnLongClickListener onLongClickListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        // Only a single tap and a long press are handled here; PhotoView's attacher also
        // pinch-zooms, pans and scales on a double tap.
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onPhotoTapListener != null) {
                    // The fractions here are of the view's size, whereas PhotoView measures the
                    // tap against the displayed photo's bounds.
                    onPhotoTapListener.onPhotoTap(imageView, e.getX() / imageView.getWidth(),
                            e.getY() / imageView.getHeight());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (onLongClickListener != null) {
                    onLongClickListener.onLongClick(imageView);
                }
            }
        });
        imageView.setOnTouchListener(this);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        onPhotoTapListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        onLongClickListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
