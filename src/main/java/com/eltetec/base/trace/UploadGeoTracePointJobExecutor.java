/*
 * Uploads stored GPS trace points to the server in batches and marks them as synced. Points reach
 * a PointUploadPoolTask in two ways: load() reads up to 1000 rows with WAS_SYNC = 0 and cuts them
 * into tasks of 50; uploadTracePoint() buffers live points per meter id in waitingUploadPointsMap
 * and hands a task to the pool once six have gathered. finishCurrentTrace() flushes whatever is
 * still buffered. Each task encodes its points into a remote-call Command and waits for the reply
 * with the same id. On a result reply it deletes rows already flagged as synced, then flags the
 * new ones.
 */
package com.eltetec.base.trace;

import android.content.ContentValues;
import android.text.TextUtils;

import com.eltetec.android.exception.ImException;
import com.eltetec.android.utils.GXStringUtils;
import com.eltetec.android.utils.JsonParse;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.connect.GXConnectionService;
import com.eltetec.base.db.PersistException;
import com.eltetec.base.db.entity.GXImLocation;
import com.eltetec.base.db.entity.GXImTraceSession;
import com.eltetec.base.invoke.GXCmdUrl;
import com.eltetec.base.job.AbstractPoolJobExecutor;
import com.eltetec.base.job.PoolTask;
import com.eltetec.base.job.TaskExecutionException;
import com.eltetec.base.utils.QueryWhereUtil;
import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PacketFilter;
import com.eltetec.im.protocol.base.PeerId;
import com.eltetec.im.protocol.base.buffer.PacketBuffer;
import com.eltetec.im.protocol.constant.biz.RemoteCallCommandAttrIds;
import com.eltetec.im.protocol.dto.GeoTraceInfo;
import com.eltetec.im.protocol.dto.GeoTraceItem;
import com.eltetec.im.protocol.packets.Command;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 上传轨迹点 job
 */
public class UploadGeoTracePointJobExecutor extends AbstractPoolJobExecutor {

	//每次上传6个轨迹点
	private static final int UPLOAD_COUNT = 6;
	
	/**多轨迹上传 把每个轨迹区分开存储*/
	public Map<String,List<GXImLocation>> waitingUploadPointsMap = new HashMap<String,List<GXImLocation>>();

	public final static String KEY = "UPLOAD_GEOTRACE_POINT";

	@Override
	protected int getMaxWorkingTasks() {
		// The working-task limit given to the pool base is one.
		return 1;
	}

	@Override
	protected List<PoolTask> load() {
		List<PoolTask> tasks = new ArrayList<PoolTask>();
		List<GXImLocation> list;
		try {
			// Reads at most 1000 unsynced rows in _id order, so each batch's first and last
			// elements hold its smallest and largest ids, which run() uses as the range to flag.
			list = this.gxService.getEntityService().query(GXImLocation.class,
					QueryWhereUtil.toWhereClause(new String[] {"WAS_SYNC"}),
					new Object[] {0}," _id ASC ",0,1000);
			if(list == null||list.size() == 0)
				return new ArrayList<PoolTask>();

			LoggerUtil.d(list.size()+" 条记录等待上传");
			// Example: 120 rows give tasks of 50, 50 and 20; the last, shorter chunk is closed by
			// the i == size - 1 test.
			int count = 50;			//最多上传50个点
			List<GXImLocation> subList = new ArrayList<GXImLocation>();
			for (int i = 0; i < list.size(); i++) {
				subList.add(list.get(i));
				if(i == list.size() - 1 || subList.size() == count){
					// Copied because subList is cleared and reused for the next chunk.
					List<GXImLocation> addToTaskList = new ArrayList<GXImLocation>();
					addToTaskList.addAll(subList);
					tasks.add(new PointUploadPoolTask(addToTaskList));
					subList.clear();
				}
			}
		}catch(PersistException e){
			// The query failed before any task was added, so an empty list is returned to the
			// pool.
			e.printStackTrace();
		}
		return tasks;
	}

	/**
	 * One upload batch; it keeps the list it was given and never changes it after construction.
	 */
	private class PointUploadPoolTask implements PoolTask {
		private List<GXImLocation> list;
		private boolean initialized;
		private String taskId = null;

		private PointUploadPoolTask(List<GXImLocation> list) {
			this.list = list;
			
		}

