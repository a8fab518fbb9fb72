/*
 * Group list screen: it shows every group the group manager knows of in a vertical RecyclerView,
 * and its add button opens a popup offering to create a group of type E or type P. A wrapped group
 * listener is registered in initData and removed in onDestroy; each change notification rebuilds
 * the toolbar and list from findAllGroups.
 */
package com.eltetec.app.chat.groupchat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXGroupType;
import com.eltetec.android.listener.GXGroupListener;
import com.eltetec.android.model.GXGroupApply;
import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;
import com.eltetec.app.contact.adapter.GroupListAdapter;
import com.eltetec.app.widget.UIListenerWrapper;
import com.eltetec.app.widget.dialog.TopPopDialog;

/**
 * 说明：  群聊列表
 */
public class GroupListActivity extends BaseActivity implements GXGroupListener {
    @BindView(R.id.rv_group_list)
    RecyclerView rvGroupList;

    private TopPopDialog mDialog;

    /**
     * Holds the wrapper returned by UIListenerWrapper.wrap; onDestroy must remove this same
     * object, because passing `this` would not match the registered listener.
     */
    private GXGroupListener groupListener;

    private GroupListAdapter groupListAdapter;
    @Override
    public int getLayoutId() {
        return R.layout.activity_grouplist;
    }
    @Override
    public Object newP() {
        return null;
    }
    @Override
    public void initData(Bundle savedInstanceState) {
        initView();
        getUserChatGroup();
        groupListener = UIListenerWrapper.wrap(GXGroupListener.class,this);
        GXClient.getInstance().getGroupManager().addGroupListener(groupListener);
    }

    private void initView() {
        setToolbarTitle(getString(R.string.group));
        if(ivRight != null){
            ivRight.setImageResource(R.mipmap.icon_blue_add);
            ivRight.setVisibility(View.VISIBLE);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvGroupList.setLayoutManager(layoutManager);
    }

    @OnClick({R.id.iv_right})
    public void onViewClicked(View v) {
        if(v.getId() == R.id.iv_right) {
            createPopWindow();
        }
    }
    private void createPopWindow() {
        // The popup is built once and reused; its two items are set after the first show and keep
        // launching CreateGroupActivity with the chosen type.
        if (mDialog == null) {
            mDialog = new TopPopDialog(context);
            mDialog.show();
            mDialog.setItem1(R.mipmap.icon_group_company, getString(R.string.create_company_group), v -> {
                Intent intent = new Intent(context,CreateGroupActivity.class);
                intent.putExtra("GroupType", GXGroupType.E);
                startActivity(intent);
            });
            mDialog.setItem2(R.mipmap.icon_group_personal, getString(R.string.create_personal_group), v -> {
                Intent intent = new Intent(context,CreateGroupActivity.class);
                intent.putExtra("GroupType", GXGroupType.P);
                startActivity(intent);
            });
        } else {
            mDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GXClient.getInstance().getGroupManager().removeGroupListener(groupListener);
    }
    private void getUserChatGroup() {
        // The first call creates and attaches the adapter; later calls hand the adapter a fresh
        // full list instead of replacing it.
        if (groupListAdapter == null) {
            groupListAdapter = new GroupListAdapter(GXClient.getInstance().getGroupManager().findAllGroups());
            rvGroupList.setAdapter(groupListAdapter);
        } else {
            groupListAdapter.update(GXClient.getInstance().getGroupManager().findAllGroups());
        }
    }

    @Override
    public void onGroupsChanged() {
        // Reruns the whole view setup, which also resets the layout manager, before reloading the
        // groups.
        initView();
        getUserChatGroup();
    }

    @Override
    public void onGroupApply(GXGroupApply groupApply) {

    }
}
