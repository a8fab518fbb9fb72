/*
 * Lets the user pick contacts for a new discussion group, a new company group, or removal from an
 * existing group, with the mode taken from the launching intent. initData loads the candidate list
 * for that mode, drops anyone already in the group named by GROUP_ID, and hands the list to a
 * ContactsAdapter. The adapter's check-change callback keeps checkContacts and the selected-count
 * label current. The letter index bar and the list's scroll listener keep each other in step, and
 * the search box narrows the rows shown without changing contactList. Confirm either returns the
 * checked contacts and organization id to the caller through setResult, or sends one removal call
 * per checked member and finishes when its outstanding counter drops back to zero.
 */
package com.eltetec.app.chat.groupchat;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltetec.android.GXClient;
import com.eltetec.android.invoke.InvokeCallback;
import com.eltetec.android.model.GXContact;
import com.eltetec.android.model.GXGroup;
import com.eltetec.android.model.GXGroupMember;
import com.eltetec.android.model.GXOrganization;
import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;
import com.eltetec.app.contact.adapter.ContactsAdapter;
import com.eltetec.app.functions.InstanceAdapter;
import com.eltetec.app.utils.CharactersUtil;
import com.eltetec.app.utils.ToastUtil;
import com.eltetec.app.utils.sys.ScreenUtil;
import com.eltetec.app.widget.LetterListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 通讯录选择群群成员
 */
public class ChooseMemberActivity extends BaseActivity {

    private ContactsAdapter mAdapter;
    /**
     * Full candidate list for the current mode and organization. The index bar, scroll listener
     * and search all index into it, while the adapter may be showing only a filtered subset of it.
     */
    private List<GXContact> contactList;
    /**
     * Latest selection reported by the adapter. It stays null until the first check change, so the
     * confirm handler treats null the same as an empty selection.
     */
    private List<GXContact> checkContacts;
    /**
     * Number of removal requests still waiting for a callback. delete() adds one per request it
     * sends, each callback subtracts one, and reaching zero closes the dialog and the screen.
     */
    private int deleteCount;
    private EditText etSearch;

    /**
     * Group read from the GROUP_ID extra. When it is set, its existing members are left out of the
     * add candidates, and in remove mode they form the whole list.
     */
    private String groupId;
    //类型：1发起讨论组、2发起群组、3删除群成员
    private int optionType;
    /**
     * Intent extra key for the mode. A missing extra reads as 0, which matches no mode, so the
     * list ends up empty.
     */
    public static final String OPTION_TYPE = "option_type";
    /**
     * 发起讨论组(个人)
     */
    public static final int TYPE_PERSONAL_ADD = 1;

    /**
     * 发起群组(公司)
     */
    public static final int TYPE_COMPANY_ADD = 2;

    /**
     * 发起群移除成员
     */
    public static final int TYPE_REMOVE = 3;

    /**
     * Request code that callers use when starting this screen for a result, as CreateGroupActivity
     * does.
     */
    public static final int CHAT_TASK_ACTIVITY_ADD_MEM = 100;
    /**
     * Loaded only in company mode when a groupId is present, so that the group's own organization
     * is preselected.
     */
    private GXGroup mGroup;

    private TextView tvOrganization;
    private TextView tvCount;
    private ImageView ivCheckStatus;
    private List<GXOrganization> mOrganizationList;
    /**
     * Created on the first header tap and reused by every later toggle.
     */
    private PopupWindow popupWindow;
    /**
     * Organization whose available workmates are listed in company mode. When it is null, all
     * contacts are listed and the header is hidden.
     */
    private GXOrganization curOrganization;

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_member;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        // Swaps the back icon for the cancel control, which closes the screen without setting a
        // result.
        ivBack.setVisibility(View.GONE);
        tvCancel.setVisibility(View.VISIBLE);
        tvCancel.setOnClickListener(v -> finish());

