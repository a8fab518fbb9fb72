/*
 * Serves as the base for chat-row handlers. It stores the activity, application and adapter on
 * each bind, draws the per-day date header, and provides click and long-click listeners plus image
 * helpers that subclasses attach to their views. Subclasses inflate their row, assign
 * dateTimeView, and call super.bindMessage so that bindChatTime refreshes the shared fields before
 * any listener fires. Listeners route to private handlers that open dialogs, the map, contact
 * details, image viewers or the video player through the stored activity. The image helpers fit
 * bitmaps to the screen and clamp thumbnail views to a fixed width range.
 */
package com.eltetec.app.widget.message.msgtemplate.abs;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXMessageContentType;
import com.eltetec.android.enums.GXMessageStatus;
import com.eltetec.android.h5.view.photo.show.ShowImgUtil;
import com.eltetec.android.invoke.InvokeCallback;
import com.eltetec.android.model.GXContact;
import com.eltetec.android.model.GXMessage;
import com.eltetec.android.model.msg.LocationMessage;
import com.eltetec.android.model.msg.VideoMessage;
import com.eltetec.app.GXApplication;
import com.eltetec.app.R;
import com.eltetec.app.contact.ui.ContactDetailInfoActivity;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.utils.LocationUtil;
import com.eltetec.app.utils.Logger;
import com.eltetec.app.utils.ToastUtil;
import com.eltetec.app.utils.sys.ScreenUtil;
import com.eltetec.app.video.VideoPlayerActivity;
import com.eltetec.app.widget.dialog.ImSimpleDialog;
import com.eltetec.app.widget.message.activity.IncomingImageProgressActivity;
import com.eltetec.app.widget.message.activity.OutogoingImageProgressActivity;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;
import com.eltetec.app.widget.message.msgtemplate.MessageViewHandler;
import com.eltetec.app.widget.message.view.ImMsgClickPopupWind;
import com.eltetec.base.message.GXMessageWay;
import com.eltetec.base.utils.FileUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractMessageViewHandler implements MessageViewHandler {
    public class TxtMsgItemClickImp implements OnClickListener {

        private GXMessage msg;

        public TxtMsgItemClickImp(GXMessage msg) {
            this.msg = msg;
        }

        @Override
        public void onClick(View v) {
            if (msg == null)
                return;
            // The popup is created for the captured message and not stored; any null message is
            // ignored before this point.
            new ImMsgClickPopupWind(activity, msg);


        }
    }

    public class TxtMsgLongClickImp implements OnLongClickListener {
        private GXMessage msg;

        public TxtMsgLongClickImp(GXMessage msg) {
            this.msg = msg;
        }

        @Override
        public boolean onLongClick(View v) {
            // Every path returns true, including a null message and a caught exception, so the
            // long press is always consumed and no click follows it.
            try {
                if (msg == null)
                    return true;
                txtLongClick(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    public class LocationMsgItemClickImp implements OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // The message comes from the view tag rather than a constructor argument; a wrong
                // tag or content type throws inside the try and is only printed.
                GXMessage messageProperties = (GXMessage) v.getTag();
                if (messageProperties == null)
                    return;
                LocationMessage mc = (LocationMessage) messageProperties.getContent();
                new LocationUtil(activity, mc.getLatitude(), mc.getLongitude(), mc.getAddress()).showMap();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class PhotoMsgLongClikImp implements OnLongClickListener {
        private GXMessage message;

        PhotoMsgLongClikImp(GXMessage message) {
            this.message = message;
        }

        @Override
        public boolean onLongClick(View v) {
            // Delegates to PhotoLongClick and consumes the event by returning true.
            PhotoLongClick(message);
            return true;
        }
    }

    public class fileMsgLongClikImp implements OnLongClickListener {

        private GXMessage message;

        public fileMsgLongClikImp(GXMessage message) {
            this.message = message;
        }

        @Override
        public boolean onLongClick(View v) {
            fileLongClick(message);
            return true;
        }
    }

    public class ShareMsgItemClickImp implements OnClickListener {

        private GXMessage message;

        public ShareMsgItemClickImp(GXMessage message) {
            this.message = message;
        }

        @Override
        public void onClick(View v) {
            handShareMsg(message);
        }
    }

    /**
     * Set by bindChatTime on each bind and read by listeners at click time, so clicks use the
     * activity stored by the latest bind.
     */
    protected Activity activity;
    protected GXApplication application;
    protected ChatMessageAdapter adapter;
    /**
     * Assigned by subclass constructors; bindChatTime dereferences it without a null check, so it
     * must be set before the first bind.
     */
    protected TextView dateTimeView;


    /**
     * 首次绑定发送时间
     *
     * @param message
     */
    protected void bindChatTime(GXMessage message, int position,
                                final ChatMessageAdapter adapter) {
        // Refreshes the shared activity, application and adapter from the adapter passed in,
        // before the header logic and any later listener use them.
        if (adapter != null)
            this.activity = adapter.getActivity();
        application = (GXApplication) activity.getApplication();
        this.adapter = adapter;

        // An empty list, a null message or a missing time hides the header instead of formatting a
        // date.
        if (adapter.getCount() == 0 || message == null
                || message.getMsgTime() == null) {
            dateTimeView.setVisibility(View.GONE);
            return;
        }
        if (position > 0) {
            // The header appears only when the day differs from the previous row, e.g. a message
            // at 23:58 followed by one at 00:03 gives two different yyyy-MM-dd strings, so the
            // second row shows a header.
            String previousDay = DateUtil.dateToString(adapter.getMessageList()
                    .get(position - 1).getMsgTime(), "yyyy-MM-dd");
            String messageDay = DateUtil.dateToString(message.getMsgTime(),
                    "yyyy-MM-dd");
            if (!previousDay.equals(messageDay)) {
                dateTimeView.setVisibility(View.VISIBLE);
                dateTimeView.setText(DateUtil.getTimeAndWeek(message
                                .getMsgTime().getTime(),
                        "yyyy年 MM月dd日"));
            } else {
                dateTimeView.setVisibility(View.GONE);
            }
        } else {
            // The first row always shows its day header because there is no earlier message to
            // compare with.
            dateTimeView.setVisibility(View.VISIBLE);
            dateTimeView.setText(DateUtil.getTimeAndWeek(message.getMsgTime()
                            .getTime(), "yyyy年 MM月dd日"
            ));
        }
    }

    public void bindMessage(GXMessage message, int position,
                            final ChatMessageAdapter adapter) {


        // Subclasses call this through super.bindMessage first, so the shared fields are ready
        // before they fill their own views.
        bindChatTime(message, position, adapter);
    }


    public void rebindMessage(GXMessage message, int position,
                              ChatMessageAdapter adapter) {
        // Goes through the possibly overridden bindMessage, so a rebind repeats the full subclass
        // binding.
        bindMessage(message, position, adapter);
    }

    @Override
    public void destroy() {

    }


    /**
     * 长按消息点击
     *
     * @param item
     * @throws Exception
     */
    private void txtLongClick(final GXMessage item) throws Exception {
        // An empty text gives no dialog, since the copy action would have nothing to copy.
        if (item == null || TextUtils.isEmpty(item.getText()))
            return;

        List<ImSimpleDialog.Item> items = new ArrayList<>();
        // The copy item is always present; the second item is added only for messages whose status
        // is SendFailed.
        ImSimpleDialog.Item itemCopy = new ImSimpleDialog.Item(activity.getResources()
                .getString(R.string.clipboard), new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                clipboardManager.setText(item.getText());
                ToastUtil.showToast(activity, "已复制该消息");
            }
        });
        items.add(itemCopy);
        //消息发送失败重新发送
        if (GXMessageStatus.SendFailed == item.getStatus()) {
            ImSimpleDialog.Item itemResend = new ImSimpleDialog.Item(activity
                    .getResources().getString(R.string.repeat_send),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (adapter == null)
                                    return;
                                ToastUtil.showToast(activity, Toast.LENGTH_SHORT,
                                        activity.getResources().getString(
                                                R.string.repeat_sending));

                            } catch (Exception e) {
                                ToastUtil.showToast(activity, Toast.LENGTH_SHORT,
                                        activity.getResources().getString(
                                                R.string.toast_hand_fail));
                            }
                        }
                    });
            items.add(itemResend);
        }
        // Shows the dialog with one item, or two for a failed send.
        new ImSimpleDialog(activity).createItems(items).showD();
    }

    private void PhotoLongClick(GXMessage messageProperties) {
        if (messageProperties == null)
            return;
        try {
            // Only a local file that fails validFile against the recorded size triggers a toast; a
            // valid file does nothing here.
            if (!FileUtils.validFile(messageProperties.getFilePath(), messageProperties.getFileSize())) {
                ToastUtil.showToast(activity,activity.getResources().getString(R.string.share_un_download_pic));
            }
        } catch (Exception e) {
            Logger.e(e.getMessage(), e);
        }
    }

    private void handShareMsg(GXMessage message) {
    }

    private void fileLongClick(GXMessage messageProperties) {
        if (messageProperties == null)
            return;
        try {
            FileUtils.validFile(messageProperties.getFilePath(), messageProperties.getFileSize());
        } catch (Exception e) {
            Logger.e(e.getMessage(), e);
        }
    }

    /**
     * Looks up a ProgressBar method with the signature (Drawable, boolean) and calls it on
     * instance. setAccessible lets a non-public method be called. args must hold exactly those two
     * arguments. Any failure returns null.
     */
    private static Drawable getMethod(String methodName, Object instance, Object[] args) {
        Drawable newDrawable = null;
        Class<?>progressBarClass = ProgressBar.class;
        Class<?>[] parameterTypes = new Class<?>[2];
        parameterTypes[0] = Drawable.class; parameterTypes[1] = boolean.class;
        try {
            Method method = progressBarClass.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            newDrawable = (Drawable) method.invoke(instance, args);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return newDrawable;
    }


    /**
     * 点击视频消息播放
     *
     * @param item
     */
    protected void clickVideoMsgView(GXMessage item) {
        // Needs an activity stored by an earlier bind; content that is not a VideoMessage is
        // ignored.
        if (activity != null && item.getContent() instanceof VideoMessage) {
            VideoMessage videoMessage = (VideoMessage) item.getContent();
            String path = videoMessage.getFilePath();
            // An existing local file is passed by path under "video_path"; otherwise the whole
            // message is passed under "gx_message" for the player to handle.
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                Intent intent = new Intent(getView().getContext(),
                        VideoPlayerActivity.class);
                intent.putExtra("video_path", path);
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(getView().getContext(),
                        VideoPlayerActivity.class);
                intent.putExtra("gx_message", item);
                activity.startActivity(intent);
            }
        }
    }

    protected void clickPhotoMsgView(GXMessage properties) {
        if (properties == null) {
            return;
        }
        try {
            // 若是文件已经存在则直接显示
            if (FileUtils.validFile(properties.getFilePath(), properties.getFileSize())) {
                showImg(properties);
            } else {
                Intent intent = null;
                // The progress screen is chosen by direction: incoming messages get
                // IncomingImageProgressActivity and outgoing ones OutogoingImageProgressActivity.
                if (GXMessageWay.Incoming == properties.getWay()) {
                    // 接收消息 加载
                    intent = new Intent(activity,
                            IncomingImageProgressActivity.class);
                } else if (GXMessageWay.Outgoing == properties.getWay()) {
                    intent = new Intent(activity,
                            OutogoingImageProgressActivity.class);
                }
                // Any other direction leaves intent null, so nothing opens.
                if (intent == null) {
                    return;
                }
                // Only the message id is passed, so the progress screen must locate the message by
                // that id.
                intent.putExtra("msgId", properties.getMsgId());
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            Logger.e(e.getMessage(), e);
        }
    }

    public void showImg(GXMessage messageProperties) throws Exception {
        ArrayList<String> list = new ArrayList<>();
        // The list holds at most this one path, and only for IMAGE content; any other type returns
        // without showing anything.
        if (GXMessageContentType.IMAGE == messageProperties.getMessageContentType()) {
            list.add(messageProperties.getFilePath());
        }
        if (list.size() == 0) {
            return;
        }
        // The loop selects the index of the entry equal to this message's path, which with a
        // single entry is 0.
        int showIndex = list.size() - 1;
        for (int i = 0; i < list.size(); i++) {
            if (messageProperties.getFilePath().equals(list.get(i))) {
                showIndex = i;
            }
        }
        ShowImgUtil.show(activity, showIndex, list);
    }

    public void displayImageScale(ImageView imageView, Bitmap bitmap) {
        Bitmap mBitmap = getScaleBitmap(bitmap);
        // The width-to-height ratio is taken after screen fitting and reused to derive the height
        // from the clamped width.
        float scale = mBitmap.getWidth() * 1.0f / mBitmap.getHeight();
        int width = mBitmap.getWidth();
        // The width is clamped between the 100dp and 250dp pixel values. If 250dp is 750 px, a
        // 1000x500 bitmap (ratio 2.0) gets width 750 and height 375.
        if (width > ScreenUtil.dip2px(250)) {
            width = ScreenUtil.dip2px(250);
        } else if (width < ScreenUtil.dip2px(100)) {
            width = ScreenUtil.dip2px(100);
        }
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = (int) (width / scale);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageBitmap(mBitmap);
        Logger.i("ImageView", "width = " + width + ", height = " + layoutParams.height);
    }

    /**
     * 获取适合屏幕的图片
     *
     * @param bitmap
     * @return
     */
    private Bitmap getScaleBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Logger.i("ImageView Bitmap", "width = " + width + ", height = " + height);
        float newWidth = ScreenUtil.getDisplayWidth();
        float newHeight = ScreenUtil.getDisplayHeight();
        // A bitmap smaller than the display in both dimensions is returned as is, with no copy.
        if (width < newWidth && height < newHeight) {
            return bitmap;
        }
        // Both axes are scaled by the smaller factor, so the aspect ratio is kept. For example,
        // 2000x1000 on a 1080x1920 display gives factors 0.54 and 1.92, so 0.54 is used,
        // producing 1080x540.
        float scaleWidth = newWidth / width;
        float scaleHeight = newHeight / height;
        float scale = Math.min(scaleWidth, scaleHeight);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Creates a scaled copy with filtering enabled; the source bitmap is left unchanged.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    class IconClickImp implements OnClickListener {

        private GXMessage message;

        public IconClickImp(GXMessage msg) {
            message = msg;
        }

        @Override
        public void onClick(View v) {
            // Null messages and blank sender ids are ignored, and the check below also ignores
            // taps on the user's own avatar.
            if (message == null) return;
            if (TextUtils.isEmpty(message.getSenderId())) return;
            if (!message.getSenderId().equals(GXClient.getInstance().getUserInfoManager().getUserId())) {
                // Known friends open the detail screen directly by id, while others are first
                // looked up remotely by getFriend.
                if (GXClient.getInstance().getContactManager().isFriends(message.getSenderId())) {
                    ContactDetailInfoActivity.start(activity, message.getSenderId());
                } else {
                    getFriend(message.getSenderId());
                }
            }
        }

        private void getFriend(String imNumber) {
            GXClient.getInstance().getContactManager().getContactBaseInfoInvoke(imNumber, new InvokeCallback<GXContact>() {
                @Override
                public void onSuccess(GXContact contact) {
                    // A lookup that returns a contact with an empty user id shows the no-friend
                    // toast instead of opening details.
                    if (TextUtils.isEmpty(contact.getUserId())) {
                        ToastUtil.showToast(activity, Toast.LENGTH_SHORT, activity.getResources().getString(R.string.no_friend));
                    } else {
                        ContactDetailInfoActivity.start(activity, contact);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Lookup failures only show a generic failure toast.
                    ToastUtil.showToast(activity, Toast.LENGTH_SHORT, activity.getResources().getString(R.string.toast_hand_fail));
                }
            });
        }
    }
}
