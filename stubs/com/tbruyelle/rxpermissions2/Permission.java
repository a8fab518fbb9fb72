// Stand-in for the RxPermissions library (not served by any registry): only the members this app calls.
package com.tbruyelle.rxpermissions2;

/**
 * The answer for one permission.
 */
public class Permission {

    public final String name;
    public final boolean granted;
    /**
     * For a denied permission: true when the system would still ask again, false when the user
     * chose never to be asked.
     */
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
