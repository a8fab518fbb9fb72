/*
 * Runs queued PoolTask objects on daemon threads, with at most getMaxWorkingTasks() running at
 * once, and only while connected. One dispatcher thread, started by start(), loops in execute()
 * under this object's monitor. It initializes each queued task and hands it to its own TaskWorker
 * thread. onConnected, addTask, removeWork and onClosed change the shared queue, the worker map
 * and the connected flag under the same monitor, then call notifyAll to wake the dispatcher.
 * gxService, set by initialize, is passed to each task's initialize on the dispatcher thread.
 */
package com.eltetec.base.job;

import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class AbstractPoolJobExecutor extends JobExecutor implements ConnectionAware {
	protected GXService gxService;
	/**
	 * Running tasks keyed by task id; its size is what is compared against getMaxWorkingTasks().
	 */
	private Map<String, PoolTask> workers = new HashMap<String, PoolTask>();
	/**
	 * First-in, first-out queue of tasks not yet started; addTask keeps task ids unique within it.
	 */
	private LinkedList<PoolTask> waitingTasks = new LinkedList<PoolTask>();
	private boolean connected;

	protected abstract List<PoolTask> load();

	protected abstract int getMaxWorkingTasks();

	public void onConnected() {
		synchronized (this) {
			try {
				connected = true;
				// Tasks from load() go through addTask, so ids already queued are skipped; a null
				// list only wakes the waiting threads.
				List<PoolTask> poolTasks = load();
				if (poolTasks == null) {
					notifyAll();
					return;
				}
				LoggerUtil.d("job:" + "loginIn finish load jobs : --"+poolTasks.size());
				for (PoolTask t : poolTasks) {
					addTask(t);
					LoggerUtil.d("job:" + "--"+t.getTaskId());
				}
			} catch(Throwable t) {
				LoggerUtil.w(t.getMessage(), t);
			}
			notifyAll();
		}
	}

	public void onClosed() {
		synchronized (this) {
			connected = false;
			// Queued tasks are dropped and worker slots are forgotten; worker threads already
			// running are not stopped here, and their later removeWork finds nothing to remove.
			waitingTasks.clear();
			workers.clear();
		}
	}

	private void startTask(PoolTask task) {
		// Called only from execute, which already holds the monitor, so the slot is recorded
		// before the next capacity check.
		TaskWorker worker = new TaskWorker(task);
		worker.setDaemon(true);
		workers.put(task.getTaskId(), task);
		worker.start();
	}

	private void removeWork(String id) {
		synchronized (this) {
			workers.remove(id);
			// Frees a slot and wakes execute so it can start the next queued task.
			notifyAll();
		}
	}

	private class TaskWorker extends Thread {
		private PoolTask task;

		private TaskWorker(PoolTask task) {
			super("pool job worker [" + task.getTaskDescription() + "]");
			this.task = task;
		}

		public void run() {
			// Loops only to retry: on a recoverable error while still connected, the same thread
			// reruns the task after about three seconds and keeps its worker slot.
			while (true) {
				try {
					LoggerUtil.d("job:" + "start a job --"+task.getTaskId());
					task.run();
					task.cleanup();
					removeWork(task.getTaskId());
					return;
				} catch (Throwable t) {
					LoggerUtil.e(t.getMessage(), t);
					// onError returning true means retry; false means give up, clean up and free
					// the slot.
					if (task.onError(t)) {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// If the connection dropped meanwhile, rescheduleTask has already requeued
						// the task and freed its slot, so this thread exits without cleanup.
						if (!rescheduleTask(task)) {
							return;
						}
						continue;
					}
					task.cleanup();
					removeWork(task.getTaskId());
					return;
				}
			}
		}
	}

	/**
	 * @param task
	 * @return true if connected
	 */
	private boolean rescheduleTask(PoolTask task) {
		// Connected: the task is reset so the caller can rerun it. Disconnected: the task leaves
		// workers, is reset and is appended to waitingTasks, so execute starts it after the next
		// onConnected.
		synchronized (this) {
			if (connected) {
				task.reset();
				return true;
			} else {
				workers.remove(task.getTaskId());
				task.reset();
				waitingTasks.add(task);
				return false;
			}
		}
	}

	/**
	 * Callers must hold the monitor, as every caller in execute does; wait releases it until a
	 * notifyAll.
	 */
	private void waitSilent() {
		try {
			wait();
		} catch (InterruptedException e) {
			LoggerUtil.w(e.getMessage(), e);
		}
	}

	/**
	 * Runs forever on the dispatcher thread and holds the monitor except while waiting; it sleeps
	 * whenever it is disconnected, at capacity or has nothing queued.
	 */
	private void execute() {
		synchronized (this) {
			while (true) {
				if (!connected) {
					waitSilent();
					continue;
				}

				if (workers.size() >= getMaxWorkingTasks()) {
					waitSilent();
					continue;
				}

				if (waitingTasks.size() == 0) {
					waitSilent();
					continue;
				}

				LinkedList<PoolTask> errorTasks = new LinkedList<PoolTask>();
				// Example: with a cap of 3, 2 running and 4 queued, one task is started, reaching
				// 3, and 3 stay queued.
				while (workers.size() < getMaxWorkingTasks() && 
						waitingTasks.size() > 0) {
					PoolTask task = waitingTasks.getFirst();
					waitingTasks.removeFirst();
					// A task that fails initialize is reset and requeued when onError returns
					// true; otherwise it is dropped without cleanup.
					if (task.isInitialized() == false) {	
						try {
							task.initialize(gxService);
						} catch (Throwable t) {						
							if (task.onError(t)) {
								task.reset();
								errorTasks.addLast(task);
								continue;
							}
							continue;
						}
					}
					LoggerUtil.d("job :********");
					startTask(task);
				}
				
				// Retried tasks are appended only after this pass, so a failing task is not picked
				// again in the same pass.
				if (errorTasks.size() > 0) {
					waitingTasks.addAll(errorTasks);
				}
			}
		}
	}

	/**
	 * A queued task is removed, cleaned up and told through onCancelFromQueue; a running task only
	 * gets cancel(), and its worker thread finishes it; an unknown id does nothing.
	 */
	protected void cancelTask(String taskId) {
		synchronized (this) {
			if (!workers.containsKey(taskId)) {
				Iterator<PoolTask> iterator = waitingTasks.listIterator();
				PoolTask task;
				while(iterator.hasNext()) {
					task = iterator.next();
					if (!task.getTaskId().equals(taskId)) {
						continue;
					}
					iterator.remove();
					task.cleanup();
					task.onCancelFromQueue();
					LoggerUtil.d("job:"+"pause a from waitingTasks --"+taskId);
					return;
				}	
			} else {
				PoolTask task = workers.get(taskId);
				task.cancel();
				LoggerUtil.d("job:"+"pause a job from workTasks --"+taskId);
				return;
			}
		}
	}

	/**
	 * Duplicates are checked by task id against waitingTasks only; null entries in the queue are
	 * skipped.
	 */
	public void addTask( PoolTask task) {
		synchronized (this) {
			for(PoolTask p : waitingTasks) {
			   if(p==null) continue;
			   if(task.getTaskId().equals(p.getTaskId())) {
				   return;
			   }
			}
			waitingTasks.addLast(task);
			LoggerUtil.d("job:"+"add a job --"+task.getTaskId());
			notifyAll();
		}
	}

	public void initialize(GXService gxService) {
		this.gxService = gxService;
	}

	/**
	 * Starts the daemon dispatcher thread that runs execute().
	 */
	public void start() {
		Thread t = new Thread("Pool job executor [" + getClass().getSimpleName() + "]") {
			public void run() {
				AbstractPoolJobExecutor.this.execute();
			}
		};
		t.setDaemon(true);
		t.start();
	}
}
