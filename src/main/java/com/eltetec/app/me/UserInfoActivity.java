/*
 * Shows the signed-in user's card and lets the user replace their avatar. initData copies name,
 * id, organization, email, phone and avatar from GXUserInfo into the views and makes phone, email
 * and avatar clickable. Tapping the avatar opens a bottom dialog that offers the camera or the
 * album. Both choices start another activity for a result, and every result comes back through
 * onActivityResult. A camera or album image goes to cropImageUri, the crop result goes to
 * uploadHead, and uploadHead shows the new image and sends it to the server. The openUrl and
 * cropUrl fields carry file paths from the moment an activity is launched to the moment its result
 * is handled.
 */
package com.eltetec.app.me;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.eltetec.android.GXClient;
import com.eltetec.android.h5.view.photo.select.PhotoSelectActivity;
import com.eltetec.android.invoke.InvokeCallback;
import com.eltetec.android.model.GXUserInfo;
import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;
import com.eltetec.app.me.setavatar.ShowCutIconActivity;
import com.eltetec.app.utils.AvatarUtil;
import com.eltetec.app.utils.ToastUtil;
import com.eltetec.app.widget.dialog.BottomPopDialog;
import com.eltetec.base.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.tv_user_name)
    TextView userName;
    @BindView(R.id.tv_user_id)
    TextView userId;
    @BindView(R.id.tv_company)
    TextView tvCompany;
    @BindView(R.id.iv_user_head)
    ImageView userAvatar;
    @BindView(R.id.tv_department)
    TextView tvDepartment;
    @BindView(R.id.tv_position)
    TextView tvPosition;
    @BindView(R.id.tv_email)
    TextView tvEmail;
    @BindView(R.id.tv_tel)
    TextView tvTel;


    @Override
    public void initData(Bundle savedInstanceState ) {
        tvTitle.setText("我的名片");
        // The phone and email rows are made visible before the null check, so they show even when
        // there is no user info.
        findViewById(R.id.ll_tel_container).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_email_container).setVisibility(View.VISIBLE);
        GXUserInfo userInfo = GXClient.getInstance().getUserInfoManager().getUserInfo();
        if (userInfo == null) {
            return;
        }

        userName.setText(userInfo.getUserName());
        userId.setText(userInfo.getUserId());
        tvCompany.setText(userInfo.getOrgName());
        tvTel.setText(userInfo.getMobile());
        // The avatar is looked up by user id, not taken from a field of userInfo.
        AvatarUtil.setAvatar(userInfo.getUserId(), userAvatar);
        tvEmail.setText(userInfo.getEmail());
        tvTel.setText(userInfo.getMobile());

        // Only these three views are registered here, so onClick receives just their ids from this
        // method.
        tvTel.setOnClickListener(this);
        tvEmail.setOnClickListener(this);
        userAvatar.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_set:
                Intent intent = new Intent(context, EditUserInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_user_head:
                showDialog();
                break;
            case R.id.tv_email:
                // Both actions pass the text currently shown in the view, not the value stored in
                // userInfo.
                GXClient.getInstance().toMailChoose(context, tvEmail.getText().toString());
                break;
            case R.id.tv_tel:
                GXClient.getInstance().toCallActivity(context, tvTel.getText().toString());
                break;
        }
    }

    /**
     * Builds the bottom dialog on the first tap and reuses it on later taps, so its two items are
     * set up only once. Each item closes the dialog before starting its action.
     */
    private void showDialog() {
        if (popDialog == null) {
            popDialog = new BottomPopDialog(context);
            popDialog.show();
            final UserInfoActivity activity = this;
            popDialog.setItem1("拍摄", ContextCompat.getColor(context, R.color.app_color), v -> {
                activity.popDialog.dismiss();
                activity.startSystemCameraActivity();
            });

            popDialog.setItem2("从手机相册选择", ContextCompat.getColor(context, R.color.app_color), v -> {
                activity.popDialog.dismiss();
                activity.getPhotoFromAlbum();
            });
        } else {
            popDialog.show();
        }
    }

    /**
     * Stays null until the first avatar tap.
     */
    private BottomPopDialog popDialog;
    // 拍照的头像的保存路径
    private String openUrl;

    /**
     * Request codes used here: 2001 for the camera, 2002 for cropping (CROP_IMAGE), and 2003 for
     * the album, which is written as a literal.
     */
    public static final int OPEN_CAMERA = 2001;

    private void startSystemCameraActivity() {
        // The file name is a timestamp in the pattern yyyyMMdd_HHmmss plus ".jpg", so two photos
        // taken in the same second get the same name.
        File file = GXClient.getInstance().getFileService().createImAvatarFile(new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date()) + ".jpg");
        // 获取拍照的文件对象
        File avatar = new File(file.getAbsolutePath());
        Uri fileUri = Uri.fromFile(avatar);
        if (fileUri == null) {
            ToastUtil.showToast(this, "操作失败");
            return;
        }
        // Keeps the photo path, because the camera result is handled from this field and not from
        // the returned intent.
        openUrl = fileUri.getPath();
        // Passing EXTRA_OUTPUT asks the camera to write the full-size photo to fileUri.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, OPEN_CAMERA);
    }

    private void getPhotoFromAlbum() {
        // If the storage check fails, the method returns without any message.
        if (!FileUtils.isStorageCardRd(this)) {// 判断存储卡是否可以用，可用进行存储
            return;
        }
        Intent intent2 = new Intent(this, PhotoSelectActivity.class);
        // Asks the picker to allow one image, and the result arrives under request code 2003.
        intent2.putExtra("maxCount", 1);
        startActivityForResult(intent2, 2003);
    }

    public static final int CROP_IMAGE = 2002;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK closes this screen, whether it comes from the camera,
        // the album or cropping.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        switch (requestCode) {
            case OPEN_CAMERA:
                handOpenCameraResult();
                break;
            case CROP_IMAGE:
                // Uses the cropUrl field when the system crop was used. On the ShowCutIconActivity
                // fallback that field is null, so the path is read from the "cropUrl" extra
                // instead.
                String cropUrl = this.cropUrl;
                if (TextUtils.isEmpty(this.cropUrl) && data != null) {
                    cropUrl = data.getStringExtra("cropUrl");
                }
                uploadHead(cropUrl);
                break;
            case 2003:
                // The picker returns the chosen paths in the "img_select" string list.
                if (data == null || data.getStringArrayListExtra("img_select") == null) {
                    return;
                }
                ArrayList<String> imgList = data.getStringArrayListExtra("img_select");
                if (imgList == null || imgList.size() == 0) {
                    return;
                }
                // For each non-empty path that exists, the first entry of the list is sent to
                // cropping. With a single-entry list, cropping starts exactly once.
                for (String path : imgList) {
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }
                    try {
                        File f = new File(path);
                        if (f.exists()) {
                            cropImageUri(imgList.get(0));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;


        }
    }

    /**
     * 处理打开相机拍照的结果
     */
    private void handOpenCameraResult() {
        // An empty openUrl means this instance never started the camera with a path, so there is
        // nothing to crop.
        if (!TextUtils.isEmpty(openUrl)) {
            cropImageUri(openUrl);
        } else {
            ToastUtil.showToast(this, "操作失败");
        }
    }

    private String cropUrl;

    /**
     * Asks the system crop for a square 1:1 JPEG of 512x512, written to a new timestamped avatar
     * file whose path is kept in cropUrl. Setting return-data to false makes the result arrive as
     * that file, not as a bitmap in the extras. If no activity handles the crop intent, or
     * anything throws, cropUrl is cleared and ShowCutIconActivity gets the source path under the
     * same request code. Either way the result lands in the CROP_IMAGE case.
     */
    private void cropImageUri(String url) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            Uri uri = Uri.fromFile(new File(url));
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 512);
            intent.putExtra("outputY", 512);
            intent.putExtra("scale", true);
            File file = GXClient.getInstance().getFileService().createImAvatarFile(new SimpleDateFormat
                    ("yyyyMMdd_HHmmss") .format(new Date()) + ".jpg");
            cropUrl = file.getAbsolutePath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropUrl)));
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true);
            // Checks for a crop handler first, so launching does not fail on devices without one.
            if (UserInfoActivity.isIntentAvailable(this, intent)) {
                startActivityForResult(intent, UserInfoActivity.CROP_IMAGE);
            } else {
                cropUrl = null;
                Intent it = new Intent(this, ShowCutIconActivity.class);
                it.putExtra("url", url);
                startActivityForResult(it, UserInfoActivity.CROP_IMAGE);
            }
        } catch (Exception e) {
            cropUrl = null;
            Intent it = new Intent(this, ShowCutIconActivity.class);
            it.putExtra("url", url);
            startActivityForResult(it, UserInfoActivity.CROP_IMAGE);
        }

    }

    /**
     * 判断是否存在裁剪的activity
     */
    public static boolean isIntentAvailable(Activity context, Intent intent) {
        // Returns true when queryIntentActivities finds at least one activity that can handle the
        // intent.
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        return list.size() > 0;
    }

    /**
     * An empty path does nothing. Otherwise the file is decoded and shown at once, before the
     * server call. The upload result is reported only by a toast, so the new image stays on screen
     * even if the upload fails.
     */
    private void uploadHead(final String pic) {
        if (!TextUtils.isEmpty(pic)) {

            Bitmap bitmap = BitmapFactory.decodeFile(pic);
            userAvatar.setImageBitmap(bitmap);
            GXClient.getInstance().getUserInfoManager().modifyAvatar(pic, new InvokeCallback<Object>() {
                @Override
                public void onSuccess(Object object) {
                    getvDelegate().toastLong("修改头像成功");
                }

                @Override
                public void onError(Throwable throwable) {
                    getvDelegate().toastLong("修改头像失败");
                }
            });
        }
    }
}
