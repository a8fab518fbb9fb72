/*
 * Presenter bound to ConversationFragment through XPresent, with a fixed page size of 10.
 */
package com.eltetec.app.chat;

import cn.droidlover.xdroidmvp.mvp.XPresent;

import com.eltetec.app.main.ConversationFragment;

public class PSessionPager extends XPresent<ConversationFragment> {
    protected static final int PAGE_SIZE = 10;

    public void loadData(String type, int page) {

    }
}
