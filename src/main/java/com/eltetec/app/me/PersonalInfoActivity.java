/*
 * Shows the signed-in user's profile: avatar, name, user id and, when present, mobile. Tapping the
 * avatar row starts SetIconActivity for a result; onActivityResult takes its "cropUrl" extra,
 * shows the decoded image at once and uploads it with modifyAvatar, then toasts the outcome.
 * Tapping the QR row calls createCodeAcren, which renders the contact QR into a bitmap and shows
 * it in CodeScrenDialog.
 */
package com.eltetec.app.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.eltetec.android.GXClient;
import com.eltetec.android.invoke.InvokeCallback;
import com.eltetec.android.model.GXUserInfo;
import com.eltetec.android.utils.GXUtil;
import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;
import com.eltetec.app.contact.ui.QRCodeActivity;
import com.eltetec.app.me.setavatar.SetIconActivity;
import com.eltetec.app.utils.AvatarUtil;
import com.eltetec.app.utils.PxUtil;
import com.eltetec.app.utils.ToastUtil;

public class PersonalInfoActivity extends BaseActivity {
    @BindView(R.id.activity_chat_root)
    LinearLayout activityChatRoot;
    @BindView(R.id.personal_icon)
    ImageView personalIcon;
    @BindView(R.id.personal_icon_lin)
    LinearLayout personalIconLin;
    @BindView(R.id.personal_company_name)
    TextView personalCompanyName;
    @BindView(R.id.personal_company_name_lin)
    LinearLayout personalCompanyNameLin;
    @BindView(R.id.personal_company_dept)
    TextView personalCompanyDept;
    @BindView(R.id.personal_company_dept_lin)
    LinearLayout personalCompanyDeptLin;
    @BindView(R.id.personal_scren_code_lin)
    LinearLayout personalScrenCodeLin;
    @BindView(R.id.personal_im_code)
    TextView personalImCode;
    @BindView(R.id.personal_im_code_lin)
    LinearLayout personalImCodeLin;
    @BindView(R.id.personal_mobile)
    TextView personalMobile;
    @BindView(R.id.personal_mobile_lin)
    LinearLayout personalMobileLin;
    @BindView(R.id.personal_email)
    TextView personalEmail;
    @BindView(R.id.personal_email_rel)
    RelativeLayout personalEmailRel;

    @Override
    public Object newP() {
        return null;
    }

    /**
     * Opens this screen with an explicit intent and no extras; all shown data comes from the
     * client's user info in initData.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, PersonalInfoActivity.class);
        context.startActivity(intent);
    }

    private void initView() {
        GXUserInfo user = GXClient.getInstance().getUserInfoManager().getUserInfo();
        // Without user info no click listeners are set, so the avatar and QR rows do nothing.
        if (null == user) {
            return;
        }
        AvatarUtil.setAvatar(user.getUserId(), personalIcon);

        personalIconLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelfIcon();
            }
        });
        // The field named for the company name holds the user name, and the IM code field holds
        // the user id.
        personalCompanyName.setText(user.getUserName());
        personalImCode.setText(user.getUserId());
        personalScrenCodeLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user read above is captured, so the QR reflects the profile as it was when
                // the screen opened.
                createCodeAcren(PersonalInfoActivity.this,user);
            }
        });

        // An empty or null mobile hides the whole row.
        if (!TextUtils.isEmpty(user.getMobile())) {
            personalMobileLin.setVisibility(View.VISIBLE);
            personalMobile.setText(user.getMobile());
        } else {
            personalMobileLin.setVisibility(View.GONE);
        }

    }

    /**
     * Builds a square QR of 230 dp converted to pixels, so 690 px at density 3. The payload is
     * the scanner's "addContact_" + userId + "@" + platformId. Any exception is only printed,
     * and then no dialog is shown.
     */
    public static void createCodeAcren(Activity activity,GXUserInfo user) {
        int QR_WIDTH = PxUtil.dip2px(activity, 230);
        int QR_HEIGHT = PxUtil.dip2px(activity, 230);
        try {
            String text = QRCodeActivity.SCAN_PREFIX + user.getUserId()
                    + "@" + user.getPlatformId();
            // The returned array is read row by row with a stride of QR_WIDTH, so it must hold at
            // least width times height entries, for example 690*690 = 476100 at density 3.
            int[] pixels = GXUtil.createQRCode(text, QR_WIDTH, QR_HEIGHT);
            Bitmap bmp = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            bmp.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            // The dialog inflates its layout in its constructor, so setView can fill it before
            // showD displays it. If setView finds no user, the dialog still opens, empty.
            CodeScrenDialog dialogView = new CodeScrenDialog(activity);
            dialogView.setCanceledOnTouchOutside(true);
            dialogView.setView(bmp);
            dialogView.showD();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //修改用户头像
    protected void setSelfIcon() {
        Intent intent = new Intent(this, SetIconActivity.class);
        startActivityForResult(intent, SetIconActivity.SET_ICON);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or failed picks are ignored, and super.onActivityResult is not reached in that
        // case.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == SetIconActivity.SET_ICON) {
            // A reply without a "cropUrl" extra is treated as a failure and reported by toast.
            if (intent == null
                    || !intent.hasExtra("cropUrl")) {
                ToastUtil.showToast(this, Toast.LENGTH_SHORT,
                        getResources().getString(R.string.toast_hand_fail));
                return;
            }
            try {
                String cropUrl = intent.getStringExtra("cropUrl");
                if (!TextUtils.isEmpty(cropUrl)) {
                    Bitmap bt = BitmapFactory.decodeFile(cropUrl);
                    // If the file cannot be decoded, the preview keeps the old image, yet the
                    // upload below still runs with the same path.
                    if (bt != null) {
                        ((ImageView) findViewById(R.id.personal_icon)).setImageBitmap(bt);
                    }
                    GXClient.getInstance().getUserInfoManager().modifyAvatar(cropUrl,
                            new InvokeCallback<Object>(){
                                @Override
                                public void onSuccess(Object result) {
                                    // The callbacks only toast; the preview set above is kept even
                                    // when the upload fails.
                                    getvDelegate().toastLong("修改头像成功");
                                }
                                @Override
                                public void onError(Throwable throwable) {
                                    getvDelegate().toastLong("修改头像失败");
                                }
                            });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Sets the title from the personal_info string, then fills the views.
        initTopView(getResources().getString(R.string.personal_info));
        initView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }
}
