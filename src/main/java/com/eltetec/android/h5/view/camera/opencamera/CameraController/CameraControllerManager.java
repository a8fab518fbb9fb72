package com.eltetec.android.h5.view.camera.opencamera.CameraController;

/** A base class for querying the available cameras.
 */
public abstract class CameraControllerManager {

    /** Return the number of available cameras.
     */
    public abstract int getNumberOfCameras();

    /** Returns true iff the camera_id is facing the front.
     */
    public abstract boolean isFrontFacing(int cameraId);

}
