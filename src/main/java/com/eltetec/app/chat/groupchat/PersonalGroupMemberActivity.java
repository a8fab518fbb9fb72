/*
 * Shows one group member's name, number, avatar, organisation, role and remark, and offers remark
 * editing, admin granting or revoking, and removal according to the viewing user's rights in the
 * group. initData registers this activity as a group listener and checks the "groupId" and
 * "memberId" extras. initView then loads the member record and fills the header, and init fills
 * the details and decides which actions are visible. Each group change re-runs initView and init
 * on the UI thread, and onDestroy unregisters the listener. The action dialogs call the group
 * manager asynchronously, report through toasts, and finish the screen after a successful admin
 * change or removal.
 */
package com.eltetec.app.chat.groupchat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXGroupMemberRole;
import com.eltetec.android.h5.view.widgets.CustomDialog;
import com.eltetec.android.invoke.InvokeCallback;
import com.eltetec.android.listener.GXGroupListener;
import com.eltetec.android.model.GXContact;
import com.eltetec.android.model.GXGroup;
import com.eltetec.android.model.GXGroupApply;
import com.eltetec.android.model.GXGroupMember;
import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;
import com.eltetec.app.chat.singlechat.ChatActivity;
import com.eltetec.app.contact.ui.ContactDetailInfoActivity;
import com.eltetec.app.utils.AvatarUtil;
import com.eltetec.app.utils.ToastUtil;
import com.eltetec.app.widget.dialog.EditInputDialog;

import java.io.File;

/**
 * 群成员信息
 */

public class PersonalGroupMemberActivity extends BaseActivity implements GXGroupListener {


    /**
     * Views bound by PersonalGroupMemberActivity_ViewBinding from these ids; each id must exist in
     * group_contact_detail or binding fails.
     */
    @BindView(R.id.member_company_id)
    TextView memberOrgIdTv;
    @BindView(R.id.member_company_name)
    TextView memberOrgNameTv;
    @BindView(R.id.member_role)
    TextView memberRoleTv;

    @BindView(R.id.member_manager)
    View adminEditLayout;
    @BindView(R.id.remove_groupmember)
    TextView removeMemberTv;

    @BindView(R.id.group_member_remark)
    TextView setMemberRemarkTv;
    @BindView(R.id.set_member_remark)
    View setMemberRemarkLayout;
    @BindView(R.id.set_group_admin)
    TextView setMemberAdminTv;
    @BindView(R.id.add_groupmember)
    TextView addContactTv;

    @BindView(R.id.imnumber)
    TextView tvNumber;
    @BindView(R.id.name)
    TextView tvName;
    @BindView(R.id.icon)
    ImageView ivIcon;

    /**
     * Group and member ids from the intent extras; together they key every lookup and server call
     * on this screen.
     */
    private String groupId;
    private String memberId;
    /**
     * Current member record, reloaded by initView on each group change; null means the member was
     * not found and the screen is finishing.
     */
    GXGroupMember imGroupMember;


    @Override
    public void initData(Bundle savedInstanceState) {
        // The listener is registered before the extras check, so even an early finish still
        // reaches onDestroy's removal.
        GXClient.getInstance().getGroupManager().addGroupListener(this);
        // Only the presence of both extras is checked here, not their values.
        if(!getIntent().hasExtra("groupId") || !getIntent().hasExtra("memberId")) {
            ToastUtil.showToast(this, Toast.LENGTH_SHORT, this.getResources().getString(R.string.toast_hand_fail));
            this.finish();
            return;
        }
        groupId = getIntent().getStringExtra("groupId");
        memberId = getIntent().getStringExtra("memberId");
        initView();
        // initView has already finished the activity when the member is unknown
        if(imGroupMember == null) {
            return;
        }

        // Whether the member is already a local contact decides the header: a contact gets a
        // send-message action that opens the single chat, and a stranger gets the add-contact
        // entry instead.
        GXContact contact = GXClient.getInstance().getContactManager().getContact(imGroupMember.getMemberId());
        if(contact != null){
            addContactTv.setVisibility(View.GONE);
            initTopView("群成员", "发消息", view -> ChatActivity.start(context, memberId));
        }else {
            initTopView("群成员");
            addContactTv.setVisibility(View.VISIBLE);
            addContactTv.setOnClickListener(view -> {
                getFriend(memberId);
            });
        }
        init();
    }

