package com.eltetec.android.h5.view.photo.zip;

import java.io.File;

/**
 * 图片压缩 listener
 **/
public interface OnCompressListener {
    /**
     * 开始
     */
    void onStart();

    /**
     * 压缩成功
     *
     * @param file
     */
    void onSuccess(File file);

    /**
     * 压缩失败
     *
     * @param e
     */
    void onError(Throwable e);
}
