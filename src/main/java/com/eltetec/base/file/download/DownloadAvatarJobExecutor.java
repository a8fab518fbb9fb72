/*
 * Queues avatar downloads for contacts as pool tasks run by the AbstractPoolJobExecutor base
 * class. Tasks arrive either through downLoadAvatar calls or through load(), which rebuilds them
 * from the avatar service's waiting records. Each task's run hands the real download to the avatar
 * service's downloadAvatarInvoke. The executor reports a limit of one working task.
 */
package com.eltetec.base.file.download;

import android.text.TextUtils;

import com.eltetec.base.GXService;
import com.eltetec.base.db.entity.GXContactAvatar;
import com.eltetec.base.job.AbstractPoolJobExecutor;
import com.eltetec.base.job.PoolTask;

import java.util.ArrayList;
import java.util.List;

public class DownloadAvatarJobExecutor extends AbstractPoolJobExecutor {

    public final static String KEY ="DOWNLOAD_AVATAR_JOB";

    /**
     * Null and empty ids are skipped. A null list itself throws a NullPointerException when it is
     * iterated.
     */
    public void downLoadAvatars(List<String> userIds) {
        for(String userId : userIds) {
            if(!TextUtils.isEmpty(userId)) {
                downLoadAvatar(userId);
            }
        }
    }

    /**
     * Unlike downLoadAvatars, this method only rejects null, so an empty id still reaches the
     * avatar service check.
     */
    public void downLoadAvatar(String userId) {
        if(userId == null) {
            return;
        }
        // If the avatar service reports that no download is needed, no task is queued.
        if(!this.gxService.getAvatarService().needDownLoadContactAvatar(userId))
            return;

        final DownloadIconTask downloadIconTask = new DownloadIconTask(userId);
        this.addTask(downloadIconTask);
    }

    @Override
    protected List<PoolTask> load() {
        final List<PoolTask> poolTasks = new ArrayList<>();
        // Null records and records without a user id are skipped. Each remaining id is checked
        // again with needDownLoadContactAvatar before a task is built.
        final List<GXContactAvatar> downloadAvatars = this.gxService.getAvatarService().findWaitingDownloadAvatars();
        for(GXContactAvatar downloadAvatar : downloadAvatars) {
            if(downloadAvatar != null && downloadAvatar.getUserId() != null) {
                if(this.gxService.getAvatarService().needDownLoadContactAvatar(downloadAvatar.getUserId())) {
                    final DownloadIconTask downloadIconTask = new DownloadIconTask(downloadAvatar.getUserId());
                    poolTasks.add(downloadIconTask);
                }
            }
        }
        return poolTasks;
    }

    @Override
    protected int getMaxWorkingTasks() {
        return 1;
    }

    /**
     * The task holds only a user id. Its lifecycle hooks do nothing except initialize, which just
     * sets the flag reported by isInitialized.
     */
    private class DownloadIconTask implements PoolTask {

        private String userId;

        private boolean initialized;

        private DownloadIconTask(String userId) {
            this.userId = userId;
        }

        @Override
        public String getTaskId() {
            // The user id is used as the task id, so two tasks for the same user carry the same
            // id.
            return this.userId;
        }

        @Override
        public String getTaskDescription() {
            return "download icon for :" + this.userId;
        }

        @Override
        public void initialize(GXService gxService) {
            this.initialized = true;
        }

        @Override
        public boolean onError(Throwable t) {
            // Returns false for every throwable without inspecting it.
            return false;
        }

        @Override
        public void reset() {

        }

        @Override
        public boolean isInitialized() {
            return this.initialized;
        }

        @Override
        public void cancel() {

        }

        @Override
        public void onCancelFromQueue() {

        }

        @Override
        public void cleanup() {

        }

        @Override
        public void run() {
            // The inner class reaches the outer executor's gxService, so the download always goes
            // through that executor's avatar service.
            DownloadAvatarJobExecutor.this.gxService.getAvatarService().downloadAvatarInvoke(userId);
        }

    }
}
