/*
 * Shows the signed-in user's profile header (name, ids, organisation, avatar) above a list of
 * setting rows supplied by the page manager, and routes taps on both. Rows are built in
 * onCreateView; each row's clickable view is mapped to its item so the shared click handler can
 * open that item's page. The fragment registers as a contact listener in initData and unregisters
 * in onDestroy, and each contact change re-reads the user info to refresh the header. The friend
 * request callbacks do nothing.
 */
package com.eltetec.app.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.eltetec.android.GXClient;
import com.eltetec.android.h5.view.photo.show.ShowImgUtil;
import com.eltetec.android.listener.GXContactListener;
import com.eltetec.android.model.GXAvatar;
import com.eltetec.android.model.GXFriendApply;
import com.eltetec.android.model.GXUserInfo;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.app.BaseFragment;
import com.eltetec.app.R;
import com.eltetec.app.chat.PSessionPager;
import com.eltetec.app.contact.ui.ShowImgActivity;
import com.eltetec.app.me.UserInfoActivity;
import com.eltetec.app.ui.AppUIItem;
import com.eltetec.app.ui.constants.GxPageItemLocation;
import com.eltetec.app.ui.page.GxPageMgr;
import com.eltetec.app.utils.AvatarUtil;
import com.eltetec.app.widget.dialog.GlobalTopPopDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeFragment extends BaseFragment<PSessionPager> implements GXContactListener {

    @BindView(R.id.iv_user_head)
    ImageView userAvatar;

    @BindView(R.id.tv_user_id)
    TextView userId;

    @BindView(R.id.tv_user_name)
    TextView userName;

    @BindView(R.id.tv_company_name)
    TextView userCompanyName;

    @BindView(R.id.tv_company_id)
    TextView userCompanyId;

    @BindView(R.id.tv_company)
    TextView tvCompany;

    @BindView(R.id.tv_department)
    TextView tvDepartment;

    @BindView(R.id.tv_position)
    TextView tvPosition;

    @BindView(R.id.menu_title)
    TextView menuTitle;

    @BindView(R.id.menu_icon)
    ImageView menu_icon;

    /**
     * Keys are the clickable views of the setting rows, matched by identity in the default branch
     * of onViewClicked.
     */
    private HashMap<View, AppUIItem> appUIItems;

    public static MeFragment newInstance() {
        return new MeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Placed after super.onCreateView so the layout holding the row container already exists.
        initSettingItems();

        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Paired with the removal in onDestroy so the contact manager holds no listener after the
        // fragment is gone.
        GXClient.getInstance().getContactManager().addContactListener(this);
        setView();
        setStatusBar(getRootView().findViewById(R.id.app_bar_layout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GXClient.getInstance().getContactManager().removeContactListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_me;
    }

    @Override
    public PSessionPager newP() {
        return new PSessionPager();
    }

    private void setView() {
        GXUserInfo userInfo = GXClient.getInstance().getUserInfoManager().getUserInfo();
        // Without user info the header stays as it is; a later contact change calls this again.
        if (userInfo == null) {
            return;
        }

        menu_icon.setVisibility(View.VISIBLE);
        userName.setText(userInfo.getUserName());
        userId.setText(userInfo.getUserId());
        userCompanyName.setText(userInfo.getOrgName());
        // The organisation id is shown after a fixed label.
        userCompanyId.setText("公司管信号：" + userInfo.getOrgId());
        menuTitle.setText(getString(R.string.tab_me));

        tvCompany.setText(userInfo.getOrgName());

        AvatarUtil.setAvatar(userInfo.getUserId(), userAvatar);
    }

    /**
     * Dividers go only between rows: for three items the container gets row, divider, row,
     * divider, row. The map is recreated on each call, so it holds only the rows of the latest
     * build.
     */
    private void initSettingItems() {
        GxPageMgr gxPageMgr = GxPageMgr.getGxPageMgrInstance();
        List<AppUIItem> appUIItems = gxPageMgr.getItems(GxPageItemLocation.SETTING);
        this.appUIItems = new HashMap<>();

        LinearLayout llSettingItemContainer = getRootView().findViewById(R.id
                .ll_setting_item_container);
        for (int i = 0; i < appUIItems.size(); i++) {
            AppUIItem appUIItem = appUIItems.get(i);

            if (i > 0) {
                View divideView = View.inflate(context, R.layout.item_divide, null);
                llSettingItemContainer.addView(divideView);
            }

            View optionView = View.inflate(context, R.layout.item_me_option, null);
            TextView txtItemName = optionView.findViewById(R.id.txt_item_name);
            txtItemName.setText(appUIItem.getName());

            llSettingItemContainer.addView(optionView);

            View clickableLayout = optionView.findViewById(R.id.layout_clickable_item);
            // Rows share the click handler; since their clickable view has no case of its own,
            // they reach the default branch.
            clickableLayout.setOnClickListener(this::onViewClicked);

            this.appUIItems.put(clickableLayout, appUIItem);
        }
    }

    @OnClick({R.id.ll_company_container, R.id.iv_user_head, R.id.card_user_info, R.id.menu_icon})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.card_user_info:
                Intent intent = new Intent(context, UserInfoActivity.class);
                this.startActivity(intent);
                break;
            case R.id.menu_icon:
                GlobalTopPopDialog globalTopPop = new GlobalTopPopDialog(context);
                globalTopPop.show();
                break;
            case R.id.ll_company_container:
                break;
            case R.id.iv_user_head:
                String userId = GXClient.getInstance().getUserInfoManager().getUserId();
                // With no user id the tap does nothing.
                if (!TextUtils.isEmpty(userId)) {

                    GXAvatar avatar = GXClient.getInstance().getContactManager().getAvatar(userId);
                    // A known avatar path opens that one image in the image viewer at index 0;
                    // otherwise ShowImgActivity is started with the user id.
                    if(avatar != null && !TextUtils.isEmpty(avatar.getAvatarPath())) {
                        ArrayList<String> list = new ArrayList<>();
                        list.add(avatar.getAvatarPath());
                        ShowImgUtil.show(context, 0, list);
                    } else {
                        ShowImgActivity.start(getContext(), userId);
                    }
                }
                break;
            default:
                // Views not in the map give null and are ignored.
                AppUIItem appUIItem = appUIItems.get(view);
                if (appUIItem != null) {
                    GxPageMgr.getGxPageMgrInstance().openPage(context, appUIItem);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so pages opened from setting rows receive them.
        GxPageMgr.getGxPageMgrInstance().onPageActivityResult(requestCode, resultCode, data,
                getActivity());
    }

    @Override
    public void onContactChanged() {
        LoggerUtil.d("MeFragment onContactChanged");
        // Refreshes the header from the current user info.
        setView();
    }

    /**
     * Friend request events need no update on this screen.
     */
    @Override
    public void onFriendRequest(GXFriendApply friendApply) {

    }

    @Override
    public void onFriendApproved(GXFriendApply friendApply) {

    }

    @Override
    public void onFriendRefused(GXFriendApply friendApply) {

    }
}
