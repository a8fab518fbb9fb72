/*
 * Group-info screen that shows the group's id, creator, name, remark, member count and invite
 * setting, and lets the user save edits, leave or dismiss the group, and add or remove members.
 * init reads everything from the group manager; it runs from initData and again, on the UI thread,
 * whenever onGroupsChanged fires. Each action calls an Invoke method on the group manager with an
 * InvokeCallback; leaving, dismissing and saving close the screen on success, while inviting only
 * shows a toast. Member additions come back through onActivityResult and are sent by addFriends.
 */
package com.eltetec.app.chat.groupchat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.eltetec.android.listener.GXGroupListener;
import com.eltetec.android.model.GXContact;
import com.eltetec.android.model.GXGroup;
import com.eltetec.android.model.GXGroupApply;
import com.eltetec.android.service.GXGroupManager;
import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;
import com.eltetec.app.utils.ToastUtil;
import com.eltetec.app.widget.dialog.PopDialog;

import java.util.ArrayList;

/**
 * 说明：群详情界面
 */
public class GroupDetailActivity extends BaseActivity implements GXGroupListener {

    /**
     * Intent key used by start and read back in init; addMember and removeMember pass the same
     * literal to ChooseMemberActivity.
     */
    public static final String GROUP_ID = "GROUP_ID";
    @BindView(R.id.tv_dismiss_group)
    TextView tvDismissGroup;
    // 群账号
    @BindView(R.id.tv_group_no)
    TextView tvGroupNo;
    // 群创建者
    @BindView(R.id.tv_creator)
    TextView tvCreator;
    // 群用户
    @BindView(R.id.tv_group_member_count)
    TextView tvGroupMemberCount;
    // 群名称
    @BindView(R.id.et_group_name)
    EditText etGroupName;
    // 群简介
    @BindView(R.id.et_group_remark)
    EditText etGroupRemark;

    @BindView(R.id.ll_manager_group)
    View llManagerGroup;

    @BindView(R.id.check_box)
    CheckBox checkBox; //是否允许群成员邀请入群

    private String groupId;

    /**
     * May be null when the manager has no such group; init then stops before filling any views.
     */
    private GXGroup myGroup;

    /**
     * Chooses between dismissing (creator) and leaving (everyone else) in onViewClicked, and
     * controls the invite-setting row.
     */
    private boolean isCreatorUser;

    /**
     * Assigned inside init, so onDestroy relies on initData having run.
     */
    private GXGroupManager groupManager;


    public static void start(Context context, String id) {
        Intent intent = new Intent(context, GroupDetailActivity.class);
        intent.putExtra(GROUP_ID, id);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_group_detail;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        groupManager.removeGroupListener(this);
    }

    @Override
    public void onGroupsChanged() {
        // runOnUiThread makes init update the views on the main thread, whatever thread the
        // callback arrives on.
        runOnUiThread(this::init);
    }

    @Override
    public void onGroupApply(GXGroupApply groupApply) {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // init must come first because it assigns groupManager; registering before it would
        // dereference a null field.
        init();
        groupManager.addGroupListener(this);
    }

