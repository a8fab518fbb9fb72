/*
 * Renders incoming location messages in workflow chats, with the sender's name and avatar shown
 * beside each bubble. newMessageViewHandler builds an anonymous subclass of the location handler.
 * Its overrides take the name from the message or the contact manager, and load the avatar through
 * Glide from bytes, then a thumbnail file, then the default drawable. accept limits the template
 * to messages that are incoming, belong to a WorkflowChat conversation and carry LOCATION content.
 */
package com.eltetec.app.widget.message.msgtemplate.flowchat;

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

public class CompConnectChatReceivedMessageViewTemplate implements MessageViewTemplate {

    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {

        // Each call returns a new handler bound to the given adapter. The activity that Glide uses
        // below comes from the base handler, because neither this class nor the anonymous subclass
        // declares it.
        return new AbstractLocationReceivedMessageHandler(adapter) {

            @Override
            public boolean isShowSender() {
                return true;
            }

            @Override
            public String getSenderName(GXMessage message, int position, ChatMessageAdapter adapter) {
                //联系人为非好友则sendName为空，需要设置一下，放在list中为复用回改变，需在找不到时设置
                if (message.getSenderName() == null) {
                    // The looked-up name is stored on the message itself, so later binds of the
                    // same message return it directly. If the lookup yields null, it runs again on
                    // the next bind.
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
                    // Avatar bytes take priority over the thumbnail path. An empty array counts as
                    // absent, so a zero-length byte array falls through to the path branch.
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
        return (GXMessageWay.Incoming == message.getWay() )
                && (message.getConversation().getType() == GXConversationType.WorkflowChat)
                && (message.getMessageContentType() == GXMessageContentType.LOCATION);
    }
}
