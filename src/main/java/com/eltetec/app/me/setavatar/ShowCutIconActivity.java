/*
 * Fallback cropper used by SetIconActivity. It loads the image whose path comes in the "url" extra
 * into a CropImageView locked to a square. When the confirm button is pressed, it writes the
 * cropped bitmap to a new file and returns that file's path under "cropUrl" with RESULT_OK.
 * Failures show a toast and finish without setting a result, which SetIconActivity treats as
 * cancelling the flow.
 */
package com.eltetec.app.me.setavatar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.eltetec.android.GXClient;
import com.eltetec.android.utils.BitmapUtil;
import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;
import com.eltetec.app.utils.ToastUtil;
import com.eltetec.app.widget.view.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShowCutIconActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            if (!getIntent().hasExtra("url") || TextUtils.isEmpty(getIntent().getStringExtra("url"))) {
                ToastUtil.showToast(ShowCutIconActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
                finish();
            }
            setContentView(R.layout.activity_show_cut_icon);

            CropImageView cropImageView = (CropImageView) findViewById(R.id.CropImageView);
            cropImageView.rotateImage(90);
            // A fixed 80:80 ratio keeps the crop frame square, matching the 1:1 crop the system
            // cropper is asked for.
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setAspectRatio(80, 80);

            Bitmap bitmap = BitmapUtil.createImageThumbnail(getIntent().getStringExtra("url"),
                    1048576, false);
            cropImageView.setImageBitmap(bitmap);

            final Button mButton = (Button) findViewById(R.id.sure);
            mButton.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SimpleDateFormat")
                @Override
                public void onClick(View v) {
                    FileOutputStream fOut = null;
                    try {
                        Bitmap cropBitmap = cropImageView.getCroppedImage();

                        String date = new SimpleDateFormat("yyyyMMdd_HHmmss")
                                .format(new Date());

                        // Output goes to a new file named by the current time to the second plus
                        // ".jpg", from the same createImAvatarFile call SetIconActivity uses.
                        File openFile = GXClient.getInstance().getFileService()
                                .createImAvatarFile(date + ".jpg");

                        fOut = new FileOutputStream(openFile);

                        cropBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);

                        // A missing or zero-length file counts as failure. Only a non-empty file's
                        // absolute path is returned under "cropUrl", which SetIconActivity
                        // forwards to its caller.
                        if (!openFile.exists() || openFile.length() <= 0) {
                            ToastUtil.showToast(ShowCutIconActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
                            finish();
                        } else {
                            Intent intent = getIntent();
                            intent.putExtra("cropUrl", openFile.getAbsolutePath());
                            setResult(Activity.RESULT_OK, intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(ShowCutIconActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
                        finish();
                    } finally {
                        // The finally block flushes and closes the stream and then finishes, which
                        // is where the success path ends the activity.
                        try {
                            fOut.flush();
                            fOut.close();
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (Exception e) {
            // An exception while setting up the screen shows a toast but leaves the activity open.
            e.printStackTrace();
            ToastUtil.showToast(ShowCutIconActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));

        }
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public Object newP() {
        return null;
    }
}