    @Override
    public int getLayoutId() {
        return R.layout.group_contact_detail;
    }

    @Override
    public Object newP() {
        return null;
    }


    /**
     * Looks the id up on the server. A result with an empty user id shows the no-friend toast,
     * otherwise the contact detail page opens with the returned data. A failure shows the generic
     * failure toast.
     */
    private void getFriend(final String imNumber) {
        GXClient.getInstance().getContactManager().getContactBaseInfoInvoke(imNumber, new InvokeCallback<GXContact>() {
            @Override
            public void onSuccess(GXContact object) {
                if(TextUtils.isEmpty(object.getUserId())){
                    ToastUtil.showToast(PersonalGroupMemberActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.no_friend));
                }else{
                    ContactDetailInfoActivity.start(context, object);
                }
            }
            @Override
            public void onError(Throwable throwable) {
                ToastUtil.showToast(PersonalGroupMemberActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
            }
        });
    }

    @Override
    public void onGroupsChanged() {
        // Views may only be touched on the UI thread, so the refresh is posted there before the
        // member is re-read and the screen re-rendered.
        runOnUiThread(() -> {
            initView();
            init();
        });
    }

    /**
     * Group apply events are ignored here.
     */
    @Override
    public void onGroupApply(GXGroupApply groupApply) {

    }

