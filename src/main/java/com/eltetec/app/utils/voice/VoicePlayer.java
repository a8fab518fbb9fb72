/*
 * Plays a queue of voice messages one after another through a single MediaPlayer, marks each one
 * read, tells per-message listeners when it starts and stops, and plays a finishing sound after
 * the last message. startPlay takes a screen wake lock, stops any running queue, requests audio
 * focus and begins at index 0. onCompletion then advances currentPlayIndex until the queue ends.
 * The proximity sensor switches the audio mode between normal and in-call, while screen-off
 * broadcasts and permanent focus loss stop playback. destroy releases the player, the sensor
 * listener and the receiver.
 */
package com.eltetec.app.utils.voice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;

import cn.droidlover.xdroidmvp.log.XLog;

import com.eltetec.android.GXClient;
import com.eltetec.android.model.GXMessage;
import com.eltetec.app.GXApplication;
import com.eltetec.app.utils.Logger;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;
import com.eltetec.base.utils.FileUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoicePlayer implements MediaPlayer.OnCompletionListener, SensorEventListener ,AudioManager.OnAudioFocusChangeListener{
	private List<String> messageIds;
	private MediaPlayer mediaPlayer = null;
	private ChatMessageAdapter chatMessageAdapter;
	private Activity activity;
	/**
	 * A value of -1 means nothing is playing; stopPlayInternal resets it to -1 and clears
	 * messageIds.
	 */
	private int currentPlayIndex = -1;
	private PowerManager.WakeLock wLock;
	
	private AudioManager audioManager;
	private SensorManager sensorManager;
	private Sensor distanceSensor;
	
	private GXApplication application;
	
	/**
	 * Listeners are keyed by message id, and every access synchronizes on this map.
	 */
	private Map<String,List<PlayEventListener>> listeners = new HashMap<String, List<PlayEventListener>>();
	
	public static final int EVENT_START_PLAY = 0;
	public static final int EVENT_STOP_PLAY = 1;
	
	/**
	 * Only SCREEN_OFF acts; the screen-on and user-present actions are registered but ignored.
	 */
	BroadcastReceiver screenReceivers = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				stopPlayInternal();
			}
		}
	};
	
	public static interface PlayEventListener {
		void onPlayEvent(String messageId,int eventType);
	}
	
	public VoicePlayer(Activity activity,ChatMessageAdapter chatMessageAdapter) {
		this.activity = activity;
		this.chatMessageAdapter = chatMessageAdapter;
		this.application = (GXApplication) activity.getApplication();
		this.mediaPlayer = new MediaPlayer();
		this.mediaPlayer.setOnCompletionListener(this);
		
		audioManager = (AudioManager)activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		sensorManager = (SensorManager)activity.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
		distanceSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		// The sensor listener stays registered from construction until destroy.
		sensorManager.registerListener(this, distanceSensor, SensorManager.SENSOR_DELAY_NORMAL);
		
		IntentFilter screenFilter = new IntentFilter();
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenFilter.addAction(Intent.ACTION_USER_PRESENT);
		activity.getApplicationContext().registerReceiver(screenReceivers, screenFilter);
	}
	
	/**
	 * Any previous wake lock is released before a new one is acquired, so at most one is held.
	 * stopPlayInternal must run before messageIds is assigned because it sets messageIds to null
	 * and fires STOP for the old message.
	 */
	public void startPlay(List<String> messageIds) throws Exception{
		PowerManager pm = (PowerManager)activity.getApplicationContext().getSystemService(Context.POWER_SERVICE);
		if (wLock != null) {
			wLock.release();
		}
		wLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "VOICE");
		wLock.acquire();
		
		stopPlayInternal();
		this.messageIds = messageIds;
		audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		startPlayInternal();
	}
	
	/**
	 * The sound reuses the shared player, so its completion also reaches onCompletion. That call
	 * returns early because messageIds is null by then.
	 */
	private void playNotifyVoice() throws IOException {
		AssetFileDescriptor fileDescriptor = this.activity.getApplicationContext().getAssets().openFd("finish_play_voice.mp3");
		FileDescriptor fd = fileDescriptor.getFileDescriptor();
		mediaPlayer.reset();
		mediaPlayer.setDataSource(fd, fileDescriptor.getStartOffset(), fileDescriptor.getLength());
		mediaPlayer.prepare();
		mediaPlayer.start();
	}
	
	public void stopPlay() {
		if (wLock != null) {
			wLock.release();
			wLock = null;
		}
		stopPlayInternal();
	}
	
	public void destroy() {
		try {
			stopPlay();
			this.mediaPlayer.release();
			sensorManager.unregisterListener(this);
			activity.getApplicationContext().unregisterReceiver(screenReceivers);
		}finally {
			// Runs even if stopping or releasing throws, restoring normal audio mode and giving up
			// focus.
			if ( audioManager != null && audioManager.getMode() != AudioManager.MODE_NORMAL ) {
				audioManager.setMode(AudioManager.MODE_NORMAL);
				XLog.d("切换为正常模式");
			}
			audioManager.abandonAudioFocus(this);
		}
	}
	
	/**
	 * 语音消息已读
	 */
	public static int read() {
		// Returns the read-mark value passed to updateVoiceMessageReadMark; unRead returns 0.
		return 1;
	}
	
	
	public static int unRead() {
		return 0;
	}
	
	private void startPlayInternal() {
		if(messageIds==null || messageIds.isEmpty()){
			return ;
		}
		this.currentPlayIndex = 0;
		playCurrent();
	}
	
	private void playCurrent() {
		try{
			GXMessage messageProperties = chatMessageAdapter.getMessage(messageIds.get(currentPlayIndex));
			if(messageProperties==null){
				return ;
			}
			
			// Files shorter than 10 bytes count as played. They are marked read and given a START
			// event, and completion is posted to the UI thread so the queue still advances.
			if(FileUtils.validFile(messageProperties.getFilePath(), messageProperties.getFileSize())){
				File soundFile = new File(messageProperties.getFilePath());
				if (soundFile.length() < 10) {
					GXClient.getInstance().getChatManager().updateVoiceMessageReadMark(messageIds.get(currentPlayIndex),read());
					fireEvent(messageIds.get(currentPlayIndex), EVENT_START_PLAY);
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							VoicePlayer.this.onCompletion(mediaPlayer);
						}
					});
					return;
				}
				
				try {
					// reset clears the previous source before the new one is set; prepare is
					// synchronous.
					mediaPlayer.reset();
					mediaPlayer.setDataSource(soundFile.getAbsolutePath());
					mediaPlayer.prepare();
					mediaPlayer.start();
					
					//标记为已读
					GXClient.getInstance().getChatManager().updateVoiceMessageReadMark(messageIds.get(currentPlayIndex),read());
					
				} catch (IOException e) {
					// START is still fired before onCompletion, which fires STOP, so listeners see
					// a matching pair.
					e.printStackTrace();
					fireEvent(messageIds.get(currentPlayIndex), EVENT_START_PLAY);
					onCompletion(mediaPlayer);
					return;
				}
				fireEvent(messageIds.get(currentPlayIndex), EVENT_START_PLAY);
			} else {
				// The index is set to -1 before stopping, so no STOP event fires for the invalid
				// message.
				this.currentPlayIndex = -1;
				stopPlayInternal();
				if (wLock != null) {
					wLock.release();
					wLock = null;
				}
				try {
					playNotifyVoice();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}catch(Exception e){
			XLog.e(e.getMessage(),e);
		}
	}
	
	/**
	 * Fires STOP for the current message if one is playing, then clears the queue and releases
	 * audio focus.
	 */
	private void stopPlayInternal() {
		try{
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
			if(currentPlayIndex!=-1){
				fireEvent(messageIds.get(currentPlayIndex), EVENT_STOP_PLAY);
			}
			this.currentPlayIndex = -1;
			this.messageIds = null;
			audioManager.abandonAudioFocus(this);
		}catch(Exception e){
			XLog.e(e.getMessage(),e);
		}
	}
	
	public void addPlayEventListener(String messageId,PlayEventListener listener){
		synchronized(listeners){
			List<PlayEventListener> list = listeners.get(messageId);
			if(list==null){
				list = new ArrayList<VoicePlayer.PlayEventListener>();
				listeners.put(messageId, list);
			}
			list.add(listener);
			
			// A listener registered for the message now playing gets START at once, so a re-bound
			// view can show the playing state.
			if(messageIds!=null && currentPlayIndex!=-1 && currentPlayIndex < messageIds.size()){
			String mid = messageIds.get(currentPlayIndex);
				if(messageId.equals(mid)){
					//重复注销后，重新注册
					listener.onPlayEvent(messageId, EVENT_START_PLAY);
				}
			}
		}
	}
	
	public void removePlayEventListener(String messageId,PlayEventListener listener){
		synchronized(listeners){
			List<PlayEventListener> list = listeners.get(messageId);
			if(list!=null){
				list.remove(listener);
				if(list.size()==0){
					listeners.remove(messageId);
				}
			}
		}
	}
	
	/**
	 * Callbacks run on the caller's thread while the listeners lock is held.
	 */
	private void fireEvent(String messageId,int event){
		synchronized(listeners){
			List<PlayEventListener> list = listeners.get(messageId);
			if(list!=null){
				for(PlayEventListener l : list){
					l.onPlayEvent(messageId, event);
				}
			}
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float distance = event.values[0];
		try{
			// A reading equal to the maximum range means nothing is near, so audio goes to normal
			// mode; a nearer reading selects in-call mode. After the switch, pause, seekTo(1) and
			// start replay the message from 1 ms.
			if (distance == distanceSensor.getMaximumRange()) {
				if(audioManager.getMode()!=AudioManager.MODE_NORMAL){
					audioManager.setMode(AudioManager.MODE_NORMAL);
					boolean isPlaying = false;
					Logger.d("切换为正常模式");
					if(mediaPlayer.isPlaying()){
						mediaPlayer.pause();
						mediaPlayer.seekTo(1);
						isPlaying = true;
					}
					if(isPlaying){
						mediaPlayer.start();
					}
				}
			}else{
				if(audioManager.getMode()!=AudioManager.MODE_IN_CALL){
					audioManager.setMode(AudioManager.MODE_IN_CALL);
					boolean isPlaying = false;
					if(mediaPlayer.isPlaying()){
						mediaPlayer.pause();
						mediaPlayer.seekTo(1);
						isPlaying = true;
						Logger.d("切换为听筒模式");
					}
					if(isPlaying){
						mediaPlayer.start();
					}
				}
			}
		}catch(Exception e){
			Logger.e(e.getMessage(),e);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if(messageIds==null){
			return ;
		}
		// With three ids, completions at indexes 0 and 1 fire STOP and play the next message.
		// Completion at index 2 stops the queue, plays the finishing sound and releases the wake
		// lock.
		if( currentPlayIndex == messageIds.size()-1 ){
			stopPlayInternal();
			try {
				playNotifyVoice();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (wLock != null) {
				wLock.release();
				wLock = null;
			}
		}else{
			fireEvent(messageIds.get(currentPlayIndex), EVENT_STOP_PLAY);
			currentPlayIndex++;
			playCurrent();
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Only permanent focus loss stops playback; transient losses are ignored.
		if(focusChange == AudioManager.AUDIOFOCUS_LOSS){
			stopPlay();
		}
	}
}
