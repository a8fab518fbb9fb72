/*
 * Shows the current user's card as five editable label/value rows under the avatar. initData reads
 * the user once from the client; name and phone are prefilled, while nickname, email and signature
 * start empty. Each row repeats one pattern: a clear icon shows only while its field has focus,
 * and tapping the icon empties that field. The cancel text closes the screen.
 */
package com.eltetec.app.me;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.eltetec.android.GXClient;
import com.eltetec.android.model.GXUserInfo;
import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;
import com.eltetec.app.utils.AvatarUtil;

public class EditUserInfoActivity extends BaseActivity {

    @BindView(R.id.iv_head)
    ImageView ivHead;
    /**
     * Set in initData. The five EditText fields stay null when no user info is found, because
     * initData returns before looking them up.
     */
    private GXUserInfo userInfo;
    private EditText etUserName;
    private EditText etNickName;
    private EditText etTel;
    private EditText etEmail;
    private EditText etSign;

    /**
     * No presenter is used by this screen.
     */
    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        setToolbarTitle("我的名片");
        // tvCancel, ivBack and tvSet are inherited from BaseActivity; the cancel text takes the
        // place of the back arrow.
        tvCancel.setVisibility(View.VISIBLE);
        tvCancel.setOnClickListener(v -> {
            finish();
        });


        ivBack.setVisibility(View.GONE);
        tvSet.setText("修改");

        tvSet.setVisibility(View.VISIBLE);
        userInfo = GXClient.getInstance().getUserInfoManager().getUserInfo();
        // Returning here leaves the rows unlabeled and the avatar unset.
        if (userInfo == null) {
            return;
        }

        AvatarUtil.setAvatar(userInfo.getUserId(), ivHead);

        // The five items share one row layout, so tv_name_key, et_name_value and iv_clear are
        // looked up inside each item rather than on the activity, where each id would match only
        // the first row.
        View item1 = findViewById(R.id.item1);
        ((TextView) item1.findViewById(R.id.tv_name_key)).setText("姓名");
        etUserName = ((EditText) item1.findViewById(R.id.et_name_value));
        etUserName.setText(userInfo.getUserName());
        ImageView ivClear = item1.findViewById(R.id.iv_clear);
        // INVISIBLE rather than GONE keeps the icon's space, so the row width does not shift when
        // focus moves.
        etUserName.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                ivClear.setVisibility(View.VISIBLE);
            } else {
                ivClear.setVisibility(View.INVISIBLE);
            }
        });
        ivClear.setOnClickListener(v -> {
            etUserName.setText("");
        });

        View item2 = findViewById(R.id.item2);
        ((TextView) item2.findViewById(R.id.tv_name_key)).setText("昵称");
        // Unlike name and phone, the nickname is not filled from userInfo.
        etNickName = ((EditText) item2.findViewById(R.id.et_name_value));
        ImageView ivClear2 = item2.findViewById(R.id.iv_clear);
        etNickName.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                ivClear2.setVisibility(View.VISIBLE);
            } else {
                ivClear2.setVisibility(View.INVISIBLE);
            }
        });
        ivClear2.setOnClickListener(v -> {
            etNickName.setText("");
        });


        View item3 = findViewById(R.id.item3);
        ((TextView) item3.findViewById(R.id.tv_name_key)).setText("电话");
        etTel = ((EditText) item3.findViewById(R.id.et_name_value));
        etTel.setText(userInfo.getMobile());
        ImageView ivClear3 = item3.findViewById(R.id.iv_clear);
        etTel.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                ivClear3.setVisibility(View.VISIBLE);
            } else {
                ivClear3.setVisibility(View.INVISIBLE);
            }
        });
        ivClear3.setOnClickListener(v -> {
            etTel.setText("");
        });


        View item4 = findViewById(R.id.item4);
        ((TextView) item4.findViewById(R.id.tv_name_key)).setText("邮箱");
        etEmail = ((EditText) item4.findViewById(R.id.et_name_value));
        // Email and signature are also left empty at start.
        ImageView ivClear4 = item4.findViewById(R.id.iv_clear);
        etEmail.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                ivClear4.setVisibility(View.VISIBLE);
            } else {
                ivClear4.setVisibility(View.INVISIBLE);
            }
        });
        ivClear4.setOnClickListener(v -> {
            etEmail.setText("");
        });


        View item5 = findViewById(R.id.item5);
        ((TextView) item5.findViewById(R.id.tv_name_key)).setText("个性签名");
        etSign = ((EditText) item5.findViewById(R.id.et_name_value));
        ImageView ivClear5 = item5.findViewById(R.id.iv_clear);
        etSign.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                ivClear5.setVisibility(View.VISIBLE);
            } else {
                ivClear5.setVisibility(View.INVISIBLE);
            }
        });
        ivClear5.setOnClickListener(v -> {
            etSign.setText("");
        });

    }

    @Override
    public int getLayoutId() {
        // The layout must hold iv_head and item1 to item5, each with the shared row ids.
        return R.layout.activity_edit_userinfo;
    }
}
