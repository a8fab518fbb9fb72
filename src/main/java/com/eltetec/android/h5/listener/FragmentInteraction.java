/*
 * Callback interface that passes one message string to its implementer.
 */
package com.eltetec.android.h5.listener;

public interface FragmentInteraction {

    void onEmitMsg(String msg);
}
