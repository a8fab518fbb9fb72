/*
 * Builds an Intent for a given action type; params is varargs, so callers may pass none.
 */
package com.eltetec.android.listener;

import android.content.Context;
import android.content.Intent;

import com.eltetec.android.enums.IntentActionType;

public interface GXIntentAction {
    public Intent getIntent(Context context, IntentActionType actionType, String... params);
}
