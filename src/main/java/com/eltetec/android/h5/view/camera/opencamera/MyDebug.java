package com.eltetec.android.h5.view.camera.opencamera;

/**
 * Provides a boolean for whether to display log (LogCat) output.
 */
public class MyDebug {
	/**
	 * Set to false for most builds, only true for testing log output.
	 */
	public static final boolean LOG = false;
}