    private void init() {
        setToolbarTitle("群信息");
        tvCancel.setVisibility(View.VISIBLE);
        tvSet.setVisibility(View.VISIBLE);
        tvSet.setText("确定");
        ivBack.setVisibility(View.GONE);
        groupManager = GXClient.getInstance().getGroupManager();
        groupId = getIntent().getStringExtra(GROUP_ID);
        // Both permission flags below are computed before the null check, so isCreatorUser is set
        // even when the group is missing.
        myGroup = GXClient.getInstance().getGroupManager().getGroup(groupId);
        //是否为管理员
        boolean isAdminUser = groupManager.hasEditGroupPermission(groupId);

        //是否为群主
        isCreatorUser = groupManager.isGroupCreator(groupId, GXClient.getInstance().getUserInfoManager().getUserId());
        if (myGroup == null) return;
        // 群管理
        llManagerGroup.setVisibility(myGroup.getType() == GXGroupType.D ? View.GONE : View.VISIBLE);
        // 群账号
        tvGroupNo.setText(myGroup.getId());

        // The creator's name comes from contacts; if not found and the creator is the current
        // user, the user's own name is shown; otherwise the field keeps its layout text.
        GXContact gxContact = GXClient.getInstance().getContactManager().getContact(myGroup.getCreatorId());
        if (gxContact != null) {
            tvCreator.setText(gxContact.getUserName());
        } else {
            if (myGroup.getCreatorId().equals(GXClient.getInstance().getUserInfoManager().getUserId())) {
                tvCreator.setText(GXClient.getInstance().getUserInfoManager().getUserName());
            }
        }
        // 群名称
        etGroupName.setText(myGroup.getName());
        // Moves the cursor to the end of the prefilled text; the same is done for the remark.
        etGroupName.setSelection(etGroupName.length());
        // 群简介
        etGroupRemark.setText(myGroup.getRemark());
        etGroupRemark.setSelection(etGroupRemark.length());
        // The invite setting starts from the group's own, since updateGroup sends it back.
        checkBox.setChecked(Boolean.TRUE.equals(myGroup.getJoinNeedAdminAllow()));
        // Counts members by fetching the full member list; the number is put into the
        // group_member_count format string as text.
        int memberSize = groupManager.findGXGroupMember(groupId).size();
        // 群成员
        tvGroupMemberCount.setText(String.format(getString(R.string.group_member_count), memberSize + ""));

        // Creators see "dismiss group" and everyone else "leave group"; the same flag routes the
        // tap in onViewClicked.
        if (isCreatorUser) {
            tvDismissGroup.setText("解散群");
        } else {
            tvDismissGroup.setText("退出群");
        }

        //群主继续入群权限设置
        findViewById(R.id.rl_check_container).setVisibility(isCreatorUser ? View.VISIBLE : View.GONE);
        findViewById(R.id.divide).setVisibility(isCreatorUser ? View.VISIBLE : View.GONE);
        //群管理员修改群名称和群简介权限设置
        etGroupName.setEnabled(isAdminUser);
        etGroupRemark.setEnabled(isAdminUser);
    }

    @OnClick({R.id.tv_group_member_count, R.id.iv_add_member, R.id.tv_dismiss_group, R.id.tv_cancel, R.id.iv_reduce_member, R.id.tv_set})
    public void onViewClicked(View v) {
        // Saving, leaving or dismissing, cancelling, adding, removing and opening the member list
        // each map to one view id listed in @OnClick.
        switch (v.getId()) {
            case R.id.tv_set: //确定
                updateGroup();
                break;
            case R.id.tv_dismiss_group:
                if (isCreatorUser) {
                    dismissGroup();
                } else {
                    exitGroup();
                }
                break;
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.iv_add_member:
                //拉人入群
                addMember();
                break;
            case R.id.iv_reduce_member:
                //踢人出群
                removeMember();
                break;
            case R.id.tv_group_member_count://群成员 跳转到成员列表
                Intent intent = new Intent(context, GroupMemberActivity.class);
                intent.putExtra("groupId", groupId);
                startActivity(intent);
                break;
        }
    }

    // 退群
    private void exitGroup() {
        // On success the screen closes; on failure a generic failure toast is shown and the screen
        // stays.
        groupManager.leaveGroupInvoke(groupId, new InvokeCallback<Void>() {
            @Override
            public void onSuccess(Void object) {
                finish();
            }

            @Override
            public void onError(Throwable error) {
                ToastUtil.showShort(context, getString(R.string.toast_hand_fail));
            }
        });
    }

    // 解散群
    private void dismissGroup() {
        // The anonymous callback needs the activity, since `this` inside it would be the callback
        // object.
        GroupDetailActivity activity = this;
        // The removal is only requested from the confirmation dialog's click handler, not when
        // this method is called.
        new PopDialog(this, "确定要解散该群？", view -> groupManager.removeGroupInvoke(groupId, new InvokeCallback<Void>() {
            @Override
            public void onSuccess(Void object) {
               ToastUtil.showShort(activity, getResources().getString(R.string.group_remove_success));
                activity.finish();
            }

            @Override
            public void onError(Throwable error) {
                ToastUtil.showShort(activity, getResources().getString(R.string.group_remove_fail));
            }
        })).showD();
    }

