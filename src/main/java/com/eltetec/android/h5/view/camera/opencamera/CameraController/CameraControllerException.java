package com.eltetec.android.h5.view.camera.opencamera.CameraController;

/** Generic exception which could be thrown from any CameraController method, and represents a camera failure.
 */
public class CameraControllerException extends Exception {
	/**
	 * A fixed serial id keeps the serialized form stable across builds.
	 */
	private static final long serialVersionUID = 7904697847749213106L;
}
