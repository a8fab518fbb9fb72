/*
 * Callback contract whose single method receives an arbitrary object when called.
 */
package com.eltetec.android.h5.view.time.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
