/*
 * Opens the back camera while the screen is in front, shows its preview in a SurfaceView, and
 * saves one shot to the caller's file. The camera lifecycle and the surface lifecycle are
 * independent: onResume and onPause open and release the camera, while the surface callbacks start
 * and stop the preview, so the preview starts from whichever side is ready second. The taking flag
 * allows one capture at a time. The activity finishes only after a successful save or on cancel.
 */
package com.eltetec.android.h5.view.camera.opencamera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.eltetec.android.R;
import com.eltetec.android.h5.view.camera.opencamera.CameraController.CameraControllerManager;
import com.eltetec.android.h5.view.camera.opencamera.CameraController.CameraControllerManager1;
import com.eltetec.android.utils.LoggerUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照界面：预览后置相机，拍下的 JPEG 写入调用方以 MediaStore.EXTRA_OUTPUT 指定的文件，
 * 成功时 RESULT_OK 并带回同一 Uri，取消时 RESULT_CANCELED
 */
public class CameraMainActivity extends Activity implements SurfaceHolder.Callback {

    private Camera camera;
    private Uri outputUri;
    private boolean taking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_main);
        // Without a target the activity ends at once; the outputUri check in onResume also keeps
        // the camera closed in this case.
        outputUri = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (outputUri == null) {
            LoggerUtil.e("CameraMainActivity: no EXTRA_OUTPUT");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        SurfaceView preview = (SurfaceView) findViewById(R.id.camera_preview);
        preview.getHolder().addCallback(this);

        findViewById(R.id.camera_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.camera_take).setOnClickListener(v -> takePicture());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // camera is null after onPause, so each return to the front opens it again.
        if (outputUri != null && camera == null) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here frees the device camera whenever the screen leaves the front.
        releaseCamera();
    }

    private void openCamera() {
        try {
            // 优先使用后置相机
            CameraControllerManager manager = new CameraControllerManager1();
            // Stays 0 when no camera reports itself as not front-facing.
            int cameraId = 0;
            for (int i = 0; i < manager.getNumberOfCameras(); i++) {
                if (!manager.isFrontFacing(i)) {
                    cameraId = i;
                    break;
                }
            }
            camera = Camera.open(cameraId);
            SurfaceView preview = (SurfaceView) findViewById(R.id.camera_preview);
            // If the surface is not ready yet, surfaceCreated starts the preview later.
            if (preview.getHolder().getSurface() != null && preview.getHolder().getSurface().isValid()) {
                startPreview(preview.getHolder());
            }
        } catch (RuntimeException e) {
            LoggerUtil.e("打开相机失败", e);
            Toast.makeText(this, "打开相机失败", Toast.LENGTH_LONG).show();
            // Left null, so takePicture and startPreview do nothing until the next onResume tries
            // again.
            camera = null;
        }
    }

    private void startPreview(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            // The display must be attached before startPreview. Errors are only logged, leaving an
            // open camera with no preview.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            LoggerUtil.e("相机预览失败", e);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void takePicture() {
        if (camera == null || taking) {
            return;
        }
        // Set before the call, so a second tap during a capture is ignored; savePicture clears it.
        taking = true;
        try {
            // The third callback is the one that receives the JPEG bytes.
            camera.takePicture(null, null, (data, cam) -> savePicture(data));
        } catch (RuntimeException e) {
            // Cleared here because no callback will run after a failed call.
            taking = false;
            LoggerUtil.e("拍照失败", e);
            Toast.makeText(this, "拍照失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the JPEG bytes to the caller's file and returns its Uri under EXTRA_OUTPUT.
     */
    private void savePicture(byte[] data) {
        taking = false;
        if (data == null) {
            Toast.makeText(this, "拍照失败", Toast.LENGTH_LONG).show();
            return;
        }
        // Only the Uri's path is used, as a local file path.
        File file = new File(outputUri.getPath());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            LoggerUtil.e("保存照片失败", e);
            Toast.makeText(this, "保存照片失败", Toast.LENGTH_LONG).show();
            // After a failed write the screen stays open with taking cleared, so the user can tap
            // again.
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // Only stops the preview; the camera itself is released in onPause.
            camera.stopPreview();
        }
    }
}
