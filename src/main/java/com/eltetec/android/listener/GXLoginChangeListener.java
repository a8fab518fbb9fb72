/*
 * Notified when the user logs in or out; neither call carries any data.
 */
package com.eltetec.android.listener;

public interface GXLoginChangeListener {
    public void login();
    public void logOut();
}
