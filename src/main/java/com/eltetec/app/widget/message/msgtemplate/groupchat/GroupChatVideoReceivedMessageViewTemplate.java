/*
 * Renders incoming video messages with the sender row visible. The handler subclass supplies a
 * sender name, fetching it and caching it on the message when it is missing. It loads the avatar
 * from bytes, a thumbnail file or the default drawable, in that order. accept matches every
 * incoming VIDEO message and checks no conversation type; appendExtraIndex is overridden to return
 * null.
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
import com.eltetec.app.widget.message.msgtemplate.abs.AbstractVideoReceivedMessageViewHandler;
import com.eltetec.base.message.GXMessageWay;

import java.io.File;

public class GroupChatVideoReceivedMessageViewTemplate implements MessageViewTemplate{
    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        return new AbstractVideoReceivedMessageViewHandler(adapter) {

            @Override
            public boolean isShowSender() {
                return true;
            }

            @Override
            public String getSenderName(GXMessage message, int position, ChatMessageAdapter adapter) {
                if (message.getSenderName() == null) {
                    // Storing the name on the message lets later binds reuse it. A null lookup
                    // result leaves the name null, so the lookup repeats.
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
                    // Only a non-empty byte array is loaded. A null or zero-length array goes to
                    // the path branch.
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
                    // When the avatar record is missing, the default drawable is set without
                    // Glide.
                    mIvIcon.setImageResource(R.drawable.avatar_default);
                }
            }

            @Override
            public String appendExtraIndex() {
                // Supplies null instead of the base handler's value.
                return null;
            }
        };
    }


    @Override
    public boolean accept(GXMessage message, int position, ChatMessageAdapter adapter) {
        return (GXMessageContentType.VIDEO == message.getMessageContentType())
                && (GXMessageWay.Incoming == message.getWay() );
    }
}
