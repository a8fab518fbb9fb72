/*
 * Delegates dp-to-px conversion to BitmapUtil.dip2px with the given context and adds no rounding
 * or checks of its own.
 */
package com.eltetec.app.utils;

import android.content.Context;

import com.eltetec.android.utils.BitmapUtil;

/**
 * dp 转 px, the same conversion as BitmapUtil.dip2px.
 */
public class PxUtil {

    public static int dip2px(Context context, int dpValue) {
        return BitmapUtil.dip2px(context, dpValue);
    }
}
