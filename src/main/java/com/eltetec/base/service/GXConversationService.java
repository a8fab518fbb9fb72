package com.eltetec.base.service;

import android.content.ContentValues;
import android.text.TextUtils;

import com.eltetec.android.enums.GXConversationStatus;
import com.eltetec.android.enums.GXConversationType;
import com.eltetec.android.listener.GXConversationListener;
import com.eltetec.android.model.GXConversation;
import com.eltetec.android.model.GXUserInfo;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.conversation.RecentChat;
import com.eltetec.base.conversation.RecentChatType;
import com.eltetec.base.conversation.handler.GroupRecentChatType;
import com.eltetec.base.conversation.handler.SingleRecentChatType;
import com.eltetec.base.conversation.handler.TodoNotificationRecentChatType;
import com.eltetec.base.conversation.handler.WorkFlowChatExpandRecentChatType;
import com.eltetec.base.conversation.handler.WorkFlowChatTopRecentChatType;
import com.eltetec.base.db.PersistException;
import com.eltetec.base.db.entity.GXRecentChatEntity;
import com.eltetec.base.db.entity.GXRecentChatId;
import com.eltetec.base.job.GXEventListenerList;
import com.eltetec.base.message.MessageAttribute;
import com.eltetec.base.utils.QueryWhereUtil;
import com.eltetec.im.protocol.packets.Message;
import com.eltetec.im.protocol.packets.Notification;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 最近会话（GX_RECENT_CHAT）。每条新保存的消息由各 RecentChatType 转为会话行：
 * 已有的行更新内容、时间和状态并累加未读数，没有的行新建。一个会话行有父会话
 * （PARENT_TYPE，如流程所属的组或 TodoNotificationTop）时，父会话随之更新。
 * 会话列表有变化时通知 GXConversationListener。
 */
public class GXConversationService {

    /**
     * 待办通知汇总行的 id 与其子行的 PARENT_TYPE
     */
    private static final String TODO_NOTIFICATION_TOP = GXConversationType.TodoNotificationTop.name();

    /**
     * Supplies the entity service for every read and write, and the user service used to recognise
     * the current user's own messages.
     */
    private GXService gxService;

    /**
     * Listeners are told only that something changed, never which row. Each one must re-query the
     * list itself.
     */
    private GXEventListenerList<GXConversationListener> listeners = new GXEventListenerList<GXConversationListener>();

    /**
     * Every handler in this list sees every message, in list order. A handler returning null is
     * skipped, so one message can produce rows from several handlers.
     */
    private List<RecentChatType> recentChatTypes = new ArrayList<RecentChatType>();

    public GXConversationService(GXService gxService) {
        this.gxService = gxService;
        recentChatTypes.add(new SingleRecentChatType());
        recentChatTypes.add(new GroupRecentChatType());
        recentChatTypes.add(new WorkFlowChatExpandRecentChatType());
        recentChatTypes.add(new WorkFlowChatTopRecentChatType());
        recentChatTypes.add(new TodoNotificationRecentChatType());
    }

    public void addRecentChatListener(GXConversationListener listener) {
        listeners.addListener(listener);
    }

    public void removeRecentChatListener(GXConversationListener listener) {
        listeners.removeListener(listener);
    }

    private void fireChatChanged() {
        // Called after every update or delete, whether or not any row actually matched.
        listeners.fireListener(listener -> listener.onChatChanged());
    }

    //------------------------------------------------查询-------------------------------------------------------------

    /**
     * 顶层会话（没有父会话），置顶的在前，其余按最新时间倒序
     */
    public List<GXConversation> findTopConversation(int startIndex, int pageSize) {
        // Top-level rows are those with no PARENT_TYPE, so no argument is bound. PRIORITY
        // ascending puts pinned rows first. For example, a row with priority 1 sorts before a
        // newer row with 99999; rows with equal priority are newest first.
        return findConversation(GXRecentChatEntity.PARENT_TYPE + " IS NULL", new Object[0], startIndex, pageSize);
    }

