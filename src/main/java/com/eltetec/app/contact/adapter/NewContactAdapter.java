/*
 * Binds a mixed list of friend applications and group applications into RecyclerView rows, showing
 * either a status label or an accept button depending on each application's type and status.
 * onCreateViewHolder stores the parent's Context in a field that the click listeners and agree()
 * read later to start screens and show toasts, so it must run before any click is handled. Each
 * bind first resets the row's visible parts and listener, then fills avatar, name and remark, and
 * finally attaches an accept handler. That handler either opens a group detail screen or sends an
 * agreeing reply for a friend application.
 */
package com.eltetec.app.contact.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXFriendApplyType;
import com.eltetec.android.enums.GXGroupApplyStatus;
import com.eltetec.android.enums.GXGroupApplyType;
import com.eltetec.android.invoke.InvokeCallback;
import com.eltetec.android.model.GXFriendApply;
import com.eltetec.android.model.GXGroupApply;
import com.eltetec.app.R;
import com.eltetec.app.contact.ui.ContactApplyAddDetialActivity;
import com.eltetec.app.contact.ui.GroupAddDetailActivity;
import com.eltetec.app.contact.ui.GroupInviteJoinDetailActivity;
import com.eltetec.app.utils.AvatarUtil;
import com.eltetec.app.utils.ToastUtil;

import java.util.List;

public class NewContactAdapter extends RecyclerView.Adapter<NewContactAdapter.ViewHolder> {
    /**
     * Null until the first holder is created; listeners and agree() read it only at click or reply
     * time.
     */
    private Context context;
    /**
     * Held by reference, not copied; expected to hold GXFriendApply or GXGroupApply elements, and
     * any other type gets only the reset state from the start of onBindViewHolder.
     */
    private List<Object> objectList;

