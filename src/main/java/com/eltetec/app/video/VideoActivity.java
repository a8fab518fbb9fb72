/*
 * Records a short clip with the legacy Camera and MediaRecorder APIs behind a SurfaceView preview.
 * The camera is opened in onResume and released in onPause. Preview starts at once if the surface
 * is already valid, or otherwise in surfaceCreated. CircleView's touch calls startRecord and its
 * release calls stopRecord, which returns the file path and duration as the activity result; the
 * recorder's max-duration event takes the same stop path. Leaving the screen during a recording
 * discards the partial file.
 */
package com.eltetec.app.video;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.app.R;
import com.eltetec.app.utils.ToastUtil;

import java.io.File;
import java.io.IOException;

/**
 * 录制小视频. Started for a result: holding the round button records (up to 10 s), releasing it
 * returns "videoPath" (an mp4 file) and "duration" (seconds). Back cancels.
 */
public class VideoActivity extends Activity implements SurfaceHolder.Callback {

    /**
     * In milliseconds, while stopRecord takes seconds; hence MAX_DURATION / 1000 = 10 when the
     * time limit ends a recording.
     */
    private static final int MAX_DURATION = 10000;

    private SurfaceView surfaceView;
    private CircleView circleView;

    private Camera camera;
    private MediaRecorder mediaRecorder;
    private File videoFile;
    /**
     * True only between a successful start() and releaseRecorder; it guards against a second start
     * or stop.
     */
    private boolean recording = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        surfaceView = findViewById(R.id.surface_view);
        circleView = findViewById(R.id.circle_view);
        findViewById(R.id.tv_close).setOnClickListener(v -> finish());

        surfaceView.getHolder().addCallback(this);
        circleView.setTouchListener(new CircleView.TouchListener() {
            @Override
            public void onTouch() {
                startRecord();
            }

            @Override
            public void release(int duration) {
                stopRecord(duration);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with releaseCamera in onPause, because the camera can be held by only one client
        // at a time.
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 离开页面时放弃正在录制的视频
        if (recording) {
            // releaseRecorder resets the recorder and relocks the camera before releaseCamera
            // frees it.
            releaseRecorder();
            if (videoFile != null) {
                videoFile.delete();
            }
        }
        releaseCamera();
    }

    private void openCamera() {
        // When the camera is already open, this returns early so Camera.open is not called a
        // second time on the held device.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            // Rotates the preview by 90 degrees; setOrientationHint(90) below applies the same
            // rotation to the recorded file.
            camera.setDisplayOrientation(90);
            // Before surfaceCreated the surface is not yet valid; in that case, preview is started
            // in surfaceCreated instead.
            if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
                camera.setPreviewDisplay(surfaceView.getHolder());
                camera.startPreview();
            }
        } catch (Exception e) {
            LoggerUtil.e("open camera failed", e);
            ToastUtil.showToast(this, "无法打开相机");
            // With camera left null, startRecord and surfaceCreated do nothing.
            camera = null;
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startRecord() {
        if (camera == null || recording) {
            return;
        }
        // Falls back to the internal cache when there is no external cache directory; the
        // millisecond timestamp gives each clip a distinct name.
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        videoFile = new File(dir, System.currentTimeMillis() + ".mp4");
        try {
            // The camera must be unlocked before MediaRecorder can use it through setCamera;
            // releaseRecorder locks it again.
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            // MediaRecorder needs the sources, then the output format, then the encoders, then
            // prepare and start, in this order. Any other order makes the setters throw
            // IllegalStateException, which the catch below turns into a failure toast.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOrientationHint(90);
            mediaRecorder.setMaxDuration(MAX_DURATION);
            mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
            mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            // 到达最长时长时按松手处理
            mediaRecorder.setOnInfoListener((mr, what, extra) -> {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    stopRecord(MAX_DURATION / 1000);
                }
            });
            mediaRecorder.prepare();
            mediaRecorder.start();
            recording = true;
        } catch (IOException | RuntimeException e) {
            LoggerUtil.e("start record failed", e);
            releaseRecorder();
            ToastUtil.showToast(this, "录制失败");
        }
    }

    /**
     * Stops recording; a recording under one second is dropped, anything longer is returned.
     */
    private void stopRecord(int duration) {
        if (!recording) {
            return;
        }
        boolean ok = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when no data was recorded
            LoggerUtil.e("stop record failed", e);
            ok = false;
        }
        releaseRecorder();
        // A failed stop and a press shorter than one second are both reported with the same
        // too-short message.
        if (!ok || duration < 1) {
            videoFile.delete();
            ToastUtil.showToast(this, "录制时间太短");
            return;
        }
        Intent data = new Intent();
        // The caller receives the absolute file path and the duration in whole seconds under these
        // keys.
        data.putExtra("videoPath", videoFile.getAbsolutePath());
        data.putExtra("duration", duration);
        setResult(RESULT_OK, data);
        finish();
    }

    private void releaseRecorder() {
        // Cleared first, so a late callback or onPause sees no active recording.
        recording = false;
        if (mediaRecorder != null) {
            // reset before release returns the recorder to its idle state. lock then hands the
            // camera back to this process for preview or the next recording.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            camera.lock();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException e) {
                LoggerUtil.e("start preview failed", e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // Preview must stop before the surface it draws into goes away; the camera itself
            // stays open until onPause.
            camera.stopPreview();
        }
    }
}
