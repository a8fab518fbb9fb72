/*
 * Renders an outgoing photo message whose image is ready, in a plain ImageView with a time label
 * that carries a delivery icon. bindMessage shows the snapshot at once when there is no file path.
 * Otherwise it loads the file through GlideRequest and displays it only if the row still holds
 * that path. It then sets the icon, the time and the click handlers; no listener is registered, so
 * destroy has nothing to release.
 */
package com.eltetec.app.widget.message.msgtemplate.abs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.android.model.GXMessage;
import com.eltetec.app.R;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.utils.imageloader.GlideRequest;
import com.eltetec.app.utils.imageloader.SimpleImageListener;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;

public abstract class AbstractOutogoigImageVaildMessageViewTemplate extends AbstractMessageViewHandler {
    private TextView messageTime;
    private ImageView imageView;
    private View convertView;
    /**
     * Written on every bind and read by load callbacks from earlier binds; a null or empty path
     * still replaces it, so a pending file load from a previous bind is then ignored.
     */
    private String boundImagePath;

    public AbstractOutogoigImageVaildMessageViewTemplate(View convertView, ChatMessageAdapter adapter) {
        this.adapter = adapter;
        this.convertView = convertView;
        this.dateTimeView = (TextView) this.convertView.findViewById(R.id.chat_datetime);
        this.messageTime = (TextView) this.convertView.findViewById(R.id.tv_time_status);
        this.imageView = (ImageView) this.convertView.findViewById(R.id.iv_image);
    }

    @Override
    public void bindMessage(final GXMessage uiMessage, int position, ChatMessageAdapter adapter) {
        super.bindMessage(uiMessage, position, adapter);
        // With no file path, the snapshot is decoded at once. Otherwise the file loads
        // asynchronously and is shown only if a bitmap arrives while this row still shows that file.
        final String filePath = uiMessage.getPhotoMessageContent().getFilePath();
        boundImagePath = filePath;
        if (TextUtils.isEmpty(uiMessage.getPhotoMessageContent().getFilePath())) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(uiMessage.getPhotoMessageContent().getImgSnapshot(), 0,
                    uiMessage.getPhotoMessageContent().getImgSnapshot().length);
            displayImageScale(imageView, bitmap);
        } else {
            GlideRequest.getInstance().display(uiMessage.getPhotoMessageContent().getFilePath(), new SimpleImageListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null && filePath.equals(boundImagePath)) {
                        displayImageScale(imageView, loadedImage);
                    }
                }
            });
        }
        Drawable drawable = null;
        // Only SentToServer and SentToClient get an icon; any other status leaves drawable null,
        // which clears an icon left on a reused row.
        switch (uiMessage.getStatus()) {
            case SentToServer:
                drawable = adapter.getActivity().getResources().getDrawable(R.mipmap.msg_white_status_c2s);
                break;

            case SentToClient:
                drawable = adapter.getActivity().getResources().getDrawable(R.mipmap.msg_white_status_c2c);
                break;
        }
        // 设置图标边界
        if (drawable != null) {
            // setCompoundDrawables draws with the drawable's existing bounds, so they are set to
            // its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        messageTime.setCompoundDrawables(null, null, drawable, null);
        //消息时间
        String time = (TextUtils.isEmpty(appendExtraIndex()) ? "" : appendExtraIndex()) +
                DateUtil.dateToString(uiMessage.getMsgTime(), "HH:mm");
        messageTime.setText(time);
        //点击图片
        imageView.setOnClickListener(v -> {
            this.clickPhotoMsgView(uiMessage);
        });
        //长按图片
        imageView.setOnLongClickListener(new PhotoMsgLongClikImp(uiMessage));
    }

    @Override
    public void destroy() {

    }

    @Override
    public View getView() {
        return convertView;
    }


    /**
     * Subclass prefix for the time label; a null or empty result adds nothing.
     */
    public abstract String appendExtraIndex();//需要附加的信息，主要是我们自己显示的发送前的...
}
