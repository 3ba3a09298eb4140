/*
 * Runs background tasks on one process-wide cached pool, which starts threads as tasks arrive and
 * reuses idle ones, with no limit on how many run at once.
 */
package com.xz.base.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for background work.
 */
public class ThreadUtil {
    /**
     * Created when the class loads and never shut down.
     */
    private static final ExecutorService mPool = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        mPool.execute(task);
    }
}