    public NewContactAdapter(List<Object> objectList) {
        this.objectList = objectList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Stored for later use outside this method, since click listeners and the reply callback
        // have no view to take a context from.
        context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_new_contact, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        Object object = objectList.get(position);

        // Holders are recycled, so the previous row's label, button and click listener are cleared
        // first; group rows never set an item listener, so the null here leaves them not
        // clickable.
        viewHolder.tvAccept.setVisibility(View.GONE);
        viewHolder.tvStatus.setVisibility(View.GONE);
        viewHolder.itemView.setOnClickListener(null);
        if (object instanceof GXFriendApply) {
            GXFriendApply friendApply = (GXFriendApply) object;
            // A friend row opens the application's detail, where it can be agreed or refused, as
            // a group row's accept opens the group's detail.
            viewHolder.itemView.setOnClickListener(v -> ContactApplyAddDetialActivity.start(context, friendApply));
            AvatarUtil.setAvatar(friendApply.getUserId(), viewHolder.ivHead);
            viewHolder.tvName.setText(friendApply.getUserName());
            // setText replaces any recycled remark before the application's own remark is appended
            // after the label.
            viewHolder.tvRemark.setText("备注：");
            if (!TextUtils.isEmpty(friendApply.getRemark())) {
                viewHolder.tvRemark.append(friendApply.getRemark());
            }
            // Only friend rows set these lines: with three items, positions 0 and 1 get the
            // divider and position 2 the bottom line.
            if (position < getItemCount() - 1) {
                viewHolder.divideLine.setVisibility(View.VISIBLE);
                viewHolder.bottomLine.setVisibility(View.GONE);
            } else {
                viewHolder.bottomLine.setVisibility(View.VISIBLE);
                viewHolder.divideLine.setVisibility(View.GONE);
            }

            // Returns before the accept listener below is attached; the button stays hidden from
            // the reset above.
            if (friendApply.getApplyStatus() == null) {
                viewHolder.tvStatus.setVisibility(View.VISIBLE);
                viewHolder.tvStatus.setText("待验证");
                return;
            }
            // A status not listed here leaves both the label and the accept button hidden.
            switch (friendApply.getApplyStatus()) {
                case SUSPENDING:
                    // A sent application that is still pending only shows the waiting label, while
                    // a received one shows the accept button instead.
                    if (GXFriendApplyType.SEND_TYPE == friendApply.getApplyType()) {
                        viewHolder.tvStatus.setVisibility(View.VISIBLE);
                        viewHolder.tvStatus.setText("待验证");
                    } else if (GXFriendApplyType.RECEIVE_APPLY == friendApply.getApplyType()) {
                        viewHolder.tvAccept.setVisibility(View.VISIBLE);
                    }
                    break;
                case REFUSE_APPLY_FRIEND:
                    viewHolder.tvStatus.setVisibility(View.VISIBLE);
                    viewHolder.tvStatus.setText("拒绝对方好友请求");
                    break;
                case WAS_REFUSE_APPLY_FRIEND:
                    viewHolder.tvStatus.setVisibility(View.VISIBLE);
                    viewHolder.tvStatus.setText("被对方拒绝");
                    break;
                case BEEN_FRIENDS:
                    // The label depends on which side sent the application that led to the
                    // friendship.
                    if (GXFriendApplyType.SEND_TYPE == friendApply.getApplyType()) {
                        viewHolder.tvStatus.setVisibility(View.VISIBLE);
                        viewHolder.tvStatus.setText("添加对方");
                    } else if (GXFriendApplyType.RECEIVE_APPLY == friendApply.getApplyType()) {
                        viewHolder.tvStatus.setVisibility(View.VISIBLE);
                        viewHolder.tvStatus.setText("对方添加");
                    }
                    break;
            }
        } else if (object instanceof GXGroupApply) {
            GXGroupApply gxGroupApply = (GXGroupApply) object;
            // Group rows always use the fixed default icon rather than a per-group avatar.
            viewHolder.ivHead.setImageResource(R.mipmap.icon_default_group);
            viewHolder.tvName.setText(gxGroupApply.getGroupName());
            viewHolder.tvRemark.setText("备注：");
            if (!TextUtils.isEmpty(gxGroupApply.getRemark())) {
                viewHolder.tvRemark.append(gxGroupApply.getRemark());
            }
            // As for friend rows, a missing status shows the waiting label and skips attaching the
            // accept listener.
            if (gxGroupApply.getApplyStatus() == null) {
                viewHolder.tvStatus.setVisibility(View.VISIBLE);
                viewHolder.tvStatus.setText("待验证");
                return;
            }
            switch (gxGroupApply.getApplyStatus()) {

                case SUSPENDING:
                    // Only this user's own application waits for others. An invitation, or
                    // someone's application to a group this user manages, needs this user's
                    // action and shows the accept button.
                    if (GXGroupApplyType.APPLY == gxGroupApply.getApplyType()
                            && TextUtils.equals(gxGroupApply.getUserId(), GXClient.getInstance().getUserInfoManager().getUserId())) {
                        viewHolder.tvStatus.setVisibility(View.VISIBLE);
                        viewHolder.tvStatus.setText("待验证");
                    } else {
                        viewHolder.tvAccept.setVisibility(View.VISIBLE);
                    }
                    break;
                case QUITED:
                    viewHolder.tvStatus.setVisibility(View.VISIBLE);
                    viewHolder.tvStatus.setText("已退出群（拒绝）");
                    break;
                case HANDLED:
                    viewHolder.tvStatus.setVisibility(View.VISIBLE);
                    viewHolder.tvStatus.setText("已加入群");
                    break;
            }
        }

        // Attached on every bind and capturing this row's element; it repeats the visibility
        // conditions so a click only acts when the button was meant to be shown.
        viewHolder.tvAccept.setOnClickListener(v -> {
            if (object instanceof GXGroupApply) {//待处理，处理时加判断
                GXGroupApply apply = (GXGroupApply) object;
                // This user's own application to a group is ignored.
                if (GXGroupApplyType.APPLY == apply.getApplyType()
                        && TextUtils.equals(apply.getUserId(), GXClient.getInstance().getUserInfoManager().getUserId())) {
                    return;
                }
                // Only pending group applications open a detail screen; quit or handled ones do
                // nothing.
                if (apply.getApplyStatus() != GXGroupApplyStatus.SUSPENDING) {
                    return;
                }
                // Invitations open the invitation screen; any other pending group application
                // opens the join-request screen.
                if (apply.getApplyType() == GXGroupApplyType.INVITATION) {
                    GroupInviteJoinDetailActivity.start(context, apply);
                } else {
                    GroupAddDetailActivity.start(context, apply);
                }
                return;
            } else if (object instanceof GXFriendApply) {
                GXFriendApply apply = (GXFriendApply) object;
                // Applications this user sent cannot be accepted by this user, so the click is
                // ignored.
                if (GXFriendApplyType.SEND_TYPE == apply.getApplyType()) {//发送
                    return;
                }
                agree(apply);
            }
        });
    }

    /**
     * Replies to the friend application with the accept flag set to true and an empty message,
     * then shows a toast with the outcome; the list and row are not refreshed here.
     */
    private void agree(GXFriendApply item) {
        GXClient.getInstance().getContactManager().replyApplyAddContactInvoke(item.getUserId(), item.getUserName(), true, "", new InvokeCallback<GXFriendApply>() {
            @Override
            public void onSuccess(GXFriendApply object) {
                ToastUtil.showToast(context, Toast.LENGTH_SHORT, context.getResources().getString(R.string.handler_success));
            }

            @Override
            public void onError(Throwable error) {
                ToastUtil.showToast(context, Toast.LENGTH_SHORT, context.getResources().getString(R.string.toast_hand_fail));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the RecyclerView shows no rows instead of failing.
        return objectList == null ? 0 : objectList.size();
    }

    /**
     * Looks up each child view once per inflated row so that binding does not repeat the lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivHead;
        TextView tvName;
        TextView tvRemark;
        TextView tvAccept;
        TextView tvStatus;
        View divideLine;
        View bottomLine;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            divideLine = itemView.findViewById(R.id.divide_line);
            bottomLine = itemView.findViewById(R.id.bottom_line);
            tvName = itemView.findViewById(R.id.tv_name);
            tvRemark = itemView.findViewById(R.id.tv_remark);
            tvAccept = itemView.findViewById(R.id.tv_accept);
            tvStatus = itemView.findViewById(R.id.tv_status);
            ivHead = itemView.findViewById(R.id.iv_head);
        }
    }


}
