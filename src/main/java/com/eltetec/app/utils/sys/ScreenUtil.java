/*
 * Reads density and display size from Resources.getSystem on each call; only screenWidth is read
 * once and kept.
 */
package com.eltetec.app.utils.sys;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen sizes and dp conversion from the system resources, so no Activity or Context is needed
 * (callers use it in static initializers).
 */
public class ScreenUtil {

    /**
     * 屏幕宽度(px), read when the class loads.
     */
    public static int screenWidth = getDisplayWidth();

    public static int dip2px(int dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 is
        // 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getDisplayWidth() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getDisplayHeight() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return dm.heightPixels;
    }
}
