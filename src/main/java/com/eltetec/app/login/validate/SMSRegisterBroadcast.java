/*
 * Captures the text of incoming SMS messages and hands it to an AfterReceive callback for
 * auto-fill, by two routes. The broadcast route joins the bodies of all PDUs in an SMS_RECEIVED
 * intent. The observer route rereads the newest inbox body each time the SMS inbox changes. Both
 * routes post the text as a Message to the shared handler, which calls autoFill only for non-empty
 * text. The constructor registers the inbox observer at once, and unregistObserver is the only
 * place that removes it.
 */
package com.eltetec.app.login.validate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;

public class SMSRegisterBroadcast extends BroadcastReceiver {


    // 将收到的短信内容交给回调自动填充
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                String smsText = (String) msg.obj;
                // Null or empty text is dropped; any exception thrown by the callback is printed
                // here rather than passed on to the looper.
                if (!TextUtils.isEmpty(smsText)) {
                    afterReceive.autoFill(smsText);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };

    private Context context;
    private SmsContentObserver smsContentObserver;
    private AfterReceive afterReceive;

    public SMSRegisterBroadcast(Context context, AfterReceive afterReceive) {
        // Any failure while registering is printed and swallowed. If it happens before context is
        // assigned, a later unregistObserver fails and is caught there.
        try {
            this.afterReceive = afterReceive;
            // The observer gets its own Handler on the same thread, so onChange is delivered on
            // that looper.
            smsContentObserver = new SmsContentObserver(context, new Handler());
            this.context = context;
            // Passing true also reports changes to URIs below the inbox URI.
            context.getContentResolver().registerContentObserver(
                    Uri.parse("content://sms/inbox"), true, smsContentObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Call this when auto-fill is no longer wanted; until then, every inbox change triggers a
     * query.
     */
    public void unregistObserver() {
        try {
            context.getContentResolver().unregisterContentObserver(smsContentObserver);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent != null
                    && intent.getAction().equals(
                    "android.provider.Telephony.SMS_RECEIVED")) {
                if (intent.getExtras() == null)
                    return;
                // A long SMS arrives as several PDUs, and their bodies are appended in order. For
                // example, parts "Code is " and "5821" give "Code is 5821".
                Object[] pdus = (Object[]) intent.getExtras().get("pdus"); // 获得短信对象
                SmsMessage[] message = new SmsMessage[pdus.length];
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < pdus.length; i++) {
                    message[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    sb.append(message[i].getMessageBody());
                }
                // Posting to the handler moves the callback off the broadcast path and onto the
                // handler's thread.
                android.os.Message message1 = new android.os.Message();
                message1.obj = sb.toString();
                handler.sendMessage(message1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface AfterReceive {
        void autoFill(String verificationCode);
    }

    /**
     * This is an inner, non-static class so that onChange can post to the outer handler.
     */
    public class SmsContentObserver extends ContentObserver {
        private Context context;

        /**
         * Creates a content observer.
         *
         * @param handler The handler to run {@link #onChange} on, or null if none.
         */
        public SmsContentObserver(Context context, Handler handler) {
            super(handler);
            this.context = context;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            try {
                String smsContent = getSmsInPhone();
                // Only the length of the content is logged, with 0 for null, not the text itself.
                Log.d("SmsObserver","1111:"+(smsContent == null ? 0 : smsContent.length()));

                // Content is empty when the inbox has no rows or the query failed.
                if (!TextUtils.isEmpty(smsContent)) {
                    android.os.Message message1 = new android.os.Message();
                    message1.obj = smsContent;
                    handler.sendMessage(message1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 获取收件箱中最新一条短信的内容
         */
        public String getSmsInPhone() {
            // The empty default is what the method returns when there is no row or the query
            // throws.
            String smsContent = "";
            final String SMS_URI_ALL = "content://sms/inbox";
            Cursor cursor = null;
            try {
                Uri uri = Uri.parse(SMS_URI_ALL);
                // A null projection returns all columns. Sorting by "date desc" makes the first
                // row the newest message.
                cursor = context.getContentResolver().query(uri, null, null, null,
                        "date desc"); // 获取手机内部短信

                // On a fresh cursor, moveToNext moves to the first row, so only the newest body is
                // read.
                if (cursor != null && cursor.moveToNext()) {
                    smsContent = cursor.getString(cursor.getColumnIndex("body"));
                }
                // Below Ice Cream Sandwich the cursor is closed here as well; the finally block
                // checks isClosed, so it is never closed twice.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // This runs on every path, including after an exception, so the cursor does not
                // stay open.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return smsContent;
        }
    }
}
