/*
 * Queues notification messages and opens each one's page in NotificationWebActivity, one at a
 * time, paced by a Handler on the main looper. addMessage appends to the shared list and triggers
 * an immediate tick. Each tick shows and removes the head item unless the lock is set, then
 * schedules another tick two seconds later while items remain. showNotification sets the lock and
 * unLock clears it, so the next page opens only after unLock has been called.
 */
package com.eltetec.base.message;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.eltetec.android.GXClient;
import com.eltetec.android.h5.view.NotificationWebActivity;
import com.eltetec.android.model.GXH5PageParams;
import com.eltetec.android.model.msg.NotificationMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理通知类型的消息
 */

public class NotificationMessageHandler {

    private static final String TAG = "NotificationMessageHand";
    private static final int WHAT = 1;
    //延迟时间 2 s
    private static final int DELAY = 2000;
    private List<NotificationMessage> messageList;
    private static NotificationMessageHandler mMessageHandler ;
    private boolean isLock ; //锁定期不操作
    /**
     * With three queued items and no lock, the first item opens at once. Later ticks find the lock
     * set and only reschedule, every 2000 ms, until unLock lets the second item open.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(messageList == null || messageList.isEmpty()){
                return;
            }
            Log.d(TAG, "handleMessage: isLock = " + isLock + ", messageSize = " + messageList.size());
                if(!isLock){
                    showNotification(messageList.get(0));
                    messageList.remove(0);
                }
                if(messageList != null && messageList.size() > 0){
                    mHandler.sendEmptyMessageDelayed(WHAT,DELAY);
                }
        }
    };

    private NotificationMessageHandler() {
    }

    /**
     * Creates the single instance lazily, with double-checked locking on the TAG string constant.
     */
    public static NotificationMessageHandler getInstance(){
        if(mMessageHandler == null){
            synchronized (TAG){
                if(mMessageHandler == null){
                    mMessageHandler = new NotificationMessageHandler();
                }
            }
        }
        return mMessageHandler;
    }

    public void addMessage(NotificationMessage message){
        Log.d(TAG, "addMessage: " + message);
        if(messageList == null){
            messageList = new ArrayList<>();
        }
        if(message != null){
            messageList.add(message);
        }
        // Pending ticks are removed first so the new item triggers a tick now rather than after a
        // delay. A null message still triggers that tick.
        mHandler.removeMessages(WHAT);
        mHandler.sendEmptyMessage(WHAT);
    }

    /**
     * 加载落地页
     * @param message
     */
    private void showNotification(NotificationMessage message){
        Log.d(TAG, "showNotification: ");
        isLock = true;
        GXH5PageParams pageParams = new GXH5PageParams();
        // Page parameters take the current instance and org ids from the user info manager.
        // NEW_TASK lets the activity start from the application context held by GXClient.
        pageParams.setInstanceId(GXClient.getInstance().getUserInfoManager().getCurInstanceId());
        pageParams.setOrgId(GXClient.getInstance().getUserInfoManager().getCurOrgId());
        pageParams.setLaunchOptions(message.getInitParams());
        pageParams.setPluginId(message.getPluginId());
        pageParams.setUrl(message.getUrl());
        pageParams.setHiddenTitle(true);
        Context context = GXClient.getInstance().getContext();
        Intent intent = new Intent(context,NotificationWebActivity.class);
        intent.putExtra("GXH5PageParams", pageParams);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void unLock(){
        Log.d(TAG, "unLock: ");
        isLock = false;

    }
}
