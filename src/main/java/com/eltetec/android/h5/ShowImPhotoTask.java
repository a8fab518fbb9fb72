package com.eltetec.android.h5;

import java.util.ArrayList;

public final class ShowImPhotoTask implements Runnable {
    private final JsBridge jsBridge;
    private final ArrayList list1;
    private final ArrayList list2;
    private final ArrayList list3;
    private final ArrayList list4;
    private final int index;

    public ShowImPhotoTask(JsBridge jsBridge, ArrayList list, ArrayList list2, ArrayList list3, ArrayList list4, int i){
        this.jsBridge = jsBridge;
        this.list1 = list;
        this.list2 = list2;
        this.list3 = list3;
        this.list4 = list4;
        this.index = i;
    }

    @Override
    public final void run() {
        JsBridge.lambdaShowImPhoto(this.jsBridge, this.list1, this.list2, this.list3, this.list4, this.index);
    }
}
