/*
 * Plays a video either from a local path passed in the intent or, when no path is given, from a
 * chat message whose video attachment is downloaded first. In download mode it shows a cover image
 * with a progress overlay and starts or resumes the transfer through the chat manager. It also
 * registers itself as a download listener, and transferComplete hides the overlay and passes the
 * finished file path to initPlay. initPlay wires up the VideoView, seek bar and play button, while
 * a Handler polls the playback position once a second to update the time label and seek bar.
 * onDestroy removes the listener registration.
 */
package com.eltetec.app.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.eltetec.android.GXClient;
import com.eltetec.android.listener.DownloadFileListener;
import com.eltetec.android.model.GXDownloadAttachment;
import com.eltetec.android.model.GXMessage;
import com.eltetec.android.model.msg.VideoMessage;
import com.eltetec.app.R;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.utils.MessageUtil;
import com.eltetec.app.utils.ToastUtil;
import com.eltetec.base.file.download.DownloadFile;

public class VideoPlayerActivity extends Activity implements DownloadFileListener {

    public static final String VIDEO_PATH = "video_path";
    public static final String MESSAGE = "gx_message";

    private ImageView ivPlay;
    private VideoView videoView;
    private SeekBar seekBar;
    private TextView tvPlayTime;

    /**
     * Message code for the once-a-second progress tick.
     */
    private static final int PROGRESS = 257;

    /**
     * Each PROGRESS tick copies the current position into the label and the seek bar, whose unit
     * is whole seconds. It queues the next tick only while the position is short of the duration,
     * so ticking stops by itself at the end.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == PROGRESS) {
                int position = videoView.getCurrentPosition();
                tvPlayTime.setText(DateUtil.formatTime(position));
                seekBar.setProgress(position / 1000);
                if (position < videoView.getDuration()) {
                    handler.sendEmptyMessageDelayed(PROGRESS, 1000);
                }
            }
        }
    };

    private View loadingView;

    private ProgressBar progressBar;

    /**
     * The message being downloaded; download events for other files are ignored.
     */
    private GXMessage message;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        ivPlay = findViewById(R.id.iv_play);

        // An empty or missing path selects download mode. The loading overlay and download
        // progress bar are looked up only in that mode.
        String videoPath = getIntent().getStringExtra(VIDEO_PATH);

