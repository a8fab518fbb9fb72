/*
 * Shows an activity whose window is shrunk to one pixel at the top-left corner and registers it
 * with the ScreenManager singleton through setSingleActivity. The window is resized in onCreate,
 * after super.onCreate, so the activity never covers visible screen area.
 */
package com.eltetec.app.service;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.eltetec.android.utils.LoggerUtil;

/**
 * The 1-pixel activity ScreenManager shows while the screen is off. Its window is a single pixel
 * in the top-left corner, so nothing can be seen.
 */
public class SinglePixelActivity extends Activity {

    private static final String TAG = "SinglePixelActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerUtil.d(TAG, "onCreate--->启动1像素保活");
        Window window = getWindow();
        // START|TOP anchors the window so that x = 0 and y = 0 below place it at the top-left
        // corner instead of the centre.
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);
        // Hands this instance to the ScreenManager obtained for this context, which then holds a
        // reference to it.
        ScreenManager.getScreenManagerInstance(this).setSingleActivity(this);
    }

    @Override
    protected void onDestroy() {
        LoggerUtil.d(TAG, "onDestroy--->1像素保活被终止");
        super.onDestroy();
    }
}
