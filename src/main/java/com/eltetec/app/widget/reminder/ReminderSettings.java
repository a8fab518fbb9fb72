/*
 * Caps the displayed unread count at 99, so a count of 150 shows as 99.
 */
package com.eltetec.app.widget.reminder;

/**
 * Reminder settings
 */
public class ReminderSettings {
    public final static int MAX_UNREAD_SHOW_NUMBER = 99;

    public static int unreadMessageShowRule(int unreadMessageNum){
        return Math.min(MAX_UNREAD_SHOW_NUMBER,unreadMessageNum);
    }
}
