/*
 * Bundles the five arguments of JsBridge.startImageShowActivity into a Runnable, so the call can
 * be handed on and made later, when run is called.
 */
package com.eltetec.android.h5;

import java.util.ArrayList;

public final class ShowImPhotoTask implements Runnable {
    private final JsBridge jsBridge;
    /**
     * The lists are kept by reference, not copied, so any change made to them before run executes
     * is what the call sees.
     */
    private final ArrayList thumbFileIds;
    private final ArrayList fileIds;
    private final ArrayList fileNames;
    private final ArrayList fileDescList;
    private final int index;

    public ShowImPhotoTask(JsBridge jsBridge, ArrayList thumbFileIds, ArrayList fileIds, ArrayList fileNames, ArrayList fileDescList, int index){
        this.jsBridge = jsBridge;
        this.thumbFileIds = thumbFileIds;
        this.fileIds = fileIds;
        this.fileNames = fileNames;
        this.fileDescList = fileDescList;
        this.index = index;
    }

    @Override
    public final void run() {
        JsBridge.startImageShowActivity(this.jsBridge, this.thumbFileIds, this.fileIds, this.fileNames, this.fileDescList, this.index);
    }
}
