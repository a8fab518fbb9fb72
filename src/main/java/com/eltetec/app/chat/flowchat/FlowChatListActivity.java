/*
 * A concrete conversation list for one workflow group. The group key is the launching
 * conversation's id and the toolbar shows that conversation's title; start carries both as intent
 * extras. Each time the screen stops, the unread count of the launching conversation is cleared.
 */
package com.eltetec.app.chat.flowchat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.eltetec.android.GXClient;
import com.eltetec.android.model.GXConversation;

public class FlowChatListActivity extends AbstractRecentTopChatActivity {


    public static final String FLOW_GROUP_ID = "FLOW_GROUP_ID";
    public static final String TITLE = "title";

    @Override
    protected String getTopName() {
        return getIntent().getStringExtra(TITLE);
    }

    @Override
    protected String getParentType() {
        return getIntent().getStringExtra(FLOW_GROUP_ID);
    }

    public static void start(Context context, GXConversation conversation) {
        Intent intent = new Intent(context, FlowChatListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(FLOW_GROUP_ID, conversation.getId());
        bundle.putSerializable(CONVERSATION, conversation);
        bundle.putString(TITLE, conversation.getTitle());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, not only when the screen closes, so unread state is reset whenever
        // the user leaves the list.
        GXClient.getInstance().getConversationManager().clearConversationUnread(conversation);
    }
}
