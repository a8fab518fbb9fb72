/*
 * Runs a four-tab home screen: four fragments are added once to one container, and a radio group
 * picks which one is visible while retinting each tab's top icon, using the app color for the
 * checked tab and gray for the rest. Setup also starts a job scheduler, a reconnect service and
 * two other services, and it ties screen on/off events to ScreenManager. On Android N and later it
 * asks to be exempted from battery optimization. The conversation fragment reports unread counts
 * into a badge on the tab bar. Each resume starts tracing when logged in and asks the reconnect
 * service to reconnect when the client is disconnected.
 */
package com.eltetec.app.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.eltetec.android.GXClient;
import com.eltetec.android.utils.BitmapUtil;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.app.BaseActivity;
import com.eltetec.app.EltetecOptions;
import com.eltetec.app.R;
import com.eltetec.app.service.CoreMessageService;
import com.eltetec.app.service.DaemonService;
import com.eltetec.app.service.JobSchedulerManager;
import com.eltetec.app.service.ScreenManager;
import com.eltetec.app.utils.ScreenReceiverUtil;
import com.eltetec.app.utils.sys.ScreenUtil;
import com.eltetec.base.connect.ReconnectWorkerService;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

@Deprecated
public class NewMainActivity extends BaseActivity {

    private static final String TAG_CONVERSATION = "tag_conversation";
    private static final String TAG_FUNCTION = "tag_function";
    private static final String TAG_CONTACT = "tag_contact";
    private static final String TAG_ME = "tag_me";

    /**
     * Computed once when the class loads: 26dp in pixels, used both as the square icon size and in
     * the badge offset.
     */
    private static final int MENU_ICON_SIZE = ScreenUtil.dip2px(26);

    /**
     * The fragment the last toggle showed. It stays null until the first toggle, so that toggle
     * hides nothing; initFragment has already shown the conversation fragment.
     */
    private Fragment currentFragment;

