package com.eltetec.app.chat.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXConversationStatus;
import com.eltetec.android.enums.GXConversationType;
import com.eltetec.android.model.GXConversation;
import com.eltetec.app.R;
import com.eltetec.app.chat.flowchat.FlowChatActivity;
import com.eltetec.app.chat.flowchat.FlowChatListActivity;
import com.eltetec.app.chat.groupchat.GroupChatActivity;
import com.eltetec.app.chat.singlechat.ChatActivity;
import com.eltetec.app.chat.todonotification.TodoNotificationListActivity;
import com.eltetec.app.utils.AvatarUtil;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.widget.dialog.BottomPopDialog;
import com.eltetec.app.widget.face.FaceConversionUtil;

import java.io.File;
import java.util.List;

/**
 * Binds conversations to recent_list_item rows. Each row opens the chat on click and offers delete
 * and pin or unpin actions.
 */
public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.ViewHolder> {
    private List<GXConversation> conversationList;
    private Activity activity;

    public ConversationAdapter(Activity activity, List<GXConversation> conversationList) {
        this.conversationList = conversationList;
        this.activity = activity;
    }

    /**
     * Keeps the caller's list rather than a copy, then rebinds every row. The divider logic in
     * onBindViewHolder depends on this full rebind.
     */
    public void update(List<GXConversation> conversationList) {
        this.conversationList = conversationList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.recent_list_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final GXConversation conversation = conversationList.get(position);
        // 判断头像
        if (holder.avatarTarget != null) {
            Glide.clear(holder.avatarTarget);
            holder.avatarTarget = null;
        }
        if (conversation.getType() == GXConversationType.SingleChat) {
            // Every bind first sets the default icon for the type, so a recycled row never keeps
            // another conversation's avatar.
            holder.icon.setImageResource(R.mipmap.icon_default_person);
        } else if (conversation.getType() == GXConversationType.GroupChat) {
            holder.icon.setImageResource(R.mipmap.icon_default_group);
        } else if (conversation.getType() == GXConversationType.TodoNotificationTop) {
            holder.icon.setImageResource(R.mipmap.icon_default_todo_notification);
        } else if (conversation.getType() == GXConversationType.TodoNotification) {
            holder.icon.setImageResource(R.mipmap.icon_default_todo_notification);
        } else {
            holder.icon.setImageResource(R.mipmap.icon_defalut_flow);
        }

        // For single chats, the default is replaced later by the cached avatar file, loaded
        // asynchronously. When no path exists, the default stays.
        if (conversation.getType() == GXConversationType.SingleChat) {
            // 加载本地头像
            String filePath = AvatarUtil.getAvatar(conversation.getId());
            if (!TextUtils.isEmpty(filePath)) {
                SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        holder.icon.setImageBitmap(resource);
                    }
                };
                holder.avatarTarget = simpleTarget;
                Glide.with(activity).load(new File(filePath)).asBitmap().into(simpleTarget);
            }
        }

        // A null or empty title shows as empty text.
        holder.topName.setText(TextUtils.isEmpty(conversation.getTitle()) ? "" : conversation.getTitle());

        String timeTxt = "";
        // When the type is null, the time stays empty.
        if (conversation.getType() != null) {
            timeTxt = DateUtil.getConversationTime(conversation.getLastTime().getTime());
        }

        holder.time.setText(timeTxt);
        GXConversationStatus status = conversation.getConversationStatus();
        setStatusImage(holder.receiveStatus, status);
        if (status == GXConversationStatus.SendFailed) {
            // setCompoundDrawables draws nothing without bounds, so the bounds are set from the
            // drawable's own size first.
            Drawable drawableFailed = ContextCompat.getDrawable(activity, R.mipmap.msg_unsend);
            drawableFailed.setBounds(0, 0, drawableFailed.getMinimumWidth(), drawableFailed.getMinimumHeight());
            holder.body.setCompoundDrawables(drawableFailed, null, null, null);
        } else {
            // Cleared explicitly because a recycled row may still carry the failed icon.
            holder.body.setCompoundDrawables(null, null, null, null);
        }

        holder.body.setText(FaceConversionUtil.getInstace(activity).getExpressionString(
                activity, TextUtils.isEmpty(conversation.getContent()) ? "" : conversation.getContent(), 18));

        // The badge shows only for a positive count and is hidden at zero.
        if (conversation.getUnreadMsgCount() > 0) {
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText(String.valueOf(conversation.getUnreadMsgCount()));
        } else {
            holder.count.setVisibility(View.GONE);
        }

        Drawable drawableTop;
        // Only the value 1 counts as pinned. Any other value shows the set-top action.
        if (1 == conversation.getIsTop()) {
            holder.itemView.setBackgroundResource(R.drawable.exsys_top_bg);
            holder.tvSetTop.setText(activity.getText(R.string.cancel_top));
            drawableTop = ContextCompat.getDrawable(activity, R.mipmap.icon_cancel_top);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.exsys_press_bg);
            holder.tvSetTop.setText(activity.getText(R.string.set_top));
            drawableTop = ContextCompat.getDrawable(activity, R.mipmap.icon_set_top);
        }
        drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
        holder.tvSetTop.setCompoundDrawables(null, drawableTop, null, null);

        // 设置分割线
        holder.lineCenter.setVisibility(position != getItemCount() - 1 ? View.VISIBLE : View.GONE);
        // Exactly one divider is visible per row. With 5 items, positions 0 to 3 show lineCenter
        // and position 4 shows lineLast.
        holder.lineLast.setVisibility(position == getItemCount() - 1 ? View.VISIBLE : View.GONE);

        // 点击会话
        holder.conversationView.setOnClickListener(v -> {
            toChat(conversation);
        });

        // 删除会话
        holder.tvDelete.setOnClickListener(v -> {
            delete(conversation);
        });

        // 置顶会话
        holder.tvSetTop.setOnClickListener(v -> {
            // Passes the pin state read at bind time. The row's label changes only after the row
            // is rebound.
            toggleTop(conversation.getIsTop(), conversation);
        });
    }

    /**
     * Nothing is removed until the dialog's delete button is pressed. Closing the dialog any other
     * way keeps the conversation.
     */
    private void delete(GXConversation conversation) {
        BottomPopDialog dialog = new BottomPopDialog(activity);
        dialog.show();
        dialog.setTitle("你确定删除\"" + conversation.getTitle() + "\"的会话吗？");
        dialog.setDeleteListener(v -> {
            GXClient.getInstance().getConversationManager().removeConversation(conversation);
            dialog.dismiss();
        });
    }

    /**
     * 1 unpins the conversation. Any other value pins it.
     */
    private void toggleTop(int isTop, GXConversation conversation) {
        if (isTop == 1) {
            GXClient.getInstance().getConversationManager().cancelStickConversation(conversation);
        } else {
            GXClient.getInstance().getConversationManager().stickConversation(conversation);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return conversationList == null ? 0 : conversationList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView topName;
        TextView time;
        TextView body;
        ImageView receiveStatus;
        TextView count;
        View conversationView;
        TextView tvDelete;
        TextView tvSetTop;
        View lineCenter;
        View lineLast;
        SimpleTarget<Bitmap> avatarTarget;

        private ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            topName = itemView.findViewById(R.id.top_name);
            time = itemView.findViewById(R.id.time);
            body = itemView.findViewById(R.id.body);
            lineCenter = itemView.findViewById(R.id.line_center);
            lineLast = itemView.findViewById(R.id.line_last);
            receiveStatus = itemView.findViewById(R.id.recepit);
            count = itemView.findViewById(R.id.tv_count);
            conversationView = itemView.findViewById(R.id.rl_conversation_container);
            tvSetTop = itemView.findViewById(R.id.tv_set_top);
            tvDelete = itemView.findViewById(R.id.tv_delete);
        }
    }

    /**
     * A null status hides the indicator. Sending and SendFailed share one icon, and a failure is
     * shown separately on the body text.
     */
    private void setStatusImage(ImageView imageView, GXConversationStatus status) {
        if (status == null) {
            imageView.setVisibility(View.GONE);
            return;
        }

        imageView.setVisibility(View.VISIBLE);
        switch (status) {
            case Received:
                imageView.setImageResource(R.mipmap.exsys_msg_received);
                break;
            case Sending:
            case SendFailed:
                imageView.setImageResource(R.mipmap.exsys_msg_sending);
                break;
            case SentToClient:
                imageView.setImageResource(R.mipmap.exsys_msg_c2c);
                break;
            case SentToServer:
                imageView.setImageResource(R.mipmap.exsys_msg_c2s);
                break;
        }
    }

    private void toChat(GXConversation conversation) {
        if (GXConversationType.SingleChat == conversation.getType()) {
            ChatActivity.start(activity, conversation.getId());
        } else if (GXConversationType.GroupChat == conversation.getType()) {
            GroupChatActivity.start(activity, conversation.getId());
        } else if (GXConversationType.WorkflowTopChat == conversation.getType()) {
            GXClient.getInstance().getConversationManager().clearConversationUnread(conversation);
            FlowChatListActivity.start(activity, conversation);
        } else if (GXConversationType.WorkflowChat == conversation.getType()) {
            FlowChatActivity.start(activity, conversation);
        } else if (GXConversationType.TodoNotificationTop == conversation.getType()) {
            TodoNotificationListActivity.start(activity, conversation);
        } else if (GXConversationType.TodoNotification == conversation.getType()) {
            GXClient.getInstance().getGxService().getTodoNotificationService().open(conversation.getId());
            GXClient.getInstance().getConversationManager().clearConversationUnread(conversation);
        }
    }
}