    /**
     * 父会话 parentType 下的会话（如某个流程组的流程、TodoNotificationTop 下的待办）
     */
    public List<GXConversation> findSubConversation(String parentType, int startIndex, int pageSize) {
        // Binds parentType as the single argument. The same ordering and paging as the top list
        // apply.
        return findConversation(QueryWhereUtil.toWhereClause(GXRecentChatEntity.PARENT_TYPE),
                new Object[]{parentType}, startIndex, pageSize);
    }

    private List<GXConversation> findConversation(String where, Object[] args, int startIndex, int pageSize) {
        List<GXConversation> conversations = new ArrayList<GXConversation>();
        try {
            // startIndex and pageSize are passed straight through for paging. A page past the end
            // simply yields an empty list.
            List<GXRecentChatEntity> list = gxService.getEntityService().query(GXRecentChatEntity.class,
                    where, args, GXRecentChatEntity.PRIORITY + " ASC, " + GXRecentChatEntity.LAST_TIME + " DESC",
                    startIndex, pageSize);
            // 未登录时为 null
            if (list != null) {
                for (GXRecentChatEntity en : list) {
                    conversations.add(toGXConversation(en));
                }
            }
        } catch (PersistException e) {
            // The query is the only step that throws, so on error the method returns an empty
            // list, not a partial one.
            LoggerUtil.e(e.getMessage(), e);
        }
        return conversations;
    }

    /**
     * 没有该会话时返回 null
     */
    public GXConversation getGXConversation(GXConversationType conversationType, String id, String componentId) {
        try {
            // A null componentId is turned into "" because saveRecentChat always stores "" in
            // place of null. Without this, a null lookup would never find a stored row.
            GXRecentChatEntity en = gxService.getEntityService().get(GXRecentChatEntity.class,
                    new GXRecentChatId(conversationType, componentId == null ? "" : componentId, id));
            return en == null ? null : toGXConversation(en);
        } catch (PersistException e) {
            LoggerUtil.e(e.getMessage(), e);
            return null;
        }
    }

    private GXConversation toGXConversation(GXRecentChatEntity en) {
        GXConversation conversation = new GXConversation();
        // The three parts of the composite key become the conversation's id, component id and
        // type. Passing these back into clearUnread or removeConversation addresses the same row.
        conversation.setId(en.getId().getChatId());
        conversation.setComponentId(en.getId().getChatComponentId());
        conversation.setType(en.getId().getConversationType());
        conversation.setTitle(en.getSubject());
        conversation.setContent(en.getContent());
        conversation.setUnreadMsgCount(en.getUnreadMessageCount());
        conversation.setConversationStatus(en.getStatus());
        conversation.setLastTime(en.getLastTime());
        conversation.setOrgId(en.getOrgId());
        // Only the exact PRIORITY_FRONT value counts as pinned. Any other priority, including one
        // set by updateChatPriority with some other number, reads as 0.
        conversation.setIsTop(en.getPriority() == GXRecentChatEntity.PRIORITY_FRONT ? 1 : 0);
        return conversation;
    }

    //------------------------------------------------修改-------------------------------------------------------------