    private ScreenReceiverUtil mScreenReceiverUtil;

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_main;
    }

    @Override
    public Object newP() {
        return null;
    }

    /**
     * NEW_TASK together with CLEAR_TASK discards any existing task, so this activity becomes its
     * root. The login flag is set only after the start request.
     */
    public static void start(Context context) {
        LoggerUtil.i("NewMainActivity start");
        Intent intent = new Intent();
        intent.setClass(context, NewMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        EltetecOptions.hasLogin = true;
    }

    /**
     * Order is conversation, function, contact, me; initFragment picks icons by index in this
     * order.
     */
    private int[] radioButtonIds = new int[]{R.id.radio_conversation, R.id.radio_function, R.id.radio_contact, R.id.radio_me};
    private Badge mBadge;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void initData(Bundle savedInstanceState) {
        // Must run before setChecked below. That call fires the listener, which looks fragments up
        // by tag and reads the top drawable that initFragment puts on each button.
        initFragment();
        RadioGroup radioGroup = findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            handleToggleFragment(checkedId);
            toggleRadioButton(checkedId);
        });

        RadioButton conversation = findViewById(R.id.radio_conversation);
        // Checking this button fires the listener, which shows the conversation fragment, records
        // it as currentFragment and applies the first tint pass.
        conversation.setChecked(true);

        JobSchedulerManager.getJobSchedulerInstance(context).startJobScheduler();


        Intent mServiceIntent = new Intent(this, ReconnectWorkerService.class);
        startService(mServiceIntent);

        mScreenReceiverUtil = new ScreenReceiverUtil(this);
        mScreenReceiverUtil.setScreenReceiverListener(mScreenListener);
        mScreenManager = ScreenManager.getScreenManagerInstance(this);

        startDaemonService();
        isIgnoreBatteryOption();
        // Java divides before it multiplies. For a 1080px width and a 78px icon: 1080 / 8 = 135,
        // 135 * 7 = 945, 945 - 78 = 867. The false flag below passes this to QBadgeView as pixels,
        // not dp.
        int offset = ScreenUtil.getDisplayWidth() / 8 * 7 - MENU_ICON_SIZE;
        // The unread listener in initFragment reads mBadge only when a count arrives, not when the
        // listener is registered.
        mBadge = new QBadgeView(context).bindTarget(findViewById(R.id.tv_badge)).setGravityOffset(offset, 0, false);


    }

    /**
     * Does nothing below API 24 or when the package is already exempt. Otherwise it opens the
     * system exemption prompt with request code 100. Any exception, such as no activity handling
     * the intent, is printed and ignored.
     */
    public void isIgnoreBatteryOption() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Intent intent = new Intent();
                PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                boolean isIgnoring = powerManager.isIgnoringBatteryOptimizations(getPackageName());
                if (!isIgnoring) {
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 matches the code used in isIgnoreBatteryOption. Only a granted result is logged; any
        // other result is ignored.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                LoggerUtil.i("isIgnoreBatteryOption = true");
            }
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onDestroy() {
        super.onDestroy();
        LoggerUtil.i("NewMainActivity onDestroy");
        // Unregisters the screen listener that initData registered.
        mScreenReceiverUtil.stopScreenReceiverListener();
    }

    /**
     * Screen on finishes the activity ScreenManager manages, and screen off starts it. A
     * user-present event does nothing.
     */
    private ScreenReceiverUtil.SreenStateListener mScreenListener = new ScreenReceiverUtil.SreenStateListener() {
        @Override
        public void onSreenOn() {
            mScreenManager.finishActivity();
        }

        @Override
        public void onSreenOff() {
            mScreenManager.startActivity();
        }

        @Override
        public void onUserPresent() {

        }
    };

    private void startDaemonService() {
        Intent intent = new Intent(this, DaemonService.class);
        startService(intent);

        Intent intentCore = new Intent(this, CoreMessageService.class);
        startService(intentCore);
    }

    private ScreenManager mScreenManager;

    @Override
    protected void onResume() {
        super.onResume();

        if (GXClient.getInstance().isUserLogin()) {
            GXClient.getInstance().getTraceManager().initTraceService("NewMainActivity");
        }

        // If ReconnectWorkerService.getInstance() returns null, this resume sends no reconnect
        // request.
        if (!GXClient.getInstance().isConnected()) {

            if (ReconnectWorkerService.getInstance() != null) {
                ReconnectWorkerService.getInstance().notifyReconnect();
            }

        }
    }

    /**
     * All four fragments go into one transaction, with three hidden. executePendingTransactions
     * applies it at once, so the tag lookups in handleToggleFragment succeed when setChecked fires
     * right after initData.
     */
    private void initFragment() {
        ContactFragment contactFragment = ContactFragment.newInstance();
        ConversationFragment conversationFragment = ConversationFragment.newInstance();
        FunctionFragment functionFragment = FunctionFragment.newInstance();
        MeFragment meFragment = MeFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.main_container, conversationFragment, TAG_CONVERSATION);
        transaction.add(R.id.main_container, contactFragment, TAG_CONTACT);
        transaction.add(R.id.main_container, functionFragment, TAG_FUNCTION);
        transaction.add(R.id.main_container, meFragment, TAG_ME);
        transaction.hide(contactFragment);
        transaction.hide(functionFragment);
        transaction.hide(meFragment);
        transaction.show(conversationFragment);
        transaction.commit();
        fragmentManager.executePendingTransactions();

        conversationFragment.setUnreadChangeListener(count -> mBadge.setBadgeNumber(count));

        // Only the first tab gets its checked icon. toggleRadioButton later tints all four from
        // whatever bitmap each button holds.
        setCompoundDrawables((RadioButton) findViewById(radioButtonIds[0]), R.drawable.icon_menu_conversation_checked);
        setCompoundDrawables((RadioButton) findViewById(radioButtonIds[1]), R.drawable.icon_menu_function);
        setCompoundDrawables((RadioButton) findViewById(radioButtonIds[2]), R.drawable.icon_menu_contact);
        setCompoundDrawables((RadioButton) findViewById(radioButtonIds[3]), R.drawable.icon_menu_me);
    }

    private void handleToggleFragment(int checkedId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment;
        // An unknown id falls back to the conversation fragment.
        switch (checkedId) {
            case R.id.radio_conversation:
                fragment = fragmentManager.findFragmentByTag(TAG_CONVERSATION);
                break;
            case R.id.radio_function:
                fragment = fragmentManager.findFragmentByTag(TAG_FUNCTION);
                break;
            case R.id.radio_contact:
                fragment = fragmentManager.findFragmentByTag(TAG_CONTACT);
                break;
            case R.id.radio_me:
                fragment = fragmentManager.findFragmentByTag(TAG_ME);
                break;
            default:
                fragment = fragmentManager.findFragmentByTag(TAG_CONVERSATION);
                break;
        }

        // Hiding happens before the lookup result is checked. If the tag is not found, the old
        // fragment is still hidden, nothing is shown, and currentFragment keeps pointing at it.
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        if (fragment != null) {
            transaction.show(fragment);
            currentFragment = fragment;
        }
        transaction.commit();
    }


    /**
     * Index 1 of getCompoundDrawables is the top drawable, which is either the BitmapDrawable that
     * setCompoundDrawables installed or one from an earlier pass here. The cast below depends on
     * that. Each pass recolors the bitmap already on the button, not the original resource.
     */
    private void toggleRadioButton(int checkedId) {
        for (int radioId : radioButtonIds) {
            RadioButton radioButton = findViewById(radioId);
            Drawable[] compoundDrawables = radioButton.getCompoundDrawables();
            Drawable top = compoundDrawables[1];
            BitmapDrawable bitmapDrawable = (BitmapDrawable) top.getCurrent();
            int colorRes = radioId == checkedId ? R.color.app_color : R.color.color_a7a7a7;
            int color = ContextCompat.getColor(context, colorRes);
            Bitmap bitmap = BitmapUtil.createColorBitmap(bitmapDrawable.getBitmap(), color);

            BitmapDrawable tinted = new BitmapDrawable(getResources(), bitmap);

            // Bounds are needed because setCompoundDrawables uses each drawable's existing bounds.
            // Here they come from the new drawable's intrinsic size.
            tinted.setBounds(0, 0, tinted.getMinimumWidth(), tinted.getMinimumHeight());
            radioButton.setCompoundDrawables(null, tinted, null, null);
        }
    }

    /**
     * The resource is decoded and scaled to a MENU_ICON_SIZE square. Bounds are set explicitly
     * because setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws using the bounds
     * already on the drawable.
     */
    private void setCompoundDrawables(RadioButton radio, int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        bitmap = Bitmap.createScaledBitmap(bitmap, MENU_ICON_SIZE, MENU_ICON_SIZE, true);

        Drawable top = new BitmapDrawable(getResources(), bitmap);
        top.setBounds(0, 0, MENU_ICON_SIZE, MENU_ICON_SIZE);
        radio.setCompoundDrawables(null, top, null, null);
    }

    /**
     * A single-method callback that receives an unread message count.
     */
    public interface OnUnreadMessageChanger {
        void onChange(int count);
    }


    @Override
    public void onBackPressed() {

        // When logged in, Back moves the whole task to the background instead of finishing this
        // activity. Otherwise the default Back handling applies.
        if (GXClient.getInstance().isUserLogin()) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }

    }
}
