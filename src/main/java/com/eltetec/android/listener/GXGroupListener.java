/*
 * Group events: a change signal with no data, and incoming GXGroupApply applications.
 */
package com.eltetec.android.listener;

import com.eltetec.android.model.GXGroupApply;

/**
 *
 * 监听群组应用
 */
public interface GXGroupListener {
    void onGroupsChanged();
    void onGroupApply(GXGroupApply gxGroupApply);
}