    // 提交
    private void updateGroup() {
        // Both fields are trimmed, so a name of "  Team " is saved as "Team" and a name of only
        // spaces counts as empty.
        String groupName = etGroupName.getText().toString().trim();
        String remark = etGroupRemark.getText().toString().trim();
        if (TextUtils.isEmpty(groupName)) {
            ToastUtil.showShort(context, "群名称不能为空");
            return;
        }
        // The progress dialog is dismissed in both callbacks, so every outcome closes it.
        showAlertDialog("提交中。。。");
        // Sends the checkbox state together with name and remark, which is why init seeds the box
        // from the group.
        groupManager.editGroupInfoInvoke(groupId, groupName, remark, checkBox.isChecked(), new InvokeCallback<Void>() {
            @Override
            public void onSuccess(Void object) {
                dismissDialog();
                ToastUtil.showToast(GroupDetailActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.success_submit));
                finish();
            }

            @Override
            public void onError(Throwable error) {
                dismissDialog();
                ToastUtil.showToast(GroupDetailActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
            }
        });
    }

    // 增加成员
    private void addMember() {
        Intent intent = new Intent(context, ChooseMemberActivity.class);
        intent.putExtra("GROUP_ID", groupId);
        // Type E adds the company option and type P the personal one; any other type starts the
        // chooser with no option_type extra.
        if (myGroup.getType() == GXGroupType.E){
            intent.putExtra("option_type",ChooseMemberActivity.TYPE_COMPANY_ADD);
        }else if(myGroup.getType() == GXGroupType.P){
            intent.putExtra("option_type",ChooseMemberActivity.TYPE_PERSONAL_ADD);
        }
        // Started for a result so the chosen contacts return to onActivityResult under
        // CHAT_TASK_ACTIVITY_ADD_MEM.
        startActivityForResult(intent, ChooseMemberActivity.CHAT_TASK_ACTIVITY_ADD_MEM);
    }
    private void removeMember(){
        Intent intent = new Intent(context, ChooseMemberActivity.class);
        intent.putExtra("GROUP_ID", groupId);
        intent.putExtra("option_type",ChooseMemberActivity.TYPE_REMOVE);

        // Started without a result, so removals are not routed back through onActivityResult.
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled; a cancelled chooser changes nothing.
        if(resultCode != RESULT_OK){
            return;
        }
        if(requestCode == ChooseMemberActivity.CHAT_TASK_ACTIVITY_ADD_MEM){
            try {
                // An empty or missing list returns silently, while any exception here, such as a
                // failed cast, shows the invite-failed toast.
                ArrayList<GXContact> list = (ArrayList<GXContact>) data.getSerializableExtra("list");
                if(list ==null || list.size() ==0){
                    return;
                }
                addFriends(list);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToast(GroupDetailActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.group_invite_fail));
            }

        }
    }
    public void addFriends(ArrayList<GXContact> list){
        // Repeats the empty check for direct callers and shows a "please choose a member" toast.
        if(list==null || list.size()==0){
            ToastUtil.showToast(GroupDetailActivity.this,"请选择一个成员");
            return;
        }
        // Maps contacts to user ids in list order; three selected contacts give a three-element
        // array.
        String[] ids = new String[list.size()];
        for(int i=0;i<list.size();i++){
            ids[i] = list.get(i).getUserId();
        }
        showAlertDialog("提交中。。。");
        groupManager.inviteJoinGroupInvoke(groupId, ids, new InvokeCallback<Void>() {
            @Override
            public void onSuccess(Void object) {
                // On success only a toast is shown; the screen stays open, and the member count
                // refreshes only if the manager reports a change.
                dismissDialog();
                ToastUtil.showToast(GroupDetailActivity.this, Toast.LENGTH_SHORT,getResources().getString(R.string.handler_success));
            }
            @Override
            public void onError(Throwable error) {
                dismissDialog();
                ToastUtil.showToast(GroupDetailActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
            }
        });
    }
}
