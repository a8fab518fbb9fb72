/*
 * Builds and creates on-disk locations for chat photos, voice recordings, received files, avatars
 * and H5 downloads under ROOT_NODE, and routes download listeners to the download job executor.
 * Per-user paths join ROOT_NODE, the current user's id from getUserIdDirs and a fixed relative
 * segment. Each create method makes the directory if it is missing and then passes the requested
 * name through resolveInDir, which rejects names that land outside that directory. A single shared
 * instance is handed out by getInstance.
 */
package com.eltetec.base.service;

import android.os.Environment;

import com.eltetec.android.GXOptions;
import com.eltetec.android.listener.DownloadFileListener;
import com.eltetec.android.utils.GXStringUtils;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.file.download.DownloadFileJobExecutor;

import java.io.File;
import java.io.IOException;

public class GXFileService {
    /**
     * Path segments, joined below with the platform separator into relative directories such as
     * im/photo/send.
     */
    public final static String RECORD_NODE = "record";
    public final static String SEND_NODE = "send";
    public final static String RECEIVE_NODE = "receive";
    public final static String EXT_NODE = "ext";
    public final static String PHOTO_NODE = "photo";
    public final static String IM_NODE = "im";
    public final static String FILE_NODE = "file";
    public final static String FILE_TEMP_NODE = "fileTemp";
    public final static String LOG_NODE = "logcat";
    public final static String ICON = "icon";
    /**
     * Evaluated once when the class loads, so it reflects the external storage directory at that
     * moment.
     */
    public final static String ROOT_NODE = Environment
            .getExternalStorageDirectory() + File.separator + GXOptions.APP_CACHE_DIR;

    private static final String PHOTO = IM_NODE + File.separator + PHOTO_NODE;

    /**
     * With "/" as separator this is im/photo/receive; the sibling constants follow the same
     * pattern, so FILE_RECORD is im/file/record.
     */
    private static final String PHOTO_RECEIVED = PHOTO + File.separator
            + RECEIVE_NODE;
    private static final String PHOTO_SEND = PHOTO + File.separator + SEND_NODE;

    private static final String PHOTO_ICON = PHOTO + File.separator + ICON;
    private static final String FILE = IM_NODE
            + File.separator + FILE_NODE;
    private static final String FILE_RECEIVED = FILE + File.separator
            + RECEIVE_NODE;
    private static final String FILE_SEND = FILE + File.separator + SEND_NODE;

    private static final String FILE_RECORD = FILE + File.separator
            + RECORD_NODE;

    /**
     * Shared instance, created on the first getInstance call.
     */
    private static GXFileService gxFileService;
    private GXService gxService;

    private GXFileService(GXService gxService) {
        this.gxService = gxService;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the gxService passed
     * on any later call is ignored and the first one stays in use.
     */
    public synchronized static GXFileService getInstance(GXService gxService) {
        if (gxFileService == null) {
            gxFileService = new GXFileService(gxService);
        }
        return gxFileService;
    }

    /**
     * 添加下载监听
     */
    public void addDownloadFileListener(DownloadFileListener downloadFileListener) {
        // Listeners are registered on the executor the job manager holds under DOWNLOAD_FILE_JOB;
        // the cast throws ClassCastException if an executor of another type is registered there.
        DownloadFileJobExecutor executor = (DownloadFileJobExecutor) gxService.getJobManager().
                getJobExecutor("DOWNLOAD_FILE_JOB");
        executor.addDownloadFileListener(downloadFileListener);
    }

    /**
     * 移除下载监听
     */
    public void removeDownloadFileListener(DownloadFileListener downloadFileListener) {
        DownloadFileJobExecutor executor = (DownloadFileJobExecutor) gxService.getJobManager().
                getJobExecutor("DOWNLOAD_FILE_JOB");
        executor.removeDownloadFileListener(downloadFileListener);
    }

    /**
     * 获取用户id
     *
     * @return 加上分隔符的id
     */
    private String getUserIdDirs() {
        // An empty id gives "", so paths fall back to directories shared directly under ROOT_NODE;
        // otherwise id 42 yields "/42", making ROOT_NODE/42/im/photo/send.
        String userId = gxService.getUserService().getUserInfo().getUserId();
        if (GXStringUtils.isEmpty(userId)) return "";
        return File.separator + userId;
    }

    /**
     * 在指定目录下生成文件，文件必须位于该目录之内
     */
    private static File resolveInDir(File dir, String name) {
        // Built from the absolute path and then compared in canonical form, so ".." segments and
        // symbolic links are resolved before the check.
        File file = new File(dir.getAbsolutePath() + File.separator + name);
        try {
            // The trailing separator keeps a sibling such as "send2" from matching the base
            // "send". Example: "a.jpg" passes, "../x.jpg" resolves to the parent and is rejected,
            // and an empty name canonicalizes to the directory itself, which lacks the trailing
            // separator, so it is rejected too.
            String base = dir.getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(base)) {
                throw new IllegalArgumentException("Invalid file name: " + name);
            }
        } catch (IOException e) {
            // Canonicalization failures are rethrown unchecked, and the create methods' catch
            // blocks turn them into a null result.
            throw new IllegalArgumentException(e);
        }
        return file;
    }


