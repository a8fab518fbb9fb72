/*
 * Three avatar states: initial, not yet set, and set.
 */
package com.eltetec.android.enums;

/**
 *Description: 头像状态
 */
public enum GXAvatarStatus {
    INIT,NOT_SET,SET
}
