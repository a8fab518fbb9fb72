/*
 * One-method callback passing a url, path and name after an image download succeeds.
 */
package com.eltetec.app.widget.browser;

public interface DownloadImgListener {

    void onSuccessDownloadImg(String url, String path, String name);
}
