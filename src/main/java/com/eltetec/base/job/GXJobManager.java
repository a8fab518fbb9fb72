/*
 * Builds a fixed set of nine job executors keyed by string ids, initializes and starts each with
 * the shared service, and registers itself with the connection service. Connection events are then
 * passed on to every executor that implements ConnectionAware. Executors are looked up by id or by
 * exact class.
 */
package com.eltetec.base.job;

import com.eltetec.android.exception.ImException;
import com.eltetec.android.listener.GXConnectionListener;
import com.eltetec.android.listener.GXLoginChangeListener;
import com.eltetec.base.GXService;
import com.eltetec.base.file.download.DownloadAvatarJobExecutor;
import com.eltetec.base.file.download.DownloadFileJobExecutor;
import com.eltetec.base.file.download.PluginsDownloadJobExecutor;
import com.eltetec.base.file.upload.OutgoingMsgFileJobExecutor;
import com.eltetec.base.file.upload.SingleFileUploadJobExecutor;
import com.eltetec.base.message.SendMessageJobExecutor;
import com.eltetec.base.message.SendMessagePerpetualJobExecutor;
import com.eltetec.base.syncrequest.SyncRequestExecutor;
import com.eltetec.base.trace.UploadGeoTracePointJobExecutor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GXJobManager implements GXConnectionListener, GXLoginChangeListener{

	private Map<String, JobExecutor> executorMap;
	
	public GXJobManager(GXService gxService) {
		executorMap = new ConcurrentHashMap<String, JobExecutor>();
		executorMap.put("SEND_MESSAGE_JOB", new SendMessageJobExecutor());
		executorMap.put("SEND_MESSAGE_PERPETUAL_JOB", new SendMessagePerpetualJobExecutor());
		executorMap.put("OUTGOING_FILE_JOB", new OutgoingMsgFileJobExecutor());
		executorMap.put("DOWNLOAD_FILE_JOB", new DownloadFileJobExecutor());
		executorMap.put("DOWNLOAD_AVATAR_JOB", new DownloadAvatarJobExecutor());
		executorMap.put("PLUGINS_DOWNLOAD_JOB", new PluginsDownloadJobExecutor());
		executorMap.put("SINGLE_OUTGOING_FILE_JOB", new SingleFileUploadJobExecutor());
		executorMap.put("SYNC_REQUEST_EXECUTOR", new SyncRequestExecutor());
		executorMap.put("UPLOAD_GEOTRACE_POINT", new UploadGeoTracePointJobExecutor());
		gxService.getConnectionService().addConnectionListener(this);
		gxService.getConnectionService().addLoginChangeListener(this);
		// Each executor gets initialize before start, so a pool executor has the service before
		// its dispatcher thread runs.
		for (JobExecutor exec : executorMap.values()) {
			exec.initialize(gxService);
			exec.start();
		}
		
	}
	
	/**
	 * A linear scan that matches the exact runtime class; a subclass or superclass of clz does not
	 * match, and null is returned when nothing does.
	 */
	public <T extends JobExecutor> T getJobExecutor(Class<T> clz) {
		for (JobExecutor exec : executorMap.values()) {
			if (exec.getClass().equals(clz)) {
				return (T) exec;
			}
		}
		return null;
	}
	
	public JobExecutor getJobExecutor(String id) {
		return executorMap.get(id);
	}
	
	@Override
	public void onConnecting() {
	}

	@Override
	public void onConnected() {
		// Only executors implementing ConnectionAware are told; an AbstractPoolJobExecutor reacts
		// by loading its tasks and waking its dispatcher.
		for (JobExecutor exec : executorMap.values()) {
			if (exec instanceof ConnectionAware) {
				ConnectionAware aware = (ConnectionAware) exec;
				aware.onConnected();
			}
		}
	}

	@Override
	public void onClosed(ImException e) {
		for (JobExecutor exec : executorMap.values()) {
			if (exec instanceof ConnectionAware) {
				ConnectionAware aware = (ConnectionAware) exec;
				aware.onClosed();
			}
		}
	}

	@Override
	public void onReconnectFailed(ImException e) {
		// A failed reconnect is handled like a close, so pool executors drop their queued tasks.
		for (JobExecutor exec : executorMap.values()) {
			if (exec instanceof ConnectionAware) {
				ConnectionAware aware = (ConnectionAware) exec;
				aware.onClosed();
			}
		}
	}

	/**
	 * Login changes are not passed on to the executors.
	 */
	@Override
	public void logOut() {
	}

	@Override
	public void login() {
	}
}
