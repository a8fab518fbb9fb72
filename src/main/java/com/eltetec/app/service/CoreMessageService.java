/*
 * Runs as a started service that cannot be bound and keeps the R.raw.silent audio resource playing
 * in a loop. The player is built once in onCreate, started on each start command and stopped in
 * onDestroy.
 */
package com.eltetec.app.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.app.R;

/**
 * 播放后台音乐保活
 */
public class CoreMessageService extends Service {

    private  static final  String TAG ="CoreMessageService";

    private Handler mHandler = new Handler();

    private static final int SEEK = 5000;
    private static final long DELAY_TIME = 20000;
    private MediaPlayer mMediaPlayer;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind, so the service lives only as a started service.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        LoggerUtil.d(TAG,"CoreMessageService---->onCreate,启动服务");
        // 创建播放器 播放无声音乐
        mMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.silent);
        // Looping keeps playback going without end, so nothing has to restart it when the track
        // ends.
        mMediaPlayer.setLooping(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startPlayMusic();
        // START_STICKY asks the system to recreate the service after killing it. The system then
        // calls onStartCommand again, with a null intent, which starts playback once more.
        return START_STICKY;
    }

    private void delayPlay(){
        LoggerUtil.d(TAG,  DELAY_TIME + "ms后播放音乐");
        mHandler.postDelayed(()->{
            mMediaPlayer.seekTo(SEEK);
            mMediaPlayer.start();
        }, DELAY_TIME);
    }


    private void startPlayMusic(){
        if(mMediaPlayer != null){
            LoggerUtil.d(TAG,  "启动后台播放音乐");
            mMediaPlayer.start();
        }
    }

    private void stopPlayMusic(){
        if(mMediaPlayer != null){
            LoggerUtil.d(TAG,  "关闭后台播放音乐");
            mMediaPlayer.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlayMusic();
        LoggerUtil.d(TAG,"CoreMessageService---->onCreate,停止服务");
    }


}
