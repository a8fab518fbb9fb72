/*
 * Lets the user pick a new avatar image by camera or from the album, crop it to a square, and hand
 * the cropped file's path back to the caller. onCreate opens a two-item dialog, and each choice
 * starts another activity for a result. onActivityResult chains these steps: a camera or album
 * result leads into cropImageUri, and the crop result is returned on this activity's own intent
 * under "cropUrl" before it finishes. The fields openUrl and cropUrl carry file paths between the
 * steps, so each must be set before the activity whose result reads it is started.
 */
package com.eltetec.app.me.setavatar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.eltetec.android.GXClient;
import com.eltetec.android.h5.view.photo.select.PhotoSelectActivity;
import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;
import com.eltetec.app.utils.ToastUtil;
import com.eltetec.app.widget.dialog.ImSimpleDialog;
import com.eltetec.base.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SetIconActivity extends BaseActivity {

    public static final int SET_ICON = 1000;
    /**
     * OPEN_CAMERA and CROP_IMAGE are the request codes this activity passes to
     * startActivityForResult and switches on in onActivityResult.
     */
    public static final int OPEN_CAMERA = 2001;
    public static final int CROP_IMAGE = 2002;

    /**
     * Path of the file the camera is told to write to; set in startSystemCameraActivity and read
     * when the OPEN_CAMERA result arrives.
     */
    private String openUrl;
    /**
     * Output path given to the system crop activity. It is set to null when the in-app cropper is
     * used instead, which tells the CROP_IMAGE branch to take the path from the result intent.
     */
    private String cropUrl;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, so it comes ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The choice dialog built here is all this activity shows.
        showD();
    }

    @SuppressLint("SetTextI18n")
    private void showD() {

        final ImSimpleDialog dialogView = new ImSimpleDialog(SetIconActivity.this);

        // Back while the dialog is up closes the dialog and finishes the activity too, so
        // cancelling the choice also ends the avatar flow; other keys return false and get default
        // handling.
        dialogView.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (dialogView != null && dialogView.isShowing()) {
                        dialogView.dismiss();
                    }
                    finish();
                    return true;
                } else {
                    return false;
                }
            }
        });

        List<ImSimpleDialog.Item> items = new ArrayList<ImSimpleDialog.Item>();
        items.add(new ImSimpleDialog.Item(SetIconActivity.this.getResources().getString(R.string.take_camera),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Each item dismisses the dialog before starting its activity, so the
                        // dialog is gone when the result comes back.
                        dialogView.dismiss();
                        startSystemCameraActivity();
                    }
                }));

        items.add(new ImSimpleDialog.Item(SetIconActivity.this.getResources().getString(R.string.take_album),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialogView.dismiss();
                        getPhotoFromAlbum();
                    }
                }));

        dialogView.createItems(items).showD(0.8, 0.0, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled or failed result from the camera, album or cropper ends the whole flow
        // without setting a result here.
        if (resultCode != Activity.RESULT_OK) {
            finish();
            return;
        }

        switch (requestCode) {
            case OPEN_CAMERA: {

                try {
                    // Errors from starting the crop of the camera photo are shown as a toast, and
                    // the activity stays open.
                    handOpenCameraResult();
                } catch (Exception e) {
                    ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
                    e.printStackTrace();
                }

                return;
            }

            case CROP_IMAGE: {
                // The result goes back on the intent this activity was started with, so extras
                // passed by the caller ride along with "cropUrl".
                Intent intent = getIntent();
                // An empty cropUrl means ShowCutIconActivity did the cropping and reported its own
                // file under "cropUrl" in data. Otherwise the system cropper wrote to the path
                // chosen in cropImageUri.
                if (TextUtils.isEmpty(cropUrl)) {
                    intent.putExtra("cropUrl", data.getStringExtra("cropUrl"));
                } else {
                    intent.putExtra("cropUrl", cropUrl);
                }
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            }
            // Result of PhotoSelectActivity, which getPhotoFromAlbum launches with this code; the
            // selected paths arrive as a string list under "img_select".
            case 2003: {

                if (data == null) {
                    return;
                }

                if (data.getStringArrayListExtra("img_select") == null) {
                    return;
                }

                ArrayList<String> imgList = data
                        .getStringArrayListExtra("img_select");

                if (imgList == null || imgList.size() == 0) {
                    return;
                }

                // Paths that are empty or whose file does not exist are skipped; for the others,
                // cropImageUri is called with the list's first entry.
                for (String filePath : imgList) {

                    if (TextUtils.isEmpty(filePath)) {
                        continue;
                    }

                    try {

                        File file = new File(filePath);
                        if (file.exists()) {
                            cropImageUri(imgList.get(0));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                return;
            }
            default:
                break;
        }
        // Reached from the CROP_IMAGE branch and from unknown codes; the camera and album branches
        // return before it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts a square crop of the image at path, preferring the system crop action and falling
     * back to ShowCutIconActivity. Either way the result comes back with the CROP_IMAGE request
     * code.
     */
    private void cropImageUri(String path) throws Exception {

        try {

            Intent intent = new Intent("com.android.camera.action.CROP");
            Uri uri = Uri.fromFile(new File(path));

            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            // Aspect 1:1 with a 512 by 512 output asks the system cropper for a square image of
            // that size.
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 512);
            intent.putExtra("outputY", 512);
            intent.putExtra("scale", true);

            String date = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

            // The crop output goes to a new file from createImAvatarFile, named by the current
            // time to the second plus ".jpg". Because return-data is false, the image is written
            // to this file instead of being sent back in the result.
            cropUrl = GXClient.getInstance().getFileService().createImAvatarFile(date + ".jpg").getAbsolutePath();

            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropUrl)));
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true);

            // When no installed app handles the crop action, cropUrl is cleared so the CROP_IMAGE
            // branch reads the path from ShowCutIconActivity's result.
            if (isIntentAvailable(SetIconActivity.this, intent)) {
                startActivityForResult(intent, CROP_IMAGE);
            } else {
                cropUrl = null;
                Intent it = new Intent(SetIconActivity.this, ShowCutIconActivity.class);
                it.putExtra("url", path);
                startActivityForResult(it, CROP_IMAGE);
            }
        } catch (Exception e) {
            cropUrl = null;
            Intent it = new Intent(SetIconActivity.this, ShowCutIconActivity.class);
            it.putExtra("url", path);
            startActivityForResult(it, CROP_IMAGE);
        }
    }

    /**
     * True when at least one installed activity resolves the intent, so starting it will find a
     * handler.
     */
    public static boolean isIntentAvailable(Activity activity, Intent intent) {
        final PackageManager packageManager = activity.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.GET_ACTIVITIES);
        return list.size() > 0;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    private void getPhotoFromAlbum() {
        // When FileUtils.isStorageCardRd reports false, the method returns without starting the
        // picker, and the activity stays open.
        if (!FileUtils.isStorageCardRd(SetIconActivity.this)) {
            return;
        }
        Intent intent = new Intent(SetIconActivity.this, PhotoSelectActivity.class);
        // Limits the picker to one image, matching the single avatar cropped afterwards.
        intent.putExtra("maxCount", 1);
        startActivityForResult(intent, 2003);
    }

    /**
     * 拍照操作
     */
    private void handOpenCameraResult() throws Exception {

        // openUrl is only set after startSystemCameraActivity has created the output file, so an
        // empty value means no capture target was prepared.
        if (!TextUtils.isEmpty(openUrl)) {
            cropImageUri(openUrl);
        } else {
            ToastUtil.showToast(SetIconActivity.this, "操作失败");
        }
    }

    /**
     * 启动系统照相应功能获取图像
     */
    private void startSystemCameraActivity() {
        // 1、获取保存图片的路径
        try {
            // The file name is the current time to the second plus ".jpg", the same scheme the
            // crop output uses.
            String date = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

            final File openFile = new File(
                    GXClient.getInstance().getFileService().createImAvatarFile(date + ".jpg").getAbsolutePath());

            Uri fileUri = Uri.fromFile(openFile);

            if (fileUri == null) {
                ToastUtil.showToast(SetIconActivity.this, "操作失败");
                return;
            }

            // Kept in a field because the camera's result intent is not read for the image; the
            // photo is looked for at this path.
            openUrl = fileUri.getPath();

            // 2、启动系统的照相功能
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // EXTRA_OUTPUT makes the camera app write the full-size photo to fileUri.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent, OPEN_CAMERA);

        } catch (Exception e) {
            // Failing to create the file or to start the camera ends the flow with a toast.
            e.printStackTrace();
            ToastUtil.showToast(SetIconActivity.this, "操作失败");
            finish();
        }
    }
}
