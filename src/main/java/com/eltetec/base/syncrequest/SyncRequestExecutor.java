/*
 * Queues remote-call requests and sends them one at a time through the pool executor. addRequest
 * persists a request and queues a task, and load re-queues every row with SUCCESS 0. Each task
 * checks the connection, hands the request's files to the upload executor once, builds a
 * remote-call command, sends it, and waits for the reply with the same packet id. A connection
 * failure throws TaskExecutionException, and onError asks for a retry. A reply that is not a
 * successful result only raises failedCount. Either outcome is written back to the row.
 */
package com.eltetec.base.syncrequest;

import android.text.TextUtils;

import com.eltetec.android.exception.ImException;
import com.eltetec.android.model.GXUserInfo;
import com.eltetec.android.utils.GXStringUtils;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.connect.GXConnectionService;
import com.eltetec.base.db.PersistException;
import com.eltetec.base.db.entity.GXSyncRequest;
import com.eltetec.base.file.upload.SingleFileUploadJobExecutor;
import com.eltetec.base.invoke.GXCmdUrl;
import com.eltetec.base.job.AbstractPoolJobExecutor;
import com.eltetec.base.job.PoolTask;
import com.eltetec.base.job.TaskExecutionException;
import com.eltetec.base.utils.InvokeUtil;
import com.eltetec.base.utils.QueryWhereUtil;
import com.eltetec.base.utils.ZipUtil;
import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PeerId;
import com.eltetec.im.protocol.constant.biz.RemoteCallCommandAttrIds;
import com.eltetec.im.protocol.packets.Command;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 同步请求（H5 的 sendSyncRequest）：请求先存入 GX_SYNC_REQUEST，连接可用时依次发送，
 * 断线后重连时继续发送未成功的请求。带文件的请求先逐个上传文件（上传完成后服务端执行
 * fileMethodName），再调用 beanName.methodName。
 */
public class SyncRequestExecutor extends AbstractPoolJobExecutor {

    /**
     * 请求按加入的顺序逐个发送
     */
    @Override
    protected int getMaxWorkingTasks() {
        return 1;
    }

    /**
     * 连接后载入尚未成功的请求
     */
    @Override
    protected List<PoolTask> load() {
        List<PoolTask> tasks = new ArrayList<PoolTask>();
        try {
            // Rows are loaded oldest first by _ID. Rows whose earlier attempt got a failed reply
            // still have SUCCESS 0, so they are loaded and sent again on each load.
            List<GXSyncRequest> list = gxService.getEntityService().query(GXSyncRequest.class,
                    QueryWhereUtil.toWhereClause(GXSyncRequest.SUCCESS), new Object[]{0}, " _ID ASC ");
            if (list != null) {
                for (GXSyncRequest request : list) {
                    tasks.add(new SyncRequestTask(request));
                }
            }
        } catch (PersistException e) {
            LoggerUtil.e(e.getMessage(), e);
        }
        return tasks;
    }

    /**
     * 保存请求并排队发送
     */
    public void addRequest(GXSyncRequest request) {
        // A missing id is generated. success and failedCount are always reset, whatever the caller
        // set.
        if (TextUtils.isEmpty(request.getId())) {
            request.setId(UUID.randomUUID().toString());
        }
        request.setSuccess(false);
        request.setFailedCount(0);
        try {
            gxService.getEntityService().persist(request);
        } catch (PersistException e) {
            LoggerUtil.e(e.getMessage(), e);
            // A request that could not be persisted is not queued, so it is never sent.
            return;
        }
        addTask(new SyncRequestTask(request));
    }

    /**
     * 远程调用命令（命令 301），属性与 H5 的调用相同：2 组织 ID，3 用户 ID，20 插件 ID，
     * 21 bean 名，22 方法名，23 参数
     */
    private Command getCommand(GXSyncRequest request, String beanName, String methodName, String args) {
        GXUserInfo userInfo = gxService.getUserService().getUserInfo();
        Command command = new Command();
        command.setFrom(new PeerId(userInfo.getUserId()));
        if (TextUtils.isEmpty(request.getComponentId())) {
            // With no component id, the target is "flow-comp." followed by the current org
            // instance. For example, instance "abc" gives "flow-comp.abc".
            command.setTo(new PeerId("", "flow-comp." + userInfo.getCurOrgInstance()));
        } else {
            command.setTo(new PeerId("", request.getComponentId()));
        }
        command.setCommandType(Command.TYPE_CALL);
        command.setCommandId(GXStringUtils.getEnumFieldIntegerValue(GXCmdUrl.remoteCall));
        command.setStringAttribute(RemoteCallCommandAttrIds.TO_ORG_ID, request.getOrgId());
        command.setStringAttribute(3, userInfo.getUserId());
        // Plugin, bean and method are set only when non-empty. args is set whenever it is
        // non-null, even when empty.
        if (!TextUtils.isEmpty(request.getPluginId())) command.setStringAttribute(RemoteCallCommandAttrIds.TO_PLUGIN_ID, request.getPluginId());
        if (!TextUtils.isEmpty(beanName)) command.setStringAttribute(RemoteCallCommandAttrIds.TO_BEAN_NAME, beanName);
        if (!TextUtils.isEmpty(methodName)) command.setStringAttribute(RemoteCallCommandAttrIds.TO_METHOD_NAME, methodName);
        if (args != null) command.setStringAttribute(RemoteCallCommandAttrIds.PARAMS, args);
        return command;
    }

