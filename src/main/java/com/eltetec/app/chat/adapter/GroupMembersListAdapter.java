/*
 * Fills a grid-style list from GridMember objects, showing each member's avatar and name; a
 * trailing entry with no id and no name is drawn as an add icon. Avatars come from a local file
 * path looked up by member id and are loaded with Glide, falling back to a default drawable.
 */
package com.eltetec.app.chat.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eltetec.app.R;
import com.eltetec.app.chat.groupchat.GridMember;
import com.eltetec.app.utils.AvatarUtil;

import java.io.File;
import java.util.ArrayList;

public class GroupMembersListAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private ArrayList<GridMember> mGroupMembers;
    private int screenWid = 0;
    private Activity activity;

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it appear once
     * notifyDataSetChanged is called on this adapter.
     */
    public GroupMembersListAdapter(Activity activity, ArrayList<GridMember> GroupMembers) {
        this.activity = activity;
        this.layoutInflater = LayoutInflater.from(activity);
        this.mGroupMembers = GroupMembers;
    }

    @Override
    public int getCount() {
        return mGroupMembers.size();
    }

    @Override
    public GridMember getItem(int position) {
        return mGroupMembers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHold viewHold;
        // Inflates and looks up the child views only for a new row; a recycled row gets its holder
        // back from the view tag.
        if (convertView == null) {
            viewHold = new ViewHold();
            convertView = layoutInflater.inflate(R.layout.groupmenber_adapter_item, null);

            viewHold.imageViewIcon = (ImageView) convertView.findViewById(R.id.groupmenber_adapter_item_icon);
            viewHold.textViewName = (TextView) convertView.findViewById(R.id.groupmenber_adapter_item_name);

            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        try {
            GridMember member = mGroupMembers.get(position);
            if (member != null) {
                /**
                 * 当为最后一个元素，并且id和name为空时，显示添加图标
                 */
                if (mGroupMembers.size() == position + 1
                        && TextUtils.isEmpty(mGroupMembers.get(position).getId())
                        && TextUtils.isEmpty(mGroupMembers.get(position).getName())) {
                    // The add bitmap is decoded from resources again on each bind of that entry.
                    viewHold.imageViewIcon
                            .setImageBitmap(BitmapFactory.decodeResource(
                                    activity.getResources(), R.drawable.exsys_add));
                } else {
                    String avatarPath = AvatarUtil.getAvatar(member.getId());
                    // When AvatarUtil returns no path for the id, the default drawable is set
                    // directly without going through Glide.
                    if (TextUtils.isEmpty(avatarPath)) {
                        viewHold.imageViewIcon.setImageResource(R.drawable.avatar_default);
                    } else {
                        // The default drawable serves both as the placeholder while the file loads
                        // and as the image if the load fails.
                        Glide.with(activity)
                                .load(new File(avatarPath))
                                .placeholder(R.drawable.avatar_default)
                                .error(R.drawable.avatar_default)
                                .into(viewHold.imageViewIcon);
                    }
                }
            }

            // Runs for every row, including the add entry, whose empty name leaves the label
            // blank; a null member throws here and is swallowed below, leaving the row with its
            // recycled content.
            viewHold.textViewName.setText(mGroupMembers.get(position)
                    .getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHold {
        ImageView imageViewIcon;
        TextView textViewName;
    }

}
