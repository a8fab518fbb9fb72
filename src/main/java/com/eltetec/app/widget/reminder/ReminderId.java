/*
 * Integer codes that tell reminder kinds apart, with -1 reserved for invalid.
 */
package com.eltetec.app.widget.reminder;

/**
 * Reminder ids.
 */
public class ReminderId {

    public final static int INVALID = -1;

    public final static int SESSION = 0;

    public final static int CONTACT = 1;
}
