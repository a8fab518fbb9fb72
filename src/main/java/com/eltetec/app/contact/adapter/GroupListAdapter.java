/*
 * Lists groups split into sections by group type, where type D is always treated the same as E. A
 * row shows a section heading with the section's size when its type differs from the row before,
 * and a section divider when the next row is of a different type. Rows of one type must be
 * adjacent in groupList, or a section heading appears again further down. Each row shows the
 * group's member count, and a tap opens the group chat.
 */
package com.eltetec.app.contact.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXGroupType;
import com.eltetec.android.model.GXGroup;
import com.eltetec.app.R;
import com.eltetec.app.chat.groupchat.GroupChatActivity;

import java.util.List;

public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.ViewHolder> {
    /**
     * Captured in onCreateViewHolder and used later for strings and starting activities.
     */
    private Context context;
    private List<GXGroup> groupList;

    public GroupListAdapter(List<GXGroup> groupList) {
        this.groupList = groupList;
    }

    public void update(List<GXGroup> groupList) {
        this.groupList = groupList;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView headLetter;
        View divide;
        View divideGroup;
        ImageView icon;
        TextView name;
        TextView department;
        TextView totalContacts;
        ImageView ivRight;

        private ViewHolder(View itemView) {
            super(itemView);
            headLetter = itemView.findViewById(R.id.head_letter);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            department = itemView.findViewById(R.id.department);
            divide = itemView.findViewById(R.id.divide);
            divideGroup = itemView.findViewById(R.id.divide_group);
            totalContacts = itemView.findViewById(R.id.tv_total_contacts);
            ivRight = itemView.findViewById(R.id.iv_right_triangle);
        }
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.contact_fragment_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GXGroup group = groupList.get(position);
        GXGroupType type = group.getType();
        // Folding D into E here and for both neighbours makes D and E groups one section.
        if (type == GXGroupType.D) type = GXGroupType.E;

        GXGroupType preType = null;
        GXGroupType nexType = null;
        if (position - 1 >= 0) {
            preType = groupList.get(position - 1).getType();
        }
        if (preType == GXGroupType.D) preType = GXGroupType.E;
        // The last row has no next row, so nexType stays null and the section divider is drawn.
        if (position != getItemCount() - 1) {
            nexType = groupList.get(position + 1).getType();
        }
        if (nexType == GXGroupType.D) nexType = GXGroupType.E;


        // Example: types E, D, M give row 0 the heading 公司部门(2), row 1 no heading because D counts
        // as E, and row 2 the heading 管信(1).
        if (preType != type) {
            holder.headLetter.setVisibility(View.VISIBLE);
            String head;
            if (type == GXGroupType.E) {
                head = "公司部门(";
            } else if (type == GXGroupType.M) {
                head = "管信(";
            } else {
                head = "个人(";
            }

            // The count walks the whole list each time a heading row is bound.
            head += getGroupCount(type) + ")";
            holder.headLetter.setText(head);
        } else {
            holder.headLetter.setVisibility(View.GONE);
        }

        // Inside a section the thin divider is used; at a section's end the group divider replaces
        // it.
        if (type == nexType) {
            holder.divide.setVisibility(View.VISIBLE);
            holder.divideGroup.setVisibility(View.GONE);
        } else {
            holder.divide.setVisibility(View.GONE);
            holder.divideGroup.setVisibility(View.VISIBLE);
        }

        holder.ivRight.setVisibility(View.VISIBLE);
        holder.icon.setImageResource(R.mipmap.icon_default_group);

        holder.name.setText(group.getName());
        // Member count comes from a group manager lookup on every bind, and the number is
        // formatted into the count_people string resource.
        int count = GXClient.getInstance().getGroupManager().findGXGroupMember(group.getId()).size();
        String str = context.getString(R.string.count_people);
        holder.department.setText(String.format(str, "" + count));

        holder.itemView.setOnClickListener(v -> GroupChatActivity.start(context, group.getId())
        );

    }

    /**
     * Counts groups of one type across the whole list; asking for E or D counts both, matching the
     * merged section.
     */
    private int getGroupCount(GXGroupType type) {
        int count = 0;
        for (GXGroup group : groupList) {
            GXGroupType groupType = group.getType();
            if (type == GXGroupType.E || type == GXGroupType.D) {
                if (groupType == GXGroupType.E || groupType == GXGroupType.D) {
                    count++;
                }
            } else if (type == groupType) {
                count++;
            }
        }

        return count;
    }


    @Override
    public int getItemCount() {
        return groupList == null ? 0 : groupList.size();
    }

}
