package com.eltetec.android.h5.view.camera.opencamera.Preview.CameraSurface;

import android.graphics.Matrix;
import android.media.MediaRecorder;
import android.view.View;

import com.eltetec.android.h5.view.camera.opencamera.CameraController.CameraController;

/** Provide access to view the preview stream received form the open camera.
 */
public interface CameraSurface {

	/**
	 * Return a view for the camera
	 */
	View getView();

	/**
	 * Binds this surface as the preview output of the given controller.
	 */
	void setPreviewDisplay(CameraController cameraController);
	
	/** Sets a transformation matrix for the preview surface.
	 */
	void setTransform(Matrix matrix);

	/**
	 * Hands the surface the recorder in use for video capture.
	 */
	void setVideoRecorder(MediaRecorder video_recorder);

}
