/*
 * Renders incoming shared-link messages in group chats, with the sender's name and avatar shown.
 * The handler subclass resolves a missing name through the contact manager and caches it on the
 * message. It picks the avatar source in the order bytes, thumbnail file, default drawable. accept
 * requires all three conditions: Incoming direction, a GroupChat conversation and SHARE content.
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
import com.eltetec.app.widget.message.msgtemplate.abs.AbstractLinkMessageViewHandler;
import com.eltetec.base.message.GXMessageWay;

import java.io.File;

public class GroupChatLinkMessageViewTemplate implements MessageViewTemplate {
    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        return new AbstractLinkMessageViewHandler(adapter) {

            @Override
            public boolean isShowSender() {
                return true;
            }

            @Override
            public String getSenderName(GXMessage message, int position, ChatMessageAdapter adapter) {
                if (message.getSenderName() == null) {
                    // Caching the name on the message skips the lookup on later binds. If the
                    // contact manager returns null, the next bind looks it up again.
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
                    // A zero-length byte array counts as no bytes and falls through to the path
                    // branch.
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
                    mIvIcon.setImageResource(R.drawable.avatar_default);
                }
            }
        };
    }


    @Override
    public boolean accept(GXMessage message, int position, ChatMessageAdapter adapter) {
        // The checks short-circuit left to right, so an outgoing message is rejected before its
        // conversation is read.
        return (GXMessageWay.Incoming == message.getWay() )
                && (message.getConversation().getType() == GXConversationType.GroupChat)
                && (message.getMessageContentType() == GXMessageContentType.SHARE);
    }
}
