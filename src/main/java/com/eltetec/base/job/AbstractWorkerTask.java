/*
 * Dispatches items of type T from a waiting list to threads built by createTask, keeping at most
 * getMaxWorkers() items in the working list. The loop in run() sleeps on this object's monitor
 * until the instance is logged in, connected, has waiting items and has a free slot. The
 * connection, login, add and remove calls update the flags or lists and call notifyAll to wake it.
 * findWaitExecuteTasks is called once, on the first switch to connected, to fill the waiting list.
 * After logOut the loop ends for good.
 */
package com.eltetec.base.job;

import com.eltetec.android.utils.LoggerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractWorkerTask<T> implements Runnable {

	private AtomicBoolean connected = new AtomicBoolean(false);
	private AtomicBoolean logged = new AtomicBoolean(false);

	/**
	 * Guarded by this object's monitor; workingExecuts is a synchronized list because
	 * removeExecuteTask reads and changes it without holding that monitor.
	 */
	private List<T> waitingExecuts = new ArrayList<T>();
	private List<T> workingExecuts = Collections.synchronizedList(new ArrayList<T>());

	/**
	 * Non-null once logOut has run; nothing in this class sets it back to null, so run() returns
	 * and does not restart.
	 */
	private Object logOutLock = null;

	private AtomicBoolean loadAllData = new AtomicBoolean(false);

	public void setConnected(boolean connect) {
		synchronized (this) {
			this.connected.set(connect);
			// loadAllData makes findWaitExecuteTasks run only on the first connect, not on later
			// reconnects.
			if (!this.loadAllData.get() && this.connected.get()) {
				findWaitExecuteTasks();
				this.loadAllData.set(true);
			}
		}
	}

	public synchronized void onConnected() {
		setLogged(true);
		setConnected(true);
		notifyConnected();
	}

	public synchronized void onClosed() {
		setConnected(false);
	}

	public void loggedOn() {
		setConnected(true);
		setLogged(true);
		notifyConnected();
	}

	public void logOut() {
		setConnected(false);
		setLogged(false);
		setLogOutLock();
		notifyConnected();
	}

	public void setLogOutLock() {
		logOutLock = new Object();
	}

	/**
	 * Sets connected to the same value as logged, so logging in also marks the instance connected.
	 */
	public synchronized void setLogged(boolean logged) {
		this.logged.set(logged);
		this.connected.set(logged);
	}

	/**
	 * Null items and items already waiting, compared by equals, are ignored; a new item wakes the
	 * run loop.
	 */
	public void addNewExecuteTask(T t) {
		synchronized (this) {
			if (t != null)
				synchronized (this) {
					if (!this.waitingExecuts.contains(t)) {
						this.waitingExecuts.add(t);
						notifyAll();
					}
				}
		}
	}

	public AtomicBoolean getLogged() {
		return logged;
	}

	public List<T> getWaitingExecuts() {
		return waitingExecuts;
	}

	/**
	 * Frees a working slot and wakes the loop; items not in workingExecuts are ignored.
	 */
	public void removeExecuteTask(T t) {
		if (t == null) {
			return;
		}
		if (this.workingExecuts.contains(t)) {
			this.workingExecuts.remove(t);
			notifyConnected();
		}
	}

	/**
	 * Moves an item from working back to the end of waiting, so it is retried after the items
	 * already queued.
	 */
	public void resetFailExecute(T t) {
		synchronized (t) {
			removeExecuteTask(t);
			addNewExecuteTask(t);
		}
	}

	public void run() {
		T info = null;
		Thread thread = null;
		boolean flag;
		while (true) {
			flag = false;
			synchronized (this) {
				if (this.logOutLock != null) {
					return;
				}

				// While logged out both lists are emptied, so items queued before login are
				// discarded.
				if (!this.logged.get()) {
					this.waitingExecuts.clear();
					this.workingExecuts.clear();
                    waitSilent();
					continue;
				}
			}

			synchronized (this) {
				if (!this.connected.get()) {
					waitSilent();
					continue;
				}
                if (this.waitingExecuts.size() == 0) {
                	waitSilent();					
					continue;				
				}
                if (this.workingExecuts.size() >= getMaxWorkers()) {					
                	waitSilent();
 					continue;
				}
			}

			if (!this.connected.get()) {
				synchronized (this) {
					if (flag) {
						if (this.workingExecuts.contains(info)) {
							this.workingExecuts.remove(info);
						}
						if (!this.waitingExecuts.contains(info)) {
							this.waitingExecuts.add(0, info);
						}
					}
				}
				continue;
			}

			synchronized (this) {
				// If createTask returns null, the head item stays in place and the loop checks
				// again. A thread is started only after its item has moved to workingExecuts, so
				// the slot count already includes it.
				thread = createTask(this.waitingExecuts.get(0));
				if (thread != null) {
					info = this.waitingExecuts.get(0);
					this.waitingExecuts.remove(0);
					if (!this.workingExecuts.contains(info)) {
						this.workingExecuts.add(info);	
					}
					thread.setDaemon(true);
					thread.start();
				}
			}
		}
	}

	public void start(String taskName) {
		Thread t = new Thread(this, taskName);
		t.setDaemon(true);
		t.start();
	}

	private void waitSilent() {
		synchronized (this) {
			try {
				// Woken by addNewExecuteTask, removeExecuteTask and by the connect and logout paths.
				wait();
			} catch (InterruptedException e) {
				LoggerUtil.e(e.getMessage(), e);
			}
		}
	}

	private void notifyConnected() {
		synchronized (this) {
			notifyAll();
		}
	}

	protected abstract Thread createTask(T info);

	protected abstract int getMaxWorkers();

    public abstract void findWaitExecuteTasks();
}
