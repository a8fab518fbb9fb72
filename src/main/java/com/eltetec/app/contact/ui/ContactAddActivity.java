/*
 * Screen for looking up a user by ID in order to add them as a contact. It shows the current
 * user's own ID, and tapping that ID opens the QR code screen. The keyboard's search action in the
 * input field starts a search. A search queries the contact manager and shows a loading dialog
 * until the callback arrives, then opens ContactDetailInfoActivity for a found contact or shows a
 * not-found toast.
 */
package com.eltetec.app.contact.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.eltetec.android.GXClient;
import com.eltetec.android.invoke.InvokeCallback;
import com.eltetec.android.model.GXContact;
import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;
import com.eltetec.app.utils.ToastUtil;

public class ContactAddActivity extends BaseActivity {

    @BindView(R.id.et_input_key)
    EditText editText;
    @BindView(R.id.tv_user_id)
    TextView tvUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView dereferences the view fields tvUserId and editText, so it must run after
        // super.onCreate, once those fields have been populated.
        initView();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    private void initView() {
        setToolbarTitle(getString(R.string.add_friend));
        String strFormat = getResources().getString(R.string.my_gx_id);
        // The my_gx_id format string takes the current user's ID as its only argument.
        tvUserId.setText(String.format(strFormat,
                GXClient.getInstance().getUserInfoManager().getUserId()));
        tvUserId.setOnClickListener(v -> {
            Intent intent = new Intent(context, QRCodeActivity.class);
            startActivity(intent);
        });
        editText.setOnEditorActionListener((v, actionId, event) -> {
            // Only the search IME action is consumed; returning false for every other action lets
            // the field handle it normally.
            if ( actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchFriend();
                return true;
            }
            return false;
        });
    }

    private void searchFriend() {
        String userId = editText.getText().toString() ;
        // An empty query is rejected before any request is made, with a toast built from the
        // field's hint.
        if (TextUtils.isEmpty(userId)) {
            ToastUtil.showToast(this, Toast.LENGTH_SHORT, "请输入：" + editText.getHint());
            return;
        }
        showAlertDialog("正在加载中");
        GXClient.getInstance().getContactManager().getContactBaseInfoInvoke(userId, new InvokeCallback<GXContact>() {
            @Override
            public void onSuccess(GXContact contact) {
                // Both callbacks dismiss the loading dialog first, so it does not stay up after a
                // reply.
                dismissDialog();
                if (contact != null) {
                    ContactDetailInfoActivity.start(context, contact);
                } else {
                    ToastUtil
                            .show(getApplicationContext(),
                                    "没有找到联系人");
                }
            }

            @Override
            public void onError(Throwable throwable) {
                dismissDialog();
                ToastUtil.show(
                        getApplicationContext(),
                        TextUtils.isEmpty(throwable.getMessage()) ? "没有找到联系人" : throwable.getMessage());
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_contact;
    }

    @Override
    public Object newP() {
        return null;
    }
}
