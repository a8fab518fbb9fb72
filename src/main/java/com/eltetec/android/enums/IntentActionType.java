/*
 * Intent action kinds: chats, server port setup, trace retrieval and location views.
 */
package com.eltetec.android.enums;

/**
 * Descriptions: 不同Action的type类型
 */
public enum IntentActionType {
    AT_SINGLE_CHAT,
    AT_GROUP_CHAT,
    AT_FLOW_CHAT,
    AT_SET_SER_PORT,
    AT_GET_TRACE,
    AT_SHOW_LOCATION,
    AT_SHOW_SUBORDINATE_LOCATION
}
