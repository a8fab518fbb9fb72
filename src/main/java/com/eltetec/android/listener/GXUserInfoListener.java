/*
 * Current-user events: info changed, joining an organization, and leaving one by its id.
 */
package com.eltetec.android.listener;

import com.eltetec.android.model.GXOrganization;

/**
 *
 * 更改当前用户所在群组的listener
 *
 */
public interface GXUserInfoListener {
    public void userInfoChanged();
    public void joinOrganization(GXOrganization organization);
    public void leaveOrganization(String orgId);
}