        if (TextUtils.isEmpty(videoPath)) {
            loadingView = findViewById(R.id.frame_loading);
            ImageView ivCover = findViewById(R.id.iv_cover);
            progressBar = findViewById(R.id.progressBar);
            progressBar.setMax(100);

            // Content must be a VideoMessage; otherwise nothing is downloaded and initPlay is
            // never reached.
            message = (GXMessage) getIntent().getSerializableExtra(MESSAGE);
            if (message != null &&
                    message.getContent() != null &&
                    message.getContent() instanceof VideoMessage) {
                downloadFile(message);
                // The cover comes from the snapshot bytes in the message; an empty or missing
                // snapshot falls back to the default photo.
                byte[] cover = ((VideoMessage) message.getContent()).getImgSnapshot();
                if (cover != null && cover.length > 0) {
                    ivCover.setImageBitmap(BitmapFactory.decodeByteArray(cover, 0, cover.length));
                } else {
                    ivCover.setImageResource(R.drawable.photo_default);
                }
            }
        } else {
            initPlay(videoPath);
        }

    }

    /**
     * Repeats the content checks so the method can stand alone; on failure it shows a toast and
     * closes the activity.
     */
    private void downloadFile(GXMessage message) {
        if (message == null ||
                message.getContent() == null ||
                !(message.getContent() instanceof VideoMessage)) {
            ToastUtil.showToast(this, "找不到播放文件");
            finish();
            return;
        }

        // Acts on the attachment's transfer state. init starts a new transfer, Pause resumes one,
        // and Receiving only attaches the listener to the running transfer.
        // NeedDownloadFromOtherIm only tells the user the file is syncing. A null attachment or
        // any other state does nothing.
        GXDownloadAttachment attachment = ((VideoMessage) message.getContent()).getDownloadAttachment();
        if (attachment != null) {
            switch (attachment.getStatus()) {
                case init:
                    loadingView.setVisibility(View.VISIBLE);
                    // The returned path is stored on the message; null is treated as the transfer
                    // failing to start.
                    String filePath = GXClient.getInstance().getChatManager().startReceiveFile(attachment.getId());
                    if (filePath != null) {
                        message.setFilePath(filePath);
                        MessageUtil.addDownloadFileListener(GXClient.getInstance(), this);
                        progressBar.setProgress(0);
                    } else {
                        ToastUtil.showToast(this, "下载文件失败");
                    }
                    break;
                case Pause:
                    if (GXClient.getInstance().getChatManager().continueReceiveFile(attachment.getId())) {
                        MessageUtil.addDownloadFileListener(GXClient.getInstance(), this);
                        loadingView.setVisibility(View.VISIBLE);
                        // Restores the bar to the share already received: 3,000,000 of 12,000,000
                        // bytes gives 3,000,000 * 100 / 12,000,000 = 25. Multiplying before
                        // dividing keeps whole-number percentages from collapsing to zero.
                        progressBar.setProgress((int)(attachment.getDownSize() * 100 / message.getFileMessageContent().getFileSize()));
                    } else {
                        ToastUtil.showToast(this, "下载文件失败");
                    }
                    break;
                case Receiving:
                    loadingView.setVisibility(View.VISIBLE);
                    MessageUtil.addDownloadFileListener(GXClient.getInstance(), this);
                    break;
                case NeedDownloadFromOtherIm:
                    ToastUtil.showToast(this, "文件正在同步中");
                    break;
            }
        }
    }

    /**
     * Called either directly with the intent path or after a download completes. Playback starts
     * from the prepared listener, since the duration is read there to size the seek bar.
     */
    private void initPlay(String videoPath) {
        videoView = findViewById(R.id.videoView);
        videoView.setVideoPath(videoPath);
        tvPlayTime = findViewById(R.id.tv_play_time);
        seekBar = findViewById(R.id.seekBar);

        videoView.setOnPreparedListener(mp -> {
            TextView tvDuration = findViewById(R.id.tv_total_time);
            tvDuration.setText(DateUtil.formatTime(videoView.getDuration()));
            // Seek bar maximum is in whole seconds: a 95,400 ms video gives 95.
            seekBar.setMax(videoView.getDuration() / 1000);
            play();
        });

        videoView.setOnCompletionListener(mp -> {
            ivPlay.setImageResource(android.R.drawable.ic_media_play);
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check ignores the handler's own setProgress calls. A drag seeks to
                // the chosen second and resumes playback if paused. It removes any pending tick
                // before queuing a new one, so only one tick chain runs.
                if (fromUser) {
                    videoView.seekTo(progress * 1000);
                    tvPlayTime.setText(DateUtil.formatTime(progress * 1000));
                    if (!videoView.isPlaying()) {
                        videoView.start();
                    }
                    handler.removeMessages(PROGRESS);
                    handler.sendEmptyMessageDelayed(PROGRESS, 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Toggles playback: pausing also cancels pending ticks so the label stops, and otherwise
        // play() restarts playback and the tick chain.
        ivPlay.setOnClickListener(v -> {
            if (videoView.isPlaying()) {
                videoView.pause();
                ivPlay.setImageResource(android.R.drawable.ic_media_play);
                handler.removeMessages(PROGRESS);
            } else {
                play();
            }

        });
    }

    /**
     * Sets the pause icon, starts playback and schedules the first tick one second out. The seek
     * bar and label are updated right away rather than waiting for that tick.
     */
    private void play() {
        ivPlay.setImageResource(android.R.drawable.ic_media_pause);
        videoView.start();
        handler.sendEmptyMessageDelayed(PROGRESS, 1000);
        seekBar.setProgress(videoView.getCurrentPosition() / 1000);
        tvPlayTime.setText(DateUtil.formatTime(videoView.getCurrentPosition()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener that downloadFile may have added.
        MessageUtil.removeDownloadFileListener(GXClient.getInstance(), this);
    }

    @Override
    public void transferCompleteInit(String fileId) {

    }

    @Override
    public void transferComplete(DownloadFile downloadFile) {
        // On a matching completion the overlay is hidden and the downloaded file goes to initPlay,
        // the same route as the intent path.
        if (message.getMsgId().equals(downloadFile.getId())) {
            loadingView.setVisibility(View.GONE);
            initPlay(downloadFile.getFilePath());
        }
    }

    @Override
    public void transferFailed(DownloadFile downloadFile) {
        // A failed download hides the overlay and shows a toast; the activity stays open.
        if (message.getMsgId().equals(downloadFile.getId())) {
            loadingView.setVisibility(View.GONE);
            ToastUtil.showToast(this, "下载文件失败");
        }
    }

    @Override
    public void transferCanceled(DownloadFile downloadFile) {

    }

    @Override
    public void transferDataSending(DownloadFile downloadFile, long fileSize, long received) {
        if (message.getMsgId().equals(downloadFile.getId())) {
            // Download percentage: 6,000,000 of 8,000,000 bytes gives 75.
            progressBar.setProgress((int) (received * 100 /fileSize));
        }
    }
}
