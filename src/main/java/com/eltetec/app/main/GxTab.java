/*
 * Mutable holder that pairs a bottom tab's label and icon Bitmap with the Fragment it shows; it
 * has no logic, and unset fields stay null.
 */
package com.eltetec.app.main;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

/**
 * One bottom tab of the main screen: its name, icon and page.
 */
public class GxTab {
    private String name;
    private Bitmap icon;
    private Fragment fragment;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public Fragment getFragment() {
        return fragment;
    }

    /**
     * Keeps the given Fragment instance, so a tab shows the same page object until it is replaced.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}
