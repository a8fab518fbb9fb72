/*
 * Opens a user's avatar full screen for the user id passed by start(). onCreate first shows a
 * local thumbnail via setMinBg, falling back to the default avatar drawable. If hasIcon finds a
 * local avatar path, onCreate shows a progress bar and requests the avatar through
 * getAvatarInvoke. On success it hands the returned path to ShowImgUtil's viewer and finishes
 * itself. Exceptions throughout are caught and printed, so a failure leaves the thumbnail on
 * screen instead of propagating.
 */
package com.eltetec.app.contact.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.eltetec.android.GXClient;
import com.eltetec.android.h5.view.photo.show.ShowImgUtil;
import com.eltetec.android.invoke.InvokeCallback;
import com.eltetec.android.model.GXAvatar;
import com.eltetec.android.utils.BitmapUtil;
import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;
import com.eltetec.app.utils.ToastUtil;
import com.eltetec.app.widget.view.ZoomImageView;

import java.util.ArrayList;

public class ShowImgActivity extends BaseActivity {
    /**
     * Intent extra key; its value is the user id whose avatar is shown.
     */
    public static final String USER_ID = "userId";
    private ProgressBar progressBar;
    /**
     * User id read from the Intent; every avatar lookup in this class uses it.
     */
    private String imNumber;
    private ZoomImageView zoomImageView;

    public static void start(Context context, String userId) {
        Intent intent = new Intent();
        intent.setClass(context, ShowImgActivity.class);
        intent.putExtra(USER_ID, userId);
        context.startActivity(intent);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_showimg);

            // finish() does not end onCreate, so the steps below still run with whatever
            // getStringExtra returns.
            if (!getIntent().hasExtra(USER_ID)) {
                ToastUtil.showToast(this, Toast.LENGTH_SHORT, this.getResources().getString(R.string.toast_hand_fail));
                finish();
            }

            progressBar = findViewById(R.id.progressBar);
            imNumber = getIntent().getStringExtra(USER_ID);

            zoomImageView = findViewById(R.id.zoom_image_view);

            //先显示本地头像缩略图
            setMinBg();

            // The remote fetch is attempted only when a cached avatar path exists. Otherwise the
            // default avatar set by setMinBg stays on screen and no progress bar appears.
            if (hasIcon()) {
                progressBar.setVisibility(View.VISIBLE);
                GXClient.getInstance().getContactManager().getAvatarInvoke(imNumber, true, new InvokeCallback<String>() {
                    @Override
                    public void onSuccess(String path) {

                        try {
                            ArrayList<String> url = new ArrayList<>();
                            url.add(path);

                            progressBar.setVisibility(View.GONE);
                            // The viewer opens at index 0 of a one-element list. This activity
                            // then finishes, so leaving the viewer does not come back to it.
                            ShowImgUtil.show(ShowImgActivity.this, 0, url);
                            finish();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Only a toast is shown; the local thumbnail remains displayed.
                        ToastUtil.showToast(ShowImgActivity.this, Toast.LENGTH_SHORT, "图片下载失败");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean hasIcon() {
        // Starts false, so a null avatar, an empty path or any exception from the lookup all yield
        // false.
        Boolean hasIcon = false;

        try {
            GXAvatar icon = GXClient.getInstance().getContactManager().getAvatar(imNumber);

            if (icon != null && !TextUtils.isEmpty(icon.getAvatarPath())) {
                hasIcon = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hasIcon;
    }

    private void setMinBg() {
        Bitmap bm = null;

        try {

            GXAvatar icon = GXClient.getInstance().getContactManager().getAvatar(imNumber);

            // A thumbnail is decoded only from a non-empty avatar path; in every other case bm
            // stays null for the fallback below.
            if (icon != null && !TextUtils.isEmpty(icon.getAvatarPath())) {
                //通过头像大小限制缩放比率,返回bitmap直接朝ImageView设置
                bm = BitmapUtil.createImageThumbnail(icon.getAvatarPath(), 1048576, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block always tries to set an image. It uses the default avatar drawable
            // whenever no thumbnail was produced, whether the path was missing or decoding threw.
            try {
                if (bm == null) {
                    bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.avatar_default);
                }
                zoomImageView.setImageBitmap(bm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getLayoutId() {
        // Returns 0; onCreate sets the layout itself.
        return 0;
    }

    @Override
    public Object newP() {
        return null;
    }
}
