/*
 * Renders incoming location messages in group chats, with the sender's name and avatar shown. It
 * has the same handler as the workflow-chat location template in this package; only accept
 * differs, by requiring a GroupChat conversation. The handler subclass fills a missing sender name
 * from the contact manager and loads the avatar via Glide, from bytes or a thumbnail file.
 */
package com.eltetec.app.widget.message.msgtemplate.groupchat;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXConversationType;
import com.eltetec.android.enums.GXMessageContentType;
import com.eltetec.android.model.GXAvatar;
import com.eltetec.android.model.GXMessage;
import com.eltetec.app.R;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;
import com.eltetec.app.widget.message.msgtemplate.MessageViewHandler;
import com.eltetec.app.widget.message.msgtemplate.MessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.abs.AbstractLocationReceivedMessageHandler;
import com.eltetec.base.message.GXMessageWay;

import java.io.File;

public class GroupChatLocationReceivedMessageViewTemplate implements MessageViewTemplate {
    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        return new AbstractLocationReceivedMessageHandler(adapter) {

            @Override
            public boolean isShowSender() {
                return true;
            }

            @Override
            public String getSenderName(GXMessage message, int position, ChatMessageAdapter adapter) {
                if (message.getSenderName() == null) {
                    // The name is written onto the message, so only the first bind pays for the
                    // lookup, unless the result is null.
                    message.setSenderName(GXClient.getInstance()
                            .getContactManager()
                            .getContactName(message.getSenderId()));
                }
                return message.getSenderName();
            }

            @Override
            public void getSenderIcon(GXMessage message, int position, ChatMessageAdapter adapter, ImageView mIvIcon) {
                GXAvatar avatar =  GXClient.getInstance()
                        .getContactManager()
                        .getAvatar(message.getSenderId());
                if (avatar != null) {
                    // Bytes come first, and an empty array is treated as absent.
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
                    // When there is no avatar record, the default drawable is set directly,
                    // bypassing Glide.
                    mIvIcon.setImageResource(R.drawable.avatar_default);
                }
            }
        };
    }


    @Override
    public boolean accept(GXMessage message, int position, ChatMessageAdapter adapter) {
        // Direction is tested first, so outgoing messages are rejected before the conversation is
        // read.
        return (GXMessageWay.Incoming == message.getWay() )
                && (message.getConversation().getType() == GXConversationType.GroupChat)
                && (message.getMessageContentType() == GXMessageContentType.LOCATION);
    }
}
