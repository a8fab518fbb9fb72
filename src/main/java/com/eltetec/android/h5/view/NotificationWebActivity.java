/*
 * Shows a web page with the screen kept on and plays the R.raw.beep sound once when created.
 * Leaving the foreground drops the keep-on flag; destruction releases the
 * NotificationMessageHandler lock and then stops the sound.
 */
package com.eltetec.android.h5.view;

import android.os.Bundle;
import android.view.WindowManager;

import com.eltetec.android.R;
import com.eltetec.base.message.NotificationMessageHandler;
import com.eltetec.base.utils.VoicePlayerUtil;

/**
 * 锁屏消息界面
 *
 */
public class NotificationWebActivity extends WebAppActivity {
	private VoicePlayerUtil voicePlayerUtil;
	private int rawId;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		rawId = R.raw.beep;
		showVoice();
	}


	private void showVoice(){
		voicePlayerUtil = new VoicePlayerUtil(6);
		voicePlayerUtil.play(this, rawId);
	}

	@Override
	protected void onStop() {
		super.onStop();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NotificationMessageHandler.getInstance().unLock();
		release();
	}

	private void release() {
		// The player exists only after onCreate has run, and rawId names the same sound it was
		// started with.
		if (voicePlayerUtil != null) {
			voicePlayerUtil.stop(rawId);
		}
	}
}
