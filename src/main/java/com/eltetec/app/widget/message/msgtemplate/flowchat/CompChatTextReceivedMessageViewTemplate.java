/*
 * Supplies the row for incoming text messages. accept takes messages that are Incoming and of type
 * TEXT, and newMessageViewHandler returns a text-received handler. The sender's name and avatar
 * are always shown, and any failure while loading the avatar falls back to the default picture.
 */
package com.eltetec.app.widget.message.msgtemplate.flowchat;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXMessageContentType;
import com.eltetec.android.model.GXAvatar;
import com.eltetec.android.model.GXMessage;
import com.eltetec.app.R;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;
import com.eltetec.app.widget.message.msgtemplate.MessageViewHandler;
import com.eltetec.app.widget.message.msgtemplate.MessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.abs.AbstractTextReceivedMessageViewHandler;
import com.eltetec.base.message.GXMessageWay;

import java.io.File;

/**
 * 收到别人的文本
 * 
 */
public class CompChatTextReceivedMessageViewTemplate implements MessageViewTemplate {

    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        // A new handler is created per call and bound to the given adapter.
        return new AbstractTextReceivedMessageViewHandler(adapter) {

            @Override
            public boolean isShowSender() {
                return true;
            }

            @Override
            public String getSenderName(GXMessage message, int position, ChatMessageAdapter adapter) {
                // Uses the sender id whenever no display name is set, so the label is never taken
                // from a null name.
                if (message.getSenderName() == null) {
                    return message.getSenderId();
                }

                return message.getSenderName();
            }

            // Tries the non-empty avatar bytes first, then the thumbnail file, and uses the
            // default drawable when no avatar exists. Glide shows the default as a placeholder
            // meanwhile.
            @Override
            public void getSenderIcon(GXMessage message, int position, ChatMessageAdapter adapter, ImageView icon) {
                try {
                    GXAvatar avatar = GXClient.getInstance().getContactManager().getAvatar(message.getSenderId());
                    if (avatar != null) {
                        if (avatar.getAvatarBytes() != null && avatar.getAvatarBytes().length > 0) {
                            Glide.with(activity).load(avatar.getAvatarBytes()).placeholder(R.drawable.avatar_default).into(icon);
                        } else {
                            // When the thumbnail path is null, Glide is given null as its model.
                            Glide.with(activity).load(avatar.getThumbPath() != null ? new File(avatar.getThumbPath()) : null).placeholder(R.drawable.avatar_default).into(icon);
                        }
                    } else {
                        icon.setImageResource(R.drawable.avatar_default);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    icon.setImageResource(R.drawable.avatar_default);
                }
            }
        };
    }

    /**
     * The direction is checked first and the type second; both must match, so outgoing text is
     * refused.
     */
    @Override
    public boolean accept(GXMessage message, int position, ChatMessageAdapter adapter) {
        return (GXMessageWay.Incoming == message.getWay()) && (message.getMessageContentType() == GXMessageContentType.TEXT);
    }

}
