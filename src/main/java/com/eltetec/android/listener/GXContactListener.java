/*
 * Contact events: a general change signal, plus friend request, refusal and approval, each with
 * its GXFriendApply.
 */
package com.eltetec.android.listener;

import com.eltetec.android.model.GXFriendApply;

public interface GXContactListener {
    void onContactChanged();
    void onFriendRequest(GXFriendApply apply);
    void onFriendRefused(GXFriendApply apply);
    void onFriendApproved(GXFriendApply apply);
}
