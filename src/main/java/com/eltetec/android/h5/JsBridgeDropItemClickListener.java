/*
 * Handles a tap in a drop-down dialog opened for the JS bridge: the chosen item's id and value are
 * stored as JSON under the callback id, then EltetecApi.callback is run with that id.
 */
package com.eltetec.android.h5;

import android.view.View;
import android.widget.AdapterView;

import com.eltetec.android.h5.view.droplist.DropItem;
import com.eltetec.android.h5.view.droplist.DropListDialog;
import com.eltetec.base.utils.InvokeUtil;

import java.util.List;

class JsBridgeDropItemClickListener implements AdapterView.OnItemClickListener {
    final JsBridge jsBridge;
    final List items;
    final DropListDialog dropListDialog;
    final String callbackId;

    JsBridgeDropItemClickListener(JsBridge jsBridge, List items, DropListDialog dropListDialog, String callbackId) {
        this.jsBridge = jsBridge;
        this.items = items;
        this.dropListDialog = dropListDialog;
        this.callbackId = callbackId;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the raw list directly, so items must match the adapter's order.
        DropItem dropItem = (DropItem) items.get(position);
        if (!dropItem.isSelectable()) {
            return;
        }

        dropListDialog.dismiss();

        // Stored before the script call so the value is in place when the callback runs.
        jsBridge.putCallbackResultValue(callbackId,
                InvokeUtil.toJsonObject("id", dropItem.getId(), "value", dropItem.getValue()).toString());
        jsBridge.webHost.getWebView().loadUrl("javascript:"
                + "EltetecApi.callback('" + callbackId + "');");
    }
}