    public void clearUnread(GXConversation conversation) {
        // A null conversation is ignored without firing listeners.
        if (conversation == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(GXRecentChatEntity.UNREAD_MSG_COUNT, 0);
        // The component id is passed as is; updateById maps null to "" so it still matches stored
        // rows.
        updateById(new GXRecentChatId(conversation.getType(), conversation.getComponentId(), conversation.getId()), values);
    }

    /**
     * 置顶（priority 1）或取消置顶（99999）
     */
    public void updateChatPriority(GXRecentChatId id, int priority) {
        ContentValues values = new ContentValues();
        values.put(GXRecentChatEntity.PRIORITY, priority);
        // Only the priority column changes, and it controls both the sort order and the isTop flag
        // in toGXConversation.
        updateById(id, values);
    }

    /**
     * 更新会话的最新时间和内容
     */
    public void updateConversation(GXRecentChatId id, Date lastTime, String content) {
        ContentValues values = new ContentValues();
        // LAST_TIME is stored as epoch milliseconds. A null lastTime writes a null column, which
        // sorts among the oldest rows under DESC ordering in SQLite.
        values.put(GXRecentChatEntity.LAST_TIME, lastTime == null ? null : lastTime.getTime());
        values.put(GXRecentChatEntity.CONTENT, content);
        updateById(id, values);
    }

    private void updateById(GXRecentChatId id, ContentValues values) {
        try {
            // Matches on all three key columns: the type's enum name, the component id ("" for
            // null) and the chat id. At most one row matches.
            gxService.getEntityService().update(GXRecentChatEntity.class, values,
                    QueryWhereUtil.toWhereClause(GXRecentChatId.TYPE_ID, GXRecentChatId.CHAT_CMP_ID, GXRecentChatId.CHAT_ID),
                    new Object[]{id.getConversationType().name(),
                            id.getChatComponentId() == null ? "" : id.getChatComponentId(), id.getChatId()});
            fireChatChanged();
        } catch (PersistException e) {
            LoggerUtil.e(e.getMessage(), e);
        }
    }

    //------------------------------------------------删除-------------------------------------------------------------

    public void removeConversation(GXConversation conversation) {
        if (conversation == null) {
            return;
        }
        // Deletes by the full key, with a null component id mapped to "" so it matches stored
        // rows.
        delete(QueryWhereUtil.toWhereClause(GXRecentChatId.TYPE_ID, GXRecentChatId.CHAT_CMP_ID, GXRecentChatId.CHAT_ID),
                new Object[]{conversation.getType().name(),
                        conversation.getComponentId() == null ? "" : conversation.getComponentId(), conversation.getId()});
    }

    /**
     * 退出组织时删除该组织的会话
     */
    public void removeConversationByOrgId(String orgId) {
        // Deletes every row of the org, whatever its type or parent.
        delete(QueryWhereUtil.toWhereClause(GXRecentChatEntity.ORG_ID), new Object[]{orgId});
    }

    /**
     * 联系人被移除时删除与其的单聊会话
     */
    public void removeRecentSingleChat(String userId) {
        // Matches on type and chat id only, so single-chat rows for that user are removed under
        // any component id.
        delete(QueryWhereUtil.toWhereClause(GXRecentChatId.TYPE_ID, GXRecentChatId.CHAT_ID),
                new Object[]{GXConversationType.SingleChat.name(), userId});
    }

    /**
     * 群被删除时删除该群的会话
     */
    public void removeRecentGroupChat(String groupId) {
        delete(QueryWhereUtil.toWhereClause(GXRecentChatId.TYPE_ID, GXRecentChatId.CHAT_ID),
                new Object[]{GXConversationType.GroupChat.name(), groupId});
    }

    private void delete(String where, Object[] args) {
        try {
            gxService.getEntityService().delete(GXRecentChatEntity.class, where, args);
            // Listeners fire even when the where clause removed nothing.
            fireChatChanged();
        } catch (PersistException e) {
            LoggerUtil.e(e.getMessage(), e);
        }
    }

    //------------------------------------------------消息-------------------------------------------------------------

    /**
     * 每条新保存的消息（包括自己发出的和其他端同步来的）都经过这里。
     * 自己发出的消息按收件人归入会话，不计未读。
     */
    public void processIncomingMessage(Message message) {
        // Own messages use each handler's outgoing path with status SentToServer. All other
        // messages use the incoming path with Received.
        if (isOwnMessage(message)) {
            saveRecentChats(message, false, null, GXConversationStatus.SentToServer);
        } else {
            saveRecentChats(message, true, null, GXConversationStatus.Received);
        }
        fireChatChanged();
    }

    public void processSendingMessage(Message message) {
        // Starts the row in Sending. Later receipts move it on only while this message is still
        // the row's last message.
        saveRecentChats(message, false, null, GXConversationStatus.Sending);
        fireChatChanged();
    }

    /**
     * 其他端发出的消息同步到本端
     */
    public void processSynchronizeMessage(Message message) {
        // A synced message uses the outgoing path, so it is handled like one sent from this device
        // but already at SentToServer.
        saveRecentChats(message, false, null, GXConversationStatus.SentToServer);
        fireChatChanged();
    }

    public void processServerReceipt(Message message) {
        // The three receipt kinds differ only in the status they write.
        updateLastMessageStatus(message, GXConversationStatus.SentToServer);
    }

    public void processClientReceipt(Message message) {
        updateLastMessageStatus(message, GXConversationStatus.SentToClient);
    }

    public void processSendFailed(Message message) {
        updateLastMessageStatus(message, GXConversationStatus.SendFailed);
    }

    /**
     * 离线消息已逐条处理，这里只通知列表刷新一次
     */
    public void processReceivedOfflineMessage() {
        // Writes nothing; it only triggers one listener refresh.
        fireChatChanged();
    }

    /**
     * 自己发出的消息：发送者是当前用户且不来自组件
     */
    private boolean isOwnMessage(Message message) {
        GXUserInfo userInfo = gxService.getUserService().getUserInfo();
        // Both a matching sender id and an empty component id are required. For example, a message
        // from the user's own id via component "x" counts as incoming. With no user info, every
        // message counts as incoming.
        return userInfo != null && TextUtils.isEmpty(message.getFrom().getComponentId())
                && TextUtils.equals(message.getFrom().getId(), userInfo.getUserId());
    }

    /**
     * 由各会话类型生成会话行并保存；有父会话时再以父会话 id 生成并保存父会话行
     */
    private synchronized void saveRecentChats(Message message, boolean incoming, String parentId,
                                              GXConversationStatus status) {
        // The first call passes parentId null. The recursive call passes the row's parent type as
        // parentId and asks every handler again, so the parent row gets the same time, status and
        // org filling and the same merge.
        for (RecentChatType type : recentChatTypes) {
            RecentChat recentChat = incoming
                    ? type.getRecentChatFromIncomingMessage(gxService, message, parentId)
                    : type.getRecentChatFromOutgoingMessage(gxService, message, parentId);
            if (recentChat == null) {
                continue;
            }
            GXRecentChatEntity en = recentChat.getEntity();
            // A time chosen by the handler is kept; only a missing one falls back to the message's
            // arrival time.
            if (en.getLastTime() == null) {
                en.setLastTime(new Date(message.getArrivedTime()));
            }
            en.setStatus(status);
            // The org id comes from the message attribute and may be null. In that case
            // saveRecentChat keeps the existing row's org id.
            en.setOrgId(message.getStringAttribute(MessageAttribute.ATTR_ORG_ID));
            saveRecentChat(en);
            if (recentChat.getParentType() != null) {
                saveRecentChats(message, incoming, recentChat.getParentType(), status);
            }
        }
    }

    /**
     * 新行直接保存；已有的行保留优先级（置顶），更新其余字段并累加未读数
     */
    private void saveRecentChat(GXRecentChatEntity en) {
        // Normalises the component id before the lookup so it matches keys written here and
        // queries that map null to "".
        if (en.getId().getChatComponentId() == null) {
            en.getId().setChatComponentId("");
        }
        try {
            GXRecentChatEntity old = gxService.getEntityService().get(GXRecentChatEntity.class, en.getId());
            // A new row is stored exactly as the handler built it, including its priority and
            // unread count.
            if (old == null) {
                gxService.getEntityService().persist(en);
                return;
            }
            // An empty subject, null parent type or null org id leaves the stored value alone, so
            // a handler that lacks them does not erase them.
            if (!TextUtils.isEmpty(en.getSubject())) {
                old.setSubject(en.getSubject());
            }
            if (en.getParentType() != null) {
                old.setParentType(en.getParentType());
            }
            if (en.getOrgId() != null) {
                old.setOrgId(en.getOrgId());
            }
            old.setContent(en.getContent());
            old.setLastTime(en.getLastTime());
            old.setLastMessageId(en.getLastMessageId());
            old.setStatus(en.getStatus());
            old.setTopRecentChat(en.getTopRecentChat());
            // Unread counts add up. For example, a stored 3 plus an incoming row's 1 gives 4,
            // while a row built with 0 leaves the count unchanged.
            old.setUnreadMessageCount(old.getUnreadMessageCount() + en.getUnreadMessageCount());
            // Priority is never copied from the new row, so a pinned or unpinned choice survives
            // new messages.
            gxService.getEntityService().update(old);
        } catch (PersistException e) {
            LoggerUtil.e(e.getMessage(), e);
        }
    }

    /**
     * 回执只改变最新消息就是该消息的会话的状态
     */
    private void updateLastMessageStatus(Message message, GXConversationStatus status) {
        ContentValues values = new ContentValues();
        // Status is stored as the enum's name.
        values.put(GXRecentChatEntity.STATUS, status.name());
        try {
            // Matches every row whose LAST_MSG_ID equals this message id, so a child row and its
            // parent row with the same last message are both updated. A row that has since
            // received a newer message no longer matches and keeps its status.
            long n = gxService.getEntityService().update(GXRecentChatEntity.class, values,
                    QueryWhereUtil.toWhereClause(GXRecentChatEntity.LAST_MSG_ID),
                    new Object[]{message.getId().toString()});
            // Listeners fire only when at least one row changed.
            if (n > 0) {
                fireChatChanged();
            }
        } catch (PersistException e) {
            LoggerUtil.e(e.getMessage(), e);
        }
    }

    //------------------------------------------------待办-------------------------------------------------------------

    /**
     * 待办通知：以通知 id 建一条 TodoNotification 会话，挂在 TodoNotificationTop 汇总会话下，
     * 汇总会话显示最新一条的标题并累计未读数
     */
    public synchronized void processTodoNotification(Notification notification) {
        // Notification attributes 2, 3 and 4 are read as title, content and org id. Missing values
        // pass through as null.
        String title = notification.getStringAttribute(2);
        String content = notification.getStringAttribute(3);
        String orgId = notification.getStringAttribute(4);
        Date time = new Date(notification.getTime());
        try {
            GXRecentChatId childId = new GXRecentChatId(GXConversationType.TodoNotification, "",
                    notification.getId().toString());
            // A notification already stored under this id returns at once, without a second unread
            // count and without firing listeners.
            if (gxService.getEntityService().get(GXRecentChatEntity.class, childId) != null) {
                return;
            }
            GXRecentChatEntity child = new GXRecentChatEntity();
            child.setId(childId);
            child.setParentType(TODO_NOTIFICATION_TOP);
            child.setSubject(title);
            child.setContent(content);
            child.setOrgId(orgId);
            child.setLastTime(time);
            child.setLastMessageId(notification.getId().toString());
            child.setStatus(GXConversationStatus.Received);
            child.setTopRecentChat(false);
            child.setUnreadMessageCount(1);
            // The child row is persisted directly, since the lookup above proved it does not
            // exist.
            gxService.getEntityService().persist(child);

            GXRecentChatEntity top = new GXRecentChatEntity();
            top.setId(new GXRecentChatId(GXConversationType.TodoNotificationTop, "", TODO_NOTIFICATION_TOP));
            top.setSubject("待办通知");
            top.setContent(title);
            top.setLastTime(time);
            top.setLastMessageId(notification.getId().toString());
            top.setStatus(GXConversationStatus.Received);
            // The summary is flagged as a top recent chat, while each child is not.
            top.setTopRecentChat(true);
            top.setUnreadMessageCount(1);
            saveRecentChat(top);
        } catch (PersistException e) {
            LoggerUtil.e(e.getMessage(), e);
        }
        // Listeners are notified even after a persistence error, because the catch block falls
        // through to here.
        fireChatChanged();
    }
}
