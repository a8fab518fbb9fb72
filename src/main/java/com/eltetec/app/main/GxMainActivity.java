/*
 * Builds the main screen as a bottom bar of radio buttons, one per tab item from the page manager,
 * each paired with a fragment in the main container that is shown or hidden as the selection
 * changes. initData has to run first: it creates the page manager, installs the selection
 * listener, builds the tabs, then starts background services, registers screen on/off handling and
 * asks for exemption from battery optimization. Tab switching relies on each button's view id
 * being its index in the tabs list, so the checked id picks both the fragment and the icon to
 * highlight. The static start methods launch the activity into a cleared task and set the shared
 * hasLogin flag.
 */
package com.eltetec.app.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.eltetec.android.GXClient;
import com.eltetec.android.GXOptions;
import com.eltetec.android.utils.BitmapUtil;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.app.BaseActivity;
import com.eltetec.app.EltetecOptions;
import com.eltetec.app.R;
import com.eltetec.app.service.CoreMessageService;
import com.eltetec.app.service.DaemonService;
import com.eltetec.app.service.JobSchedulerManager;
import com.eltetec.app.service.ScreenManager;
import com.eltetec.app.ui.AppUIItem;
import com.eltetec.app.ui.constants.GxPageItemLocation;
import com.eltetec.app.ui.constants.GxPageType;
import com.eltetec.app.ui.page.GxPageMgr;
import com.eltetec.app.utils.ScreenReceiverUtil;
import com.eltetec.app.utils.sys.ScreenUtil;
import com.eltetec.base.connect.ReconnectWorkerService;

