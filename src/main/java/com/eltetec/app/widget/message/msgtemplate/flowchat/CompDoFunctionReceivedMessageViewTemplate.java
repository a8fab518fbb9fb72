/*
 * Renders incoming workflow messages, including those whose initiator chose to stay anonymous.
 * newMessageViewHandler returns a subclass of the do-function received handler that always shows
 * the sender row. When the message's flow content is marked anonymous, it blanks the name and
 * forces the default avatar. accept takes every incoming WORK_FLOW_MSG message without checking
 * the conversation type.
 */
package com.eltetec.app.widget.message.msgtemplate.flowchat;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXMessageContentType;
import com.eltetec.android.model.GXAvatar;
import com.eltetec.android.model.GXMessage;
import com.eltetec.android.model.msg.FlowMessage;
import com.eltetec.app.R;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;
import com.eltetec.app.widget.message.msgtemplate.MessageViewHandler;
import com.eltetec.app.widget.message.msgtemplate.MessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.abs.AbstractCompDoFunctionReceivedMessageViewHandler;
import com.eltetec.base.message.GXMessageWay;

import java.io.File;

public class CompDoFunctionReceivedMessageViewTemplate implements MessageViewTemplate {
    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        return new AbstractCompDoFunctionReceivedMessageViewHandler(adapter) {

            @Override
            public boolean isShowSender() {
                return true;
            }

            @Override
            public String getSenderName(GXMessage message, int position, ChatMessageAdapter adapter) {
                // A null sender name returns the raw sender id unless the flow is anonymous.
                // Nothing is written back onto the message here.
                if (message.getSenderName() == null) {
                    FlowMessage flowContent = message.getFlowMessageContent();
                    // Example: with a null senderName and anonymous flow content, the result is an
                    // empty string. With a null senderName and null flow content, the result is
                    // the sender id.
                    return flowContent != null && flowContent.isAnonymous() ? "" : message.getSenderId();
                } else {
                    // When a name is known, the anonymous flag is checked again, so anonymity also
                    // hides a stored name.
                    FlowMessage messageContent = message.getFlowMessageContent();
                    //小主意，当发起人是以匿名发起的，名称不显示
                    if (messageContent != null && messageContent.isAnonymous()) {
                        return "";
                    } else {
                        return message.getSenderName();
                    }
                }
            }

            @Override
            public void getSenderIcon(GXMessage message, int position, ChatMessageAdapter adapter, ImageView mIvIcon) {
                //小主意，当发起人是以匿名发起的，头像显示默认头像
                FlowMessage messageContent = message.getFlowMessageContent();
                if (messageContent != null && messageContent.isAnonymous()) {
                    mIvIcon.setImageResource(R.drawable.avatar_default);
                    // Returning here skips the contact lookup entirely, so the real avatar of an
                    // anonymous sender is never requested.
                    return;
                }
                GXAvatar avatar = GXClient.getInstance()
                        .getContactManager()
                        .getAvatar(message.getSenderId());
                if (avatar != null) {
                    // Bytes are preferred, and an empty array is treated as missing.
                    if (avatar.getAvatarBytes() != null && avatar.getAvatarBytes().length > 0) {
                        Glide.with(activity)
                                .load(avatar.getAvatarBytes())
                                .placeholder(R.drawable.avatar_default)
                                .into(mIvIcon);
                    } else if (!TextUtils.isEmpty(avatar.getThumbPath())) {
                        // TextUtils.isEmpty rejects both null and empty paths. No File is built
                        // from an empty string, and Glide is only called with a non-empty path.
                        Glide
                                .with(activity)
                                .load(new File(avatar.getThumbPath()))
                                .placeholder(R.drawable.avatar_default)
                                .into(mIvIcon);
                    } else {
                        // With neither bytes nor a path, the default avatar is set directly
                        // without going through Glide.
                        mIvIcon.setImageResource(R.drawable.avatar_default);
                    }
                } else {
                    mIvIcon.setImageResource(R.drawable.avatar_default);
                }
            }
        };
    }

    @Override
    public boolean accept(GXMessage message, int position, ChatMessageAdapter adapter) {
        // No conversation type is checked here, unlike the location template, so any incoming
        // workflow message matches.
        return (GXMessageWay.Incoming == message.getWay()
                && message.getMessageContentType() == GXMessageContentType.WORK_FLOW_MSG);
    }
}
