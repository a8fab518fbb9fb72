/*
 * Extra actions screen for a contact, offering deletion. initData resolves the contact from the
 * local contact list using the USER_ID extra and wires the delete button to a bottom confirmation
 * dialog that names the contact. Confirming calls the contact manager's removeContactInvoke and
 * closes the dialog right away; the screen finishes only when the removal succeeds.
 */
package com.eltetec.app.contact.ui;

import android.os.Bundle;

import com.eltetec.android.GXClient;
import com.eltetec.android.invoke.InvokeCallback;
import com.eltetec.android.model.GXContact;
import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;
import com.eltetec.app.utils.ToastUtil;
import com.eltetec.app.widget.dialog.BottomPopDialog;

public class ContactMoreActivity extends BaseActivity {

    /**
     * The value "user_id" differs from ContactDetailInfoActivity.USER_ID, so callers must use this
     * constant when starting this screen.
     */
    public final static String USER_ID = "user_id";
    private GXContact gxContact;

    @Override
    public void initData(Bundle savedInstanceState) {
        setToolbarTitle(getString(R.string.more));
        findViewById(R.id.tv_delete_friend).setOnClickListener(v -> confirmDelete());
        String userId = getIntent().getStringExtra(USER_ID);
        gxContact = GXClient.getInstance().getContactManager().getContact(userId);
    }


    private void confirmDelete() {
        BottomPopDialog dialog = new BottomPopDialog(this);
        dialog.show();
        dialog.setTitle("你确定删除\"" + gxContact.getUserName() + "\"的好友吗？");
        dialog.setDeleteListener(view -> {
            GXClient.getInstance().getContactManager().removeContactInvoke(gxContact.getUserId(), new InvokeCallback() {
                @Override
                public void onSuccess(Object object) {
                    ToastUtil.showShort(context, getString(R.string.handler_success));
                    finish();
                }

                @Override
                public void onError(Throwable t) {
                    t.printStackTrace();
                    ToastUtil.showShort(context, getString(R.string.toast_hand_fail));
                }
            });
            // The dialog is dismissed as soon as the request is sent, not when it completes, so a
            // failure is reported only by the toast.
            dialog.dismiss();
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_contact_more;
    }

    @Override
    public Object newP() {
        return null;
    }
}
