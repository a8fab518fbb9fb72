/*
 * Lists pending friend requests and group notifications, and rebuilds that list whenever contact
 * or group state changes. onCreate clears the unread request count and registers this activity as
 * a listener with both the contact and group managers. onDestroy unregisters it from both, so
 * these calls must stay paired or callbacks would keep reaching a destroyed activity. loadData
 * runs on every onResume and on every listener callback. The toolbar action opens
 * ContactAddActivity.
 */
package com.eltetec.app.contact.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.eltetec.android.GXClient;
import com.eltetec.android.listener.GXContactListener;
import com.eltetec.android.listener.GXGroupListener;
import com.eltetec.android.model.GXFriendApply;
import com.eltetec.android.model.GXGroupApply;
import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;
import com.eltetec.app.contact.adapter.NewContactAdapter;

import java.util.ArrayList;
import java.util.List;

public class NewContactActivity extends BaseActivity implements GXContactListener, GXGroupListener {

    @BindView(R.id.recyclerView)
    RecyclerView mListerView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, NewContactActivity.class));
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clears the unread request count as soon as the screen is created, before any data is
        // loaded.
        GXClient.getInstance().getContactManager().removeRequestUnreadCount();

        initView();
        //初始化监听
        GXClient.getInstance().getContactManager().addContactListener(this);
        GXClient.getInstance().getGroupManager().addGroupListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //移除监听
        GXClient.getInstance().getContactManager().removeContactListener(this);
        GXClient.getInstance().getGroupManager().removeGroupListener(this);
    }

    private void initView() {
        setToolbarTitle(getString(R.string.new_friend));
        //添加按钮
        tvSet.setVisibility(View.VISIBLE);
        tvSet.setText(getString(R.string.add_friend));
        tvSet.setOnClickListener(v -> {
            Intent intent = new Intent(context, ContactAddActivity.class);
            startActivity(intent);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume picks up changes made while another screen, such as
        // ContactAddActivity, was in front.
        loadData();
    }

    private void loadData() {
        // The list is typed Object because it mixes two kinds of entries: all friend requests come
        // first, then all group notifications.
        List<Object> mData = new ArrayList<>();
        //获取添加未处理好友
        mData.addAll(GXClient.getInstance().getContactManager().findAllFriendsApply());
        //获取群通知信息
        mData.addAll(GXClient.getInstance().getContactManager().findAllGroupApply());

        // Each call builds a new adapter and layout manager and replaces the old ones, instead of
        // updating the existing adapter.
        NewContactAdapter adapter = new NewContactAdapter(mData);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListerView.setLayoutManager(layoutManager);
        mListerView.setAdapter(adapter);

    }

    @Override
    public int getLayoutId() {
        // Returns the layout resource for this screen; onCreate itself does not call
        // setContentView.
        return R.layout.activity_new_contact;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void onContactChanged() {
        // Every contact and group callback reacts the same way, with a full reload from the
        // contact manager.
        loadData();
    }

    @Override
    public void onFriendRequest(GXFriendApply friendApply) {
        loadData();
    }

    @Override
    public void onFriendApproved(GXFriendApply friendApply) {
        loadData();
    }

    @Override
    public void onFriendRefused(GXFriendApply friendApply) {
        loadData();
    }

    @Override
    public void onGroupsChanged() {
        loadData();
    }

    @Override
    public void onGroupApply(GXGroupApply groupApply) {
        loadData();
    }
}
