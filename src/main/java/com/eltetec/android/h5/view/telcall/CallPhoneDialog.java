/*
 * Confirm dialog built on CustomDialog for placing a phone call. Its message is the number, or the
 * name, two spaces and the number. The relabelled confirm button asks GXClient to open the call
 * screen for that number.
 */
package com.eltetec.android.h5.view.telcall;

import android.app.Activity;
import android.text.TextUtils;

import com.eltetec.android.GXClient;
import com.eltetec.android.h5.view.widgets.CustomDialog;

/**
 * 拨打电话确认框：显示号码（有名字时连同名字），点"呼叫"打开拨号界面
 */
public class CallPhoneDialog extends CustomDialog {

    /**
     * @param phone 电话号码
     * @param name  联系人名字，null 或 "" 时只显示号码
     */
    public CallPhoneDialog(final Activity activity, final String phone, String name) {
        // The click lambda captures activity and phone, so the dialog uses the values given at
        // construction.
        super(activity, "拨打电话", TextUtils.isEmpty(name) ? phone : name + "  " + phone,
                v -> GXClient.getInstance().toCallActivity(activity, phone));
        getBtnSure().setText("呼叫");
    }
}