		@Override
		public void run() {
			if(list.size() == 0)
				return;
			// These ids bound the range flagged as synced after a successful reply.
			long firstRecordId = list.get(0).getId();
			long lastRecordId = list.get(list.size() - 1).getId();
			// Built before the try, so a meter id that is not a UUID string makes UUID.fromString
			// throw out of run.
			List<GeoTraceItem> traceItems = getGeoTraceItemList(list);
			Date date = new Date();
			LoggerUtil.d(date.getTime() +":"+ "上传 " + list.size() + " 条记录");
			LoggerUtil.d("准备上传" + list.size() + " 条记录");

			final Command command = new Command();
			try {
				// The first point's session JSON addresses the whole batch; with no session the
				// task returns, and the rows keep WAS_SYNC = 0 for a later load().
				String sessionJson = list.get(0).getSession();
				if(TextUtils.isEmpty(sessionJson))
					return;
				GXImTraceSession session = JsonParse.parseBean(sessionJson, GXImTraceSession.class);
				if(session == null)
					return;
				command.setFrom(new PeerId(
						UploadGeoTracePointJobExecutor.this.gxService.getUserService().getUserInfo().getUserId()));
				command.setTo(new PeerId(
						"",
						UploadGeoTracePointJobExecutor.this.gxService.getUserService().getUserInfo().getCurOrgInstance()));

				command.setCommandType(Command.TYPE_CALL);
				PacketBuffer buffer = new PacketBuffer();
				GeoTraceInfo geoTrace = new GeoTraceInfo();
				geoTrace.setTraceItems(traceItems);
				geoTrace.encode(buffer);
				// Attribute 1 carries the encoded GeoTraceInfo; the following attributes name the
				// org, plug-in, bean and method taken from the session.
				command.setByteArrayAttribute(1, buffer.toByteArray());
				command.setStringAttribute(RemoteCallCommandAttrIds.TO_ORG_ID, session.getOrgId());
				command.setStringAttribute(RemoteCallCommandAttrIds.TO_PLUGIN_ID, session.getPlugInId());
				command.setStringAttribute(RemoteCallCommandAttrIds.TO_BEAN_NAME, session.getClassName());
				command.setStringAttribute(RemoteCallCommandAttrIds.TO_METHOD_NAME, session.getMethodName());
				command.setCommandId(GXStringUtils.getEnumFieldIntegerValue(GXCmdUrl.remoteCall));
			} catch (Exception e) {
				LoggerUtil.d("上传失败 ^^^^");
			}
			Command ret;
			GXConnectionService connectionService = gxService.getConnectionService();
			// Signalled as TaskExecutionException, the type that onError answers with true.
			if(connectionService==null || !connectionService.isConnected()){
				LoggerUtil.d("上传失败 ^^^^未连接到服务器");
				throw new TaskExecutionException("未连接到服务器");
			}
			try {
				// Blocks until a Command whose id string equals this command's id arrives; the
				// filter ignores other packets and commands.
				ret = (Command) connectionService.sendPacketAndWait(command, new PacketFilter() {
							@Override
							public boolean accept(Packet packet) {
								if (packet instanceof Command) {
									Command result = (Command) packet;
									return result.getId().toString().equals(command.getId().toString());
								}
								return false;
							}

						}
				);
			}catch(ImException e){
				if(e.getMessage()!=null)
					LoggerUtil.d("上传失败 ^^^^"+e.getMessage());
				throw new TaskExecutionException(e.getMessage());
			}
			
			// With no reply nothing is flagged, so the same rows are read again by the next
			// load().
			if (ret == null) {
				return;
			}
			if(ret.getCommandType() == Command.TYPE_RESULT){
				try {
					// Rows flagged WAS_SYNC = 1 by earlier uploads are deleted before this batch
					// is flagged, so only the latest synced batch stays in the table until the
					// next success.
					gxService.getEntityService().delete(GXImLocation.class,QueryWhereUtil.toWhereClause(new String[] {"WAS_SYNC"}),new Object[]{1});
				} catch (PersistException e) {
					e.printStackTrace();
				}
				ContentValues values = new ContentValues();
				values.put("WAS_SYNC", "1");
				try {
					// Flags the rows selected by the two _id comparisons against firstRecordId and
					// lastRecordId.
					long count = gxService.getEntityService().update(GXImLocation.class, values,
							QueryWhereUtil.toWhereClause(new String[] {" _id >", " _id <"}),
							new Object[]{firstRecordId, lastRecordId});
					LoggerUtil.i("上传成功 : update GXImLocation count = " + count);
				} catch (PersistException e) {
					e.printStackTrace();
				}

				LoggerUtil.d("上传成功 :" + traceItems.size());
			}else{
				LoggerUtil.d("上传失败 :" + traceItems.size());
			}

		}
		
	
		@Override
		public void reset() {

		}

		@Override
		public void cleanup() {

		}

		@Override
		public void initialize(GXService gxService) {
			// The task needs no setup; the flag only records that initialize has been called.
			initialized = true;
		}

		@Override
		public boolean onError(Throwable th) {
			// Returns true for a null throwable or a TaskExecutionException (no connection or a
			// send failure), and false for any other error, such as a bad meter id.
			if (th == null) {
				return true;
			}
			if (th instanceof TaskExecutionException) {
				return true;
			}
			return false;
		}

		@Override
		public boolean isInitialized() {
			return initialized;
		}

		/**
		 * Cancels this task.
		 */
		@Override
		public void cancel() {
		}

