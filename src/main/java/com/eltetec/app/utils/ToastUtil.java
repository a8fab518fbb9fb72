/*
 * Static helpers that show a toast with the given text. show, showToast and showShort all use the
 * short length and showLong the long one, while the fail and success helpers load their text from
 * string resources.
 */
package com.eltetec.app.utils;

import android.content.Context;
import android.widget.Toast;

import com.eltetec.app.R;

public class ToastUtil {

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();

    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * duration goes straight to Toast.makeText, so pass Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void showToast(Context context, int duration, String text) {
        Toast.makeText(context, text, duration).show();
    }

    public static void showShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showFailToast(Context context) {
        show(context, context.getResources().getString(R.string.toast_hand_fail));
    }

    public static void showSuccessToast(Context context) {
        show(context, context.getResources().getString(R.string.handler_success));
    }
}