        groupId = getIntent().getStringExtra("GROUP_ID");
        optionType = getIntent().getIntExtra(OPTION_TYPE, 0);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_contacts);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // 初始化hearerView
        if (optionType == TYPE_COMPANY_ADD) {
            // Only company mode inflates the organization header from its stub. In the other modes
            // tvOrganization, tvCount and ivCheckStatus stay null.
            ViewStub viewStub = (ViewStub) findViewById(R.id.include_instance);
            View view = viewStub.inflate();
            tvOrganization = (TextView) view.findViewById(R.id.tv_instance);
            tvCount = (TextView) view.findViewById(R.id.tv_count);
            ivCheckStatus = (ImageView) view.findViewById(R.id.iv_check_status);
            ivCheckStatus.setImageResource(R.mipmap.icon_triangle_down);
            int padding = ScreenUtil.dip2px(4);
            ivCheckStatus.setPadding(padding, padding, padding, padding);
            ivCheckStatus.setBackground(null);

            setToolbarTitle("选择公司群成员");

            // An existing group fixes the organization, so the header can be tapped to switch
            // organizations only when a new group is being created.
            if (!TextUtils.isEmpty(groupId)) {
                mGroup = GXClient.getInstance().getGroupManager().getGroup(groupId);
            } else {
                view.setOnClickListener(v -> togglePopupWindow(v));
            }

            mOrganizationList = GXClient.getInstance().getUserInfoManager().getDistinctOrganization();
            if (mOrganizationList != null && !mOrganizationList.isEmpty()) {

                // Takes the organization whose id matches the group's orgId, and leaves
                // curOrganization null if none matches. Without a group or orgId, the first
                // organization in the list is used.
                if (mGroup != null && !TextUtils.isEmpty(mGroup.getOrgId())) {
                    for (GXOrganization organization : mOrganizationList) {
                        if (TextUtils.equals(organization.getId(), mGroup.getOrgId())) {
                            this.curOrganization = organization;
                        }
                    }
                } else {
                    this.curOrganization = mOrganizationList.get(0);
                }

                // With only one organization there is nothing to switch to, so the header click is
                // removed.
                if (mOrganizationList.size() == 1) {
                    view.setOnClickListener(null);
                }
            }

            // A null id makes getAllContactsByOrg fall back to all contacts.
            contactList = getAllContactsByOrg(curOrganization != null ? curOrganization.getId() : null);

            if (curOrganization == null) {
                view.setVisibility(View.GONE);
            } else {
                tvOrganization.setText(curOrganization.getInstance());
                // The count label is the plain list size plus 人; for example, 12 candidates show
                // as 12人.
                int count = contactList != null ? contactList.size() : 0;
                tvCount.setText(count + "人");
            }

        } else if (optionType == TYPE_PERSONAL_ADD) {
            setToolbarTitle("选择群成员");
            contactList = getAllContacts();

        } else if (optionType == TYPE_REMOVE) {
            setToolbarTitle("删除群成员");
            contactList = getGroupMember();
        }

        // Normalises to an empty list so that the code below and every listener can index
        // contactList without a null check.
        if (contactList == null) contactList = new ArrayList<>();

        // Collects the distinct head letters for the index bar. Because a HashSet has no defined
        // order, neither does the array passed to setLetters.
        Set<String> set = new HashSet<>();
        for (GXContact data : contactList) {
            set.add(data.getHeadLetter());
        }
        mAdapter = new ContactsAdapter(contactList, true);
        mAdapter.setOptionType(optionType);
        recyclerView.setAdapter(mAdapter);

        LetterListView letterListView = (LetterListView) findViewById(R.id.indexBar);
        // With no contacts the bar's letters are never set.
        if (!set.isEmpty()) {
            String[] b = new String[set.size()];
            letterListView.setLetters(set.toArray(b));
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Highlights the letter of the first visible row; adapter position 0 is the header,
                // so it and out-of-range positions are ignored.
                int index = layoutManager.findFirstVisibleItemPosition() - 1;
                if (index < 0 || index >= contactList.size()) return;
                String letter = contactList.get(index).getHeadLetter();
                letterListView.setChoose(letter);
            }
        });

        // Scrolls to the first contact in contactList whose head letter equals the touched letter
        // (adapter position i + 1, after the header).
        letterListView.setOnTouchingLetterChangedListener(letter -> {
            for (int i = 0; i < contactList.size(); i++) {
                if (TextUtils.equals(contactList.get(i).getHeadLetter(), letter)) {
                    recyclerView.smoothScrollToPosition(i + 1);
                    break;
                }
            }
        });

        final TextView tvChooseNum = (TextView) findViewById(R.id.tv_choose_num);
        // The adapter reports the whole current selection on each change. For example, three
        // checked rows show 已选择：3个.
        mAdapter.setOnCheckChangeListener((contacts -> {
            checkContacts = contacts;
            tvChooseNum.setText("已选择：" + checkContacts.size() + "个");
        }));

        // Confirm needs at least one checked contact. Remove mode deletes the members on the
        // server, and both add modes hand the selection back to the caller.
        findViewById(R.id.tv_confirm).setOnClickListener(view -> {
            if (checkContacts != null && !checkContacts.isEmpty()) {
                if (optionType == TYPE_REMOVE) {
                    delete();
                } else {
                    add();
                }
            } else {
                ToastUtil.show(context, "请至少选择一项");
            }
        });

        etSearch = (EditText) findViewById(R.id.exsys_search_box_input);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence filter, int i, int i1, int i2) {
                // Keeps contacts whose user name or user id contains the typed text as a
                // case-sensitive substring, and shows them via updateNotClear. A cleared box
                // matches every contact and so restores the full list.
                if (contactList == null || contactList.isEmpty()) return;

                List<GXContact> results = new ArrayList<>();
                for (GXContact data : contactList) {
                    if (data.getUserName().contains(filter) || data.getUserId().contains(filter)) {
                        results.add(data);
                    }
                }

                mAdapter.updateNotClear(results);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Turns the members of groupId into contacts. The display name is the nickname, or the member
     * id when the nickname is empty, and the head letter is the first pinyin of that name. Add
     * modes use the result as an exclusion list, remove mode uses it as the list itself, and it is
     * null when there is no groupId.
     */
    private List<GXContact> getGroupMember() {
        if (groupId == null) return null;

        List<GXGroupMember> memberList = GXClient.getInstance().getGroupManager().findGXGroupMember(groupId);

        List<GXContact> contactList = new ArrayList<>();

        for (GXGroupMember data : memberList) {

            String source = data.getNickName();
            if (TextUtils.isEmpty(source))
                source = data.getMemberId();
            String letter = CharactersUtil.getFirstPinYin(source);

            GXContact contact = new GXContact();
            contact.setHeadLetter(letter);
            contact.setUserName(source);

            // userId always carries the member id, even when userName shows the nickname, because
            // both exclusion and removal match on the id.
            contact.setUserId(data.getMemberId());
            contact.setOrgID(data.getOrgID());
            contact.setOrgName(data.getOrgName());

            contactList.add(contact);
        }

        return contactList;
    }


    /**
     * 得到联系人
     */
    public List<GXContact> getAllContacts() {
        // Returns all contacts except the current group's members, matched by user id. Matching
        // entries are removed from the list that findAllContact returned.
        List<GXContact> contactList = GXClient.getInstance().getContactManager().findAllContact();
        List<GXContact> removeList = getGroupMember();

        // When there is nothing to list or nothing to exclude, the list is returned unchanged, and
        // it may be null.
        if (contactList == null || contactList.isEmpty()
                || removeList == null || removeList.isEmpty()) {
            return contactList;
        }

        // For each member, only the first contact with the same user id is removed, and the break
        // ends the index loop right after that removal. For example, contacts [a, b, c] with
        // member b leave [a, c].
        for (GXContact data : removeList) {

            for (int i = 0; i < contactList.size(); i++) {
                if (TextUtils.equals(data.getUserId(), contactList.get(i).getUserId())) {
                    contactList.remove(i);
                    break;
                }
            }
        }

        return contactList;
    }

    /**
     * 根据组织Id查询
     */
    public List<GXContact> getAllContactsByOrg(String orgId) {
        // Applies the same member exclusion as getAllContacts. The base list is the available
        // workmates of orgId, or all contacts when orgId is null or empty.
        List<GXContact> contactList;

        if (TextUtils.isEmpty(orgId))
            contactList = GXClient.getInstance().getContactManager().findAllContact();
        else
            contactList = GXClient.getInstance().getContactManager().findAvailableWorkmate(orgId);

        List<GXContact> removeList = getGroupMember();

        if (contactList == null || contactList.isEmpty()
                || removeList == null || removeList.isEmpty()) {
            return contactList;
        }

        for (GXContact data : removeList) {

            for (int i = 0; i < contactList.size(); i++) {
                if (TextUtils.equals(data.getUserId(), contactList.get(i).getUserId())) {
                    contactList.remove(i);
                    break;
                }
            }
        }

        return contactList;
    }

    /**
     * Shows or hides the organization picker as a drop-down below the header.
     */
    private void togglePopupWindow(View anchor) {
        if (popupWindow == null) {
            // The popup and its adapter are built once. The adapter's checked item comes from the
            // organization that is current when the popup is first built.
            View layout = LayoutInflater.from(context).inflate(R.layout.pop_orgination, null, false);
            InstanceAdapter adapter = new InstanceAdapter(mOrganizationList);
            adapter.setChecked(curOrganization.getInstance());

            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.rv_instance);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

            adapter.setOnClickListener((v -> {
                popupWindow.dismiss();
                // Picking the organization already shown just closes the popup. Picking a
                // different one reloads contactList, updates the header name and count, and
                // replaces the adapter's data.
                if (v.getTag() instanceof GXOrganization) {
                    GXOrganization organization = (GXOrganization) v.getTag();
                    if (TextUtils.equals(organization.getId(), curOrganization.getId()))
                        return;

                    contactList = getAllContactsByOrg(organization.getId());
                    curOrganization = organization;
                    tvOrganization.setText(curOrganization.getInstance());
                    int count = contactList == null ? 0 : contactList.size();
                    tvCount.setText(count + "人");
                    mAdapter.update(contactList);
                }
            }));

            // The popup fills its parent, so a tap on its own backdrop outside the list dismisses
            // it.
            layout.setOnClickListener(v -> popupWindow.dismiss());

            popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // Transparent background. Together with setOutsideTouchable, this lets touches outside
            // the content dismiss the popup.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
        }

        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAsDropDown(anchor);
        }
    }


    /**
     * Sends the selection back on the launching intent: the checked contacts go under list, and
     * the current organization's id goes under orgId when there is one. CreateGroupActivity reads
     * both in onActivityResult.
     */
    private void add() {
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        // The adapter's list must be Serializable for this cast, and the receiver casts it back to
        // ArrayList<GXContact>.
        bundle.putSerializable("list", (Serializable) checkContacts);
        if (this.curOrganization != null) {
            bundle.putString("orgId", curOrganization.getId());
        }
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Sends one removal call per checked contact and counts the calls still outstanding. Success
     * and error both count down, so the screen closes after the last response whether or not each
     * removal succeeded.
     */
    private void delete() {
        deleteCount = 0;
        showAlertDialog("移除中...");

        for (GXContact data : checkContacts) {
            deleteCount++;

            GXClient.getInstance().getGroupManager()
                    .removeGXGroupMemberInvoke(groupId,
                            data.getUserId(), new InvokeCallback<Void>() {
                                @Override
                                public void onSuccess(Void object) {
                                    deleteCount--;
                                    if (deleteCount == 0) {
                                        dismissDialog();
                                        finish();
                                    }
                                }

                                @Override
                                public void onError(Throwable error) {
                                    deleteCount--;
                                    if (deleteCount == 0) {
                                        dismissDialog();
                                        finish();
                                    }
                                }
                            });
        }
    }
}
