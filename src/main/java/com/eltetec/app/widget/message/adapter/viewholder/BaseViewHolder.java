/*
 * Base class for the chat message rows of a RecyclerView. onBindMessage stores the bound GXMessage
 * and sets the row's bottom padding, and helpers such as getBody, getSenderName, showImage,
 * playVideo and longClicked read that stored message, so subclasses must call super.onBindMessage
 * before using them. The other helpers get the sender name and avatar from the GXClient contact
 * manager, size image views, and send taps to the gallery, progress screens, video player or file
 * opener, depending on whether the file is valid locally and on its download status. Menus copy,
 * resend, redownload or delete through the chat manager, and a successful delete is also applied
 * to the adapter set by setMsgAdapter.
 */
package com.eltetec.app.widget.message.adapter.viewholder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXConversationType;
import com.eltetec.android.enums.GXDownLoadFileStatus;
import com.eltetec.android.enums.GXMessageContentType;
import com.eltetec.android.h5.view.photo.show.ShowImgUtil;
import com.eltetec.android.model.GXAvatar;
import com.eltetec.android.model.GXDownloadAttachment;
import com.eltetec.android.model.GXMessage;
import com.eltetec.android.model.msg.VideoMessage;
import com.eltetec.android.utils.OpenFileUtil;
import com.eltetec.app.R;
import com.eltetec.app.contact.ui.ContactDetailInfoActivity;
import com.eltetec.app.utils.Logger;
import com.eltetec.app.utils.ToastUtil;
import com.eltetec.app.utils.imageloader.GlideRequest;
import com.eltetec.app.utils.sys.ScreenUtil;
import com.eltetec.app.video.VideoPlayerActivity;
import com.eltetec.app.widget.dialog.BottomPopDialog;
import com.eltetec.app.widget.face.FaceConversionUtil;
import com.eltetec.app.widget.message.activity.IncomingImageProgressActivity;
import com.eltetec.app.widget.message.activity.OutogoingImageProgressActivity;
import com.eltetec.app.widget.message.adapter.ChatMsgAdapter;
import com.eltetec.base.message.GXMessageWay;
import com.eltetec.base.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * Position of a message within a run of consecutive messages, passed as msgLocation; START and
     * CENTER get 4dp of bottom padding, while END and SINGLE get 8dp.
     */
    public static final int MSG_START = 1;
    public static final int MSG_END = 2;
    public static final int MSG_CENTER = 3;
    public static final int MSG_SINGLE = 4;

    protected Context context;
    private ChatMsgAdapter msgAdapter;
    private GXMessage mMessage;
    /**
     * 15 * 60 * 1000 = 900000 milliseconds.
     */
    public static final int MSG_INTERVAL = 15 * 60 * 1000;  //15分钟
    /**
     * Null when the inflated layout has no chat_datetime view, because findViewById returns null
     * for a missing id.
     */
    public TextView tvTopTime;

    /**
     * These are computed once, when the class is first loaded, from the display width at that
     * moment; for a 1080px-wide screen they are 540, 360 and 270.
     */
    private static final int H_MAX_WIDTH = ScreenUtil.getDisplayWidth() / 2;
    private static final int V_MAX_WIDTH = ScreenUtil.getDisplayWidth() / 3;
    private static final int MIN_WIDTH = ScreenUtil.getDisplayWidth() / 4;

    public BaseViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        tvTopTime = (TextView) itemView.findViewById(R.id.chat_datetime);
    }

    /**
     * The base binding only records the message and sets bottom spacing, so subclasses must call
     * it first.
     */
    public void onBindMessage(GXMessage message, int msgLocation, GXConversationType type) {
        mMessage = message;
        if (msgLocation == MSG_START || msgLocation == MSG_CENTER) {
            itemView.setPadding(0, 0, 0, ScreenUtil.dip2px(4));
        } else {
            itemView.setPadding(0, 0, 0, ScreenUtil.dip2px(8));
        }
    }

    /**
     * Appends the msg_end_blank string to the message text and passes the result through
     * FaceConversionUtil's expression conversion.
     */
    protected SpannableString getBody() {
        String msg = mMessage.getText() + context.getString(R.string.msg_end_blank);
        return FaceConversionUtil.getInstace(context).getExpressionString(context, msg, 27);
    }

    public void setMsgAdapter(ChatMsgAdapter msgAdapter) {
        this.msgAdapter = msgAdapter;
    }


    /**
     * Looks the name up from the sender id only while the message holds null, then caches it on
     * the message; if the lookup also returns null, it runs again on every call.
     */
    public String getSenderName() {
        if (mMessage.getSenderName() == null) {
            mMessage.setSenderName(GXClient.getInstance().getContactManager().getContactName(mMessage.getSenderId()));
        }
        return mMessage.getSenderName();
    }

    /**
     * Tries three sources in order: raw avatar bytes, then the thumbnail path loaded with Glide,
     * then the default person icon, which is also used when the contact has no avatar.
     */
    void setSenderIcon(ImageView imageView) {
        GXAvatar avatar = GXClient.getInstance().getContactManager().getAvatar(mMessage.getSenderId());
        if (avatar != null) {
            if (avatar.getAvatarBytes() != null && avatar.getAvatarBytes().length > 0) {
                byte[] bytes = avatar.getAvatarBytes();
                // decodeByteArray returns null for bytes it can't decode, and setImageBitmap(null)
                // then leaves the view empty.
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, avatar.getAvatarBytes().length);
                imageView.setImageBitmap(bitmap);
            } else if (!TextUtils.isEmpty(avatar.getThumbPath())) {
                GlideRequest.getInstance().display(imageView, avatar.getThumbPath());
            } else {
                imageView.setImageResource(R.mipmap.icon_default_person);
            }
        } else {
            imageView.setImageResource(R.mipmap.icon_default_person);
        }
    }

    void senderIconClicked(String senderId) {
        ContactDetailInfoActivity.start(context, senderId);
    }


    /**
     * Downscales the bitmap first, then clamps the view width to 80–250dp and sets the height from
     * the aspect ratio; at density 2, a 100x200 bitmap gets width 160 and height 320.
     */
    void displayImageScale(ImageView imageView, Bitmap bitmap) {
        Bitmap srcBitmap = getScaleBitmap(bitmap);
        float rate = srcBitmap.getHeight() * 1f / srcBitmap.getWidth();
        int width = srcBitmap.getWidth();
        if (width > ScreenUtil.dip2px(250)) {
            width = ScreenUtil.dip2px(250);
        } else if (width < ScreenUtil.dip2px(80)) {
            width = ScreenUtil.dip2px(80);
        }
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = (int) (rate * width);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageBitmap(srcBitmap);
        Logger.i("ImageView", "width = " + width + ", height = " + layoutParams.height);
    }

    /**
     * Decodes only the image bounds, without allocating pixels, so the view can be sized before
     * Glide loads the file.
     */
    void displayImageScale(ImageView imageView, String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        int maxWidth;
        float rate = options.outHeight * 1f / options.outWidth;
        int width = options.outWidth;
        // Portrait images are capped at a third of the screen width; landscape and square images
        // are capped at half.
        if (options.outWidth < options.outHeight) {
            maxWidth = V_MAX_WIDTH;
        } else {
            maxWidth = H_MAX_WIDTH;
        }

        // With a 1080px screen, a 3000x4000 photo gets 360x480, and a 200x100 photo is raised to
        // the 270 minimum, giving 270x135.
        if (width > maxWidth) {
            width = maxWidth;
        } else if (width < MIN_WIDTH) {
            width = MIN_WIDTH;
        }
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = (int) (rate * width);
        imageView.setLayoutParams(layoutParams);
        GlideRequest.getInstance().display(imageView, filePath);
        Logger.i("ImageView", "width = " + width + ", height = " + layoutParams.height);
    }

    /**
     * Returns the original bitmap when both sides are under half the screen size; otherwise it
     * scales by half the screen width over the longer side, so on a 1080x1920 screen a 2000x1000
     * bitmap becomes 540x270.
     */
    private Bitmap getScaleBitmap(Bitmap scrBitmap) {
        int width = scrBitmap.getWidth();
        int height = scrBitmap.getHeight();
        Logger.i("ImageView Bitmap", "width = " + width + ", height = " + height);
        float widthF = ScreenUtil.getDisplayWidth() / 2;
        float heightF = ScreenUtil.getDisplayHeight() / 2;
        if (width < widthF && height < heightF) {
            return scrBitmap;
        }

        float radio;
        if (width >= height) {
            radio = widthF / width;
        } else {
            radio = widthF / height;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(radio, radio);
        // Filtering is on for smoother scaling, and the result is a new bitmap.
        return Bitmap.createBitmap(scrBitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * A valid local file opens the image viewer on every photo message of the conversation;
     * otherwise a progress screen is chosen by message direction.
     */
    void showImage() {
        if (FileUtils.validFile(mMessage.getFilePath(), mMessage.getFileSize())) {
            List<GXMessage> list = GXClient.getInstance().getConversationManager().findPhotoMessages(mMessage.getConversation(), null);
            ArrayList<String> paths = new ArrayList<>();
            int location = 0;
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    paths.add(list.get(i).getFilePath());
                    if (TextUtils.equals(mMessage.getMsgId(), list.get(i).getMsgId())) {
                        // location stays 0 if this message isn't in the photo list.
                        location = i;
                    }
                }
            }
            ShowImgUtil.show(context, location, paths);
        } else {
            Intent intent = null;
            if (GXMessageWay.Incoming == mMessage.getWay()) {
                intent = new Intent(context, IncomingImageProgressActivity.class);
            } else if (GXMessageWay.Outgoing == mMessage.getWay()) {
                intent = new Intent(context, OutogoingImageProgressActivity.class);
            }
            // Messages that are neither incoming nor outgoing open nothing.
            if (intent == null) {
                return;
            }
            intent.putExtra("msgId", mMessage.getMsgId());
            context.startActivity(intent);
        }
    }

    /**
     * Does nothing for non-video content; an existing local file is passed by path, and otherwise
     * the whole message goes to the player under gx_message.
     */
    void playVideo() {
        if (mMessage.getContent() instanceof VideoMessage) {
            VideoMessage content = (VideoMessage) mMessage.getContent();
            String filePath = content.getFilePath();
            if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                Intent intent = new Intent(context, VideoPlayerActivity.class);
                intent.putExtra("video_path", filePath);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, VideoPlayerActivity.class);
                intent.putExtra("gx_message", mMessage);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Shows a bottom menu whose first item resends the message; the copy item is added only for
     * TEXT messages.
     */
    void reSendMsg(GXMessage message) {
        BottomPopDialog menuDialog = new BottomPopDialog(context);
        menuDialog.show();
        menuDialog.setItem1("重新发送", v -> {
            GXClient.getInstance().getChatManager().sendMessage(message);
            menuDialog.dismiss();
        });
        if (message.getMessageContentType() == GXMessageContentType.TEXT) {
            menuDialog.setItem2("复制", v -> {
                copyText(message.getText());
                menuDialog.dismiss();
            });
        }
    }

    void reDownload(GXMessage message) {
        BottomPopDialog menuDialog = new BottomPopDialog(context);
        menuDialog.show();
        menuDialog.setItem1("重新下载", v -> {
            GXClient.getInstance().getChatManager().startReceiveFile(message.getMsgId());
            menuDialog.dismiss();
        });
    }

    /**
     * If the clipboard service is unavailable, it returns without copying or showing a toast.
     */
    private void copyText(String text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager == null) {
            return;
        }
        ClipData clipData = ClipData.newPlainText("text", text);
        clipboardManager.setPrimaryClip(clipData);
        ToastUtil.showShort(context, "复制成功!");
    }

    /**
     * Chooses an action from the attachment's download status; statuses not listed in the switch
     * are ignored.
     */
    void openFile(GXMessage message, GXDownloadAttachment attachment) {
        if (attachment != null) {
            switch (attachment.getStatus()) {
                // Tapping during a download pauses it, and tapping while paused resumes it.
                case Pause:
                case Receiving:
                    toggleDownload(attachment);
                    break;
                case Received:
                    // A Received attachment whose file is gone is downloaded again by message id.
                    if (attachment.getFile() != null && attachment.getFile().exists()) {
                        OpenFileUtil.openFile(context, attachment.getFile());
                    } else {
                        GXClient.getInstance().getChatManager().startReceiveFile(message.getMsgId());
                    }
                    break;
                case init:
                    // Starts the download by attachment id, unlike the other branches, which use
                    // the message id.
                    GXClient.getInstance().getChatManager().startReceiveFile(attachment.getId());
                    break;
                case NeedDownloadFromOtherIm:
                    ToastUtil.showToast(context, "文件正在同步中");
                    break;
            }
        } else {
            // With no attachment record, the download starts and the returned path is stored on
            // the message; a null path means it failed to start.
            String fPath = GXClient.getInstance().getChatManager().startReceiveFile(message.getMsgId());
            if (fPath != null) {
                message.setFilePath(fPath);
            } else {
                ToastUtil.showToast(context, "下载文件失败");
            }
        }
    }

    /**
     * Changes nothing for any status other than Receiving or Pause.
     */
    private void toggleDownload(GXDownloadAttachment attachment) {
        if (attachment == null) {
            return;
        }
        if (attachment.getStatus() == GXDownLoadFileStatus.Receiving) {
            GXClient.getInstance().getChatManager().pauseReceiveFile(attachment.getId());
        } else if (attachment.getStatus() == GXDownLoadFileStatus.Pause) {
            GXClient.getInstance().getChatManager().continueReceiveFile(attachment.getId());
        }
    }

    /**
     * Shows a focusable popup below the view with copy and delete; the transparent background and
     * outside-touchable setting let a tap outside close it, and both actions use the stored
     * message rather than the view.
     */
    void longClicked(View view) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_copy, null, false);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.showAsDropDown(view, 0, 0);
        contentView.findViewById(R.id.tv_copy).setOnClickListener(v -> {
            copyText(mMessage.getText());
            popupWindow.dismiss();
        });
        contentView.findViewById(R.id.tv_delete).setOnClickListener(v -> {
            delete();
            popupWindow.dismiss();
        });

    }

    /**
     * The adapter row is removed only when the chat manager reports success and an adapter has
     * been set; the toast reports the result either way.
     */
    private void delete() {
        boolean delete = GXClient.getInstance().getChatManager().deleteMessage(mMessage.getMsgId());
        if (delete && msgAdapter != null) {
            msgAdapter.deleteMessage(mMessage.getMsgId());
        }
        ToastUtil.showShort(context, "删除" + (delete ? "成功" : "失败"));
    }
}
