/*
 * Ordered list of the actions in one group, filled by addAction.
 */
package com.eltetec.android.h5.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组操作项，ActionPopup 在组与组之间画分割线
 */
public class ActionGroup {

    /**
     * Starts empty, so getActions never returns null; it returns this same list, so changes made
     * to it change the group.
     */
    private List<Action> actions = new ArrayList<Action>();

    public void addAction(Action action) {
        actions.add(action);
    }

    public List<Action> getActions() {
        return actions;
    }

    /**
     * True when at least one action of the group is not hidden.
     */
    public boolean hasVisibleItem() {
        // Disabled actions still count as visible; an empty group returns false.
        for (Action action : actions) {
            if (!action.isHidden()) {
                return true;
            }
        }
        return false;
    }
}
