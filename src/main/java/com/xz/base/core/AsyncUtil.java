/*
 * Runs a SyncTask's work() on a ThreadUtil worker and then posts exactly one report to the main
 * thread. invoke keeps no state of its own, so every call is independent.
 */
package com.xz.base.core;

import android.os.Handler;
import android.os.Looper;

import com.xz.base.util.ThreadUtil;

/**
 * Runs a task's work off the main thread and reports back on the main thread.
 */
public class AsyncUtil {

    /**
     * work() runs on a ThreadUtil worker; then onTaskComplete() runs on the main thread, or
     * onError(e) when work threw e.
     */
    public static void invoke(final SyncTask task) {
        // The Handler is created on the calling thread but bound to the main Looper, so both
        // callbacks run on the main thread whichever thread calls invoke.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.work();
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            task.onError(e);
                        }
                    });
                    // This return keeps onTaskComplete from also being posted after onError.
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        task.onTaskComplete();
                    }
                });
            }
        });
    }

    public static abstract class SyncTask {
        /** Runs on a background thread. */
        public abstract void work() throws Exception;

        /** Runs on the main thread after work() returned. */
        public abstract void onTaskComplete();

        /** Runs on the main thread when work() threw. */
        public abstract void onError(Exception ex);
    }
}
