/*
 * Shows the signed-in user's name and a QR code built from the user's ids. initData fills in the
 * name and queues a Handler message 100 ms later, which calls setQRCode. setQRCode re-queues
 * itself every 100 ms until the ImageView has a positive width, then draws a square bitmap of that
 * width. onDestroy removes all pending messages, so no redraw runs after destruction.
 */
package com.eltetec.app.contact.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.eltetec.android.GXClient;
import com.eltetec.android.model.GXUserInfo;
import com.eltetec.android.utils.GXUtil;
import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;

/**
 * 二维码展示
 */
public class QRCodeActivity extends BaseActivity {
    /**
     * Prefix of the encoded text. For example, userId "u1" and platformId "p2" give the content
     * "addContact_u1@p2".
     */
    public static final String SCAN_PREFIX = "addContact_";
    @BindView(R.id.iv_qr_code)
    ImageView imageView;
    private GXUserInfo userInfo;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setQRCode();
        }
    };

    @Override
    public void initData(Bundle savedInstanceState) {

        this.setToolbarTitle(getString(R.string.qr_code));

        userInfo = GXClient.getInstance().getUserInfoManager().getUserInfo();
        // Without user info, no name is shown and no QR message is queued.
        if (userInfo == null) {
            return;
        }
        TextView tvName = findViewById(R.id.tv_name);
        tvName.setText(userInfo.getUserName());

        //imageView没有出来的时候，获取不到宽度
        mHandler.sendEmptyMessageDelayed(0, 100);
    }

    private void setQRCode() {
        int size = imageView.getWidth();
        // The width is 0 until layout has run, so this check keeps polling until the view has been
        // measured.
        if (size <= 0) {
            mHandler.sendEmptyMessageDelayed(0, 100);
            return;
        }
        String content = SCAN_PREFIX + userInfo.getUserId() + "@" + userInfo.getPlatformId();
        int[] pixels = GXUtil.createQRCode(content, size, size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // The stride equals size, so the pixel array is read as size rows of size ints each.
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_qr_code;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    protected void onDestroy() {
        // Removing callbacks before destruction stops a queued or rescheduled setQRCode from
        // touching the destroyed views.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
