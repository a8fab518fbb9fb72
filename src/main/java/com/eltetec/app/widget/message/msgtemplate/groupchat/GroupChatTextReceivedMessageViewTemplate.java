/*
 * Renders incoming text messages with the sender's name and avatar shown. The handler subclass
 * caches a looked-up sender name on the message and hands avatar loading to AvatarUtil by sender
 * id. accept matches every incoming TEXT message, whatever the conversation type.
 */
package com.eltetec.app.widget.message.msgtemplate.groupchat;

import android.widget.ImageView;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXMessageContentType;
import com.eltetec.android.model.GXMessage;
import com.eltetec.app.utils.AvatarUtil;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;
import com.eltetec.app.widget.message.msgtemplate.MessageViewHandler;
import com.eltetec.app.widget.message.msgtemplate.MessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.abs.AbstractTextReceivedMessageViewHandler;
import com.eltetec.base.message.GXMessageWay;

public class GroupChatTextReceivedMessageViewTemplate implements MessageViewTemplate {

    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {

        return new AbstractTextReceivedMessageViewHandler(adapter) {

            @Override
            public boolean isShowSender() {
                return true;
            }

            @Override
            public String getSenderName(GXMessage message, int position, ChatMessageAdapter adapter) {
                //联系人为非好友则sendName为空，需要设置一下，放在list中为复用回改变，需在找不到时设置
                if (message.getSenderName() == null) {
                    // The result is kept on the message, so repeat binds skip the contact manager,
                    // unless it returned null.
                    message.setSenderName(GXClient.getInstance()
                            .getContactManager()
                            .getContactName(message.getSenderId()));
                }
                return message.getSenderName();
            }

            @Override
            public void getSenderIcon(GXMessage message, int position, ChatMessageAdapter adapter, ImageView mIvIcon) {
                // Unlike the other templates here, this override leaves the avatar logic to
                // AvatarUtil and passes only the sender id and the target view.
                AvatarUtil.setAvatar(message.getSenderId(), mIvIcon);
            }
        };
    }


    @Override
    public boolean accept(GXMessage message, int position, ChatMessageAdapter adapter) {
        return (GXMessageWay.Incoming == message.getWay())
                && (message.getMessageContentType() == GXMessageContentType.TEXT);
    }
}
