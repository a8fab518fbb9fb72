/*
 * Plays a raw sound resource through one SoundPool. play loads the clip and starts it from the
 * load-complete callback, using the repeat count fixed at construction; stop halts a stream and
 * releases the pool. Every failure is printed and swallowed, so callers get no error signal.
 */
package com.eltetec.app.chat;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

public class SoundPoolUtil {
    private SoundPool soundPool;
    /**
     * Repeat count passed to SoundPool.play: 0 plays once, a positive n plays n extra times, and
     * -1 repeats until stopped.
     */
    private int loop = 0;

    public SoundPoolUtil() {
        try {
            // Allows up to 10 simultaneous streams on the system stream; source quality 0 is the
            // default.
            soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SoundPoolUtil(int loop) {
        try {
            soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
            this.loop = loop;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void play(Activity activity, int musicId) {
        try {
            if(soundPool == null) {
                // Only reached if a constructor failed to create a pool; this fallback uses the
                // music stream instead of the system stream.
                soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            }
            final int soundId = soundPool.load(activity, musicId, 1);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    try {
                        Log.d("Feng", "onLoadComplete" + loop);
                        // Playback can only start once the sample is decoded, so it happens in
                        // this callback: both channels at 0.8 volume, lowest priority, normal
                        // rate.
                        soundPool.play(soundId, 0.8f, 0.8f, 0, loop, 1.0f);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop(int musicId) {
        try {
        if(soundPool != null) {
            soundPool.stop(musicId);
            soundPool.release();
            Log.d("Feng", "stop");
        }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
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
