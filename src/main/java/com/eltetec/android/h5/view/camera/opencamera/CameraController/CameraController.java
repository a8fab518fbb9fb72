package com.eltetec.android.h5.view.camera.opencamera.CameraController;

/** CameraController is an abstract class that wraps up the access/control to the Android camera,
 *  so that the rest of the application doesn't have to deal directly with the Android camera API.
 *  A CameraSurface takes one as the owner of the preview stream it shows.
 */
public abstract class CameraController {
}
