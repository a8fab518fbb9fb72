/*
 * Records microphone audio to a file as AMR narrowband and estimates an AMR file's length in
 * seconds. start replaces any recorder still held, stop and pause both end and release it, and
 * getMediaRecorder returns the current one, null when idle. getAmrDuration is static and separate
 * from recording: it reads the first frame header, looks up a byte size and divides the file's
 * payload by it.
 */
package com.eltetec.app.chat;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;

import com.eltetec.app.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SoundMeter {
    private MediaRecorder mediaRecorder;

    /**
     * Indexed by the byte after the first six; only the eight indices set in the static block are
     * non-zero, and zero marks an unknown type.
     */
    private static int[] FRAME_SIZE = new int[255];

    public SoundMeter() {
        mediaRecorder = null;
    }

    public MediaRecorder getMediaRecorder() {
        return mediaRecorder;
    }

    public void start(File file, Context context) {

        String state = Environment.getExternalStorageState();

        // With external storage not mounted, start returns silently and nothing is recorded.
        if (!state.equals(android.os.Environment.MEDIA_MOUNTED)) {
            return;
        }

        try {

            // A recorder left from an earlier start is stopped and released before a new one is
            // built.
            if (mediaRecorder != null) {
                mediaRecorder.stop();
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }

            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();

        } catch (Exception e) {

            // On failure the half-built recorder is released and set to null and a toast is shown;
            // the exception never reaches the caller.
            e.printStackTrace();

            try {

                if (mediaRecorder != null) {
                    mediaRecorder.reset();
                    mediaRecorder.release();
                    mediaRecorder = null;
                }

                ToastUtil.show(context, "录音失败");

            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }
    }

    public void stop() {
        try {

            if (mediaRecorder != null) {
                mediaRecorder.stop();
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        // Ends the recording like stop() but skips reset and catches nothing, so exceptions reach
        // the caller.
        if (mediaRecorder != null) {
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    static {
        FRAME_SIZE[4] = 13;
        FRAME_SIZE[12] = 14;
        FRAME_SIZE[20] = 16;
        FRAME_SIZE[28] = 18;
        FRAME_SIZE[36] = 20;
        FRAME_SIZE[44] = 21;
        FRAME_SIZE[52] = 27;
        FRAME_SIZE[60] = 32;
    }

    public static float getAmrDuration(File file) throws Exception {
        long frameCount;
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "r");

            // 跳过6字节的文件头，读取第一帧的帧头
            randomAccessFile.seek(6);
            int frameType = randomAccessFile.read();
            int frameSize = FRAME_SIZE[frameType];
            if (frameSize == 0) {
                throw new IOException("Unknown amr file");
            }

            // Payload bytes divided by one frame's size, truncated: header byte 60 gives 32, so a
            // 3206-byte file holds 100 frames, which is 2.0 seconds.
            frameCount = (randomAccessFile.length() - 6) / frameSize;

            float time = frameCount / 50.0f;   //每帧20毫秒
            // Lengths under one second are raised to 1; a file with no whole frame stays at 0.
            if (time > 0 && time < 1) {
                time = 1;
            }
            return time;

        } catch (Throwable e) {
            throw e;
        } finally {
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
        }
    }
}
