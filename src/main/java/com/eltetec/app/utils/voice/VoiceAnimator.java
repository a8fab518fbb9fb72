/*
 * Animates a view's background through three recording frames, switching every 500 ms on a daemon
 * thread until stopped. start sets the flag and spawns the thread. run posts each frame to the UI
 * thread and waits on this object's monitor. stop clears the flag and calls notifyAll so the wait
 * ends at once, then sets the final frame; it touches the view directly, so it must be called on
 * the UI thread.
 */
package com.eltetec.app.utils.voice;

import android.app.Activity;
import android.view.View;

import com.eltetec.app.R;

public class VoiceAnimator implements Runnable {
	private Activity activity;
	private int index;
	private volatile boolean started = false;
	
	private View view;
	
	public VoiceAnimator(Activity activity,View view) {
		this.activity = activity;
		this.view = view;
	}
	
	public void start() {
		synchronized (this) {
			started = true;
			 Thread t = new Thread(this);
			 t.setDaemon(true);
			 t.start();
		}
	}
	
	public void stop() {
	    synchronized (this) {
		    started = false;
		    notifyAll();
		    
		    view.setBackgroundResource(R.drawable.record_3);
	    }
	}
	
	@Override
	public void run() {
		this.index = 0;
		synchronized (this) {
		while (started) {
			int resId = 0;
			int nextIndex = 0;
			switch (index) {
			case 0:
				resId = R.drawable.record_1;
				nextIndex = 1;
				break;
			case 1:
				resId = R.drawable.record_2;
				nextIndex = 2;
				break;
			case 2:
				resId = R.drawable.record_3;
				nextIndex = 0;
				break;
			default:
				break;
			}
			final int id = resId;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Rechecked on the UI thread so a frame posted just before stop cannot
					// overwrite the frame stop sets.
					if ( started ) {
						view.setBackgroundResource(id);
					}
				}
			});
			
			try {
				wait(500);
			}
			catch (InterruptedException e) {
			}
			index = nextIndex;
		}
		}
	}
}
