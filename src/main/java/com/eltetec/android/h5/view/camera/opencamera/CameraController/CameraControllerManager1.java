/*
 * Answers camera queries through the original android.hardware.Camera API: getNumberOfCameras
 * passes through, and isFrontFacing reads the camera's CameraInfo.
 */
package com.eltetec.android.h5.view.camera.opencamera.CameraController;

import android.hardware.Camera;

import com.eltetec.android.utils.LoggerUtil;

/** Provides support using Android's original camera API
 *  android.hardware.Camera.
 */

public class CameraControllerManager1 extends CameraControllerManager {
    private static final String TAG = "CameraControllerManager1";

    @Override
    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    @Override
    public boolean isFrontFacing(int cameraId) {
        try {
            Camera.CameraInfo camera_info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, camera_info);
            return camera_info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
        catch(RuntimeException e) {
            // Any RuntimeException from the camera info query is logged and the camera is reported
            // as not front-facing.
            LoggerUtil.e(e.getMessage(), e);
            return false;
        }
    }
    
}
