/*
 * Shows a QR code bitmap in a dialog, with the current user's name and id below it. The
 * constructor inflates the layout, so the find-by-id setters work before the dialog is shown.
 * Callers fill it with setView and then call showD, which shows the window, sizes it, makes Back
 * dismiss it and writes the caption.
 */
package com.eltetec.app.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.android.GXClient;
import com.eltetec.android.model.GXUserInfo;
import com.eltetec.app.R;
import com.eltetec.app.utils.sys.ScreenUtil;

public class CodeScrenDialog extends Dialog {
    private Activity activity;

    public CodeScrenDialog(Activity activity) {
        super(activity,R.style.Transparent);
        this.activity = activity;
        setContentView(R.layout.code_scren_dialog_view);
    }

    public void showD(){
        setCanceledOnTouchOutside(true);
        show();
        activity.getWindowManager();

        //获取对话框当前的参数值
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Width is 75% of the display width, truncated by the int cast, so a 1080 px display gives
        // 810 px. Height stays whatever the window attributes already hold.
        p.width = (int) (ScreenUtil.getDisplayWidth()*0.75);
        getWindow().setAttributes(p);

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Back dismisses the dialog and returns true to consume the key. Any other key
                // returns false, so the dialog's default handling still runs.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                } else {
                    return false;
                }
                return true;
            }
        });

        setNameText("扫一扫加我"+getContext().getResources().getString(R.string.app_name));
    }

    public void setView(Bitmap qrCode) throws Exception {
        GXUserInfo user= GXClient.getInstance().getUserInfoManager().getUserInfo();
        // Without user info nothing is set, not even the QR bitmap passed in.
        if(user==null){
            return;
        }
        ((TextView)findViewById(R.id.name)).setText(user.getUserName());
        ((ImageView)findViewById(R.id.code_scren)).setImageBitmap(qrCode);
        ((TextView)findViewById(R.id.imNumber)).setText(getContext().getResources().getString(R.string.app_name)+" :"+user.getUserId());
    }

    public void setGXIDText( String gxid){
        ((TextView)findViewById(R.id.imNumber)).setText(gxid);
    }

    public void setNameText( String text){
        ((TextView)findViewById(R.id.img_bottom_tv)).setText(text);
    }

    public void setImageBitmap( Bitmap bitmap){
        ((ImageView)findViewById(R.id.code_scren)).setImageBitmap(bitmap);
    }

}
