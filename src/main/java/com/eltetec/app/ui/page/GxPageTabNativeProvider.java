/*
 * Creates a new fragment on each call for one of the four built-in tab ids.
 */
package com.eltetec.app.ui.page;

import android.support.v4.app.Fragment;

import com.eltetec.app.main.ContactFragment;
import com.eltetec.app.main.ConversationFragment;
import com.eltetec.app.main.FunctionFragment;
import com.eltetec.app.main.MeFragment;

public class GxPageTabNativeProvider implements GxPageTabProvider {
    @Override
    public Fragment get(String pageId) {
        switch (pageId) {
            case "conversation":
                return ConversationFragment.newInstance();
            case "function":
                return FunctionFragment.newInstance();
            case "contact":
                return ContactFragment.newInstance();
            case "me":
                return MeFragment.newInstance();
            // Unknown ids return null, which GxPageMgr.getTabFragment passes to its caller.
            default:
                return null;
        }
    }
}
