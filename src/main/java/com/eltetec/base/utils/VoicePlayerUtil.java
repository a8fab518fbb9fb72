/*
 * Plays a sound resource through a SoundPool that allows up to 10 streams on the system audio
 * stream, repeating according to loop. play starts an asynchronous load, and the listener plays
 * the sample once loading completes. stop stops playback and releases the pool.
 */
package com.eltetec.base.utils;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

/**
 * 使用SoundPool播放声音
 */
public class VoicePlayerUtil {
    private static final String TAG = "VoicePlayerUtil";
    private int loop=0;//循环次数:0为播放1次，-1为一直循环,n(大于0的整数):为n+1次

    public VoicePlayerUtil(){

    }
    public VoicePlayerUtil(int loop){
        this.loop=loop;
    }
    //创建一个SoundPool对象
    private SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM,
            0);

    /**
     * 播放
     *
     * @param activity
     * @param resource
     */
    public void play(final Activity activity, int resource) {
        //把资源变成一个音频ID；
        final int hitOkSfx = soundPool.load(activity, resource, 1);
        //设置监听
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                try {
                    Log.d(TAG,"onLoadComplete"+loop);
                    // Each play call installs a new listener that replaces the previous one. The
                    // listener plays the id captured from that call's load rather than sampleId,
                    // at 0.8 volume on both channels, priority 0 and normal rate.
                    soundPool.play(hitOkSfx, 0.8f, 0.8f, 0, loop, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * The pool is released after stopping, and also from finally if stop throws. Because the pool
     * is created once per instance, this object cannot play again afterwards, so further sounds
     * need a new VoicePlayerUtil.
     */
    public void stop(int hitOkSfx){
        try {
            if (soundPool != null) {
                soundPool.stop(hitOkSfx);
                soundPool.release();
                Log.d(TAG,"stop" );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if (soundPool != null) {
                    soundPool.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
