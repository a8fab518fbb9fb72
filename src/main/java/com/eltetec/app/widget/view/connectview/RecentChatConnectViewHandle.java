/*
 * Contract for one connection-state view handler: accept decides whether it handles the exception,
 * and updateView then configures the status view.
 */
package com.eltetec.app.widget.view.connectview;

import android.app.Activity;
import android.view.View;

import com.eltetec.android.exception.ImException;

public interface RecentChatConnectViewHandle {
    boolean accept(Activity activity, ImException e);

    void updateView(Activity activity, View view);
}
