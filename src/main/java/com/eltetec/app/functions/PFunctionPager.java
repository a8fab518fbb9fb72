/*
 * Refreshes the function (plugin) list for an organization and instance through the client's
 * plugins manager and reports the outcome to its FunctionFragment view, either as setData or as an
 * error state plus a toast.
 */
package com.eltetec.app.functions;

import android.text.TextUtils;

import cn.droidlover.xdroidmvp.mvp.XPresent;

import com.eltetec.android.GXClient;
import com.eltetec.android.invoke.InvokeCallback;
import com.eltetec.android.model.GXPlugins;
import com.eltetec.app.main.FunctionFragment;

import java.util.List;

public class PFunctionPager extends XPresent<FunctionFragment> {
    public void loadData(String orgId, String instanceId) {
        // If either id is empty no request is made and the view goes straight to its error state.
        if (TextUtils.isEmpty(orgId) || TextUtils.isEmpty(instanceId)) {
            getV().onError();
            return;
        }

        GXClient.getInstance().getPluginsManager()
                .refreshFunctions(orgId, instanceId, new InvokeCallback<List<GXPlugins>>() {
            @Override
            public void onSuccess(List<GXPlugins> object) {
                // The returned list is not passed on; the view is only told that the refresh
                // finished.
                getV().setData();
            }

            @Override
            public void onError(Throwable throwable) {
                getV().onError();
                // The toast text ends in null when no throwable is given.
                getV().getvDelegate().toastLong("刷新功能列表失败-" + (throwable == null ? null : throwable.getMessage()));
            }
        });
    }
}