    private void initView() {
        // Re-read from the local group manager each time, so role and nickname reflect the latest
        // group change.
        imGroupMember = GXClient.getInstance().getGroupManager().getGXGroupMember(groupId, memberId);
        if(imGroupMember == null) {
            finish();
            return;
        }

        tvName.setText(imGroupMember.getNickName());
        // The number line is built as the sys_number label, a colon and the member id; for
        // example, member id u42 makes the text end in ":u42".
        tvNumber.setText(this.getResources().getString(R.string.sys_number));
        tvNumber.append(":");
        tvNumber.append(imGroupMember.getMemberId());

        String avatarPath = AvatarUtil.getAvatar(imGroupMember.getMemberId());
        // With no stored avatar path the default drawable is shown; otherwise Glide loads the file
        // and shows the default drawable as a placeholder while it loads.
        if (TextUtils.isEmpty(avatarPath)) {
            ivIcon.setImageResource(R.drawable.avatar_default);
        } else {
            Glide.with(this).load(new File(avatarPath))
                    .placeholder(R.drawable.avatar_default).into(ivIcon);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GXClient.getInstance().getGroupManager().removeGroupListener(this);
    }

    /**
     * Fills organisation, remark and role, then works out two sets of rights: bMemberIsAdmin for
     * the shown member, and bAdmin, isGroupAdmin and isGroupCreator for the signed-in user. Any
     * exception along the way is printed and the rest of the rendering is skipped.
     */
    private void init(){
        try {
            memberOrgIdTv.setText(imGroupMember.getOrgID());
            memberOrgNameTv.setText(imGroupMember.getOrgName());
            setMemberRemarkTv.setText(imGroupMember.getNickName());
            String role;
            // Creator and admin each get their own label, and any other role, including null,
            // falls to the ordinary-member label.
            if(imGroupMember.getRole() == GXGroupMemberRole.CREATOR){
                role = "创建人";
            }else if(imGroupMember.getRole() == GXGroupMemberRole.ADMIN){
                role = "管理员";
            }else{
                role = "普通群员";
            }

            memberRoleTv.setText(role);
            GXGroup myGroup = GXClient.getInstance().getGroupManager().getGroup(groupId);
            // True when the shown member is an admin or the creator; used below to stop a plain
            // admin from removing them.
            boolean bMemberIsAdmin =  GXClient.getInstance().getGroupManager().isGroupAdmin(imGroupMember.getGroupId(), imGroupMember.getMemberId())
                    || GXClient.getInstance().getGroupManager().isGroupCreator(imGroupMember.getGroupId(), imGroupMember.getMemberId());

            boolean bAdmin = GXClient.getInstance().getGroupManager().hasEditGroupPermission(myGroup.getId());
            boolean isGroupAdmin = GXClient.getInstance().getGroupManager().isGroupAdmin(myGroup.getId(), GXClient.getInstance().getUserInfoManager().getUserId());
            boolean isGroupCreator = GXClient.getInstance().getGroupManager().isGroupCreator(myGroup.getId(), GXClient.getInstance().getUserInfoManager().getUserId());
            // Users may edit their own remark, so the remark row is shown when the page is about
            // themselves.
            if(imGroupMember.getMemberId().equals(GXClient.getInstance().getUserInfoManager().getUserId())) {
                setMemberRemarkLayout.setVisibility(View.VISIBLE);
            }


            // bAdmin is captured at this render, so the dialog routes the remark edit with the
            // rights known at that moment.
            setMemberRemarkTv.setOnClickListener(view -> updateMemberRemark(bAdmin));

            if(GXClient.getInstance().getUserInfoManager().getUserId().equals(imGroupMember.getMemberId())) {
                setMemberRemarkLayout.setVisibility(View.VISIBLE);
            }

            // Users with edit permission see the admin block and the remark row; which buttons
            // appear inside depends on whether they are a plain admin or the creator.
            if(bAdmin) {
                adminEditLayout.setVisibility(View.VISIBLE);
                setMemberRemarkLayout.setVisibility(View.VISIBLE);
                // A plain admin cannot change admin rights and may only remove ordinary members;
                // for example, an admin viewing another admin sees neither button.
                if(isGroupAdmin && !isGroupCreator) {
                    setMemberAdminTv.setVisibility(View.GONE);
                    if (bMemberIsAdmin) {
                        removeMemberTv.setVisibility(View.GONE);
                    } else {
                        removeMemberTv.setVisibility(View.VISIBLE);
                    }
                }

                // The creator gets no actions on their own entry, and the admin button's label
                // follows the member's current role.
                if(isGroupCreator) {
                    if(imGroupMember.getRole() == GXGroupMemberRole.CREATOR) {
                        setMemberAdminTv.setVisibility(View.GONE);
                        removeMemberTv.setVisibility(View.GONE);
                    }else if(imGroupMember.getRole() == GXGroupMemberRole.ADMIN) {
                        setMemberAdminTv.setText("取消管理员");
                    }else {
                        setMemberAdminTv.setText("设为管理员");
                    }

                    // The role is read at tap time: a creator entry does nothing, an admin is
                    // revoked, and a normal member is granted admin.
                    setMemberAdminTv.setOnClickListener(view -> {
                        if(imGroupMember.getRole() == GXGroupMemberRole.ADMIN) {
                            cancelMemberAdmin();
                        }else if(imGroupMember.getRole() == GXGroupMemberRole.NORMAL) {
                            setMemberAdmin();
                        }
                    });
                }

                // Removal is attached for every editor; whether it can be reached depends on the
                // visibility chosen above.
                removeMemberTv.setOnClickListener(view -> removeMember());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens an input dialog filled with the current nickname, with the cursor at its end. On
     * confirm the dialog closes first and an empty entry sends nothing. Otherwise an editor
     * changing someone else's entry sets that member's remark, and every other case edits the
     * user's own remark in the group.
     */
    private void updateMemberRemark(boolean bAdmin) {
        final EditInputDialog dialogView = new EditInputDialog(this, R.style.Transparent);
        dialogView.setCanceledOnTouchOutside(true);
        dialogView.showD();

        dialogView.setTitle("修改备注");
        dialogView.getEditCount().setText(imGroupMember.getNickName());
        dialogView.getEditCount().setSelection(dialogView.getEditCount().getText().length());

        dialogView.getBtnSure().setOnClickListener(view -> {
            try {
                if(dialogView.isShowing()){
                    dialogView.dismiss();
                }
                String nickName = dialogView.getEditCount().getText().toString();
                if (TextUtils.isEmpty(nickName)) {
                    return;
                }

                InvokeCallback<Void> invokeCallback = new InvokeCallback<Void>() {
                    @Override
                    public void onSuccess(Void object) {
                        ToastUtil.showToast(PersonalGroupMemberActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.success_submit));
                    }
                    @Override
                    public void onError(Throwable throwable) {
                        ToastUtil.showToast(PersonalGroupMemberActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
                    }
                };

                // For example, an admin editing their own page takes the else branch, because the
                // member id equals their user id.
                if(bAdmin && !imGroupMember.getMemberId().equals(GXClient.getInstance().getUserInfoManager().getUserId())) {
                    GXClient.getInstance().getGroupManager().editGroupMemeberRemarkInvoke(groupId, imGroupMember.getMemberId(), nickName, invokeCallback);
                } else {
                    GXClient.getInstance().getGroupManager().editSelfRemarkNameInvoke(groupId, nickName, invokeCallback);
                }
            }catch (Exception e){
                ToastUtil.showToast(PersonalGroupMemberActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
            }
        });
    }


    /**
     * Asks for confirmation showing the member's nickname. On success it marks the member
     * unavailable in local group data through setGroupMemberUnvailable before the screen closes.
     */
    private void removeMember(){
        final CustomDialog dialogView = new CustomDialog(this,  R.layout.dialog_view, R.style.Transparent);
        dialogView.setCanceledOnTouchOutside(true);
        dialogView.setTitle("删除提示");
        dialogView.getTextTitle().setText(new StringBuffer().append("是否删除 ").append(imGroupMember.getNickName()));
        dialogView.setCancelable(false);
        dialogView.showD();
        dialogView.getBtnSure().setOnClickListener(view -> {
            dialogView.dismiss();
            GXClient.getInstance().getGroupManager().removeGXGroupMemberInvoke(imGroupMember.getGroupId(), imGroupMember.getMemberId(), new InvokeCallback<Void>() {
                    @Override
                    public void onSuccess(Void object) {
                        ToastUtil.showToast(PersonalGroupMemberActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.handler_success));
                        GXClient.getInstance().getGroupManager().setGroupMemberUnvailable(imGroupMember.getGroupId(), imGroupMember.getMemberId());
                        PersonalGroupMemberActivity.this.finish();
                    }
                    @Override
                    public void onError(Throwable throwable) {
                        ToastUtil.showToast(PersonalGroupMemberActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
                    }
                });

        });
        dialogView.getBtnCancel().setOnClickListener(view -> dialogView.dismiss());
    }

    /**
     * Confirms, then asks the server to grant admin; on success the screen finishes, and an error
     * leaves it open with a failure toast.
     */
    private void setMemberAdmin() {
        final CustomDialog dialogView = new CustomDialog(this, R.layout.dialog_view, R.style.Transparent);
        dialogView.setCanceledOnTouchOutside(true);
        dialogView.setTitle("提示");
        dialogView.getTextTitle().setText(new StringBuffer().append("是否将 ").append(imGroupMember.getNickName()).append(" 设为管理员"));
        dialogView.setCancelable(false);
        dialogView.showD();
        dialogView.getBtnSure().setOnClickListener( view -> {
            dialogView.dismiss();
            GXClient.getInstance().getGroupManager().addGroupAdminInvoke(imGroupMember.getGroupId(), imGroupMember.getMemberId(), new InvokeCallback<Void>() {
                @Override
                public void onSuccess(Void object) {
                    ToastUtil.showToast(PersonalGroupMemberActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.handler_success));
                    PersonalGroupMemberActivity.this.finish();
                }
                @Override
                public void onError(Throwable throwable) {
                    ToastUtil.showToast(PersonalGroupMemberActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
                }
            });

        });
        dialogView.getBtnCancel().setOnClickListener(view -> dialogView.dismiss());
    }

    /**
     * Works like setMemberAdmin but revokes admin rights through removeGroupAdminInvoke.
     */
    private void cancelMemberAdmin() {
        final CustomDialog dialogView = new CustomDialog(this,  R.layout.dialog_view, R.style.Transparent);
        dialogView.setCanceledOnTouchOutside(true);
        dialogView.setTitle("删除提示");
        dialogView.getTextTitle().setText(new StringBuffer().append("是否将 ").append(imGroupMember.getNickName()).append(" 取消管理员"));
        dialogView.setCancelable(false);
        dialogView.showD();
        dialogView.getBtnSure().setOnClickListener(view -> {
            dialogView.dismiss();
            GXClient.getInstance().getGroupManager().removeGroupAdminInvoke(imGroupMember.getGroupId(), imGroupMember.getMemberId(), new InvokeCallback<Void>() {
                @Override
                public void onSuccess(Void object) {
                    ToastUtil.showToast(PersonalGroupMemberActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.handler_success));
                    PersonalGroupMemberActivity.this.finish();
                }
                @Override
                public void onError(Throwable throwable) {
                    ToastUtil.showToast(PersonalGroupMemberActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
                }
            });
        });
        dialogView.getBtnCancel().setOnClickListener(view -> dialogView.dismiss());
    }
}
