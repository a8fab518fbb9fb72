package com.eltetec.android.h5.view.camera.opencamera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.io.File;

public class CameraUtil {

	public static final int MY_PERMISSIONS_REQUEST_WRITE_CAMERA = 3332;
	public static final int GX_CAMERA_RESULT = 3333;

	/**
	 * 打开相机
	 * 
	 * @param activity  当前activtiy
	 * @param fragment  非 null 时经它启动，结果回到该 Fragment
	 * @param targetFile 文件名
	 * @return 是否成功调用相机
	 */
	public static boolean openCamera(Activity activity, Fragment fragment, File targetFile) {
		if (targetFile == null) {
			return false;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(activity,
					Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				// Without the CAMERA permission, this only asks for it and returns false. The
				// caller must call openCamera again once it is granted.
				ActivityCompat.requestPermissions(activity,
						new String[] { Manifest.permission.CAMERA },
						MY_PERMISSIONS_REQUEST_WRITE_CAMERA);
				Toast.makeText(activity, "打开相机失败，没有照相机的权限", Toast.LENGTH_LONG)
						.show();
				return false;
			}
		}

		// An explicit component means this always opens the in-app CameraMainActivity. No
		// IMAGE_CAPTURE action: from Android 11 the framework replaces the file Uri of such an
		// intent with a media-store Uri for apps targeting below 30, and the file is then not
		// written where asked.
		Intent intent = new Intent(activity, CameraMainActivity.class);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(targetFile));// 告诉相机拍摄完毕输出图片到指定的Uri

		// The result arrives in onActivityResult under request code GX_CAMERA_RESULT.
		if (fragment != null) {
			fragment.startActivityForResult(intent, GX_CAMERA_RESULT);
		} else {
			activity.startActivityForResult(intent, GX_CAMERA_RESULT);
		}
		return true;
	}

	/**
	 * 获取相机返回的URI的路径
	 */
	public static String cameraResult(Intent data) {
		// Returns null unless the result carries an EXTRA_OUTPUT Uri; otherwise returns that Uri's
		// path.
		if (data == null) {
			return null;
		}
		if (data.getExtras() == null) {
			return null;
		}

		if (data.getExtras().getParcelable(MediaStore.EXTRA_OUTPUT) == null) {
			return null;
		}
		Uri targetUri = data.getExtras().getParcelable(MediaStore.EXTRA_OUTPUT);
		
		return targetUri.getPath();
	}
}