		@Override
		public String getTaskId() {
			// Computed once and cached. It joins the first and last location ids, e.g. "a1" and
			// "f6" give "a1f6"; an empty batch gets a random UUID instead.
			if (taskId == null) {
				if (list.size()==0) {
					taskId = UUID.randomUUID().toString();
				} else {
					taskId = list.get(0).getLocationId() + list.get(list.size()-1).getLocationId();
				}
			}
			return taskId;
		}

		@Override
		public String getTaskDescription() {
			return "upload point :"+taskId;
		}

		/**
		 * A callback method invoked when a task is cancelled before it is
		 * submitted to the execution queue.
		 */
		@Override
		public void onCancelFromQueue() {

		}

		/**
		 * 打包数据
		 */
		private List<GeoTraceItem> getGeoTraceItemList(List<GXImLocation> list) {
			List<GeoTraceItem> geoTraceItems = new ArrayList<GeoTraceItem>();
			if (list != null) {
				for (GXImLocation location : list) {
					// Points without a meter id or time are dropped, so the item list can be
					// shorter than the batch.
					if (TextUtils.isEmpty(location.getMeterId()) || location.getTime() == null)
						continue;
					GeoTraceItem item = new GeoTraceItem();
					item.setTraceSessionId(UUID.fromString(location.getMeterId()));
					item.setTraceTime(location.getTime());
					// Degrees are scaled to integer millionths and truncated: 31.2304567 becomes
					// 31230456.
					item.setLatitude((int) (location.getLatitude() * 1E06));
					item.setLongitude((int) (location.getLongitude() * 1E06));
					// Precision is sent in hundredths: 12.5 becomes 1250; getPrecision() must not
					// return null here.
					item.setAccuracy((int) (location.getPrecision().floatValue() * 100.0));
					if (item.getTraceSessionId() != null)
						geoTraceItems.add(item);
				}
			}
			return geoTraceItems;
		}
	}


	/**
	 * Entry point for live points. Points lacking a location id or time are ignored; the rest are
	 * buffered under their meter id, and a task starts once that meter's buffer holds UPLOAD_COUNT
	 * (6) points.
	 */
	void uploadTracePoint(GXImLocation location) {
		if(location==null||location.getLocationId() == null||location.getTime() == null){
			return;
		}
		addWaitingUploadPoints(location);
		List<GXImLocation> waitingUploadPoints = getWaitingUploadPoints(location.getMeterId());
			LoggerUtil.d("waitingUploadPoints add a new point ,size ="
					+ waitingUploadPoints.size() + " locationId = " + location.getLocationId() );
			if (waitingUploadPoints.size() >= UPLOAD_COUNT) {
				LoggerUtil.d("create a new upload task with :" + waitingUploadPoints.size());
				//1.new task
				List<GXImLocation> addToTaskList = new ArrayList<GXImLocation>(waitingUploadPoints);
				if(addToTaskList.size() == 0)
					return;
				addTask(new PointUploadPoolTask(addToTaskList));
				//2.clear usedList
				waitingUploadPoints.clear();
			}
	}
	
	/**
	 * 轨迹结束把所有点上传
	 */
	public void finishCurrentTrace(){
		// Flushes every meter's buffer whatever its size, e.g. a trace ending with four buffered
		// points sends one task of four; emptied lists remain in the map.
		for (String traceId : waitingUploadPointsMap.keySet()) {
			List<GXImLocation> waitingUploadPoints = getWaitingUploadPoints(traceId);
			List<GXImLocation> addToTaskList = new ArrayList<GXImLocation>(waitingUploadPoints);
			LoggerUtil.d("finish current trace with size :" + addToTaskList.size());
			if(addToTaskList.size() == 0)
				continue;
			addTask(new PointUploadPoolTask(addToTaskList));
			waitingUploadPoints.clear();
			LoggerUtil.d("finish current trace with :" + addToTaskList.size());
		}
	}

	private  List<GXImLocation> getWaitingUploadPoints(String traceId) {
		// For a meter with no entry this returns a new list that is not stored, so a caller's
		// clear() on it does not touch the map.
		List<GXImLocation> waitingUploadPoints = waitingUploadPointsMap.get(traceId);
		if (waitingUploadPoints == null)
			waitingUploadPoints = new ArrayList<GXImLocation>();
		return waitingUploadPoints;
	}

	private void addWaitingUploadPoints(GXImLocation location) {
		// The list is put back so the first point for a meter creates its entry; a null meter id
		// is kept under the null key.
		List<GXImLocation> waitingUploadPoints = waitingUploadPointsMap.get(location.getMeterId());
		if (waitingUploadPoints == null)
			waitingUploadPoints = new ArrayList<GXImLocation>();
		waitingUploadPoints.add(location);
		waitingUploadPointsMap.put(location.getMeterId(), waitingUploadPoints);
	}
	
	@Override
	public void onClosed() {
		super.onClosed();
		// Buffered points that never reached a task are dropped from memory.
		waitingUploadPointsMap.clear();
	}
}
