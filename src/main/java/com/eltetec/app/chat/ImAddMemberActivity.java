/*
 * Lets the user pick contacts to add to a conversation from an alphabetised roster, then returns
 * the picks to the caller. initData reads the excluded ids and choice mode from the intent, builds
 * the adapter over mRosterItemList, and prepares the letter index and floating overlay before
 * loading the roster. Search and reload both refill that same list while skipping ids in
 * currentIds. Confirming returns the selected contacts with RESULT_OK, Back returns
 * RESULT_CANCELED, and the letter side bar jumps through alphaIndexer.
 */
package com.eltetec.app.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.eltetec.android.GXClient;
import com.eltetec.android.model.GXContact;
import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;
import com.eltetec.app.chat.adapter.RosterAddAdapter;
import com.eltetec.app.utils.ToastUtil;
import com.eltetec.app.widget.LetterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 添加群成员详情
 */
public class ImAddMemberActivity extends BaseActivity {

    @BindView(R.id.activity_add_group_member_LetterView)
    LetterListView letterListView;
    @BindView(R.id.activity_add_group_member_listView1)
    ListView mListView;
    @BindView(R.id.exsys_search_box_input)
    EditText searchET;
    @BindView(R.id.exsys_search_box_img)
    ImageView searchImg;
    @BindView(R.id.all_choice)
    TextView allChoiceTV;

    /**
     * Intent extra keys: CURRENT_ID holds ids to exclude, CHOICE_MODEL the mode passed to the
     * adapter, ALL_ROSTER whether to list every contact, TITLE and MENU_TEXT the top bar texts.
     */
    public static final String CURRENT_ID = "currentIds";
    public static final String CHOICE_MODEL = "choice_model";
    public static final String ALL_ROSTER = "all_roster";
    public static final String TITLE = "title";
    private static final String MENU_TEXT = "menu_text";
    public static final int CHAT_TASK_ACTIVITY_ADD_MEM = 100;

    /**
     * User ids already in the conversation; contacts with these ids are left out both in the full
     * load and in search results.
     */
    private ArrayList<String> currentIds = new ArrayList<>();

    private boolean choiceModel;

    // 通讯录数据
    private List<GXContact> mRosterItemList;
    private RosterAddAdapter mRosterAdapter;
    private String orgId;
    private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
    private Handler handler;
    private OverlayThread overlayThread; // 隐藏首字母对话框
    private TextView overlay; // 对话框首字母textview

