/*
 * Asks for confirmation, or skips it, before handing the stored URL string to an external viewing
 * activity. open() shows a confirm dialog whose sure button calls openBrowser(), while
 * directOpen() calls it at once. Both do nothing for a null or empty URL. openBrowser() adds an
 * http scheme when none is parsed and launches only when accept() finds a link-like substring, so
 * text that fails the pattern is ignored without any message.
 */
package com.eltetec.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.eltetec.android.h5.view.widgets.CustomDialog;
import com.eltetec.app.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OpenUrlUtil {

    private Activity activity;
    private String url;

    public OpenUrlUtil(Activity activity, String url) {
        this.url = url;
        this.activity = activity;
    }

    public void open() {
        if (!TextUtils.isEmpty(url)) {
            try {
                // Any exception while building or showing the dialog is caught below and reported
                // with a short failure toast instead of propagating.
                final CustomDialog dialogView = new CustomDialog(activity, R.layout.gx_dialog_view, R.style.Transparent);
                dialogView.setCanceledOnTouchOutside(true);
                //设置窗口标题
                dialogView.setTitle("提示");
                dialogView.getTextTitle().setText("这可能是一个网址,是否打开?");
                dialogView.setCancelable(false);
                //弹出窗口
                dialogView.showD();
                // Listeners are attached after showD(). The dialog is dismissed before launching,
                // and launch errors such as a missing handler activity are only printed.
                dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogView.dismiss();
                        try {
                            openBrowser();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                dialogView.getBtnCancel().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogView.dismiss();
                    }
                });
            } catch (Exception e) {
                ToastUtil.showToast(activity, "打开失败");
            }
        }
    }

    public void directOpen() {
        if (!TextUtils.isEmpty(url)) {
            openBrowser();
        }
    }

    /**
     * find() accepts a match anywhere in the text. "visit abc.com now" passes, and so does
     * "a.community" via ".com". "example.org" fails because its suffix is not in the list, and
     * whitespace or characters from the excluded range end a candidate.
     */
    public boolean accept(String result) {
        String WEBLINKREX = "(http://|ftp://|https://|www)?[^\u4e00-\u9fa5\\s]*?\\.(com|net|cn|me|tw|fr)[^\u4e00-\u9fa5\\s]*";
        Pattern p = Pattern.compile(WEBLINKREX);
        Matcher m = p.matcher(result);
        return m.find();
    }

    public void openBrowser() {
        Uri uri = Uri.parse(url);
        if (TextUtils.isEmpty(uri.getScheme())) {
            uri = Uri.parse("http://" + url);
        }
        boolean accept = accept(url);
        if (accept) {
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(it);
        }
    }

}