    private void updateRequest(GXSyncRequest request) {
        try {
            gxService.getEntityService().update(request);
        } catch (PersistException e) {
            LoggerUtil.e(e.getMessage(), e);
        }
    }

    private class SyncRequestTask implements PoolTask {
        private GXSyncRequest request;
        private boolean initialized;

        private SyncRequestTask(GXSyncRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            GXConnectionService connectionService = gxService.getConnectionService();
            if (connectionService == null || !connectionService.isConnected()) {
                // This exception makes onError return true, so the task is retried later rather
                // than dropped.
                throw new TaskExecutionException("未连接到服务器");
            }
            // 文件只上传一次：fileTaskId 记下已交给上传任务的文件 id
            if (request.getFilePaths() != null && !request.getFilePaths().isEmpty()
                    && TextUtils.isEmpty(request.getFileTaskId())) {
                uploadFiles();
            }

            final Command command = getCommand(request, request.getBeanName(), request.getMethodName(), request.getParams());
            Command ret;
            try {
                // Waits for the packet that is a Command with the same id as the one sent; other
                // packets are ignored.
                ret = (Command) connectionService.sendPacketAndWait(command, (Packet packet) ->
                        packet instanceof Command && command.getId().equals(((Command) packet).getId()));
            } catch (ImException e) {
                // 连接问题，稍后重试
                throw new TaskExecutionException(e.getMessage(), e);
            }
            // Success needs a reply of type TYPE_RESULT whose body has success true. A null reply,
            // another type, or success false all count as a failure.
            if (ret != null && ret.getCommandType() == Command.TYPE_RESULT && isSuccess(ret)) {
                request.setSuccess(true);
                LoggerUtil.i("sync request success: " + request.getId());
            } else {
                // 服务端拒绝或业务调用失败，本次不再重试
                request.setFailedCount(request.getFailedCount() + 1);
                LoggerUtil.i("sync request failed: " + request.getId()
                        + (ret == null ? "" : ", " + ret.getStringAttribute(1)));
            }
            // The row is saved in both cases. Only success=true keeps it out of the next load.
            updateRequest(request);
        }

        /**
         * 返回值（属性 1，属性 2 为压缩标记）的 JSON 中 success 为 true 时业务调用成功，与 H5 的调用相同
         */
        private boolean isSuccess(Command ret) {
            String json;
            try {
                // A null or 0 flag means attribute 1 is plain text. A positive flag means
                // attribute 1 holds zipped bytes that are unzipped to a string.
                Integer zipped = ret.getByteAttribute(2);
                json = zipped != null && zipped.intValue() > 0
                        ? ZipUtil.zip2String(ret.getByteArrayAttribute(1)) : ret.getStringAttribute(1);
            } catch (IOException e) {
                LoggerUtil.e(e.getMessage(), e);
                return false;
            }
            // A null body or one that does not parse as a JSON object counts as failure.
            JSONObject obj = json == null ? null : InvokeUtil.fromString(json);
            return obj != null && InvokeUtil.getBoolean(obj, "success", false);
        }

        /**
         * 每个文件一个上传任务；文件 id 写入 fileParam 的 fileId，上传完成后服务端以此调用 fileMethodName
         */
        private void uploadFiles() {
            SingleFileUploadJobExecutor uploader = gxService.getJobManager().getJobExecutor(SingleFileUploadJobExecutor.class);
            StringBuilder fileIds = new StringBuilder();
            for (String path : request.getFilePaths()) {
                // Each file gets its own random id. For example, two paths produce two ids stored
                // as "id1,id2" in fileTaskId.
                String fileId = UUID.randomUUID().toString();
                String fileParam;
                try {
                    // Each file gets its own copy of fileParam with fileId added. For example,
                    // {"a":1} becomes {"a":1,"fileId":"<that file's id>"}. An empty fileParam
                    // starts from {}.
                    JSONObject json = TextUtils.isEmpty(request.getFileParam())
                            ? new JSONObject() : new JSONObject(request.getFileParam());
                    json.put("fileId", fileId);
                    fileParam = json.toString();
                } catch (JSONException e) {
                    LoggerUtil.e(e.getMessage(), e);
                    // If fileParam is not valid JSON, it is sent as is, without the fileId.
                    fileParam = request.getFileParam();
                }
                uploader.sendFile(request, fileId, path,
                        getCommand(request, request.getBeanName(), request.getFileMethodName(), fileParam));
                if (fileIds.length() > 0) {
                    fileIds.append(',');
                }
                fileIds.append(fileId);
            }
            request.setFileTaskId(fileIds.toString());
            // Persisting fileTaskId now means a reload after reconnecting does not upload the
            // files again.
            updateRequest(request);
        }

        /**
         * Returns true, meaning retry, for null or TaskExecutionException. Any other throwable
         * returns false.
         */
        @Override
        public boolean onError(Throwable t) {
            // 连接问题时重试
            return t == null || t instanceof TaskExecutionException;
        }

        @Override
        public boolean isInitialized() {
            return initialized;
        }

        /**
         * Needs no setup; it only records that initialize ran.
         */
        @Override
        public void initialize(GXService gxService) {
            initialized = true;
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void reset() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public void onCancelFromQueue() {
        }

        @Override
        public String getTaskId() {
            // The task id is the request id, so both the log lines and the task refer to the same
            // row.
            return request.getId();
        }

        @Override
        public String getTaskDescription() {
            return "sync request :" + request.getId();
        }
    }
}
