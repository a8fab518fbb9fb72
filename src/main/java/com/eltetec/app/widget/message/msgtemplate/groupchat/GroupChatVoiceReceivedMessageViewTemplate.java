/*
 * Renders incoming voice messages, matched by AUDIO content, with the sender's name and avatar
 * shown. The handler subclass fetches a missing sender name from the contact manager and caches it
 * on the message. It loads the avatar from bytes, then a thumbnail file, then the default
 * drawable. accept takes every incoming AUDIO message whatever the conversation type, and
 * appendExtraIndex returns null.
 */
package com.eltetec.app.widget.message.msgtemplate.groupchat;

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
import com.eltetec.app.widget.message.msgtemplate.abs.AbstractVoiceReceivedMessageViewHandler;
import com.eltetec.base.message.GXMessageWay;

import java.io.File;

public class GroupChatVoiceReceivedMessageViewTemplate implements MessageViewTemplate{
    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        return new AbstractVoiceReceivedMessageViewHandler(adapter) {

            @Override
            public boolean isShowSender() {
                return true;
            }

            @Override
            public String getSenderName(GXMessage message, int position, ChatMessageAdapter adapter) {
                if (message.getSenderName() == null) {
                    // The name is cached on the message so later binds skip the lookup, except
                    // when the contact manager returns null.
                    message.setSenderName(GXClient.getInstance()
                            .getContactManager()
                            .getContactName(message.getSenderId()));
                }
                return message.getSenderName();
            }

            @Override
            public void getSenderIcon(GXMessage message, int position, ChatMessageAdapter adapter, ImageView mIvIcon) {
                GXAvatar avatar = GXClient.getInstance()
                        .getContactManager()
                        .getAvatar(message.getSenderId());
                if (avatar != null) {
                    // Bytes win when present and non-empty, and an empty array is treated as no
                    // bytes.
                    if (avatar.getAvatarBytes() != null && avatar.getAvatarBytes().length > 0) {
                        Glide.with(activity)
                                .load(avatar.getAvatarBytes())
                                .placeholder(R.drawable.avatar_default).into(mIvIcon);
                    } else {
                        Glide
                                .with(activity)
                                .load(avatar.getThumbPath() != null ? new File(avatar.getThumbPath()) : null)
                                .placeholder(R.drawable.avatar_default)
                                .into(mIvIcon);
                    }
                } else {
                    // When there is no avatar record, the default drawable is set directly.
                    mIvIcon.setImageResource(R.drawable.avatar_default);
                }
            }

            @Override
            public String appendExtraIndex() {
                // Supplies null in place of the base handler's extra index value.
                return null;
            }
        };
    }


    @Override
    public boolean accept(GXMessage message, int position, ChatMessageAdapter adapter) {
        return (GXMessageContentType.AUDIO == message.getMessageContentType())
                && (GXMessageWay.Incoming == message.getWay() );
    }
}
