/*
 * Renders incoming file messages with the sender's name and avatar shown. The anonymous handler
 * subclass fills in a missing sender name from the contact manager and loads the avatar through
 * Glide, from bytes or a thumbnail file. accept matches any incoming FILE message and checks no
 * conversation type.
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
import com.eltetec.app.widget.message.msgtemplate.abs.AbstractFileReceivedMessageViewHandler;
import com.eltetec.base.message.GXMessageWay;

import java.io.File;

public class GroupChatFileReceivedMessageViewTemplate implements MessageViewTemplate {

    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {

        // Each call creates a new handler for the adapter. The activity used by Glide is inherited
        // from the base handler.
        return new AbstractFileReceivedMessageViewHandler(adapter) {

            @Override
            public boolean isShowSender() {
                return true;
            }

            @Override
            public String getSenderName(GXMessage message, int position, ChatMessageAdapter adapter) {
                //联系人为非好友则sendName为空，需要设置一下，放在list中为复用回改变，需在找不到时设置
                if (message.getSenderName() == null) {
                    // Because the name is written back onto the message, the contact lookup
                    // happens once per message. The exception is a null result, in which case
                    // every bind repeats the lookup.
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
                    // An avatar with non-empty bytes is loaded from memory. A null or zero-length
                    // array falls through to the thumbnail path.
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
                    // When there is no avatar record at all, the default image is set directly,
                    // without Glide.
                    mIvIcon.setImageResource(R.drawable.avatar_default);
                }
            }
        };
    }


    @Override
    public boolean accept(GXMessage message, int position, ChatMessageAdapter adapter) {
        return (GXMessageContentType.FILE == message.getMessageContentType())
                && (GXMessageWay.Incoming == message.getWay());
    }
}
