/*
 * Shows one page in its own activity. open passes an AppUIItem in the intent, and initData asks
 * GxPageMgr for the fragment that matches the item's type and page, then adds it to
 * main_container.
 */
package com.eltetec.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.droidlover.xdroidmvp.mvp.XActivity;

import com.eltetec.app.R;
import com.eltetec.app.ui.constants.GxPageType;
import com.eltetec.app.ui.page.GxPageMgr;

/**
 * 承载单个 Fragment 的 Activity
 */
public class FragmentWrapperActivity extends XActivity {

    public static void open(Context context, AppUIItem appUIItem){
        Intent intent = new Intent(context, FragmentWrapperActivity.class);
        intent.putExtra("appUIItem", appUIItem);
        // NEW_TASK lets a non-activity context start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null
                && getSupportFragmentManager().findFragmentById(R.id.main_container) != null) {
            // After recreation the fragment manager has already restored the fragment, so adding
            // another here would stack a second copy in the container.
            return;
        }
        AppUIItem appUIItem = (AppUIItem) getIntent().getSerializableExtra("appUIItem");

        GxPageMgr pageMgr = GxPageMgr.getGxPageMgrInstance();
        // The item's type string is turned into a GxPageType and passed together with the item's
        // page value.
        Fragment fragment = pageMgr.getTabFragment(GxPageType.valueOfType(appUIItem.getType()), appUIItem.getPage());
        FragmentManager supportFragmentManager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.main_container, fragment);
        fragmentTransaction.show(fragment);
        fragmentTransaction.commit();
    }

    @Override
    public Object newP() {
        // No presenter is used.
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_fragment_wrapper;
    }
}
