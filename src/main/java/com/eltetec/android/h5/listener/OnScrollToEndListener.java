/*
 * Callback interface with a single no-argument method, onScrollToEnd.
 */
package com.eltetec.android.h5.listener;

public interface OnScrollToEndListener {

    public void onScrollToEnd();
}
