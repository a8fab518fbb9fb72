/*
 * Collects a name, a remark, a checkbox option and a member list for a new group of the type given
 * in GROUP_TYPE, then asks the group manager to create it. The member list always starts with the
 * current user. Tapping the member grid opens ChooseMemberActivity in the matching mode, and its
 * result replaces the chosen members and updates orgId. Creation shows a progress dialog that both
 * callbacks and the exception path dismiss, and the screen finishes only on success.
 */
package com.eltetec.app.chat.groupchat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXGroupType;
import com.eltetec.android.invoke.InvokeCallback;
import com.eltetec.android.model.GXContact;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;
import com.eltetec.app.chat.adapter.GroupMemberAdapter;
import com.eltetec.app.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 新建群聊界面
 */
public class CreateGroupActivity extends BaseActivity {

    /**
     * Intent extra key that holds a serialized GXGroupType. P gets the personal title, and any
     * other value gets the company title.
     */
    public static final String GROUP_TYPE = "GroupType";
    @BindView(R.id.et_group_name)
    EditText inputGroupName;
    @BindView(R.id.et_group_remark)
    EditText inputGroupRemark;
    @BindView(R.id.rv_group_members)
    RecyclerView recyclerView;
    @BindView(R.id.tv_member_count)
    TextView tvMemberCount;
    @BindView(R.id.check_box)
    CheckBox checkBox;

    private GroupMemberAdapter memberAdapter;
    private GXGroupType groupType;
    /**
     * User ids to put in the group, with the current user first. The grid adapter is built on this
     * same list.
     */
    private ArrayList<String> memberIds;

    /**
     * Starts as the current organization and is overwritten by the orgId extra that the chooser
     * returns, which may be null.
     */
    private String orgId;

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_group;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        groupType = (GXGroupType) getIntent().getSerializableExtra(GROUP_TYPE);
        this.orgId = GXClient.getInstance().getUserInfoManager().getCurOrgId();
        initView();
    }

    private void initView() {
        memberIds = new ArrayList<>();
        memberIds.add(GXClient.getInstance().getUserInfoManager().getUserId());

        String title = groupType == GXGroupType.P ? getResources().getString(R.string.create_personal_group)
                : getResources().getString(R.string.create_company_group);
        setToolbarTitle(title);

        // Six member cells per row.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 6);
        recyclerView.setLayoutManager(layoutManager);
        memberAdapter = new GroupMemberAdapter(memberIds);
        recyclerView.setAdapter(memberAdapter);
        // The adapter's click callback opens the member chooser.
        memberAdapter.setOnClickListener((v) -> addMember());

        setMemberCount();
    }

    private void addMember() {
        Intent intent = new Intent(context, ChooseMemberActivity.class);
        // E opens the chooser in company mode and P in personal mode. Any other type sends no
        // mode, which the chooser reads as 0.
        if (groupType == GXGroupType.E) {
            intent.putExtra(ChooseMemberActivity.OPTION_TYPE, ChooseMemberActivity.TYPE_COMPANY_ADD);
        } else if (groupType == GXGroupType.P) {
            intent.putExtra(ChooseMemberActivity.OPTION_TYPE, ChooseMemberActivity.TYPE_PERSONAL_ADD);
        }
        startActivityForResult(intent, ChooseMemberActivity.CHAT_TASK_ACTIVITY_ADD_MEM);
    }

    /**
     * Fills the count_people format string with the member count, including the current user. For
     * example, two chosen contacts show 3.
     */
    private void setMemberCount() {
        String formatValues = getString(R.string.count_people);
        formatValues = String.format(formatValues, "" + memberIds.size());
        tvMemberCount.setText(formatValues);
    }

    @OnClick(R.id.tv_complete_create)
    public void onViewClicked(View view) {
        createGroup();
    }

    private void createGroup() {

        try {
            if (TextUtils.isEmpty(inputGroupName.getText().toString())) {
                ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources().getString(R.string.group_name_notnull));
                return;
            }

            showAlertDialog("创建中...");

            String groupName = inputGroupName.getText().toString().trim();
            String groupRemark = inputGroupRemark.getText().toString().trim();

            String[] members = new String[memberIds.size()];
            for (int i = 0; i < memberIds.size(); i++) {
                members[i] = memberIds.get(i);
            }

            // Personal groups send an empty organization id, and company groups send orgId, which
            // may have come from the chooser.
            GXClient.getInstance().getGroupManager()
                    .createGroupInvoke(groupName, groupRemark, groupType, groupType == GXGroupType.P ? "" : orgId,
                            checkBox.isChecked(), members, new InvokeCallback() {

                                @Override
                                public void onSuccess(Object object) {
                                    dismissDialog();
                                    ToastUtil.showToast(CreateGroupActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.group_create_success));
                                    finish();
                                }

                                @Override
                                public void onError(Throwable error) {
                                    dismissDialog();
                                    ToastUtil.showToast(CreateGroupActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.group_create_fail));
                                }
                            });
        } catch (Exception e) {
            dismissDialog();
            e.printStackTrace();
            ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources().getString(R.string.group_create_fail));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so the current members stay as they were.
        if (resultCode != RESULT_OK) return;

        if (requestCode == ChooseMemberActivity.CHAT_TASK_ACTIVITY_ADD_MEM) {
            try {
                // orgId is overwritten before the list is checked, so a result without an orgId
                // extra sets it to null even when no members came back.
                orgId = data.getStringExtra("orgId");
                LoggerUtil.i("orgId = " + orgId);

                ArrayList<GXContact> datas = (ArrayList<GXContact>) data.getSerializableExtra("list");
                if (datas == null || datas.size() == 0) {
                    return;
                }
                // The returned selection replaces earlier choices rather than adding to them, with
                // the current user put back first. For example, choosing A and B gives [self, A,
                // B] and a count of 3.
                memberIds.clear();
                memberIds.add(GXClient.getInstance().getUserInfoManager().getUserId());
                for (GXContact contact : datas) {
                    memberIds.add(contact.getUserId());
                }
                memberAdapter.update(memberIds);
                setMemberCount();

            } catch (Exception e) {
                // A failed cast or read is reported with the group_invite_fail message.
                e.printStackTrace();
                ToastUtil.showToast(context, Toast.LENGTH_SHORT, getResources().getString(R.string.group_invite_fail));
            }
        }
    }

}
