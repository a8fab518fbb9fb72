/*
 * Detail screen for a received friend request, letting the user accept or decline it. start packs
 * the GXFriendApply into the intent as a serializable extra. If that extra is absent, onCreate
 * finishes at once with a failure toast; otherwise it fills in the applicant's remark, name,
 * spaced ID and avatar and wires up the action buttons. Accepting and declining both go through
 * the contact manager's replyApplyAddContactInvoke, differing only in the accept flag and the
 * reason. Accepting opens a chat with the applicant, declining first asks for an optional reason
 * in a dialog, and either one finishes this screen on success.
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
import com.eltetec.android.enums.GXFriendApplyStatus;
import com.eltetec.android.invoke.InvokeCallback;
import com.eltetec.android.model.GXFriendApply;
import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;
import com.eltetec.app.chat.singlechat.ChatActivity;
import com.eltetec.app.utils.AvatarUtil;
import com.eltetec.app.utils.ToastUtil;
import com.eltetec.app.widget.dialog.EditInputDialog;

/**
 * IM-好友申请详情页面：同意或拒绝申请
 */

public class ContactApplyAddDetialActivity extends BaseActivity {
    /**
     * Intent extra key shared by start and onCreate for the serialized request.
     */
    private static final String friendApply = "friendApply";
    private View add_contact_layout;
    private View contact_action_layout;

    public static void start(Context context, GXFriendApply gxFriendApply) {
        Intent intent = new Intent(context, ContactApplyAddDetialActivity.class);
        intent.putExtra(friendApply, gxFriendApply);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set here explicitly; getLayoutId in this class returns 0.
        setContentView(R.layout.activity_apply_detail);
        initTopView(getResources().getString(R.string.add_im_contact));
        add_contact_layout = findViewById(R.id.add_contact_layout);
        // Without the extra there is nothing to show, so the screen toasts and closes, and the
        // return keeps the view setup below from running.
        if (!getIntent().hasExtra(friendApply)) {
            ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
            finish();
            return;
        }
        GXFriendApply imNewContact = (GXFriendApply) getIntent().getSerializableExtra(friendApply);
        initView(imNewContact);
        initActionView(imNewContact);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    private void initView(GXFriendApply imNewFriend) {
        TextView tv_user_id = (TextView) findViewById(R.id.member_company_id);
        TextView tv_user_name = (TextView) findViewById(R.id.member_company_name);
        TextView group_remark = (TextView) findViewById(R.id.group_remark);
        group_remark.setVisibility(View.VISIBLE);
        group_remark.setText(imNewFriend.getRemark());
        TextView name = (TextView) findViewById(R.id.name);
        name.setText(imNewFriend.getUserName());
        TextView nickName = (TextView) findViewById(R.id.nickName);
        String user = imNewFriend.getUserId();
        // Inserts a space after the fourth character of IDs longer than four characters, so
        // "12345678" becomes "1234 5678"; shorter IDs are shown unchanged.
        if (user.length() > 4) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(user.substring(0, 4));
            buffer.append(" ");
            buffer.append(user.substring(4, user.length()));
            user = buffer.toString();
        }
        nickName.setText(getResources().getString(R.string.sys_number) + ": " + user);
        ImageView icon = (ImageView) findViewById(R.id.icon);
        // The avatar is looked up by the raw user ID, not by the spaced display form.
        AvatarUtil.setAvatar(imNewFriend.getUserId(), icon);
    }

    private void initActionView(GXFriendApply imNewFriend) {
        TextView agreeAdd = (TextView) findViewById(R.id.agree_add);
        TextView rejectAdd = (TextView) findViewById(R.id.reject_add);
        // Accept and decline are offered only while the request is still SUSPENDING. For any other
        // status both buttons are hidden, although their listeners are still attached below.
        if (GXFriendApplyStatus.SUSPENDING != imNewFriend.getApplyStatus()) {
            agreeAdd.setVisibility(View.GONE);
            rejectAdd.setVisibility(View.GONE);
        }
        agreeAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // imNewFriend is captured from the method parameter, so both buttons act on the
                // request this screen was opened with.
                agree(imNewFriend);
            }
        });
        rejectAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final EditInputDialog dialogView = new EditInputDialog(ContactApplyAddDetialActivity.this, R.style.Transparent);
                dialogView.setCanceledOnTouchOutside(true);
                dialogView.showD();
                dialogView.setTitle("拒绝原因");
                dialogView.getEditCount().setHint("可不填");
                // Places the cursor at the end of whatever text the dialog's field already holds.
                dialogView.getEditCount().setSelection(dialogView.getEditCount().getText().length());
                dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (dialogView != null && dialogView.isShowing()) {
                                // The dialog is closed before its field is read; the EditText
                                // keeps its text after the dialog is dismissed.
                                dialogView.dismiss();
                            }
                            String reason = dialogView.getEditCount().getText().toString();
                            // An empty reason is passed through as is, since the hint marks the
                            // reason as optional.
                            reject(imNewFriend, reason);
                        } catch (Exception e) {
                            // Any exception thrown while closing the dialog or sending the decline
                            // is reported with the generic failure toast instead of propagating.
                            ToastUtil.showToast(ContactApplyAddDetialActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
                        }
                    }
                });
            }
        });
    }

    private void reject(GXFriendApply item, String reason) {
        // Declines by passing false as the accept flag together with the reason. On success the
        // screen closes; on error it stays open so the user can try again.
        GXClient.getInstance().getContactManager().replyApplyAddContactInvoke(item.getUserId(), item.getUserName(), false, reason, new InvokeCallback<GXFriendApply>() {
            @Override
            public void onSuccess(final GXFriendApply apply) {
                ToastUtil.showSuccessToast(getApplicationContext());
                finish();
            }

            @Override
            public void onError(Throwable t) {
                ToastUtil.showToast(ContactApplyAddDetialActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
            }
        });
    }

    private void agree(GXFriendApply item) {
        // Accepts with an empty reason. On success the chat opens for the user ID in the returned
        // apply object, then this screen finishes so it is not left behind the chat.
        GXClient.getInstance().getContactManager().replyApplyAddContactInvoke(item.getUserId(), item.getUserName(), true, "", new InvokeCallback<GXFriendApply>() {
            @Override
            public void onSuccess(final GXFriendApply apply) {
                ToastUtil.showToast(ContactApplyAddDetialActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.handler_success));
                ChatActivity.start(context, apply.getUserId());
                finish();
            }

            @Override
            public void onError(Throwable t) {
                ToastUtil.showToast(ContactApplyAddDetialActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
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
