/*
 * Shows the members of one group as a four-column grid of avatars and names, read at once from the
 * client's group manager using the id passed in the "groupId" extra. initData does the lookup and
 * attaches the inner MemberAdapter to the RecyclerView. The adapter binds each member to a cell
 * and opens PersonalGroupMemberActivity for the tapped member. GROUP_ID holds the same literal key
 * the member page checks, so both screens share one extra contract.
 */
package com.eltetec.app.chat.groupchat;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.android.GXClient;
import com.eltetec.android.model.GXGroupMember;
import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;
import com.eltetec.app.utils.AvatarUtil;

import java.util.List;

public class GroupMemberActivity extends BaseActivity{

    public static final String GROUP_ID = "groupId";


    @Override
    public void initData(Bundle savedInstanceState) {
        setToolbarTitle("群信息");
        String groupId = getIntent().getStringExtra(GROUP_ID);
        // With no group id the toolbar title is still set but no adapter is attached, so the grid
        // stays empty.
        if(TextUtils.isEmpty(groupId)){
            return;
        }
        List<GXGroupMember> memberList = GXClient.getInstance().getGroupManager().findGXGroupMember(groupId);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // Four cells per row in a vertically scrolling grid; for example, ten members fill rows of
        // 4, 4 and 2.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new MemberAdapter(memberList));
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_group_member;
    }

    @Override
    public Object newP() {
        return null;
    }

    class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.ViewHolder>{
        private List<GXGroupMember> memberList;

        private MemberAdapter(List<GXGroupMember> memberList) {
            this.memberList = memberList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_group_member, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
            GXGroupMember member = memberList.get(position);
            AvatarUtil.setAvatar(member.getMemberId(), viewHolder.imageView);
            // A member without a nickname is labelled with its member id instead, so no cell is
            // left blank.
            if(TextUtils.isEmpty(member.getNickName())){
                viewHolder.tvName.setText(member.getMemberId());
            }else{
                viewHolder.tvName.setText(member.getNickName());
            }
            // A cell opens the member's page (role, remark, admin and removal), which takes the
            // same "groupId" extra as this screen and the member's id.
            viewHolder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(context, PersonalGroupMemberActivity.class);
                // The group id passed on comes from the member record, not from this screen's own
                // extra.
                intent.putExtra(GROUP_ID, member.getGroupId());
                intent.putExtra("memberId", member.getMemberId());
                startActivity(intent);
            });

        }

        @Override
        public int getItemCount() {
            // A null list from the lookup counts as zero items instead of failing.
            return memberList == null ? 0 : memberList.size();
        }


        class ViewHolder extends RecyclerView.ViewHolder{
            ImageView imageView;
            TextView tvName;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.iv_head);
                tvName = itemView.findViewById(R.id.tv_name);
            }
        }
    }
}
