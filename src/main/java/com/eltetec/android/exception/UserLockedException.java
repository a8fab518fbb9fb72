/*
 * ImException for a locked user; it carries no message or cause.
 */
package com.eltetec.android.exception;

/**
 * Descriptions: 用户已被锁定
 */
public class UserLockedException extends ImException {

    public UserLockedException() {
    }
}
