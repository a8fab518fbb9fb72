/*
 * Records microphone audio to an AMR file with one MediaRecorder per instance, and estimates the
 * length of such files. start() tears down any previous recorder before creating a new one, and
 * stop() releases it. getAmrDuration() derives seconds from the file size and the first frame's
 * header byte.
 */
package com.eltetec.base.utils;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;

import com.eltetec.android.utils.LoggerUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 录音util
 * 
 */
public class GXAudioUtil {
	/**
	 * Fixed flag values: 0 from unRead() and 1 from read().
	 */
	public static int unRead() {
		return 0;
	}

	public static int read() {
		return 1;
	}

	private MediaRecorder mediaRecorder = null;

	/**
	 * @return the mediaRecorder
	 */
	public MediaRecorder getMediaRecorder() {
		return mediaRecorder;
	}

	/**
	 * 开始录音
	 * 
	 * @param path
	 *            保存路径
	 * @param mContext
	 *            apcontext
	 */
	public void start(File path, Context mContext) {
		// Without mounted external storage nothing is recorded and no error is reported.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return;
		}
		try {
			// A recorder left by an earlier start or pause is stopped and released first; stop()
			// may throw IllegalStateException, which is caught so that reset and release still
			// run.
			if (mediaRecorder != null) {
				try {
					mediaRecorder.stop();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				mediaRecorder.reset();
				mediaRecorder.release();
				mediaRecorder = null;
			}
			mediaRecorder = new MediaRecorder();

			// 设置录音的声音来源
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// 设置录制的声音的输出格式（必须在设置声音编码格式之前设置）
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			// 设置声音编码的格式
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);

			// 设置录制文件存放位置
			mediaRecorder.setOutputFile(path.getAbsolutePath());
			// prepare() has to follow the source, format, encoder and output settings and come
			// before start().
			mediaRecorder.prepare();
			// 开始录制
			mediaRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// On any setup failure the recorder is released and set to null, so a later start
				// or stop begins with no recorder.
				if (mediaRecorder != null) {
					mediaRecorder.reset();
					mediaRecorder.release();
					mediaRecorder = null;
				}
				LoggerUtil.e("录音失败");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * 停止录音
	 */
	public void stop() {
		// 1.判断录音
		try {
			if (mediaRecorder != null) {
				try {
					mediaRecorder.stop();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				mediaRecorder.reset();
				mediaRecorder.release();
				mediaRecorder = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 暂停录音
	 */
	public void pause() {
		// Stops without releasing and leaves the field set, so a later start() or stop() releases
		// it.
		if (mediaRecorder != null) {
			mediaRecorder.stop();
		}
	}

	/** amr帧头字节对应的帧长度 */
	private static int[] FRAME_SIZE = new int[255];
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

	/**
	 * 获取录音时间长度（秒）
	 */
	public static float getAmrDuration(File file) {
		RandomAccessFile randomAccessFile = null;
		try {
			randomAccessFile = new RandomAccessFile(file, "r");
			// 跳过6字节的文件头
			randomAccessFile.seek(6);
			// read() returns -1 at end of file, which makes the lookup throw, and the method then
			// returns 0.
			int frameType = randomAccessFile.read();
			int frameSize = FRAME_SIZE[frameType];
			if (frameSize == 0) {
				throw new IOException("Unknown amr file");
			}
			// Every frame is taken to be the size of the first, so the frame count is (file length
			// - 6) / frameSize.
			long frameCount = (randomAccessFile.length() - 6) / frameSize;
			// 每秒50帧
			float count = frameCount / 50f;
			// Any nonzero duration under a second is reported as 1: for example, 20 frames give
			// 0.4, returned as 1.
			if (count > 0 && count < 1)
				count = 1;
			return count;
		} catch (Exception e) {
			e.printStackTrace();
			LoggerUtil.e(e.getMessage());
		} finally {
			if (randomAccessFile != null) {
				try {
					randomAccessFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Reached only after an exception; 0 stands for an unknown duration.
		return 0;
	}
}
