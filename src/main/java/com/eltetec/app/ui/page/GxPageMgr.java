/*
 * Routes the app's pages using the raw appui resource. The constructor parses that resource into
 * an AppUIHome and registers one opener and one tab provider per GxPageType. getItems hands out
 * the parsed lists, and each item's type string then picks the strategy used by openPage or
 * getTabFragment. The last constructed instance is kept statically for global access.
 * onPageActivityResult reacts to pages started with GxPageRequestCode codes.
 */
package com.eltetec.app.ui.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;

import com.eltetec.app.R;
import com.eltetec.app.ui.AppUIHome;
import com.eltetec.app.ui.AppUIItem;
import com.eltetec.app.ui.AppUIParser;
import com.eltetec.app.ui.constants.GxPageItemLocation;
import com.eltetec.app.ui.constants.GxPageRequestCode;
import com.eltetec.app.ui.constants.GxPageType;
import com.eltetec.app.utils.LoginUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 页面跳转管理
 */
public class GxPageMgr {

    /**
     * Set at the end of the constructor, so it stays null until the first GxPageMgr is built, and
     * each later construction replaces it.
     */
    private static GxPageMgr gxPageMgr;
    private final Context context;

    private Map<GxPageType, GxPageOpener> pageOpenerMap = new HashMap<>();
    private Map<GxPageType, GxPageTabProvider> tabFragmentProvider = new HashMap<>();
    private AppUIHome appUIHome;


    public GxPageMgr(Context context) {
        this.context = context;
        appUIHome = AppUIParser.parse(context.getResources().openRawResource(R.raw.appui));

        pageOpenerMap.put(GxPageType.NATIVE, new GxPageNativeOpener());
        pageOpenerMap.put(GxPageType.PLUGIN, new GxPagePluginOpener());
        pageOpenerMap.put(GxPageType.WEB, new GxPageWebOpener());

        tabFragmentProvider.put(GxPageType.NATIVE, new GxPageTabNativeProvider());
        tabFragmentProvider.put(GxPageType.PLUGIN, new GxPageTabPluginProvider());
        tabFragmentProvider.put(GxPageType.WEB, new GxPageTabWebProvider());

        gxPageMgr = this;
    }

    public static GxPageMgr getGxPageMgrInstance() {
        return gxPageMgr;
    }


    public List<AppUIItem> getItems(GxPageItemLocation gxPageItemLocation) {
        List<AppUIItem> appUIItems = null;
        switch (gxPageItemLocation) {
            case TAB:
                appUIItems = appUIHome.getTabs();
                break;
            case SETTING:
                appUIItems = appUIHome.getSettings();
                break;
            case TOP_RIGHT_MENU:
                appUIItems = appUIHome.getOptions();
                break;
        }

        return appUIItems;
    }

    /**
     * An item whose type is not native, plugin or link gives a null type, so no opener is found
     * and open throws NullPointerException.
     */
    public void openPage(Activity activity, AppUIItem appUIItem) {
        GxPageOpener gxPageOpener = null;

        GxPageType pageType = GxPageType.valueOfType(appUIItem.getType());
        gxPageOpener = pageOpenerMap.get(pageType);
        gxPageOpener.open(activity, appUIItem);
    }

    /**
     * The pageId format depends on the type: a built-in tab id for NATIVE, "pluginId:url" for
     * PLUGIN, a URL for WEB; the fragment is null when the provider finds nothing.
     */
    public Fragment getTabFragment(GxPageType pageType , String pageId) {
        GxPageTabProvider gxPageTabProvider = tabFragmentProvider.get(pageType);
        return gxPageTabProvider.get(pageId);
    }

    /**
     * Icon ids reuse the native tab ids plus the scan and add_friend menu pages; unknown ids
     * return null before any decoding.
     */
    public Bitmap getIcon(String iconId) {
        int resourceId = 0;
        switch (iconId) {
            case "conversation":
                resourceId = R.drawable.icon_menu_conversation;
                break;
            case "contact":
                resourceId = R.drawable.icon_menu_contact;
                break;
            case "function":
                resourceId = R.drawable.icon_menu_function;
                break;
            case "me":
                resourceId = R.drawable.icon_menu_me;
                break;
            case "scan":
                resourceId = R.mipmap.icon_scan;
                break;
            case "add_friend":
                resourceId = R.mipmap.icon_add_friend;
                break;
            default:
                return null;
        }
        return BitmapFactory.decodeResource(context.getResources(), resourceId);
    }

    /**
     * Only an OK result from the settings screen, which GxPageNativeOpener starts with the SETTING
     * code, logs out and stops the service; every other code, including SCAN, is ignored here.
     */
    public void onPageActivityResult(int requestCode, int resultCode, Intent data, Activity currentActivity)
    {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode)
            {
                case GxPageRequestCode.SETTING:
                    LoginUtil.logoutStopService(currentActivity);
                    break;
                default:
                    break;
            }
        }
    }
}
