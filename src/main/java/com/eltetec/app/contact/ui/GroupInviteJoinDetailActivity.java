/*
 * Shows one group invitation passed in the launching Intent and lets the user accept or ignore it.
 * start() stores a GXGroupApply in the Intent, and onCreate reads it back. initView then fills the
 * header views, and initActionView wires the two buttons. Accepting calls the group manager's
 * applyJoinGroupInvoke asynchronously and closes the screen only when the callback reports
 * success. Ignoring just closes the screen and sends nothing.
 */
package com.eltetec.app.contact.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.android.GXClient;
import com.eltetec.android.invoke.InvokeCallback;
import com.eltetec.android.model.GXGroupApply;
import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;
import com.eltetec.app.utils.ToastUtil;

/**
 * 群申请邀请处理详情
 */
public class GroupInviteJoinDetailActivity extends BaseActivity {

    /**
     * Intent extra key used by both start() and onCreate(); the invitation only arrives if both
     * use the same key.
     */
    private static final String groupApply = "groupApply";

    public static void start(Context context, GXGroupApply gxGroupApply) {
        Intent intent = new Intent(context, GroupInviteJoinDetailActivity.class);
        // The invitation travels as a Serializable extra, matching the getSerializableExtra cast
        // in onCreate.
        intent.putExtra(groupApply, gxGroupApply);
        context.startActivity(intent);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set directly here; getLayoutId in this class returns 0.
        setContentView(R.layout.activity_apply_detail);

        initTopView("邀请加入群");

        // finish() does not end onCreate. With no extra, getSerializableExtra yields null, and the
        // null check below then skips all view setup.
        if (!getIntent().hasExtra(groupApply)) {
            ToastUtil.showToast(this, Toast.LENGTH_SHORT, this.getResources().getString(R.string.toast_hand_fail));
            finish();
        }

        GXGroupApply invitation = (GXGroupApply) getIntent().getSerializableExtra(groupApply);
        if (invitation != null) {
            initView(invitation);
            initActionView(invitation);
        }

    }

    private void initView(GXGroupApply invitation) {
        //备注
        TextView group_remark = findViewById(R.id.group_remark);
        group_remark.setVisibility(View.VISIBLE);
        group_remark.setText(invitation.getRemark());
        //隐藏组织名称
        findViewById(R.id.org_name).setVisibility(View.GONE);
        //设置信息
        ((TextView) findViewById(R.id.name)).setText(invitation.getGroupName());
        ((TextView) findViewById(R.id.nickName)).setText("群号: " + invitation.getGroupId());

        //设置图标
        ((ImageView) findViewById(R.id.icon)).setImageResource(R.drawable.recentchat_group);
    }

    private void initActionView(GXGroupApply invitation) {
        TextView agree_add = findViewById(R.id.agree_add);
        TextView reject_add = findViewById(R.id.reject_add);
        // The second button is relabelled as ignore. Its listener only calls finish(), so
        // declining makes no server call.
        reject_add.setText("忽略");

        agree_add.setOnClickListener(view -> agree(invitation));
        reject_add.setOnClickListener(view -> finish());
    }

    private void agree(GXGroupApply item) {

        // Joins using the invitation's group id and remark, the current user's org id from the
        // user info manager, and the user id stored in the invitation.
        GXClient.getInstance()
                .getGroupManager()
                .applyJoinGroupInvoke(item.getGroupId(), item.getRemark(), GXClient.getInstance().getUserInfoManager().getCurOrgId(), item.getUserId(), new InvokeCallback<GXGroupApply>() {
                    @Override
                    public void onSuccess(GXGroupApply object) {
                        ToastUtil.showToast(context, "已同意加入群");
                        finish();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // On failure only a toast is shown and the screen stays open, so agree can
                        // be tapped again.
                        ToastUtil.showToast(GroupInviteJoinDetailActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
                    }
                });

    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public Object newP() {
        return null;
    }
}
