/*
 * Feeds chat messages from an in-memory list to the message list view, with row types and views
 * supplied by a MessageViewTemplateList. A new row gets a MessageViewHandler from its template,
 * which is stored as the view tag and rebound when the row is recycled. release destroys the
 * handlers still attached to visible rows. A FloatTimeChange callback registered with the list
 * shows a floating day label for the first visible message, but only while the last recorded touch
 * was ACTION_DOWN. It also builds the list of incoming voice messages for back-to-back playback.
 */
package com.eltetec.app.widget.message.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltetec.android.enums.GXMessageContentType;
import com.eltetec.android.enums.GXMessageStatus;
import com.eltetec.android.model.GXMessage;
import com.eltetec.android.model.msg.AudioMessage;
import com.eltetec.app.GXApplication;
import com.eltetec.app.R;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.utils.Logger;
import com.eltetec.app.utils.voice.VoicePlayer;
import com.eltetec.app.widget.message.MsgListView;
import com.eltetec.app.widget.message.msgtemplate.MessageViewHandler;
import com.eltetec.app.widget.message.msgtemplate.MessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.MessageViewTemplateList;
import com.eltetec.base.message.GXMessageWay;
import com.eltetec.base.utils.FileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {

    private MsgListView listView;
    private Activity activity;
    private GXApplication application;
    private List<GXMessage> messageList;
    private MessageViewTemplateList viewTemplateList;
    private VoicePlayer voicePlayer;
    private TextView floatageTime;
    /**
     * Last touch action passed to setEvent; it starts at -1, which matches neither DOWN nor UP, so
     * the floating label stays untouched until a touch is recorded.
     */
    private int keyEvent = -1;

    public ChatMessageAdapter(Activity activity, MsgListView listView, MessageViewTemplate[] messageViewTemplates) {
        this.listView = listView;
        floatageTime = activity.findViewById(R.id.float_datetime);
        this.listView.setFloatTimeChange(new FloatTimeChange());
        this.activity = activity;
        this.application = (GXApplication) activity.getApplication();
        messageList = new ArrayList<>();
        viewTemplateList = new MessageViewTemplateList(messageViewTemplates);
        voicePlayer = new VoicePlayer(activity, this);
    }

    public GXApplication getApplication() {
        return application;
    }

    public VoicePlayer getVoicePlayer() {
        return voicePlayer;
    }

    public void setEvent(int event) {
        try {
            if (event == MotionEvent.ACTION_UP) {
                floatageTime.setText("");
                floatageTime.setVisibility(View.GONE);
            }
        } finally {
            // The finally block records the event even when clearing the label throws, for example
            // when the float view was not found.
            this.keyEvent = event;
        }
    }

    @Override
    public int getViewTypeCount() {
        return viewTemplateList.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        GXMessage message = messageList.get(position);
        // Must agree with getView, which reuses a recycled view's handler and trusts the list to
        // pass only views of the same type.
        return viewTemplateList.getItemViewType(message, position, this);
    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public GXMessage getItem(int i) {
        return messageList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so it changes when messages are inserted or re-sorted.
        return i;
    }

    public void reSortAllMsgOrderByTime() {
        // Sorts ascending by message time in milliseconds, oldest first; a message without a time
        // throws here.
        Collections.sort(messageList, (o1, o2) -> Long.compare(o1.getMsgTime().getTime(), o2.getMsgTime().getTime()));
        notifyDataSetChanged();
    }

    public void appendMessages(List<GXMessage> list) {
        messageList.addAll(list);
        notifyDataSetChanged();
    }

    public void insertMessages(int index, List<GXMessage> list) {
        // Inserts before index, for example index 0 to put an older page above the current rows.
        messageList.addAll(index, list);
        notifyDataSetChanged();
    }

    public void appendMessage(GXMessage message) {
        if (message == null) {
            return;
        }
        messageList.add(message);
        notifyDataSetChanged();
    }

    /**
     * Only rows currently attached as children of the list are reached; recycled views that are
     * not attached keep their handlers.
     */
    public void release() {
        voicePlayer.destroy();

        int count = listView.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = listView.getChildAt(i);
            MessageViewHandler handler = (MessageViewHandler) view.getTag();
            if (handler != null) {
                handler.destroy();
            }
        }
    }

    /**
     * 获得可以连续播放的语音消息ID列表，需要满足收到的语音，且文件已存在。
     */
    public List<String> getIncomingVoiceMessageIds(int startPosition) {
        // The start message is added without a file check. After it, later incoming audio messages
        // are added only when their file is valid, and other messages are skipped rather than
        // ending the scan. Example: 3 incoming audio (selected), 4 outgoing audio, 5 incoming
        // audio with a valid file gives ids of 3 and 5.
        List<String> ids = new ArrayList<>();
        GXMessage msg = messageList.get(startPosition);
        if (GXMessageWay.Outgoing == msg.getWay()) {
            return ids; // 发送的消息本页面不考虑加入列表
        }
        if (msg.getMessageContentType() != GXMessageContentType.AUDIO) {
            return ids; // 非语音消息本页面不考虑加入列表
        }

        ids.add(msg.getMsgId()); // 选中的消息必须播放，所以一定加入连续播放列表

        for (int i = startPosition + 1; i < messageList.size(); i++) {
            msg = messageList.get(i);
            if (GXMessageWay.Incoming != msg.getWay()
                    || msg.getMessageContentType() != GXMessageContentType.AUDIO) {
                continue;
            }

            // 收到的语音消息且文件已下载完成
            GXMessage message = getMessage(msg.getMsgId());
            if (!FileUtils.validFile(((AudioMessage)message.getContent()).getFilePath(), ((AudioMessage)message.getContent()).getFileSize())) {
                continue;
            }

            ids.add(msg.getMsgId());
        }
        return ids;
    }

    public void refreshMessageStatus(String messageId, GXMessageStatus status) {
        for (GXMessage message : messageList) {
            if (messageId.equals(message.getMsgId())) {
                // A message already at SentToClient is never downgraded; the early return also
                // skips any later matches and the refresh below.
                if (message.getStatus() != null && GXMessageStatus.SentToClient == message.getStatus()) {
                    return;
                }
                message.setStatus(status);
            }
        }
        // A non-empty list is refreshed here so the visible rows show the new status.
        if (!messageList.isEmpty()) {
            notifyDataSetChanged();
        }
    }

    public void  init() {

    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        GXMessage message = messageList.get(i);
        if (convertView == null) {
            // The template is consulted only when there is no view to reuse; a recycled view keeps
            // its handler and is rebound to the new message.
            MessageViewTemplate template = viewTemplateList.getItemViewTemplate(message, i, this);
            MessageViewHandler handler = template.newMessageViewHandler(this);
            handler.bindMessage(message, i, this);
            convertView = handler.getView();
            convertView.setTag(handler);
        } else {
            MessageViewHandler handler = (MessageViewHandler)convertView.getTag();
            handler.rebindMessage(message, i, this);
        }
        return convertView;
    }

    public List<GXMessage> getMessageList() {
        return messageList;
    }

    public GXMessage getMessage(int position) {
        // Positions past the end give null instead of throwing; negative positions still throw.
        if(messageList.size() <= position) {
            return null;
        }
        return messageList.get(position);
    }

    public GXMessage getMessage(String msgId) {
        for(GXMessage m : messageList) {
            if(m != null && m.getMsgId() != null && m.getMsgId().equals(msgId)) {
                return m;
            }
        }
        return null;
    }

    public Activity getActivity() {
        return activity;
    }

    public void stop() {
        voicePlayer.stopPlay();
    }

    /**
     * Returns the first index whose id matches, or -1 when the id is null or not in the list.
     */
    public int getPosition(String msgId) {
        if (msgId == null) {
            return -1;
        }
        for (int i = 0; i < messageList.size(); i++) {
            if (messageList.get(i).getMsgId().equals(msgId)) {
                return i;
            }
        }
        return -1;
    }

    class FloatTimeChange implements MsgListView.FloatTimeChange {
        @Override
        public void onChange(int firstVisibleItem) {
            try {
                // The visible index can exceed the list after data changes, so it is checked
                // against size before reading.
                if (floatageTime == null || messageList.size() - 1 < firstVisibleItem) {
                    return;
                }
                GXMessage msg = messageList.get(firstVisibleItem);
                if (msg == null || msg.getMsgTime() == null) {
                    floatageTime.setVisibility(View.GONE);
                    return;
                }
                // The label is cleared on UP and shown on DOWN; any other recorded action leaves
                // it as it is.
                if (keyEvent == MotionEvent.ACTION_UP) {
                    floatageTime.setText("");
                    floatageTime.setVisibility(View.GONE);
                } else if (keyEvent == MotionEvent.ACTION_DOWN) {
                    String lastTxt = floatageTime.getText().toString();
                    // The label has the form year, month and day in the given pattern, followed by
                    // the weekday from DateUtil.
                    String dayLabel = DateUtil.dateToString(msg.getMsgTime(), "yyyy年M月d日") + " " + DateUtil.getWeekOfDate(msg.getMsgTime());
                    // Text is rewritten only when the day changes, so scrolling within one day
                    // does not reset the label.
                    if (TextUtils.isEmpty(lastTxt) || !lastTxt.equals(dayLabel)) {
                        floatageTime.setVisibility(View.VISIBLE);
                        floatageTime.setText(dayLabel);
                    }
                }
            } catch (Exception e) {
                Logger.e(e.getMessage(), e);
            }
        }
    }
}
