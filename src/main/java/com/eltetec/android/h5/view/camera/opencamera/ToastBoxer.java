package com.eltetec.android.h5.view.camera.opencamera;

import android.widget.Toast;

/** Holds a single toast instance.
 */
public class ToastBoxer {
	/**
	 * Null until set; callers share this one field to hold and swap a single Toast.
	 */
	public Toast toast = null;
}
