/*
 * Shows the logged-in user's contacts in a list with a letter index bar and pull-to-refresh, and
 * opens contact lookups from scan results. initData wires the views, registers the fragment as a
 * contact listener and does the first load. setData pulls the list from the presenter and builds
 * alphaIndexer, which maps each head letter to the first contact carrying it. It then passes those
 * letters to the index bar and installs a new adapter. Touching a letter and scrolling the list
 * both go through alphaIndexer and contactList, using a one-row offset for the adapter's header.
 * Contact changes and approved friend requests rebuild everything through setData, and onDestroy
 * unregisters the listener.
 */
package com.eltetec.app.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.eltetec.android.GXClient;
import com.eltetec.android.invoke.InvokeCallback;
import com.eltetec.android.listener.GXContactListener;
import com.eltetec.android.model.GXContact;
import com.eltetec.android.model.GXFriendApply;
import com.eltetec.android.model.GXUserInfo;
import com.eltetec.app.BaseFragment;
import com.eltetec.app.R;
import com.eltetec.app.contact.PContactPager;
import com.eltetec.app.contact.adapter.ContactsAdapter;
import com.eltetec.app.contact.ui.ContactDetailInfoActivity;
import com.eltetec.app.ui.constants.GxPageRequestCode;
import com.eltetec.app.utils.ToastUtil;
import com.eltetec.app.widget.LetterListView;
import com.eltetec.app.widget.dialog.GlobalTopPopDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ContactFragment extends BaseFragment<PContactPager> implements GXContactListener, SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.menu_title)
    TextView menu_title;
    @BindView(R.id.menu_icon)
    ImageView menu_icon;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeLayout;
    @BindView(R.id.rv_contacts)
    RecyclerView rvContacts;
    @BindView(R.id.indexBar)
    LetterListView indexBar;

    /**
     * The same list instance is cleared and refilled on each reload, so the scroll listener always
     * reads the current data.
     */
    private List<GXContact> contactList;
    private LinearLayoutManager layoutManager;
    /**
     * A LinkedHashMap keeps the letters in list order, which is the order the index bar shows.
     */
    private HashMap<String, Integer> alphaIndexer;

    public static ContactFragment newInstance() {
        return new ContactFragment();
    }
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        isLazyEnable=false;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // setView must come first because it creates layoutManager and the letter listener.
        // contactList must exist before setData and before any contact callback can call it.
        setView();
        contactList=new ArrayList<>();
        // The listener is added before the first load and removed in onDestroy.
        GXClient.getInstance().getContactManager().addContactListener(this);
        setData();
        setStatusBar(getRootView().findViewById(R.id.app_bar_layout));
        rvContacts.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Keeps the index bar highlight on the letter of the first visible row. Adapter
                // position 0 is the header, so the contact is one before; the bounds check skips
                // the header, no visible row (-1) and stale positions.
                int index=layoutManager.findFirstVisibleItemPosition() - 1;
                if(index>=0&&index<contactList.size()){
                    String letter=contactList.get(index).getHeadLetter();
                    indexBar.setChoose(letter);
                }
            }
        });
    }

    public void setData(){
        // When logged out, setData returns without touching the list, the index bar or the
        // spinner.
        if(!GXClient.getInstance().isUserLogin()){
            return;
        }
        contactList.clear();
        // The index below assumes contacts with the same head letter are adjacent. If a letter
        // appears in two separate runs, put overwrites it with the start of the later run.
        contactList.addAll(getP().loadData());

        alphaIndexer = new LinkedHashMap<>();
        String name;
        // Example: head letters A, A, B, D give {A=0, B=2, D=3}, and the bar shows A, B, D.
        for (int i = 0; i < contactList.size(); i++) {
            String currentStr = contactList.get(i).getHeadLetter();
            String previousLetter;
            if (i - 1 >= 0) {
                previousLetter=contactList.get(i - 1).getHeadLetter();
            } else {
                // A single space stands in for "no previous row", so the first contact is always
                // indexed unless its own head letter is a space.
                previousLetter=" ";
            }
            if (!previousLetter.equals(currentStr)) {
                name = contactList.get(i).getHeadLetter();
                alphaIndexer.put(name, i);
            }
        }
        //索引栏中需要显示的分类字母
        String[] b = new String[alphaIndexer.size()];
        alphaIndexer.keySet().toArray(b);

        indexBar.setLetters(b);
        // This stops a pull-to-refresh spinner once the rebuilt data is shown.
        mSwipeLayout.setRefreshing(false);
        // A new adapter is created on every reload instead of updating the old one.
        ContactsAdapter mAdapter = new ContactsAdapter(contactList);
        rvContacts.setAdapter(mAdapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_contact_pager;
    }

    @Override
    public PContactPager newP() {
        return new PContactPager();
    }


    private void setView() {
        menu_title.setText(getString(R.string.tab_contact));
        menu_icon.setVisibility(View.VISIBLE);
        // Letters with no entry in alphaIndexer give null and are ignored.
        indexBar.setOnTouchingLetterChangedListener(letter -> {
            Integer index = alphaIndexer.get(letter);
            if (index != null) {
                // The contact at index i sits at adapter position i + 1, after the header.
                rvContacts.smoothScrollToPosition(index + 1);
            }
        });

        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.app_color);

        // layoutManager is kept in a field because the scroll listener in initData reads the first
        // visible position from it.
        layoutManager=new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rvContacts.setLayoutManager(layoutManager);
    }

    @OnClick({R.id.menu_icon})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.menu_icon:
                GlobalTopPopDialog dialog=new GlobalTopPopDialog(context);
                dialog.show();
                break;
        }
    }

    @Override
    public void onContactChanged() {
        setData();
    }

    @Override
    public void onFriendRequest(GXFriendApply friendApply) {

    }

    @Override
    public void onFriendApproved(GXFriendApply friendApply) {
        // Only approved requests change the list; onFriendRequest and onFriendRefused leave it as
        // it is.
        setData();
    }

    @Override
    public void onFriendRefused(GXFriendApply friendApply) {
    }


    @Override
    public void onRefresh() {
        if (GXClient.getInstance().isUserLogin()) {
            getP().refresh();
        } else {
            mSwipeLayout.setRefreshing(false);
        }
    }

    /**
     * This reports a failure and stops the spinner so the refresh gesture can be used again.
     */
    public void showError(Throwable e) {
        getvDelegate().toastLong(e.getMessage());
        mSwipeLayout.setRefreshing(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 3334 with RESULT_OK are handled. The expected content is
        // "addContact_<userId>@<platformId>". Example: "addContact_u42@p7" gives targetUserId
        // "u42" and targetPlatformId "p7". Content without "@" is ignored.
        if (requestCode == GxPageRequestCode.SCAN && resultCode == Activity.RESULT_OK) {
            String content = data.getStringExtra("result");
            if (!TextUtils.isEmpty(content) && content.startsWith("addContact_")) {
                // This strips everything up to and including the first "_", which is the prefix.
                content = content.substring(content.indexOf("_") + 1);
                if (!content.contains("@")) {
                    return;
                }
                // The split happens at the first "@", so the user part never contains "@", while
                // the platform part may.
                String targetUserId = content.substring(0, content.indexOf("@"));
                String targetPlatformId = content.substring(content.indexOf("@") + 1);
                GXUserInfo userInfo = GXClient.getInstance().getUserInfoManager().getUserInfo();
                // Without the current user's info the platforms cannot be compared, so the scan is
                // ignored.
                if (userInfo == null) {
                    return;
                }

                // For the same platform, the search uses only the user ID; otherwise it uses the
                // whole "userId@platformId". With own platform p7, "u42@p7" searches "u42", while
                // "u42@p9" searches "u42@p9".
                if (TextUtils.equals(targetPlatformId, userInfo.getPlatformId())) {
                    searchFriend(targetUserId);
                } else {
                    searchFriend(content);
                }
            }
        }

    }

    /**
     * A loading dialog is shown and then dismissed in both callbacks. Success with a contact opens
     * its detail page, and a null result or an error shows a toast. An error without a message
     * falls back to the same not-found text.
     */
    private void searchFriend(String targetUserId) {
        showAlertDialog("正在加载中");
        GXClient.getInstance().getContactManager().getContactBaseInfoInvoke(targetUserId, new InvokeCallback<GXContact>() {
            @Override
            public void onSuccess(GXContact result) {
                dismissDialog();
                if (result != null) {
                    ContactDetailInfoActivity.start(context,result);
                } else {
                    ToastUtil.show(context,"没有找到联系人");
                }
            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                ToastUtil.show(context,TextUtils.isEmpty(e.getMessage()) ? "没有找到联系人" : e.getMessage());
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with addContactListener in initData, so no change events reach the fragment
        // after it is destroyed.
        GXClient.getInstance().getContactManager().removeContactListener(this);

    }

}