    public File createImPhotoSendFile(String photoName) {
        try {
            String rootPath = ROOT_NODE + getUserIdDirs() + File.separator + PHOTO_SEND;
            File mediaStorageDir = new File(rootPath);

            // 目录不存在时创建
            if (!mediaStorageDir.exists()) {
                // mkdirs also creates missing parents, such as the per-user directory.
                mediaStorageDir.mkdirs();
            }
            return resolveInDir(mediaStorageDir, photoName);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Resolves into the same record directory as createImAudio, but returns null on failure
     * without logging.
     */
    public File createImAudioSendFile(String fileName) {
        try {
            String rootPath = ROOT_NODE + getUserIdDirs() + File.separator + FILE_RECORD;
            File mediaStorageDir = new File(rootPath);

            // 目录不存在时创建
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
            return resolveInDir(mediaStorageDir, fileName);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 生成IM接收图片的文件路径和文件名称
     *
     * @return 生成的文件
     */
    public File createImPhotoReceiveFile(String photoName) {
        try {
            File mediaStorageDir = new File(ROOT_NODE + getUserIdDirs() + File.separator + PHOTO_RECEIVED);

            // 目录不存在时创建
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
            return resolveInDir(mediaStorageDir, photoName);
        } catch (Exception e) {
            LoggerUtil.e(e.getMessage());
            return null;
        }
    }

    /**
     * 创建自己的录音文件
     */
    public File createImAudio(String fileName) {
        try {
            File mediaStorageDir = new File(ROOT_NODE + getUserIdDirs() + File.separator + FILE_RECORD);

            // 目录不存在时创建
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
            return resolveInDir(mediaStorageDir, fileName);
        } catch (Exception e) {
            LoggerUtil.e(e.getMessage());
            return null;
        }
    }

    /**
     * 创建通用的文件接受的文件路径
     */
    public File createImReceiveFile(String fileName) {
        try {
            File mediaStorageDir = new File(ROOT_NODE + getUserIdDirs() + File.separator + FILE_RECEIVED);

            // 目录不存在时创建
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
            return resolveInDir(mediaStorageDir, fileName);
        } catch (Exception e) {
            e.printStackTrace();
            LoggerUtil.e(e.getMessage());
            return null;
        }
    }

    /**
     * 创建IM用户头像存储路径
     *
     * @param photoName 头像存储名称
     * @return 在sdcard文件系统中的文件
     */
    public File createImAvatarFile(String photoName) {
        try {
            String rootPath = ROOT_NODE + getUserIdDirs();
            // Avatars go to im/photo/icon under the user's directory.
            File mediaStorageDir = new File(rootPath + File.separator + PHOTO_ICON);

            // 目录不存在时创建
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
            return resolveInDir(mediaStorageDir, photoName);
        } catch (Exception e) {
            e.printStackTrace();
            LoggerUtil.e(e.getMessage());
            return null;
        }
    }


    /**
     * Has no catch block, so an IllegalArgumentException from resolveInDir, or any other failure,
     * reaches the caller instead of becoming null.
     */
    public File createExtPhotoFile(String photoName) {
        File mediaStorageDir = new File(ROOT_NODE + getUserIdDirs() + File.separator + PHOTO_NODE + File.separator + EXT_NODE);

        // 目录不存在时创建
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        return resolveInDir(mediaStorageDir, photoName);
    }

    /**
     * 创建H5的文件下载存储路径
     */
    public File createH5FilePath(String fileName) {
        try {
            // H5 downloads omit the user id, so all users share ROOT_NODE/file.
            File mediaStorageDir = new File(ROOT_NODE + File.separator + FILE_NODE);

            // 目录不存在时创建
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
            return resolveInDir(mediaStorageDir, fileName);
        } catch (Exception e) {
            LoggerUtil.e(e.getMessage());
            return null;
        }
    }

    /**
     * 创建H5的文件下载缓存路径
     */
    public File createH5TempFile(String fileName) {
        try {
            // The temp directory is nested inside the H5 file directory, at
            // ROOT_NODE/file/fileTemp.
            File mediaStorageDir = new File(ROOT_NODE + File.separator + FILE_NODE + File.separator + FILE_TEMP_NODE);

            // 目录不存在时创建
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
            return resolveInDir(mediaStorageDir, fileName);
        } catch (Exception e) {
            LoggerUtil.e(e.getMessage());
            return null;
        }
    }

}
