/*
 * Profile screen for one contact, opened either with a full GXContact or with just a user ID.
 * initData resolves the contact, giving the ID extra precedence and looking it up in the local
 * contact list. It then picks one of three layouts: the user's own profile shows phone and email;
 * someone missing from the local contacts gets an add-friend button; an existing contact gets a
 * send-message button, phone, email and a right toolbar icon leading to ContactMoreActivity. After
 * that the fields are filled in, the avatar is decoded from bytes when present, and tapping the
 * phone number hands it to the client's call screen.
 */
package com.eltetec.app.contact.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXFriendSourceType;
import com.eltetec.android.invoke.InvokeCallback;
import com.eltetec.android.model.GXContact;
import com.eltetec.android.model.GXFriendApply;
import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;
import com.eltetec.app.chat.singlechat.ChatActivity;
import com.eltetec.app.utils.ToastUtil;

public class ContactDetailInfoActivity extends BaseActivity {

    /**
     * Extra key for the serialized contact. Because this is a field, the name GXContact in
     * expressions refers to this string, while in type positions it still means the model class.
     */
    public static final String GXContact = "GXContact";
    public static final String USER_ID = "userId";
    private GXContact gxContact;
    @BindView(R.id.iv_user_head)
    ImageView ivHead;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    @BindView(R.id.tv_user_id)
    TextView tvUserId;
    @BindView(R.id.tv_department)
    TextView tvDepartment;
    @BindView(R.id.tv_position)
    TextView tvPosition;
    @BindView(R.id.tv_company)
    TextView tvCompany;
    @BindView(R.id.tv_tel)
    TextView tvTel;
    @BindView(R.id.tv_email)
    TextView tvEmail;
    @BindView(R.id.tv_add_friend)
    TextView tvAddFriend;
    @BindView(R.id.tv_send_msg)
    TextView tvSendMsg;

    public static void start(Context context, GXContact contact) {
        Intent intent = new Intent();
        intent.setClass(context, ContactDetailInfoActivity.class);
        intent.putExtra(GXContact, contact);
        context.startActivity(intent);
    }


    /**
     * When only an ID is passed, the contact must already be in the local contact list, because
     * initData resolves it there.
     */
    public static void start(Context context, String userId) {
        Intent intent = new Intent();
        intent.setClass(context, ContactDetailInfoActivity.class);
        intent.putExtra(USER_ID, userId);
        context.startActivity(intent);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setToolbarTitle("详细资料");
        if (getIntent().hasExtra(USER_ID)) {
            String userId = getIntent().getStringExtra(USER_ID);
            gxContact = GXClient.getInstance().getContactManager().getContact(userId);
        } else if (getIntent().hasExtra(GXContact)) {
            gxContact = (GXContact) getIntent().getSerializableExtra(GXContact);
        }
        // getContact returns null for an ID missing from the local contacts, and the early return
        // then leaves every view unfilled.
        if (gxContact == null) {
            return;
        }
        // Self is checked first, so the user's own profile never shows the add or message actions,
        // even if the user appears among the local contacts.
        if (gxContact.getUserId().equals(GXClient.getInstance().getUserInfoManager().getUserId())) {
            findViewById(R.id.ll_tel_container).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_email_container).setVisibility(View.VISIBLE);
        } else if (GXClient.getInstance().getContactManager().getContact(gxContact.getUserId()) == null) {
            tvAddFriend.setVisibility(View.VISIBLE);
            tvAddFriend.setOnClickListener(v -> addFriend());
        } else {
            tvSendMsg.setVisibility(View.VISIBLE);
            tvSendMsg.setOnClickListener(v -> ChatActivity.start(context, gxContact.getUserId()));
            findViewById(R.id.ll_tel_container).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_email_container).setVisibility(View.VISIBLE);
            ivRight.setVisibility(View.VISIBLE);
            ivRight.setOnClickListener(v -> {
                Intent intent = new Intent(context, ContactMoreActivity.class);
                intent.putExtra(ContactMoreActivity.USER_ID, gxContact.getUserId());
                startActivity(intent);
            });
        }

        tvUserId.setText(gxContact.getUserId());
        tvUserName.setText(gxContact.getUserName());
        tvDepartment.setText(gxContact.getDepartmentName());
        // Position is always cleared; no field of the contact feeds it.
        tvPosition.setText("");
        tvCompany.setText(gxContact.getOrgName());
        tvTel.setText(gxContact.getMobile());
        tvEmail.setText(gxContact.getEmail());
        // Decoding is skipped for null or empty avatar bytes, which leaves the layout's default
        // image in place.
        if (gxContact.getAvatarBytes() != null && gxContact.getAvatarBytes().length > 0) {
            ivHead.setImageBitmap(BitmapFactory.decodeByteArray(gxContact.getAvatarBytes(), 0, gxContact.getAvatarBytes().length));
        }
        tvTel.setOnClickListener(v -> GXClient.getInstance().toCallActivity(context, gxContact.getMobile()));
    }

    private void addFriend() {
        // Sends a friend request by user ID, with two empty string arguments and USER_ID as the
        // source type. Success closes the screen; failure leaves it open.
        GXClient.getInstance().getContactManager().applyAddContactInvoke(gxContact.getUserId(), gxContact.getUserName(), "", GXFriendSourceType.USER_ID, "", new InvokeCallback<GXFriendApply>() {
            @Override
            public void onSuccess(GXFriendApply object) {
                ToastUtil.showShort(context, getString(R.string.handler_success));
                finish();
            }

            @Override
            public void onError(Throwable t) {
                ToastUtil.showShort(context, getString(R.string.toast_hand_fail));
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_contact_details;
    }

    @Override
    public Object newP() {
        return null;
    }
}
