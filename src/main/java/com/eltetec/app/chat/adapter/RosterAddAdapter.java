/*
 * Lists contacts for selection, each row with a checkbox, name, department and avatar, plus a
 * letter header at the start of each head-letter group. Selection state lives on the GXContact
 * objects themselves: selectItem changes it and refreshes the list, getSelectList reads it back,
 * and multiChoice decides whether one or many contacts can be checked.
 */
package com.eltetec.app.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eltetec.android.model.GXContact;
import com.eltetec.app.R;
import com.eltetec.app.utils.AvatarUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RosterAddAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<GXContact> mRosterItemList;
    private Context context;
    /**
     * True lets any number of contacts be checked; false keeps at most one checked through
     * selectItem.
     */
    private boolean multiChoice;
    public RosterAddAdapter(Context context, List<GXContact> contacts, boolean multiChoice) {
        this.layoutInflater = LayoutInflater.from(context);
        this.mRosterItemList = contacts;
        this.multiChoice = multiChoice;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mRosterItemList.size();
    }

    @Override
    public GXContact getItem(int position) {
        return mRosterItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * In single-choice mode items are matched by reference, so contact must be the same instance
     * held in the list, for example one from getItem; selecting the already checked contact leaves
     * it checked.
     */
    public void selectItem(GXContact contact) {
        try {
            // Multi-choice flips only this contact's flag and leaves the others untouched.
            if (multiChoice) {
                boolean checked = contact.isCheck();
                contact.setCheck(checked ? false : true);
            } else {
                for (int i = 0; i < mRosterItemList.size(); i++) {
                    GXContact item = mRosterItemList.get(i);
                    item.setCheck(item == contact);
                }
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the checked contacts in list order; in single-choice mode it stops at the first
     * checked one, so the result holds zero or one contact.
     */
    public ArrayList<GXContact> getSelectList() {
        ArrayList<GXContact> selectList = new ArrayList<>();
        for (GXContact item : mRosterItemList) {
            if (item.isCheck()) {
                selectList.add(item);
                if (!multiChoice) {
                    return selectList;
                }
            }
        }
        return selectList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold viewHold;

        if (convertView == null) {
            viewHold = new ViewHold();
            convertView = layoutInflater.inflate(R.layout.activityrost_adapter_item, null);

            viewHold.alpha = (TextView) convertView.findViewById(R.id.roster_adapter_item_alpha);
            viewHold.txtEmpName = (TextView) convertView.findViewById(R.id.roster_adapter_item_name);
            viewHold.txtDeptName = (TextView) convertView.findViewById(R.id.roster_adapter_item_department);
            viewHold.txtStation = (TextView) convertView.findViewById(R.id.roster_adapter_item_status);
            viewHold.imageViewStation = (ImageView) convertView.findViewById(R.id.roster_adapter_item_imgstation);
            viewHold.imageViewIcon = (ImageView) convertView.findViewById(R.id.roster_adapter_item_img_photo);
            viewHold.checkBox = (CheckBox) convertView.findViewById(R.id.roster_adapter_item__ckbox);
            // The checkbox is shown in both selection modes.
            viewHold.checkBox.setVisibility(View.VISIBLE);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        GXContact contact = mRosterItemList.get(position);
        if (contact != null) {
            // Each bound value is set on every bind so a recycled row never keeps a previous
            // contact's check state or department.
            viewHold.checkBox.setChecked(contact.isCheck());
            viewHold.txtEmpName.setText(contact.getUserName());
            if (!TextUtils.isEmpty(contact.getDepartmentName())) {
                viewHold.txtDeptName.setText(contact.getDepartmentName());
            } else {
                viewHold.txtDeptName.setText("");
            }

            // 加载本地头像
            String filePath = AvatarUtil.getAvatar(contact.getUserId());
            if (TextUtils.isEmpty(filePath)) {
                // Clearing cancels any Glide load still pending for this recycled view, so it
                // cannot later overwrite the default avatar.
                Glide.clear(viewHold.imageViewIcon);
                viewHold.imageViewIcon.setImageResource(R.drawable.avatar_default);
            } else {
                Glide.with(context)
                        .load(new File(filePath))
                        .placeholder(R.drawable.avatar_default)
                        .into(viewHold.imageViewIcon);
            }

            String currentStr = contact.getHeadLetter();
            String previousLetter = "";
            // The first row compares against a single space, so it gets a header unless its own
            // head letter is a space.
            if ((position - 1) >= 0) {
                previousLetter = mRosterItemList.get(position - 1).getHeadLetter();
            } else {
                previousLetter = " ";
            }
            // A header shows only where the letter changes from the previous row: letters A, A, B
            // give headers at positions 0 and 2 and none at 1, which relies on the list being
            // sorted by head letter.
            if (!previousLetter.equals(currentStr)) {
                viewHold.alpha.setVisibility(View.VISIBLE);
                viewHold.alpha.setText(currentStr);
            } else {
                viewHold.alpha.setVisibility(View.GONE);
            }

        }
        return convertView;
    }

    class ViewHold {
        CheckBox checkBox;
        TextView alpha, txtEmpName, txtDeptName, txtStation;
        ImageView imageViewStation, imageViewIcon;
    }

}
