/*
 * Fills rows of a list adapter with either a group application or a friend application, setting an
 * icon, a name, a line for the application type and a line for its status. It only displays text
 * and icons and attaches no click handling. Each row's status text overwrites the remark written
 * earlier in the same bind.
 */
package com.eltetec.app.contact.adapter;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.android.enums.GXFriendApplyType;
import com.eltetec.android.enums.GXGroupApplyType;
import com.eltetec.android.model.GXFriendApply;
import com.eltetec.android.model.GXGroupApply;
import com.eltetec.app.R;
import com.eltetec.app.utils.AvatarUtil;
import com.eltetec.app.widget.baseadapter.AbstractAdapter;
import com.eltetec.app.widget.baseadapter.BaseViewHolder;

import java.util.List;

public class NewFriendAdapter extends AbstractAdapter<Object> {
    private Activity activity;

    public NewFriendAdapter(Activity activity, List<Object> mDatas) {
        // The row layout is handed to the superclass, which inflates it and supplies holders to
        // convert.
        super(activity, mDatas, R.layout.view_contact_listview_item);
        this.activity = activity;
    }

    @Override
    public void convert(BaseViewHolder holder, Object d, int position) {
        // Views are fetched through the holder on every bind, so each bind overwrites the same
        // three views.
        ImageView icon = (ImageView) holder.getView(R.id.icon);
        TextView txtCoutent = (TextView) holder.getView(R.id.coutent);
        TextView txtRemark = (TextView) holder.getView(R.id.remark);
        if (d instanceof GXGroupApply) {
            GXGroupApply gxGroupApply = (GXGroupApply) d;
            icon.setImageResource(R.drawable.recentchat_group);
            holder.setText(R.id.name, gxGroupApply.getGroupName());
            // 备注
            txtRemark.setText(gxGroupApply.getRemark());
            // 处理申请类型
            if (GXGroupApplyType.APPLY == gxGroupApply.getApplyType()) {
                // Every type other than APPLY is shown as an invitation.
                txtCoutent.setText("申请加入");
            } else {
                txtCoutent.setText("邀请加入");
            }
            // A missing status is shown as unhandled, the same text used for SUSPENDING.
            if (gxGroupApply.getApplyStatus() == null) {
                txtRemark.setText("未处理");
                return;
            }
            // 处理申请状态
            switch (gxGroupApply.getApplyStatus()) {
                case SUSPENDING:
                    txtRemark.setText("未处理");
                    break;
                case QUITED:
                    txtRemark.setText("已退出群（拒绝）");
                    break;
                case HANDLED:
                    txtRemark.setText("已加入群");
                    break;
            }
        } else if (d instanceof GXFriendApply) {
            GXFriendApply friendApply = (GXFriendApply) d;
            AvatarUtil.setAvatar(friendApply.getUserId(), icon);
            holder.setText(R.id.name, friendApply.getUserName());// 人的名字
            // Shows the remark as content only when the type is neither SEND_TYPE nor
            // RECEIVE_APPLY; either of those types replaces it below.
            txtCoutent.setText(friendApply.getRemark());
            txtRemark.setText(friendApply.getRemark());// 备注
            // 处理申请类型
            if (GXFriendApplyType.SEND_TYPE == friendApply.getApplyType()) {
                txtCoutent.setText("申请好友");
            } else if (GXFriendApplyType.RECEIVE_APPLY == friendApply.getApplyType()) {
                // A received application shows an empty content line instead of the remark.
                txtCoutent.setText("");
            }
            if (friendApply.getApplyStatus() == null) {
                txtRemark.setText("未处理");
                return;
            }
            // 处理申请状态
            switch (friendApply.getApplyStatus()) {
                case SUSPENDING:
                    txtRemark.setText("未处理");
                    break;
                case REFUSE_APPLY_FRIEND:
                    txtRemark.setText("拒绝对方好友请求");
                    break;
                case WAS_REFUSE_APPLY_FRIEND:
                    txtRemark.setText("被对方拒绝");
                    break;
                case BEEN_FRIENDS:
                    txtRemark.setText("已成为好友");
                    break;
            }
        }
    }
}
