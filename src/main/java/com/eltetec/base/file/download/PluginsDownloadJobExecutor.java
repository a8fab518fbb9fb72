/*
 * Downloads plugin zip archives on pooled worker tasks, unpacks them into each plugin's production
 * directory and reports progress, success and failure. load() rebuilds one DownloadTask for every
 * stored GXImPlugin whose DOWNLOADING column is true, and addTask queues a new one;
 * getMaxWorkingTasks lets only one run at a time. Each task's run first waits for a plugin
 * negotiation callback, marks the plugin record, then either unpacks a matching bundled asset or
 * fetches the zip over HTTP into the cache and extracts it. All state changes go through init,
 * pluginsProcess, finish and fireTransferFailed, which update the PluginDownStatusUtil singleton
 * and fire the plugin service listeners.
 */
package com.eltetec.base.file.download;

import com.eltetec.android.GXOptions;
import com.eltetec.android.invoke.InvokeCallback;
import com.eltetec.android.model.GXPlugins;
import com.eltetec.android.utils.GXStringUtils;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.android.utils.PluginDownStatus;
import com.eltetec.android.utils.PluginDownStatusUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.db.GXEntityService;
import com.eltetec.base.db.PersistException;
import com.eltetec.base.db.entity.GXImPlugin;
import com.eltetec.base.db.entity.GXImPluginId;
import com.eltetec.base.job.AbstractPoolJobExecutor;
import com.eltetec.base.job.PoolTask;
import com.eltetec.base.job.TaskExecutionException;
import com.eltetec.base.utils.FileUtils;
import com.eltetec.base.utils.QueryWhereUtil;
import com.eltetec.base.utils.ZipUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class PluginsDownloadJobExecutor extends AbstractPoolJobExecutor {

    public static final String KEY = "PLUGINS_DOWNLOAD_JOB";

    /**
     * Handles one plugin; taskService is set by initialize and isInitialized reports whether that
     * happened, while run reads both taskService and the outer gxService.
     */
    private class DownloadTask implements PoolTask {

        private GXService taskService;
        /**
         * Set by cancel() and polled at fixed points in run (before connecting, after each network
         * chunk, before each zip entry); a cancel ends run at the next check and leaves any
         * partial zip or extracted tree in place.
         */
        private AtomicBoolean cancelled = new AtomicBoolean(false);

        private GXPlugins plugin;

        private DownloadTask(GXPlugins plugin) {
            this.plugin = plugin;
        }

        /**
         * Joins instance and plugin id with a dash, so instance "a" and id "p1" give "a-p1".
         */
        public String getTaskId() {
            return plugin.getInstance() + "-" + plugin.getId();
        }

        public String getTaskDescription() {
            return "应用程序下载 " + getTaskId();
        }

        public void initialize(GXService gxService) {
            this.taskService = gxService;
        }

        public void reset() {
        }

        /**
         * Logs the message, then publishes failure; fireTransferFailed sets FAIL only for a
         * TaskExecutionException (a null passed here would also be dereferenced by the instanceof
         * check harmlessly), so other throwables are only logged. Returns true only for
         * TaskExecutionException.
         */
        public boolean onError(Throwable t) {
            if(t != null && t.getMessage() != null){
                LoggerUtil.e("plugin download error :" + t.getMessage());
            }
            fireTransferFailed(plugin, t);
            return t instanceof TaskExecutionException;
        }

        public void cleanup() {
        }

        public boolean isInitialized() {
            return taskService != null;
        }

        public void cancel() {
            cancelled.set(true);
        }

        public void onCancelFromQueue() {
        }

        /**
         * copy输入流到目标文件file
         */
        private void copyStreamToFile(InputStream is, File file , long time) throws IOException {
            boolean suc = false;
            FileOutputStream os = null;
            try {
                os = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                // read returns -1 only at end of stream, so a zero-byte read keeps the loop going.
                int n = is.read(buffer);
                while (n >= 0) {
                    os.write(buffer, 0, n);
                    n = is.read(buffer);
                }
                suc = true ;
                os.flush();
            } finally {
                if (os != null) {
                    os.close();
                }
                is.close();
            }
            if( suc ){
                file.setLastModified( time ) ;
            }
        }

        /**
         * 获取文件MD5内容
         */
        private MessageDigest createMessageDigest(File file) {
            InputStream is = null;
            MessageDigest md = null;
            try {
                md = MessageDigest.getInstance("MD5");
                if (file == null) {
                    return md;
                }
                is = new FileInputStream(file);
                byte[] buffer = new byte[8192];
                int n = is.read(buffer);
                while (n >= 0) {
                    md.update(buffer, 0, n);
                    n = is.read(buffer);
                }
            } catch (NoSuchAlgorithmException nsae) {
                return null;
            } catch (IOException ioe) {
                //ignored
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ioe2) {
                        ioe2.printStackTrace();
                    }
                }
            }
            return md;
        }


        /**
         * 0 while negotiation is pending, 1 on success, 2 on failure; recreated at the start of
         * every run so a previous result is never reused.
         */
        private AtomicInteger flag ;

        public void run() {

            flag = new AtomicInteger(0);
            // On failure the callback calls this task's onError with a TaskExecutionException
            // before throwing it, so listeners receive the FAIL event even though run itself just
            // returns.
            gxService.getPluginService().pluginNegotiate(plugin, new InvokeCallback<JSONObject>() {

                @Override
                public void onSuccess(JSONObject data) {
                    //方法回调
                    LoggerUtil.i("onSuccess: 协商成功")  ;
                    LoggerUtil.i("url = " + plugin.getDownloadUrl() + ", fileId = " + plugin.getFileId());
                    flag.set(1);

                }

                @Override
                public void onError(Throwable t) {
                    //方法执行失败回调
                    LoggerUtil.i("onError: 协商失败");
                    flag.set(2);
                    TaskExecutionException te = new TaskExecutionException("协商失败") ;
                    DownloadTask.this.onError( te ) ;
                    throw te ;
                }

            });

            // wait until the negotiation callback has set the result
            while (true) {

                // Any value other than 1 or 2 keeps the loop going; the flag is atomic so the
                // callback thread's write is seen here.
                if (flag.get() == 1 || flag.get() == 2) {
                    break;
                }
            }


            LoggerUtil.i("TAG flag = " + flag);

            // Failure was already reported from the callback, so nothing more is done.
            if (flag.get() == 2) {
                return;
            }

            LoggerUtil.i("plugin download run: 下载线程启动 " + getTaskId());

            GXImPluginId imPlugunId = new GXImPluginId(plugin.getId(), plugin.getOrgId(), plugin.getInstance());

            // The record is given true before any work and false only after a successful install
            // (bundled asset or extracted zip); every failure, cancel or early return leaves it at
            // true.
            taskService.getPluginService().setPluginsDownloaded(imPlugunId, plugin.getFileId(), true);

            // Becomes true only after extraction succeeded, so a failed or cancelled download
            // keeps its zip in the cache until the next attempt deletes it.
            boolean deleteCache = false;
            File file = null;
            RandomAccessFile raf = null;
            InputStream in = null;
            HttpURLConnection connection = null;
            // Publishes DOWNLOADING and fires pluginDownloadInit before choosing the bundled or
            // network path, so both paths start from the same reported state.
            init( plugin ) ;
            try  {
                // A bundled asset matching the plugin id and file id is unpacked and reported as
                // finished without any network access.
                if (isLocalPlugin(plugin)) {
                    taskService.getPluginService().setPluginsDownloaded(imPlugunId, plugin.getFileId(), false);
                    finish(plugin);
                    LoggerUtil.i("use local plugin");
                    return;
                }

                // Always starts at 0 because any existing cache file is deleted below, so each
                // download writes from the beginning.
                long randomAccessFilePointer = 0;
                String urlStr = plugin.getDownloadUrl();
                LoggerUtil.i("download url = " + urlStr);

                // An empty URL only sets the cancel flag and returns; no failure event is fired,
                // so the reported status stays DOWNLOADING from init.
                if (GXStringUtils.isEmpty(urlStr)) {
                    cancel();
                    return;
                }

                // If the cache directory cannot be created the task returns silently, again
                // without a failure event.
                File fileDir = new File(gxService.getGxClient().getContext().getCacheDir() + File.separator + "gx_plugins_cache");
                if (!fileDir.exists()) {
                    if (!fileDir.mkdirs()) {
                        return;
                    }
                }

                // Cache name is orgId_id.zip, e.g. org "o1" and id "p1" give "o1_p1.zip".
                file = new File(fileDir.getAbsolutePath() + File.separator + plugin.getOrgId() + "_" + plugin.getId() + ".zip");
                if (file.exists()) {
                    file.delete();
                }

                raf = new RandomAccessFile(file, "rw");
                raf.seek(randomAccessFilePointer);
                URL url = new URL(urlStr);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                // The plugin's instance id is sent as a request header with every download.
                connection.setRequestProperty("X-Exsys-InstanceId", plugin.getInstance());
                connection.setDoInput(true);
                connection.setUseCaches(false);

                // Checked before getResponseCode, which is what actually sends the request.
                if (cancelled.get()) {
                    return;
                }

                int responseCode = connection.getResponseCode();
                // Any status other than 200 is logged and reported through fireTransferFailed with
                // null, which sets FAIL.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    in = new BufferedInputStream(connection.getInputStream());
                    int len = -1;
                    byte[] b = new byte[20480];
                    long lastFire = -1;
                    while ((len = in.read(b)) != -1) {
                        raf.write(b, 0, len);
                        randomAccessFilePointer += len;
                        // The first chunk always fires progress, later chunks only once at least
                        // 1500 ms have passed, e.g. chunks at 0, 700 and 1600 ms fire at 0 and
                        // 1600.
                        if (lastFire == -1 || System.currentTimeMillis() - lastFire >= 1500) {
                            // Total is Content-Length when positive; otherwise it equals the bytes
                            // read so far, e.g. 40960 read of unknown length reports (40960,
                            // 40960).
                            pluginsProcess(plugin, connection.getContentLength() > 0 ? connection.getContentLength() : randomAccessFilePointer, randomAccessFilePointer);
                            lastFire = System.currentTimeMillis();
                            LoggerUtil.d("job:" + plugin.getName() + ":" + randomAccessFilePointer);
                        }

                        if (cancelled.get()) {
                            return;
                        }
                        // The pointer already includes this chunk, so only reads while the running
                        // total is under 200 bytes are logged as text.
                        if (randomAccessFilePointer < 200) {
                            LoggerUtil.d("打印结果：" + new String(b, 0, len));
                        }
                    }


                    // Closed and cleared before ZipFile opens the file so all bytes are on disk
                    // and the finally block does not close it again.
                    raf.close();
                    raf = null;
                    ZipFile zipFile = null;
                    try {
                        zipFile = new ZipFile(file);
                    } catch (IOException e) {
                        // An unreadable archive becomes a TaskExecutionException, which is not an
                        // IOException and so passes the outer catch and leaves run.
                        throw new TaskExecutionException(e.getMessage(), e);
                    }
                    // The previous install is removed before extraction, so the root only ever
                    // holds files from this archive.
                    FileUtils.deleteDir(gxService.getPluginService().getProdPluginsRoot(imPlugunId));
                    File sdCardRoot = new File(taskService.getPluginService().getProdPluginsRoot(imPlugunId));
                    sdCardRoot.mkdirs();

                    try {
                        // Canonical paths resolve ".." and links, so an entry "../x" under root
                        // /r/p resolves to /r/x and is rejected; requiring the separator after the
                        // root also keeps /r/p2 from matching /r/p.
                        String rootCanonical = sdCardRoot.getCanonicalPath();
                        Enumeration<? extends ZipEntry> en = zipFile.entries();
                        while (en.hasMoreElements()) {
                            // Returning here still closes the zip in the finally block but leaves
                            // a partly extracted tree.
                            if (cancelled.get()) {
                                return;
                            }
                            ZipEntry entry = en.nextElement();
                            String path = entry.getName().replace('/', File.separatorChar);
                            path = taskService.getPluginService().getProdPluginsRoot(imPlugunId) + File.separator + path;

                            String entryCanonical = new File(path).getCanonicalPath();
                            if (!entryCanonical.equals(rootCanonical)
                                    && !entryCanonical.startsWith(rootCanonical + File.separator)) {
                                LoggerUtil.e("Zip entry outside of plugin root: " + entry.getName());
                                throw new IOException("Zip entry outside of plugin root: " + entry.getName());
                            }

                            if (entry.isDirectory()) {
                                File fObj = new File(path);
                                fObj.mkdirs();
                                if (!fObj.exists() || !fObj.isDirectory()) {
                                    LoggerUtil.e("Create directory failed");
                                    throw new IOException("Create directory failed");
                                }
                            } else {
                                File outFile = new File(path);
                                // Parent directories are created per file because an archive may
                                // list files without their directory entries.
                                outFile.getParentFile().mkdirs();
                                InputStream is = zipFile.getInputStream(entry);
                                copyStreamToFile(is, outFile, entry.getTime());
                            }
                        }

                    } catch (IOException e) {
                        LoggerUtil.e(e.getMessage());
                        fireTransferFailed(plugin, null);
                        return;
                    } finally {
                        zipFile.close();
                    }

                    // Only this path and the bundled-asset path mark the record false and report
                    // success.
                    taskService.getPluginService().setPluginsDownloaded(imPlugunId, plugin.getFileId(), false);
                    finish(plugin);
                    deleteCache = true ;
                    LoggerUtil.e("plugin download: 下载完成 " + getTaskId());

                } else {
                    LoggerUtil.e("Down Plugin Error code = " + responseCode + ", url = " + urlStr);
                    fireTransferFailed(plugin, null);
                }


            } catch (IOException e) {
                LoggerUtil.e(e.getMessage());
                cancel();
                throw new TaskExecutionException(e.getMessage(), e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        LoggerUtil.e(e.getMessage());
                    }
                }
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (Exception e) {
                        LoggerUtil.e(e.getMessage());
                    }
                }

                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Exception e) {
                        LoggerUtil.e(e.getMessage());
                    }
                }


                // file is always assigned when deleteCache is true, since the flag is set only
                // after extraction from that file.
                if (deleteCache) {
                    file.delete();
                }

            }

        }

        /**
         * Asset names under "plug-ins" are read as id&&fileId&&rest plus an extension, e.g.
         * "p1&&f9&&v.zip" becomes "p1&&f9&&v" and splits into three parts; a name without a dot
         * makes substring throw, and any exception ends the search with false so the network path
         * is used.
         */
        private boolean isLocalPlugin(GXPlugins plugin) {
            try {
                String[] localPlugins = gxService.getContext().getAssets().list("plug-ins");
                if (localPlugins != null && localPlugins.length > 0) {
                    for (String localPlugin : localPlugins) {
                        String[] split = localPlugin.substring(0, localPlugin.lastIndexOf(".")).split("&&");
                        if (split.length == 3) {
                            if (split[0].equals(plugin.getId()) && split[1].equals(plugin.getFileId())) {
                                String targetPath = gxService.getPluginService().getProdPluginsRoot(new GXImPluginId(plugin.getId(), plugin.getOrgId(), plugin.getInstance()));
                                InputStream inputStream;
                                inputStream = gxService.getContext().getAssets().open("plug-ins" + File.separator + localPlugin);
                                ZipUtil.unZipFolder(inputStream, targetPath);
                                return true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
    }

    /**
     * Sets SUCCESS and fires completeDownloadPlugins; a null plugin is ignored.
     */
    private void finish(GXPlugins plugin) {
        if (plugin == null) {
            return;
        }
        PluginDownStatusUtil.getINSTANCE().setPluginDownStatus(
                new GXImPluginId(plugin.getId(), plugin.getOrgId(), plugin.getInstance()), PluginDownStatus.SUCCESS);
        gxService.getPluginService().getListeners().fireListener(listener -> listener.completeDownloadPlugins(plugin));
    }

    /**
     * Sets DOWNLOADING and fires pluginDownloadInit; a null plugin is ignored.
     */
    private void init(GXPlugins plugins) {
        if (plugins == null) {
            return;
        }
        PluginDownStatusUtil.getINSTANCE().
                setPluginDownStatus(new GXImPluginId(plugins.getId(), plugins.getOrgId(), plugins.getInstance()), PluginDownStatus.DOWNLOADING);
        gxService.getPluginService().getListeners().fireListener(listener -> listener.pluginDownloadInit(plugins));

    }

    /**
     * Each progress call also rewrites the status as DOWNLOADING before firing pluginsProcess with
     * the total and bytes so far.
     */
    private void pluginsProcess(GXPlugins plugins, long fileSize, long progress) {
        if (plugins == null) {
            return;
        }
        PluginDownStatusUtil.getINSTANCE().setPluginDownStatus(new GXImPluginId(plugins.getId(), plugins.getOrgId(), plugins.getInstance()),
                PluginDownStatus.DOWNLOADING);
        gxService.getPluginService().getListeners().fireListener(listener -> listener.pluginsProcess(plugins,
                fileSize, progress));

    }

    /**
     * FAIL is set and pluginsFail fired only when error is null or a TaskExecutionException; any
     * other throwable only produces the log line.
     */
    private void fireTransferFailed(GXPlugins plugins, Throwable error) {
        if (plugins == null ) {
            return;
        }
        LoggerUtil.i( "fireTransferFailed" + plugins.getName());
        if (error == null || error instanceof TaskExecutionException) {
            PluginDownStatusUtil.getINSTANCE().setPluginDownStatus(new GXImPluginId(plugins.getId(), plugins.getOrgId(), plugins.getInstance()),
                    PluginDownStatus.FAIL);
            gxService.getPluginService().getListeners().fireListener(listener -> listener.pluginsFail(plugins));
        }

    }

    @Override
    protected int getMaxWorkingTasks() {
        return 1;
    }

    @Override
    protected List<PoolTask> load() {
        if (GXOptions.DEBUG_H5_MODE) {
            return new ArrayList<>();
        }
        List<PoolTask> tasks = new ArrayList<PoolTask>();
        List<GXImPlugin> list = null;
        try {
            GXEntityService entityService = gxService.getEntityService();
            list = entityService.query(
                    GXImPlugin.class,
                    QueryWhereUtil.toWhereClause(new String[]{"DOWNLOADING"}),
                    new Object[]{true},
                    null);
            for (GXImPlugin app : list) {
                tasks.add(new DownloadTask( app.toGXPlugins()));
            }
            LoggerUtil.e("plugin download load:" + list.size() + " 条下载记录");
        } catch (PersistException e) {
            LoggerUtil.e(e.getMessage(), e);
        }

        return tasks;
    }

    /**
     * Ignored in DEBUG_H5_MODE; otherwise the status is set to DOWNLOADING, keyed by the plugin
     * object, before the task is queued.
     */
    public void addTask(GXPlugins plugin) {
        if (GXOptions.DEBUG_H5_MODE) {
            return;
        }
        PluginDownStatusUtil.getINSTANCE().setPluginDownStatus(plugin, PluginDownStatus.DOWNLOADING);
        this.addTask(new DownloadTask( plugin));
    }
}
