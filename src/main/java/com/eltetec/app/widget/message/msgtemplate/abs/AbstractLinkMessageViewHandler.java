/*
 * Inflates one left-aligned shared-link chat row and refills its views from a message on each
 * bindMessage call. Subclasses use the three abstract hooks to decide whether the sender's name
 * and avatar appear and to supply them. Binding first runs the base date-header logic, then sets
 * the subject and the HH:mm time. It then reads a ShareMessage from the message content to show
 * shortened text and an optional thumbnail. Finally it wires the avatar and row clicks to listener
 * classes from AbstractMessageViewHandler.
 */
package com.eltetec.app.widget.message.msgtemplate.abs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetec.android.model.GXMessage;
import com.eltetec.android.model.msg.ShareMessage;
import com.eltetec.android.utils.BitmapUtil;
import com.eltetec.app.R;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;

/**
 * @ClassName: AbstractLinkMessageViewHandler
 */
public abstract class AbstractLinkMessageViewHandler extends AbstractMessageViewHandler {
    /**
     * The single row returned by getView; every bind writes into these same child views, so each
     * bind must set every visibility it depends on.
     */
    private View convertView;
    private TextView subject;
    private TextView content;
    private ImageView thumbnail;
    private TextView senderName;
    private TextView messageTime;
    private ImageView senderIcon;
    private RelativeLayout clickLayout;

    private ChatMessageAdapter adapter;

    public AbstractLinkMessageViewHandler(ChatMessageAdapter adapter) {
        this.adapter = adapter;
        // The inherited dateTimeView is assigned here because bindChatTime dereferences it on the
        // first bind.
        convertView = adapter.getActivity().getLayoutInflater().inflate(
                R.layout.chat_item_share_left, null);
        dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
        senderName = (TextView) convertView.findViewById(R.id.chat_item_share_left_name);
        subject = (TextView) convertView.findViewById(R.id.chat_item_share_left_subjectt);
        content = (TextView) convertView.findViewById(R.id.chat_item_share_left_coutent);
        thumbnail = (ImageView) convertView.findViewById(R.id.chat_item_share_left_thumbnail);
        messageTime = (TextView) convertView.findViewById(R.id.chat_item_share_left_time);
        senderIcon = (ImageView) convertView.findViewById(R.id.chat_item_share_left_icon);
        clickLayout = (RelativeLayout) convertView.findViewById(R.id.chat_item_share_left_clicklayout);
    }

    /**
     * 是否他人的会话
     *
     * @return
     */
    public abstract boolean isShowSender();

    /**
     * 他人会话时显示发送方的昵称
     *
     * @return
     */
    public abstract String getSenderName(GXMessage message, int position, final ChatMessageAdapter adapter);

    /**
     * 显示发送方头像
     */
    public abstract void getSenderIcon(GXMessage message, int position, final ChatMessageAdapter adapter, ImageView senderIcon);

    @Override
    public void bindMessage(GXMessage message, int position, final ChatMessageAdapter adapter) {
        super.bindMessage(message, position, adapter);

        // Both branches set visibility explicitly so a row first bound as someone else's message
        // and later as one's own does not keep the old name and avatar visible.
        if (isShowSender()) {
            senderName.setVisibility(View.VISIBLE);
            senderIcon.setVisibility(View.VISIBLE);
            senderIcon.setOnClickListener(new IconClickImp(message));
            String name = getSenderName(message, position, adapter);
            // A null name becomes "" so the previous binding's name is overwritten rather than
            // left in place.
            senderName.setText(name == null ? "" : name);
            getSenderIcon(message, position, adapter, senderIcon);
        } else {
            senderName.setVisibility(View.GONE);
            senderIcon.setVisibility(View.GONE);
        }

        subject.setText(message.getText());

        messageTime.setVisibility(View.VISIBLE);
        messageTime.setText(DateUtil.dateToString(
                message.getMsgTime(), "HH:mm"));
        ShareMessage gxShareMessage = (ShareMessage) message.getContent();
        // With no share content the method stops here, before the text, thumbnail and click
        // listeners are set.
        if (gxShareMessage == null)
            return;
        //设置内容显示
        String cnt = gxShareMessage.getContent();
        if (!TextUtils.isEmpty(cnt)) {
            if (!cnt.startsWith("http") && cnt.contains("http://")) {
                cnt = cnt.substring(0, cnt.indexOf("http://")) + "http://……";
            }

            content.setText(cnt);
            content.setVisibility(View.VISIBLE);
        } else {
            content.setText("");
            content.setVisibility(View.GONE);
        }

        //缩略图的处理
        Bitmap bmp = null;
        byte[] thumbnailBytes = gxShareMessage.getImgSnapshot();//缩略图
        if (thumbnailBytes != null) {
            // decodeByteArray returns null for bytes it cannot decode, which leaves bmp null and
            // hides the thumbnail below.
            bmp = BitmapFactory.decodeByteArray(thumbnailBytes, 0, thumbnailBytes.length);
            if (bmp != null) {
                bmp = BitmapUtil.cutBitMap(bmp);
            }
        }

        if (bmp != null) {
            thumbnail.setVisibility(View.VISIBLE);
            thumbnail.setBackgroundDrawable(new BitmapDrawable(bmp));
        } else {
            thumbnail.setVisibility(View.GONE);
        }
        // The tag and the listener both carry the message; the listener uses its captured copy.
        clickLayout.setTag(message);
        clickLayout.setOnClickListener(new ShareMsgItemClickImp(message));
    }

    @Override
    public View getView() {
        return convertView;
    }
}
