/*
 * Runs tasks on a shared cached thread pool that executor() makes lazily and remakes if it was
 * shut down. shutdown stops the pool and drops it, so the next execute starts a fresh pool. Null
 * tasks are ignored.
 */
package net.fenrevia.libroot.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程执行
 */
public class BackgroundRunner {

    private static ExecutorService executor = null;

    private static synchronized ExecutorService executor() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }

    public static void execute(Runnable task) {
        if (task != null) {
            executor().execute(task);
        }
    }

    public static void run(Runnable task) {
        execute(task);
    }

    /** 关闭线程池 */
    public static synchronized void shutdown() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }
}
