/*
 * Two independent static helpers: translucentStatusBar rewrites the window's status bar flags and
 * color, and getStatusBarHeight only reads a system dimension.
 */
package com.eltetec.android.statusbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式状态栏：内容延伸到状态栏下方，调用方再按状态栏高度留出上边距
 */
public class StatusBarUtils {

    /**
     * 使状态栏透明；应用最低支持 5.0，总是成功，返回 true
     *
     * @param hideStatusBarBackground true 时完全透明，false 时保留半透明的底色
     */
    public static boolean translucentStatusBar(Activity activity, boolean hideStatusBarBackground) {
        Window window = activity.getWindow();
        // The translucent flag is cleared and the draws-backgrounds flag is added first, because
        // setStatusBarColor has no effect while FLAG_TRANSLUCENT_STATUS is set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(hideStatusBarBackground ? Color.TRANSPARENT : 0x33000000);
        // This call replaces any system UI visibility flags set earlier on the decor view.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        return true;
    }

    /**
     * 状态栏高度（px），取系统资源 status_bar_height
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Falls back to 0 when the resource is absent, so callers pad nothing instead of failing.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