    @Override
    public void initData(Bundle savedInstanceState) {
        if (getIntent().hasExtra(CURRENT_ID)) {
            currentIds = getIntent().getStringArrayListExtra(CURRENT_ID);
        }

        orgId = GXClient.getInstance().getUserInfoManager().getCurOrgId();
        // True when the extra is absent, otherwise the extra's value, so only an explicit false
        // turns it off.
        choiceModel = !getIntent().hasExtra(CHOICE_MODEL) || getIntent().getBooleanExtra(CHOICE_MODEL, true);

        mRosterItemList = new ArrayList<>();
        initView();
        // Each tap hands the contact to the adapter, then shows 全不选 when the selection count
        // equals the list size and 全选 otherwise.
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            mRosterAdapter.selectItem(mRosterItemList.get(position));
            if (mRosterAdapter.getSelectList().size() == mRosterItemList.size()) {
                allChoiceTV.setText("全不选");
            } else {
                allChoiceTV.setText("全选");
            }
        });

        // 设置字母索引触摸事件
        letterListView.setOnTouchingLetterChangedListener(
                new LetterListViewListener());
        // These must exist before loadRosters, which fills alphaIndexer, and before any letter
        // touch uses handler and overlay.
        alphaIndexer = new HashMap<>();
        handler = new Handler();
        overlayThread = new OverlayThread();
        initOverlay();
        loadRosters();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_group_members;
    }

    @Override
    public Object newP() {
        return null;
    }

    private void initView() {

        // The adapter gets the same list object that loadRosters later refills and then notifies
        // about.
        mRosterAdapter = new RosterAddAdapter(this, mRosterItemList, choiceModel);
        mListView.setAdapter(mRosterAdapter);

        String title;
        if (getIntent().hasExtra(TITLE)) {
            title = getIntent().getStringExtra(TITLE);
        } else {
            title = getResources().getString(R.string.add_member);
        }

        String menuText;
        if (getIntent().hasExtra(MENU_TEXT)) {
            menuText = getIntent().getStringExtra(MENU_TEXT);
        } else {
            menuText = getResources().getString(R.string.sure);
        }

        // Confirm puts the adapter's selected contacts into the launching intent as a Serializable
        // under key "list" and finishes with RESULT_OK; with nothing selected the tap is ignored
        // and the screen stays open.
        initTopView(title, menuText, v -> {

            ArrayList<GXContact> list = mRosterAdapter.getSelectList();

            if (list == null || list.size() == 0) {
                return;
            }

            Intent intent = getIntent();
            Bundle b = new Bundle();
            b.putSerializable("list", list);
            intent.putExtras(b);
            setResult(Activity.RESULT_OK, intent);
            finish();
        });
        searchET.setHint("人名/部门名称");
        searchImg.setOnClickListener(v -> searchFriends());
        searchET.setOnEditorActionListener((v, actionId, event) -> {
            // Search runs on the keyboard's send action or on an Enter key event; event can be
            // null for editor actions, hence the null check.
            if (actionId == EditorInfo.IME_ACTION_SEND
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                searchFriends();
                return true;
            }
            return false;
        });
    }

    /**
     * 联系人查询
     */
    private void searchFriends() {
        // Empty text reloads the source roster; otherwise keyword results replace the list minus
        // excluded ids, and a null or empty result keeps the current list and shows a toast.
        if (mRosterItemList == null) {
            return;
        }
        String name = searchET.getText().toString();
        allChoiceTV.setText("全选");
        if (TextUtils.isEmpty(name)) {
            loadRosters();
        } else {
            List<GXContact> items = GXClient.getInstance().getContactManager().searchUserByKeyWords(name);
            if (items != null && items.size() > 0) {
                mRosterItemList.clear();
                for (GXContact item : items) {
                    if (item != null && !currentIds.contains(item.getUserId())) {
                        mRosterItemList.add(item);
                    }
                }
                // A fresh adapter replaces the old one, so confirm and select-all work on the new
                // adapter's selection from now on.
                mRosterAdapter = new RosterAddAdapter(this, mRosterItemList, choiceModel);
                mListView.setAdapter(mRosterAdapter);
                mRosterAdapter.notifyDataSetChanged();
            } else {
                ToastUtil.showToast(this, "没有找到相关人员");
            }
        }

    }

    /**
     * 初始化汉语拼音首字母弹出提示框
     */
    private void initOverlay() {
        // The overlay is added straight to the window manager as a non-touchable, non-focusable
        // floating view, invisible until a letter is touched; any failure is only printed.
        overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager;
        try {
            windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null)
                windowManager.addView(overlay, lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 初始化数据
    private void loadRosters() {

        List<GXContact> list;

        // ALL_ROSTER true lists every contact; otherwise only available workmates of the
        // organisation in orgId.
        if (getIntent().getBooleanExtra(ALL_ROSTER, false)) {
            list = GXClient.getInstance().getContactManager().findAllContact();
        } else {
            list = GXClient.getInstance().getContactManager().findAvailableWorkmate(orgId);
        }

        if(mRosterItemList != null) {
            mRosterItemList.clear();
        }

        // 去掉已经存在多人会话中的联系人
        for (GXContact item : list) {
            if (item != null && !currentIds.contains(item.getUserId())) {
                mRosterItemList.add(item);
            }
        }

        mRosterAdapter.notifyDataSetChanged();
        // Records the first position of each run of equal head letters: letters A, A, B, C, C give
        // A→0, B→2, C→3. The first item is compared with a single space. Entries are added or
        // overwritten here but never removed.
        for (int i = 0; i < mRosterItemList.size(); i++) {
            String currentStr = mRosterItemList.get(i).getHeadLetter();
            String previousLetter = (i - 1) >= 0 ? mRosterItemList.get(i - 1).getHeadLetter() : " ";

            if (!previousLetter.equals(currentStr)) {
                String name = mRosterItemList.get(i).getHeadLetter();
                alphaIndexer.put(name, i);
            }
        }

        // The label text, not a field, records which mode is next. Select all sets each item's
        // check flag to false before selectItem, clear all sets it to true first. Each load
        // installs a new listener in place of the old one.
        allChoiceTV.setOnClickListener(view -> {
            if (allChoiceTV.getText().toString().trim().equals("全选")) {
                if (mRosterItemList.size() == 0) {
                    ToastUtil.showToast(getApplicationContext(), "没有可选人员");
                } else {
                    for (GXContact item : mRosterItemList) {
                        if (item != null) {
                            item.setCheck(false);
                            mRosterAdapter.selectItem(item);
                        }
                    }
                    allChoiceTV.setText("全不选");
                }
            } else {
                for (GXContact item : mRosterItemList) {
                    if (item != null) {
                        item.setCheck(true);
                        mRosterAdapter.selectItem(item);
                    }
                }
                allChoiceTV.setText("全选");
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back ends the screen with RESULT_CANCELED and the launching intent, without reading the
        // selection.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = getIntent();
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Jumps the list to the first contact with the touched letter and shows that letter in the
     * overlay. Removing the pending hide before posting a new one keeps the overlay up until 1500
     * ms after the last touch. Letters with no entry in alphaIndexer do nothing.
     */
    private class LetterListViewListener implements LetterListView.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(final String s) {
            if (alphaIndexer.get(s) != null) {
                try {
                    int position = alphaIndexer.get(s);
                    mListView.setSelection(position);
                    overlay.setText(s);
                    overlay.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(overlayThread);
                    // 延迟1.5秒后执行，让overlay为不可见
                    handler.postDelayed(overlayThread, 1500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 设置overlay不可见
    private class OverlayThread implements Runnable {

        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }

    }
}