import java.util.ArrayList;
import java.util.List;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class GxMainActivity extends BaseActivity {

    /**
     * Null until the first start call, which fills it once from GXOptions.SHOW_IN_BACKGROUND.
     */
    private static Boolean showInRecents = null;

    /**
     * Pixel size of 26dp, computed once at class load; used to scale every tab icon and to place
     * the badge.
     */
    private static final int MENU_ICON_SIZE = ScreenUtil.dip2px(26);

    @BindView(R.id.radio_group)
    RadioGroup radioGroup;

    private GxPageMgr gxPageMgr;

    private List<AppUIItem> tabItems;
    private List<GxTab> tabs;

    private Fragment currentFragment;

    private Badge mBadge;

    private ScreenReceiverUtil mScreenReceiverUtil;
    /**
     * Turning the screen off starts the screen manager's activity and turning it on finishes it;
     * unlocking does nothing.
     */
    private ScreenReceiverUtil.SreenStateListener mScreenListener = new ScreenReceiverUtil.SreenStateListener() {

        @Override
        public void onUserPresent() {
            //用户解锁
        }

        @Override
        public void onSreenOn() {
            //点亮
            mScreenManager.finishActivity();
        }

        @Override
        public void onSreenOff() {
            //锁屏
            mScreenManager.startActivity();
        }
    };
    private ScreenManager mScreenManager;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void initData(Bundle savedInstanceState) {
        // 初始化 Tab 页面管理
        gxPageMgr = new GxPageMgr(this);

        // Installed before the tabs are built, so checking the first button in initTabData fires
        // onTabSelected(0), which sets currentFragment; without that, the first later switch would
        // not hide tab 0.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> onTabSelected(checkedId));

        // 构造初始化页面
        initTabData();

        // Starts the job scheduler and the reconnect worker, whose instance onResume later nudges.
        JobSchedulerManager.getJobSchedulerInstance(context).startJobScheduler();
        Intent mServiceIntent = new Intent(this, ReconnectWorkerService.class);
        startService(mServiceIntent);

        // 注册事件
        mScreenReceiverUtil = new ScreenReceiverUtil(this);
        mScreenReceiverUtil.setScreenReceiverListener(mScreenListener);

        mScreenManager = ScreenManager.getScreenManagerInstance(this);
        startDaemonService();
        isIgnoreBatteryOption();

        // Integer division runs first; for a 1080-pixel width and a 78-pixel icon this is 1080/8 =
        // 135, times 7 = 945, minus 78 = 867.
        int x = ScreenUtil.getDisplayWidth() / 8 * 7 - MENU_ICON_SIZE;
        mBadge = new QBadgeView(context)
                .bindTarget(findViewById(R.id.tv_badge))
                .setGravityOffset(x, 0, false);
    }

    /**
     * Works in two passes: it first pairs each tab item with its name, icon and fragment, then
     * adds one radio button per tab, adds the fragments not yet added, hides them all, shows the
     * first and checks button 0. At least one tab item is needed, since tabs.get(0) throws on an
     * empty list.
     */
    private void initTabData() {
        // 获取主导航页面
        tabItems = gxPageMgr.getItems(GxPageItemLocation.TAB);

        // 构造导航
        tabs = new ArrayList<>();
        for (AppUIItem tabItem: tabItems) {
            String name = tabItem.getName();
            Bitmap icon = gxPageMgr.getIcon(tabItem.getIcon());
            // tab 页默认应该为 Fragment 页面
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(name);
            if (fragment == null) {
                fragment = gxPageMgr.getTabFragment(GxPageType.valueOfType(tabItem.getType()), tabItem.getPage());
            }
            // 会话页的未读总数显示在角标上
            if (fragment instanceof ConversationFragment) {
                ((ConversationFragment) fragment).setUnreadChangeListener(count -> mBadge.setBadgeNumber(count));
            }

            GxTab gxTab = new GxTab();
            gxTab.setName(name);
            gxTab.setIcon(icon);
            gxTab.setFragment(fragment);

            tabs.add(gxTab);
        }
        // 构造导航栏
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < tabs.size(); i++) {
            GxTab gxTab = tabs.get(i);

            RadioButton radioButton = new RadioButton(this);
            // The id equals the tab index, which onTabSelected and the findViewById(0) call below
            // depend on.
            radioButton.setId(i);
            radioButton.setText(gxTab.getName());
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_small));
            radioButton.setGravity(Gravity.CENTER_HORIZONTAL);
            radioButton.setTextColor(getResources().getColor(R.color.radio_menu_textcolor));
            radioButton.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams
                    .MATCH_PARENT, 1));
            // Removes the radio circle so only the top icon and the text show.
            radioButton.setButtonDrawable(null);
            float scale = getResources().getDisplayMetrics().density;
            // 5dp converted to pixels and rounded; at density 3 it is 5 * 3 + 0.5 = 15.5, cast to
            // 15.
            radioButton.setPadding(0, (int) (5 * scale + 0.5f), 0, 0);
            setCompoundDrawables(radioButton, gxTab.getIcon());

            radioGroup.addView(radioButton);

            // A restored fragment is already added, and adding it again would make the transaction
            // throw.
            if (!gxTab.getFragment().isAdded()) {
                ft.add(R.id.main_container, gxTab.getFragment(), gxTab.getName());
            }
            // Every fragment starts hidden; only the first is shown below.
            ft.hide(gxTab.getFragment());
        }
        ft.show(tabs.get(0).getFragment());
        ((RadioButton) findViewById(0)).setChecked(true);
        ft.commit();
    }

    private void startDaemonService() {
        Intent intent = new Intent(this, DaemonService.class);
        startService(intent);

        Intent intentCore = new Intent(this, CoreMessageService.class);
        startService(intentCore);
    }

    /**
     * Runs only on Android N and later; if the app is not exempt from battery optimizations it
     * opens the system request with code 100, which onActivityResult checks. Any exception is
     * printed and swallowed, so failing to open the request does not stop initData.
     */
    public void isIgnoreBatteryOption() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            try{
                Intent intent = new Intent();
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                boolean isIgnoring = pm.isIgnoringBatteryOptimizations(getPackageName());
                if (!isIgnoring){
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    // The settings screen needs the target app as a package: URI.
                    intent.setData(Uri.parse("package:"+getPackageName()));
                    startActivityForResult(intent, 100);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Bounds must be set here because setCompoundDrawables draws nothing without them; the icon
     * becomes a MENU_ICON_SIZE square above the text.
     */
    private void setCompoundDrawables(final RadioButton radioButton, final Bitmap bitmap) {
        final Bitmap bm = Bitmap.createScaledBitmap(bitmap, MENU_ICON_SIZE, MENU_ICON_SIZE, true);
        Drawable drawable = new BitmapDrawable(getResources(), bm);
        drawable.setBounds(0, 0, MENU_ICON_SIZE, MENU_ICON_SIZE);
        radioButton.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * Recolors the top icon of every button, the selected one with app_color and the rest grey,
     * then hides the previous fragment and shows the chosen one.
     */
    private void onTabSelected(int checkedId) {
        int length = tabs.size();
        for (int i = 0; i < length; i++) {
            RadioButton radioButton = (RadioButton) findViewById(i);
            Drawable topDrawable = radioButton.getCompoundDrawables()[1];
            // The cast holds because the top drawable is always a BitmapDrawable, set either in
            // setCompoundDrawables or by an earlier call of this method.
            BitmapDrawable drawable = (BitmapDrawable) topDrawable.getCurrent();
            int colorRes = (i == checkedId) ? R.color.app_color : R.color.color_a7a7a7;
            int color = ContextCompat.getColor(this, colorRes);
            Drawable colorDrawable = new BitmapDrawable(getResources(), BitmapUtil.createColorBitmap(drawable.getBitmap(), color));
            // Bounds come from the new drawable's own minimum size rather than MENU_ICON_SIZE.
            colorDrawable.setBounds(0, 0, colorDrawable.getMinimumWidth(), colorDrawable.getMinimumHeight());
            radioButton.setCompoundDrawables(null, colorDrawable, null, null);
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // checkedId works as a list index because button ids were assigned as indexes.
        GxTab gxTab = tabs.get(checkedId);
        Fragment fragment = gxTab.getFragment();
        if (currentFragment != null) ft.hide(currentFragment);
        if (fragment != null) {
            ft.show(fragment);
            currentFragment = fragment;
        }
        ft.commit();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_gxpage_main;
    }

    @Override
    public Object newP() {
        // This activity has no presenter.
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to the page manager first so pages it opened get their results; code
        // 100 is the battery request.
        GxPageMgr.getGxPageMgrInstance().onPageActivityResult(requestCode, resultCode, data, this);

        if (requestCode == 100 && resultCode == RESULT_OK) {
            //获取到了授权
            LoggerUtil.i("isIgnoreBatteryOption = true");
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoggerUtil.i("GxMainActivity onDestroy");
        // Stops the screen listener registered in initData.
        if (mScreenReceiverUtil != null) {
            mScreenReceiverUtil.stopScreenReceiverListener();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracing starts only for a logged-in user.
        if(GXClient.getInstance().isUserLogin()) {
            GXClient.getInstance().getTraceManager().initTraceService("GxMainActivity");
        }

        // Asks for a reconnect only when disconnected and the worker instance exists.
        if(!GXClient.getInstance().isConnected() && ReconnectWorkerService.getInstance() != null) {
            ReconnectWorkerService.getInstance().notifyReconnect();
        }
    }

    public static void start(Context context) {
        start(context, false);
    }

    /**
     * NEW_TASK with CLEAR_TASK lets a non-activity context start it and makes it the root of a
     * fresh task.
     */
    public static void start(Context context, boolean newTask) {
        if (null == showInRecents) {
            showInRecents = GXOptions.SHOW_IN_BACKGROUND;
        }

        LoggerUtil.i("GxMainActivity start");
        Intent intent = new Intent();
        intent.setClass(context, GxMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        context.startActivity(intent);

        EltetecOptions.hasLogin = true;
    }

    @Override
    public void onBackPressed() {
        // A logged-in user's back press sends the task to the background instead of finishing the
        // activity.
        if(GXClient.getInstance().isUserLogin()) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }
}
