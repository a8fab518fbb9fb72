/*
 * Callback receiving one location result, or null when none arrives.
 */
package com.eltetec.android.h5.view.location;

public interface OnLocationResult {
    void onLocationGet(LocationResult result);
}
