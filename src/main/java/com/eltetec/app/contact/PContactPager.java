/*
 * Presenter for ContactFragment that reads contacts and refreshes them. loadData returns the
 * contact manager's current contacts synchronously. refresh asks the manager to reload contacts
 * and groups; on success the view rebuilds its data and shows a long toast, and on failure the
 * view shows the error.
 */
package com.eltetec.app.contact;

import cn.droidlover.xdroidmvp.mvp.XPresent;

import com.eltetec.android.GXClient;
import com.eltetec.android.invoke.InvokeCallback;
import com.eltetec.android.model.GXContact;
import com.eltetec.app.main.ContactFragment;

import java.util.List;

public class PContactPager extends XPresent<ContactFragment>{


    public List<GXContact> loadData() {
        return GXClient.getInstance().getContactManager().findAllContact();
    }

    //刷新数据
    public void refresh() {
        GXClient.getInstance().getContactManager().refreshContactAndGroupInvoke(new InvokeCallback() {
            @Override
            public void onSuccess(Object data) {
                // setData takes no arguments, so the view is expected to fetch the refreshed
                // contacts itself, for example through loadData.
                getV().setData();
                getV().getvDelegate().toastLong("刷新成功");
            }

            @Override
            public void onError(Throwable e) {
                getV().showError(e);
            }
        });
    }

}
