/*
 * Callback for being told that the function list has changed.
 */
package com.eltetec.app.functions;

public interface FunctionListener {
    /**
     * 功能列表改变后，通知回调
     */
    void onFunctionChanged();
}
