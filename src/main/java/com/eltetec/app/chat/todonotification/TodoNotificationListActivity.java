package com.eltetec.app.chat.todonotification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXConversationType;
import com.eltetec.android.model.GXConversation;
import com.eltetec.app.chat.flowchat.AbstractRecentTopChatActivity;

/**
 * 待办列表
 */
public class TodoNotificationListActivity extends AbstractRecentTopChatActivity {
    public static final String FLOW_GROUP_ID = "FLOW_GROUP_ID";
    public static final String TITLE = "title";
    @Override
    protected String getTopName() {
        return "通知";
    }

    @Override
    protected String getParentType() {
        // The parent type is handed over as the enum constant's name string, not the enum itself.
        return GXConversationType.TodoNotificationTop.name();
    }

    public static void start(Context context, GXConversation conversation) {
        Intent intent = new Intent(context, TodoNotificationListActivity.class);
        Bundle bundle = new Bundle();
        // The id goes under FLOW_GROUP_ID and the whole conversation under the "conversation" key,
        // so GXConversation must be Serializable for this to work.
        bundle.putSerializable(FLOW_GROUP_ID, conversation.getId());
        bundle.putSerializable("conversation", conversation);
        bundle.putString(TITLE, conversation.getTitle());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This runs on every stop, not only on finish, so leaving the screen briefly also clears
        // the unread count.
        GXClient.getInstance().getConversationManager().clearConversationUnread(conversation);
    }
}
