/*
 * Both lists start empty, so a reader sees null only if a setter was given null. The getters
 * return the live lists, not copies.
 */
package com.eltetec.app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The getGeoTraceLog reply: one user's trace points and sign records. A list missing from the
 * reply stays empty.
 */
public class TraceInfo {
    private List<TraceItem> traceItems = new ArrayList<>();
    private ArrayList<Sign> signs = new ArrayList<>();

    public List<TraceItem> getTraceItems() {
        return traceItems;
    }

    /**
     * Replaces the list instead of copying from it, so later changes to the caller's list show up
     * here.
     */
    public void setTraceItems(List<TraceItem> traceItems) {
        this.traceItems = traceItems;
    }

    public ArrayList<Sign> getSigns() {
        return signs;
    }

    public void setSigns(ArrayList<Sign> signs) {
        this.signs = signs;
    }
}
