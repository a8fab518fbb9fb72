/*
 * Shows group members as avatar items followed by one trailing add-member item. The count is
 * always the member list size plus one, and a click on the trailing item is forwarded to a
 * listener the caller sets.
 */
package com.eltetec.app.chat.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eltetec.app.R;
import com.eltetec.app.utils.AvatarUtil;

import java.util.List;

public class GroupMemberAdapter extends RecyclerView.Adapter<GroupMemberAdapter.ViewHolder> {
    private List<String> members;
    private View.OnClickListener onClickListener;

    public GroupMemberAdapter(List<String> members) {
        this.members = members;
    }

    /**
     * Swaps in a new list reference and redraws every row; the list must not be null because
     * getItemCount reads its size.
     */
    public void update(List<String> members) {
        this.members = members;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Every position except the last maps to members.get(position): with 3 members the count
        // is 4, positions 0 to 2 show avatars and position 3 shows the add item.
        if (position < getItemCount() - 1) {
            // Resets the recycled holder to the default group icon before AvatarUtil sets this
            // member's head icon.
            holder.ivHead.setImageResource(R.mipmap.icon_default_group);
            AvatarUtil.setHeadIcon(members.get(position), holder.ivHead);
            holder.ivHead.setVisibility(View.VISIBLE);
            holder.ivAddMember.setVisibility(View.GONE);
        } else {
            holder.ivAddMember.setVisibility(View.VISIBLE);
            holder.ivHead.setVisibility(View.GONE);
            // The listener field is read at click time, so a listener set after binding still
            // takes effect.
            holder.ivAddMember.setOnClickListener(v -> {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            });
        }
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public int getItemCount() {
        return members.size() + 1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivHead;
        ImageView ivAddMember;

        public ViewHolder(View itemView) {
            super(itemView);
            ivHead = itemView.findViewById(R.id.iv_head);
            ivAddMember = itemView.findViewById(R.id.iv_add_member);
        }
    }
}
