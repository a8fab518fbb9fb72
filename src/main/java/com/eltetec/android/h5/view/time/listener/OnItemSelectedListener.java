/*
 * Callback contract whose single method receives an integer item index.
 */
package com.eltetec.android.h5.view.time.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
