/*
 * Kinds of matched message text: phone number, web address or email address.
 */
package com.eltetec.app.widget.message.view;

public enum ImMsgClickPopItemType {
    /**
     * 电话
     */
    PHONE,
    /**
     * 网址
     */
    WEBSIT,
    /**
     * 邮箱
     */
    EMAIL;

}
