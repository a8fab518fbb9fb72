/*
 * Static pass-through that hands the activity and address to the GXClient singleton's mail
 * chooser, adding no checks of its own.
 */
package com.eltetec.app.utils;

import android.app.Activity;

import com.eltetec.android.GXClient;

/**
 * 发送邮件: lets the user pick a mail app for the address.
 */
public class EmailUtil {

    public static void sendEmail(Activity activity, String email) {
        GXClient.getInstance().toMailChoose(activity, email);
    }
}
