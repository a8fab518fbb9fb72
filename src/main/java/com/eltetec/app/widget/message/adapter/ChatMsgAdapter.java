/*
 * Backs a chat screen's RecyclerView with one conversation's messages, optionally preceded by a
 * header row. The adapter also acts as a GXMessageListener: it registers with the chat manager
 * when attached to a RecyclerView and unregisters when detached. While registered, incoming,
 * sending, receipt and transfer events append, refresh or re-sort rows in messageList. Messages
 * whose conversation id differs from the adapter's conversation are dropped before they are
 * stored. Binding compares each message with its neighbours to decide whether a date line is shown
 * and how the bubble groups with adjacent messages from the same sender.
 */
package com.eltetec.app.widget.message.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXConversationType;
import com.eltetec.android.enums.GXMessageContentType;
import com.eltetec.android.listener.GXMessageListener;
import com.eltetec.android.model.GXConversation;
import com.eltetec.android.model.GXDownloadAttachment;
import com.eltetec.android.model.GXMessage;
import com.eltetec.android.model.GXUploadAttachment;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.utils.Logger;
import com.eltetec.app.widget.message.adapter.viewholder.BaseViewHolder;
import com.eltetec.app.widget.message.adapter.viewholder.HeadViewHolder;
import com.eltetec.app.widget.message.adapter.viewholder.ViewHolderManager;
import com.eltetec.base.message.GXMessageWay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatMsgAdapter extends RecyclerView.Adapter<BaseViewHolder> implements GXMessageListener {
    private static final String TAG = "ChatMsgAdapter";
    /**
     * Holds every row in display order; when a header view is set, index 0 is the header row, so
     * list indices and adapter positions always match.
     */
    private List<GXMessage> messageList = new ArrayList<>();
    /**
     * Kept from onAttachedToRecyclerView so appendMessage can scroll to the newest row; it stays
     * null until the adapter is attached.
     */
    private RecyclerView recyclerView;
    private GXConversation conversation;
    private View headView;

    public ChatMsgAdapter(GXConversation conversation) {
        this.conversation = conversation;
    }

    public ChatMsgAdapter(GXConversation conversation, View headView) {
        // An empty message fills index 0 so the header occupies adapter position 0 and every real
        // message sits one position later.
        messageList.add(0, new GXMessage());
        this.conversation = conversation;
        this.headView = headView;
    }

    /**
     * Inserts messages as one block at index and rebuilds the whole list. The passed list itself
     * is modified: entries from other conversations are removed from it in place.
     */
    public void insertMessage(List<GXMessage> messages, int index) {
        // Index 0 is moved to 1 so the header row stays first; for example, offline messages
        // inserted at 0 land at 1.
        if (index == 0 && headView != null) {
            index = 1;
        }

        for (int i = 0; i < messages.size(); i++) {
            if (!TextUtils.equals(conversation.getId(), messages.get(i).getConversation().getId())) {
                messages.remove(i);
                // Stepping back after a removal keeps the element that shifted into slot i from
                // being skipped.
                i--;
            }
        }
        messageList.addAll(index, messages);
        notifyDataSetChanged();
    }

    /**
     * Ignores messages for other conversations, appends the rest at the end and scrolls to them.
     */
    private void appendMessage(GXMessage message) {
        if (!TextUtils.equals(conversation.getId(), message.getConversation().getId())) {
            return;
        }

        LoggerUtil.i("appendMessage: " + message.getMsgId());
        messageList.add(message);
        notifyDataSetChanged();

        if (recyclerView != null) {
            // Scrolling only happens once attached; getItemCount() - 1 is the position just
            // appended.
            recyclerView.smoothScrollToPosition(getItemCount() - 1);
        }
    }

    /**
     * Removes only the first message with this id, then syncs the conversation summary with
     * whatever message is now last.
     */
    public void deleteMessage(String msgId) {
        for (int i = 0; i < messageList.size(); i++) {
            if (TextUtils.equals(msgId, messageList.get(i).getMsgId())) {
                messageList.remove(i);
                notifyDataSetChanged();
                break;
            }
        }

        //更新会话的最后时间
        if (messageList.size() > (headView != null ? 1 : 0)) {
            GXMessage message = messageList.get(messageList.size() - 1);
            // The conversation is updated only when the last message's time differs from its
            // stored last time, with that message's time and text.
            if (message != null && message.getMsgTime().getTime() != conversation.getLastTime().getTime()) {
                GXClient.getInstance().getConversationManager().updateConversation(conversation, message.getMsgTime(), message.getText());
            }
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The header view is wrapped as given; every other type is built by ViewHolderManager from
        // the values in ViewType.
        if (viewType == ViewType.TYPE_HEAD_VIEW) {
            return new HeadViewHolder(headView);
        }
        return ViewHolderManager.getViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, final int position) {
        // The header row has no message data to bind.
        if (holder instanceof HeadViewHolder) {
            return;
        }
        // 位子下标从0 开始 ，itemCount 为总长度
        int itemCount = getItemCount();
        GXMessage preMsg = null;
        GXMessage nexMsg = null;
        // nexMsg stays null for the last row and preMsg for the first, which ends grouping at the
        // list edges.
        if (position < itemCount - 1) {
            nexMsg = messageList.get(position + 1);
        }
        if (position > 0) {
            preMsg = messageList.get(position - 1);
        }
        GXMessage message = messageList.get(position);

        //可与上条信息归并
        boolean hasPre = true;
        //跨天时显示日期
        if (position > 0) {
            String preTime = DateUtil.dateToString(messageList.get(position - 1).getMsgTime(), "yyyy-MM-dd");
            String curTime = DateUtil.dateToString(message.getMsgTime(), "yyyy-MM-dd");
            // A date line appears when the previous row falls on a different calendar day; the
            // first position always shows one.
            if (!preTime.equals(curTime)) {
                holder.tvTopTime.setVisibility(View.VISIBLE);
                holder.tvTopTime.setText(DateUtil.getTimeAndWeek(message.getMsgTime().getTime(), "yyyy年 MM月dd日"));
            } else {
                holder.tvTopTime.setVisibility(View.GONE);
            }
        } else {
            holder.tvTopTime.setVisibility(View.VISIBLE);
            holder.tvTopTime.setText(DateUtil.getTimeAndWeek(message.getMsgTime().getTime(), "yyyy年 MM月dd日"));
        }
        //处理上面归并
        if (hasPre) {
            // Grouping with the previous row needs the same sender and a gap no larger than
            // BaseViewHolder.MSG_INTERVAL milliseconds; any failing condition makes this row start
            // a new group.
            if (preMsg == null
                    || !TextUtils.equals(preMsg.getSenderId(), message.getSenderId())
                    || (message.getMsgTime().getTime() - preMsg.getMsgTime().getTime()) > BaseViewHolder.MSG_INTERVAL) {
                hasPre = false;
            }
        }
        //处理下面归并
        boolean hasNext = true;
        // The same test is applied against the following row, measuring the gap forward from this
        // message.
        if (nexMsg == null
                || !TextUtils.equals(nexMsg.getSenderId(), message.getSenderId())
                || (nexMsg.getMsgTime().getTime() - message.getMsgTime().getTime()) > BaseViewHolder.MSG_INTERVAL) {
            hasNext = false;
        }

        // 1 首条，2 末条，3 中间，4 单独一条
        int msgShowType;
        // Example: if the previous row is from another sender and the next row is from the same
        // sender within the interval, hasPre is false and hasNext is true, giving MSG_START; with
        // both neighbours matching it is MSG_CENTER.
        if (hasPre && hasNext) {
            msgShowType = BaseViewHolder.MSG_CENTER;
        } else if (hasPre && !hasNext) {
            msgShowType = BaseViewHolder.MSG_END;
        } else if (!hasPre && hasNext) {
            msgShowType = BaseViewHolder.MSG_START;
        } else {
            msgShowType = BaseViewHolder.MSG_SINGLE;
        }

        holder.onBindMessage(message, msgShowType, conversation.getType());

        //设置单击监听事件
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // The position passed is the one captured at bind time.
                onItemClickListener.itemClicked(position);
            }

        });

        //给BaseViewHolder设置adapter对象，以方便item内控件可更改显示内容
        holder.setMsgAdapter(this);
        Logger.i("Adapter", "onBindViewHolder: " + holder.getClass().getName() + ", " + holder);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // Message events start flowing into this adapter only once it is attached; each attach
        // registers it again.
        GXClient.getInstance().getChatManager().addMessageListener(this);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        GXClient.getInstance().getChatManager().removeMessageListener(this);
    }

    public GXMessage getItem(int position) {
        // Returns null instead of throwing for a position outside the list.
        if (position >= messageList.size() || position < 0) {
            return null;
        }
        return messageList.get(position);
    }

    /**
     * 更新数据源中某一条数据
     *
     * @param message 数据源更新
     */
    private void updateMessage(GXMessage message) {
        for (int i = 0; i < messageList.size(); i++) {
            if (TextUtils.equals(messageList.get(i).getMsgId(), message.getMsgId())) {
                messageList.set(i, GXClient.getInstance().getChatManager().getMessage(message.getMsgId()));
                notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Same refresh keyed by id; the transfer callbacks pass an attachment id here and it is
     * matched against message ids.
     */
    private void updateMessage(String msgId) {
        for (int i = 0; i < messageList.size(); i++) {
            if (TextUtils.equals(messageList.get(i).getMsgId(), msgId)) {
                messageList.set(i, GXClient.getInstance().getChatManager().getMessage(msgId));
                notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        // With a header this count includes the header row.
        return messageList == null ? 0 : messageList.size();
    }

    @Override
    public int getItemViewType(int position) {
        GXMessage msg = messageList.get(position);
        GXMessageContentType msgType = msg.getMessageContentType();
        GXMessageWay messageWay = msg.getWay();
        //头部
        if (position == 0 && headView != null) {
            return ViewType.TYPE_HEAD_VIEW;
        }
        //文本
        if (msgType == GXMessageContentType.TEXT) {
            // Every content type maps to a receive or send view type by direction; content types
            // not listed here, such as FILE_SYNC, fall through to TYPE_UNKNOWN.
            return messageWay == GXMessageWay.Incoming ? ViewType.TYPE_RECEIVE_TEXT : ViewType.TYPE_SEND_TEXT;
        }
        //图片
        if (msgType == GXMessageContentType.IMAGE) {
            return messageWay == GXMessageWay.Incoming ? ViewType.TYPE_RECEIVE_PHOTO : ViewType.TYPE_SEND_PHOTO;
        }
        //语音
        if (msgType == GXMessageContentType.AUDIO) {
            return messageWay == GXMessageWay.Incoming ? ViewType.TYPE_RECEIVE_AUDIO : ViewType.TYPE_SEND_AUDIO;
        }
        //位置
        if (msgType == GXMessageContentType.LOCATION) {
            return messageWay == GXMessageWay.Incoming ? ViewType.TYPE_RECEIVE_LOCATION : ViewType.TYPE_SEND_LOCATION;
        }
        //文件
        if (msgType == GXMessageContentType.FILE) {
            return messageWay == GXMessageWay.Incoming ? ViewType.TYPE_RECEIVE_FILE : ViewType.TYPE_SEND_FILE;
        }
        //分享
        if (msgType == GXMessageContentType.SHARE) {
            return messageWay == GXMessageWay.Incoming ? ViewType.TYPE_RECEIVE_SHARE : ViewType.TYPE_SEND_SHARE;
        }
        //视频
        if (msgType == GXMessageContentType.VIDEO) {
            return messageWay == GXMessageWay.Incoming ? ViewType.TYPE_RECEIVE_VIDEO : ViewType.TYPE_SEND_VIDEO;
        }
        //工作流消息
        if (msgType == GXMessageContentType.WORK_FLOW_MSG) {
            return messageWay == GXMessageWay.Incoming ? ViewType.TYPE_RECEIVE_WORK_FLOW : ViewType.TYPE_SEND_WORK_FLOW;
        }
        return ViewType.TYPE_UNKNOWN;
    }

    /**
     * Compares by message id only, skipping rows without an id; a null message or id counts as not
     * contained.
     */
    private boolean containMsg(GXMessage message) {
        if (null == message || message.getMsgId() == null) {
            return false;
        }

        for (GXMessage mes : messageList) {
            if (null == mes || mes.getMsgId() == null) {
                continue;
            }
            if (mes.getMsgId().equals(message.getMsgId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceiveMessage(GXMessage message) {
        Logger.i(TAG, "onReceiveMessage");
        // FILE_SYNC messages are never shown as rows.
        if (message.getMessageContentType() == GXMessageContentType.FILE_SYNC) {
            return;
        }
        appendMessage(message);
    }

    @Override
    public void onReceiveSynchronizeMessage(GXMessage message) {
        Logger.i(TAG, "onReceiveSynchronizeMessage");
        if (message.getMessageContentType() == GXMessageContentType.FILE_SYNC) {
            return;
        }
        appendMessage(message);
        // Synchronized messages may be older than rows already shown, so the list is re-sorted
        // after appending.
        reSortAllMsgOrderByTime();
    }

    @Override
    public void onReceiveServerReceipt(GXMessage message) {
        Logger.i(TAG, "onReceiveServerReceipt:  " + message);
        // The row is replaced by the chat manager's copy and the order re-sorted, since the
        // receipt may change the message's time.
        updateMessage(message);
        reSortAllMsgOrderByTime();
    }

    @Override
    public void onSendingMessage(GXMessage message) {
        Logger.i(TAG, "onSendingMessage: " + message);
        // Skips appending when a message with this id is already shown, so repeated sending events
        // add a single row.
        if (!containMsg(message)) {
            appendMessage(message);
        }
    }

    @Override
    public void onSendFailed(GXMessage message) {
        updateMessage(message);
        Logger.i(TAG, "onSendFailed");
    }

    @Override
    public void onReceiveClientReceipt(GXMessage message) {
        updateMessage(message);
        Logger.i(TAG, "onReceiveClientReceipt");
    }

    @Override
    public void onReceivedOfflineMessages(List<GXMessage> messages) {
        Logger.i(TAG, "onReceivedOfflineMessages");
        if (messages != null) {
            // Offline messages go to the top of the list, just below any header.
            insertMessage(messages, 0);
        }
    }

    @Override
    public void transferUploadComplete(GXUploadAttachment ufile) {
        // A null attachment becomes a null id, which updateMessage compares against each row's id.
        updateMessage(ufile != null ? ufile.getId() : null);
        Logger.i(TAG, "transferUploadComplete");
    }

    @Override
    public void transferUploadFailed(GXUploadAttachment ufile) {
        updateMessage(ufile != null ? ufile.getId() : null);
        Logger.i(TAG, "transferUploadFailed");
    }

    @Override
    public void transferUploadCanceled(GXUploadAttachment ufile) {
        updateMessage(ufile != null ? ufile.getId() : null);
        Logger.i(TAG, "transferUploadCanceled");
    }

    @Override
    public void transferUploadDataSending(GXUploadAttachment ufile, long total, long currentNumberOfBytes) {
        updateMessage(ufile != null ? ufile.getId() : null);
        Logger.i(TAG, "transferUploadDataSending");
    }

    @Override
    public void transferDownloadCompleteInit(String mid) {
        // Only logs; no row is refreshed at this stage.
        Logger.i(TAG, "transferDownloadCompleteInit");
    }

    @Override
    public void transferDownloadComplete(GXDownloadAttachment dfile) {
        updateMessage(dfile != null ? dfile.getId() : null);
        Logger.i(TAG, "transferDownloadComplete");
    }

    @Override
    public void transferDownloadFailed(GXDownloadAttachment dfile) {
        updateMessage(dfile != null ? dfile.getId() : null);
        Logger.i(TAG, "transferDownloadFailed");
    }

    @Override
    public void transferDownloadCanceled(GXDownloadAttachment dfile) {
        updateMessage(dfile != null ? dfile.getId() : null);
        Logger.i(TAG, "transferDownloadCanceled");
    }

    @Override
    public void transferDownloadDataSending(GXDownloadAttachment dfile, long total, long currentNumberOfBytes) {
        updateMessage(dfile != null ? dfile.getId() : null);
        Logger.i(TAG, "transferDownloadDataSending");
    }

    /**
     * 按消息时间重新排序
     */
    private void reSortAllMsgOrderByTime() {
        //只对工作流会话进行重新排序
        if (conversation.getType() == GXConversationType.WorkflowChat) {
            // Sorting the subList reorders the backing list in place while the header row stays at
            // index 0; Collections.sort is stable, so messages with equal times keep their
            // relative order.
            Collections.sort(messageList.subList(headView != null ? 1 : 0, messageList.size()), (o1, o2) -> {
                return Long.compare(o1.getMsgTime().getTime(), o2.getMsgTime().getTime());
            });
            // Only workflow conversations are re-sorted; other types keep arrival order.
            notifyDataSetChanged();
        }
    }

    //-----------------------------item 监听-------------------------------

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void itemClicked(int position);
    }

}
