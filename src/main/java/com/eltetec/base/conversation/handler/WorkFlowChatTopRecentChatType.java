/*
 * Turns a workflow group-chat message into a pinned recent-chat entry. Only group-chat messages
 * whose component id starts with "flow-comp" count. The group is looked up through
 * GXWorkFlowService, and it must match the caller's recentChatId. Otherwise each path returns
 * null. The incoming path reads the sender address and sets one unread message. The outgoing path
 * reads the recipient address and leaves the unread count unset.
 */
package com.eltetec.base.conversation.handler;

import android.text.TextUtils;

import com.eltetec.android.enums.GXConversationType;
import com.eltetec.base.GXService;
import com.eltetec.base.conversation.InterGroup;
import com.eltetec.base.conversation.RecentChat;
import com.eltetec.base.conversation.RecentChatType;
import com.eltetec.base.db.entity.GXRecentChatEntity;
import com.eltetec.base.db.entity.GXRecentChatId;
import com.eltetec.base.service.GXWorkFlowService;
import com.eltetec.im.protocol.packets.Message;

import java.util.Date;

public class WorkFlowChatTopRecentChatType implements RecentChatType {

    @Override
    public RecentChat getRecentChatFromIncomingMessage(GXService service,
                                                       Message message, String recentChatId) {

        // Checked first because recentChatId.equals is called on it further down.
        if (recentChatId == null)
            return null;

        // Any other message type falls through to the final null.
        if (Message.MSG_TYPE_GROUP_CHAT == message.getMessageType()) {
            if (message.getFrom().getComponentId()
                    .startsWith("flow-comp")) {
                // The group is resolved from the sender's id plus component id, the same pair
                // whose prefix was just checked.
                InterGroup interGroup = GXWorkFlowService.getInstance(
                        service).findInterGroup(message.getFrom().getId(),
                        message.getFrom().getComponentId());
                if (interGroup == null) {
                    return null;
                }
                // An entry is built only when the resolved group is the one the caller asked
                // about, so a message from another workflow group gives null.
                if (!recentChatId.equals(interGroup.getGroupId())) {
                    return null;
                }

                GXRecentChatEntity entity = new GXRecentChatEntity();
                entity.setSubject(interGroup.getGroupName());

                entity.setContent(getContent(service, message));

                // The key joins the WorkflowTopChat type, the component id and the group id, so
                // repeated messages to one group produce the same key.
                entity.setId(new GXRecentChatId(
                        GXConversationType.WorkflowTopChat, message.getFrom()
                        .getComponentId(), interGroup.getGroupId()));
                // Every entry from this type is pinned with PRIORITY_MAX and no parent type.
                entity.setTopRecentChat(true);
                entity.setParentType(null);

                entity.setLastMessageId(message.getId().toString());
                entity.setLastTime(new Date(message.getArrivedTime()));
                entity.setPriority(GXRecentChatEntity.PRIORITY_MAX);
                // Counts just this message, for example a first incoming message shows one unread.
                entity.setUnreadMessageCount(1);
                return new RecentChat(entity, this);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Builds the preview as "name:body". The current user's own messages get a fixed self label.
     * Otherwise it uses senderName if non-empty, then the sender id, then the bare body. Example:
     * sender "u1", empty senderName, body "hi" gives "u1:hi".
     */
    private String getContent(GXService service, Message message) {
        if (message.getSender().equals(
                service.getUserService().getUserInfo().getUserId())) {
            return "我" + ":" + message.getMessageBody();
        } else {
            if (!TextUtils.isEmpty(message.getSenderName())) {
                return message.getSenderName() + ":"
                        + message.getMessageBody();
            } else if (!TextUtils.isEmpty(message.getSender())) {
                return message.getSender() + ":" + message.getMessageBody();
            } else {
                return message.getMessageBody();
            }
        }
    }

    /**
     * Mirrors the incoming path but reads getTo, the recipient group address, instead of getFrom.
     */
    @Override
    public RecentChat getRecentChatFromOutgoingMessage(GXService service,
                                                       Message message, String recentChatId) {
        if (recentChatId == null)
            return null;

        if (Message.MSG_TYPE_GROUP_CHAT == message.getMessageType()) {
            if (message.getTo().getComponentId()
                    .startsWith("flow-comp")) {
                InterGroup interGroup = GXWorkFlowService
                        .getInstance(service).findInterGroup(
                                message.getTo().getId(),
                                message.getTo().getComponentId());

                if (interGroup == null) {
                    return null;
                }

                if (!recentChatId.equals(interGroup.getGroupId())) {
                    return null;
                }

                GXRecentChatEntity entity = new GXRecentChatEntity();
                entity.setSubject(interGroup.getGroupName());

                entity.setContent(getContent(service, message));

                entity.setId(new GXRecentChatId(
                        GXConversationType.WorkflowTopChat, message.getTo()
                        .getComponentId(), interGroup.getGroupId()));
                entity.setTopRecentChat(true);
                entity.setParentType(null);
                entity.setLastMessageId(message.getId().toString());
                // The timestamp comes from getArrivedTime even for a message this user sent.
                entity.setLastTime(new Date(message.getArrivedTime()));

                // No unread count is set, because the user wrote this message.
                entity.setPriority(GXRecentChatEntity.PRIORITY_MAX);
                return new RecentChat(entity, this);
            } else {
                return null;
            }
        } else {
            return null;
        }

    }

}
