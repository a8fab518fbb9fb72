/*
 * Opens the built-in pages named by an item's page string. Settings and scan are started for a
 * result with GxPageRequestCode codes, so GxPageMgr.onPageActivityResult can react to them. Two
 * test entries either dispatch a hand-built notification or open an H5 page by URL, and any other
 * name only shows a toast.
 */
package com.eltetec.app.ui.page;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.eltetec.android.GXClient;
import com.eltetec.android.h5.view.qrcode.CaptureActivity;
import com.eltetec.android.model.GXH5PageParams;
import com.eltetec.app.contact.ui.ContactAddActivity;
import com.eltetec.app.me.SystemSetActivity;
import com.eltetec.app.ui.AppUIItem;
import com.eltetec.app.ui.constants.GxPageRequestCode;
import com.eltetec.base.GXService;
import com.eltetec.base.connect.GXConnectionService;
import com.eltetec.base.service.GXPacketDispatcherService;
import com.eltetec.im.protocol.base.PeerId;
import com.eltetec.im.protocol.packets.Notification;

public class GxPageNativeOpener implements GxPageOpener{


    public void open(Activity activity, AppUIItem appUIItem) {
        Intent intent = null;
        // A null page string throws NullPointerException from the switch.
        switch (appUIItem.getPage()) {
            case "setting":
                intent = new Intent(activity, SystemSetActivity.class);
                activity.startActivityForResult(intent, GxPageRequestCode.SETTING);
                break;
            case "scan":
                intent = new Intent(activity, CaptureActivity.class);
                intent.setAction("CODE_ADD_CONTACT");
                activity.startActivityForResult(intent, GxPageRequestCode.SCAN);
                break;
            case "add_friend":
                intent = new Intent(activity, ContactAddActivity.class);
                // Started without a request code, so GxPageRequestCode.ADD_FRIEND is not used on
                // this path.
                activity.startActivity(intent);
                break;
            // Builds a notification in memory, with an empty sender id, and passes it to the
            // service's packet dispatcher.
            case "test_app":
                Notification notification = new Notification();
                notification.setFrom(new PeerId(""));
                notification.setType(91);
                notification.setByteAttribute(1,1);
                notification.setStringAttribute(2,"测试标题");
                notification.setStringAttribute(3,"测试内容");
                notification.setStringAttribute(4,"200001");
                notification.setStringAttribute(5,"ent_zhixl_cn");
                notification.setStringAttribute(6,"CN.ZHIXL.REPORT");
                notification.setStringAttribute(7,"index.html#/underling-index");
                notification.setStringAttribute(8,"{}");
                notification.setStringAttribute(9,"index.html#/underling-index");
                notification.setStringAttribute(10,"{}");

                // The dispatcher is fetched on the calling thread before the new thread starts,
                // and the lambda captures both it and the notification.
                GXService gxService = GXClient.getInstance().getGxService();
                GXPacketDispatcherService packetDispatcherService = gxService.getPacketDispatcherService();

                // 延迟5秒后分发测试通知
                new Thread(() -> {
                    // Sleeping on a separate thread keeps the UI thread free; if interrupted, the
                    // stack trace is printed and the notification is still dispatched at once.
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    packetDispatcherService.processPacket(GXConnectionService.getInstance(null, null), notification);

                }).start();
                break;
            // Opens by URL alone, with instance, launch options, org and plugin ids all null,
            // unlike the plugin opener, which fills them from the plugin.
            case "test_web":
                GXH5PageParams page = new GXH5PageParams();
                page.setInstanceId(null);
                page.setLaunchOptions(null);
                page.setOrgId(null);
                page.setPluginId(null);
                page.setUrl("https://upload.example/page/page_opener.html");

                GXClient.openH5Activity(activity, page);
                break;
            // An unknown page name is not an error; the user only sees a toast with the name.
            default:
                Toast.makeText(activity, "Native openPage " + appUIItem.getPage(), Toast.LENGTH_SHORT).show();
                break;
        }
    }

}
