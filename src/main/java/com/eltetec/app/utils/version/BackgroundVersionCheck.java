/*
 * Silent update path. Constructing the object immediately runs a BackGround check, and handle then
 * makes sure a complete APK for the server's build is stored locally, resuming a partial download
 * on a daemon thread. The local file name, versionCode and size of the build being fetched are
 * kept in the shared VERSION_CHECK preferences. While those three still match, a later check
 * continues the same file instead of starting over.
 */
package com.eltetec.app.utils.version;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import cn.droidlover.xdroidmvp.cache.SharedPref;

import com.eltetec.app.R;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.UUID;

public class BackgroundVersionCheck extends AbstractVersionCheck {
    public BackgroundVersionCheck(Context context) {
        super(context);
        new checkVerAsy(VersionCheckType.BackGround).execute();
    }

    @Override
    protected boolean accept(VersionCheckType versionCheckType) {
        return VersionCheckType.BackGround == versionCheckType;
    }

    @Override
    protected void handle(String serviceFileName, String serviceVersion, int serviceCode, int serviceFileSize) throws Exception {

        showNewVersionNotification(serviceFileName, serviceVersion, serviceCode, serviceFileSize);

        SharedPref util = getSharedPreferencesUtil();
        File f;
        // A new UUID-prefixed file name is chosen when the stored name does not end with
        // _<version> or the stored code or size differs. For example, stored name x_2.3 with
        // server version 2.3 and a matching code and size keeps the old file.
        if (!util.getString(AbstractVersionCheck.VERSION_NAME, "").endsWith(
                "_" + serviceVersion)
                || util.getInt(AbstractVersionCheck.CODE, 0) != serviceCode
                || util.getInt(SIZE, 0) != serviceFileSize) {
            f = FileUtil.createApkFile(UUID.randomUUID().toString() + "_"+serviceVersion);
            // The name, code and size are saved before any bytes arrive, so an interrupted
            // download is found under the same name next time.
            util.put(AbstractVersionCheck.VERSION_NAME, f.getName());
            util.put(AbstractVersionCheck.CODE, serviceCode);
            util.put(SIZE, serviceFileSize);
            if(f != null && !f.exists()){
                f.createNewFile();
            }
        }
        File localFile = FileUtil.createApkFile(util.getString(AbstractVersionCheck.VERSION_NAME, ""));
        // Downloads when the file is missing or its length differs from the server size. For
        // example, a 3,000,000-byte file against a size of 5,000,000 resumes at byte 3,000,000.
        if (localFile == null || !localFile.exists()
                || localFile.length() != serviceFileSize) {
            DownApkBackground(serviceFileName,
                    util.getString(AbstractVersionCheck.VERSION_NAME, ""));
        }


    }

    /**
     * Makes sure the target file exists, then returns at once while a thread does the transfer.
     * handle never waits for it, and a failure is never reported back.
     */
    public void DownApkBackground(final String serviceFileName, final String locFileName) throws Exception {

        final File localFile = FileUtil.createApkFile(locFileName);
        if(localFile == null){
            return;
        }
        if(!localFile.exists()){
            localFile.createNewFile();
        }

        Thread t = new Thread() {
            @Override
            public void run() {
                boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment
                        .getExternalStorageState()); // 判断sd卡是否存在
                long startSize = 0;

                // Without mounted external storage nothing is downloaded, and the file keeps its
                // current length.
                if (sdCardExist) {

                    // 断点续传：从本地已写入的长度继续下载
                    startSize = localFile.length();

                    HttpURLConnection conn = null;
                    InputStream in = null;
                    RandomAccessFile out = null;

                    try {
                        URL serverUrl = new URL(regUrl(getContext(), R.string.inside_app_download_url)
                                + serviceFileName);
                        conn = (HttpURLConnection) serverUrl.openConnection();

                        /** 设置连接参数 **/
                        conn.setConnectTimeout(30 * 1000);
                        conn.setReadTimeout(30 * 1000);
                        conn.setRequestMethod("GET");
                        conn.setRequestProperty("Connection", "close");
                        conn.setRequestProperty("x-client", "Android");
                        conn.setRequestProperty("range", "bytes="
                                + startSize + "-");
                        conn.setDoOutput(false);
                        conn.setDoInput(true);

                        conn.connect();
                        Log.d("Fengs", "start:" + DateUtil.dateToString(new Date()));

                        // The range header asks only for the bytes after those already on disk.
                        // Only a 206 reply is written; a 200 or any other status leaves the file
                        // untouched.
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {

                            in = conn.getInputStream();

                            out = new RandomAccessFile(
                                    localFile, "rw");
                            // Seeking to the old length puts the new bytes after the existing ones
                            // instead of over the start of the file.
                            out.seek(startSize);
                            byte[] b = new byte[20 * 1024];
                            int len;
                            while ((len = in.read(b)) != -1) {
                                out.write(b, 0, len);
                                try {
                                    // Pauses one second after each read of up to 20 KB, which caps
                                    // the transfer at about 20 KB per second.
                                    sleep(1000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            Log.d("Fengs", "end:" + DateUtil.dateToString(new Date()));
                        }

                    } catch (IOException e) {
                        if (conn != null) {
                            conn.getHeaderField("x-time-out");
                        }
                    } finally {

                        try {
                            if (in != null) {
                                in.close();
                            }
                            if (out != null) {
                                out.close();
                            }
                            if (conn != null) {
                                conn.disconnect();
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        };
        // The thread is marked daemon, so it does not hold the runtime open. An interrupted
        // transfer leaves a partial file that a later check resumes.
        t.setDaemon(true);
        t.setName("DownApkBackground");
        t.start();


    }
}
