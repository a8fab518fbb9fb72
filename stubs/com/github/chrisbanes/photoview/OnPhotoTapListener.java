// Stand-in for the PhotoView library (not served by any registry): only the members this app calls.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

/**
 * Told of a single tap on the photo.
 */
public interface OnPhotoTapListener {

    /**
     * x and y are the tap's place as fractions (0 to 1) of the view's width and height.
     */
    void onPhotoTap(ImageView view, float x, float y);
}
