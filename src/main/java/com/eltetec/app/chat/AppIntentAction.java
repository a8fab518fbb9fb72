/*
 * Turns an IntentActionType into an Intent aimed at the matching screen: single, flow and group
 * chat, server port settings, location display, subordinate locations on a map, or a geo trace.
 * The chat cases copy conversation ids from params into extras; the other cases only set the
 * target class.
 */
package com.eltetec.app.chat;

import android.content.Context;
import android.content.Intent;

import com.eltetec.android.enums.IntentActionType;
import com.eltetec.android.listener.GXIntentAction;
import com.eltetec.app.chat.flowchat.FlowChatActivity;
import com.eltetec.app.chat.groupchat.GroupChatActivity;
import com.eltetec.app.chat.singlechat.ChatActivity;
import com.eltetec.app.functions.trace.MarkerClusterActivity;
import com.eltetec.app.functions.trace.SingleGeoTraceActivity;
import com.eltetec.app.login.devset.SettingSerPortActivity;
import com.eltetec.app.widget.location.ShowLocationActivity;

public class AppIntentAction implements GXIntentAction {

    @Override
    public Intent getIntent(Context context, IntentActionType actionType, String... params) {

        Intent intent = new Intent();

        switch (actionType) {
            case AT_SINGLE_CHAT:
                intent.setClass(context, ChatActivity.class);
                // Only params[0] is used; null or empty params leave the intent without
                // CONVERSATION_ID.
                if(params != null && params.length >= 1) {
                    intent.putExtra("CONVERSATION_ID", params[0]);
                }
                break;

            case AT_FLOW_CHAT:
                intent.setClass(context, FlowChatActivity.class);
                // Flow chat needs both ids together: with a single param such as {"c1"}, neither
                // extra is set and the intent carries no CONVERSATION_ID at all.
                if(params != null && params.length >= 2) {
                    intent.putExtra("CONVERSATION_ID", params[0]);
                    intent.putExtra("CONVERSATION_COMP_ID", params[1]);
                }
                break;

            case AT_GROUP_CHAT:
                intent.setClass(context, GroupChatActivity.class);
                if(params != null && params.length >= 1) {
                    intent.putExtra("CONVERSATION_ID", params[0]);
                }
                break;

            case AT_SET_SER_PORT:
                intent.setClass(context, SettingSerPortActivity.class);
                break;

            case AT_SHOW_LOCATION:
                intent.setClass(context, ShowLocationActivity.class);
                break;

            case AT_SHOW_SUBORDINATE_LOCATION:
                intent.setClass(context, MarkerClusterActivity.class);
                break;

            case AT_GET_TRACE:
                intent.setClass(context, SingleGeoTraceActivity.class);
                break;

            // Any other action type returns an Intent with no component set.
            default:
                break;
        }

        return intent;
    }
}
