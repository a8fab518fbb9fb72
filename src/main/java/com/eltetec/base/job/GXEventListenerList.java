/*
 * Keeps a listener list without duplicates and delivers callbacks to each listener, by default
 * posted to the Android main thread. A read-write lock lets several fires iterate at once, while
 * add and remove take the write lock.
 */
package com.eltetec.base.job;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class GXEventListenerList<T> {

    private Handler handler = new Handler(Looper.getMainLooper());
    private List<T> listeners = new ArrayList<T>();
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public void addListener(T l) {
        lock.writeLock().lock();
        // Null listeners and listeners already present are ignored.
        if (l != null && !listeners.contains(l))
            listeners.add(l);
        lock.writeLock().unlock();
    }

    public void removeListener(T l) {
        lock.writeLock().lock();
        if (l != null && listeners.contains(l))
            listeners.remove(l);
        lock.writeLock().unlock();
    }

    /**
     * Each listener gets its own posted call; an exception from one callback is printed and does
     * not stop the others. Posted calls run later, after the read lock has been released.
     */
    public void fireListener(final ListenerCallable<T> callable) {
        lock.readLock().lock();
        for (final T l : listeners) {
            if (l == null) continue;
            handler.post(() -> {
                try {
                    callable.call(l);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
        lock.readLock().unlock();
    }

    public void fireListener(final ListenerCallable<T> callable, boolean isMainThread) {
        lock.readLock().lock();
        for (final T l : listeners) {
            if (l == null) continue;
            // When false, callbacks run at once on the caller's thread while the read lock is
            // held.
            if (isMainThread) {
                handler.post(() -> {
                    try {
                        callable.call(l);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } else {
                try {
                    callable.call(l);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        lock.readLock().unlock();
    }

    public interface ListenerCallable<T> {
        void call(T listener);
    }
}
