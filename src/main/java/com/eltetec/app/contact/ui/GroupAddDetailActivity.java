/*
 * Screen for approving a user's request to join a group. start passes the GXGroupApply as a
 * serializable extra, and onCreate finishes with a failure toast if that extra is absent.
 * Otherwise it shows the applicant's name with a spaced ID, the target group's name, a fixed group
 * icon and the request's remark in an editable field. The join button calls the group manager's
 * agreeJoinGroupInvoke with the group and user IDs and closes the screen on success.
 */
package com.eltetec.app.contact.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.android.GXClient;
import com.eltetec.android.invoke.InvokeCallback;
import com.eltetec.android.model.GXGroupApply;
import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;
import com.eltetec.app.utils.ToastUtil;

public class GroupAddDetailActivity extends BaseActivity {
    public static final String GXGroup = "GXGroup";
    private GXGroupApply groupApply;

    public static void start(Context context, GXGroupApply gxGroupApply) {
        Intent intent = new Intent(context, GroupAddDetailActivity.class);
        intent.putExtra(GXGroup, gxGroupApply);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set here explicitly; getLayoutId in this class returns 0.
        setContentView(R.layout.activity_add_contact_detail);
        if (!getIntent().hasExtra(GXGroup)) {
            ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
            finish();
            return;
        }
        groupApply = (GXGroupApply) getIntent().getSerializableExtra(GXGroup);
        initTopView("申请加入群聊");
        EditText remarkEd = (EditText) findViewById(R.id.remark);
        // Any exception in the view setup below becomes a failure toast, and the screen stays open
        // in whatever state setup had reached.
        try {
            TextView nameTv = (TextView) findViewById(R.id.name);
            String user = groupApply.getUserId();
            // IDs longer than four characters get a space after the fourth, so an applicant with
            // ID "12345678" appears as "Name(1234 5678)".
            if (user.length() > 4) {
                StringBuffer buffer = new StringBuffer();
                buffer.append(user.substring(0, 4));
                buffer.append(" ");
                buffer.append(user.substring(4, user.length()));
                user = buffer.toString();
            }
            nameTv.setText(groupApply.getUserName() + "(" + user + ")");
            TextView nickNameTv = (TextView) findViewById(R.id.nickName);
            nickNameTv.setText("申请加入群" + groupApply.getGroupName());
            ImageView icon = (ImageView) findViewById(R.id.icon);
            icon.setImageResource(R.drawable.personal_group);
            //初始化备注内容
            remarkEd.setText(groupApply.getRemark());
            // Moves the cursor to the end of the prefilled remark.
            remarkEd.setSelection(remarkEd.getText().toString().length());
            Button addBtn = (Button) findViewById(R.id.add_friend);
            addBtn.setText("加入群聊");
            addBtn.setOnClickListener(v ->
                    GXClient.getInstance().getGroupManager().agreeJoinGroupInvoke(groupApply.getGroupId(), groupApply.getUserId(), new InvokeCallback<GXGroupApply>() {
                        @Override
                        public void onSuccess(GXGroupApply object) {
                            ToastUtil.show(context, getResources().getString(R.string.handler_success));
                            finish();
                        }

                        @Override
                        public void onError(Throwable t) {
                            ToastUtil.show(context, getResources().getString(R.string.toast_hand_fail));
                        }
                    }));
        } catch (Exception e) {
            ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {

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
