/*
 * One lazily created, synchronized singleton owns a single-thread executor, so tasks passed to
 * addTask run one at a time in the order they were added.
 */
package net.fenrevia.q5.ble;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 打印任务按顺序在一个线程中执行。
 */
public class PrintExecutor {
    private static PrintExecutor instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized PrintExecutor getInstance() {
        if (instance == null) {
            instance = new PrintExecutor();
        }
        return instance;
    }

    public void addTask(Runnable task) {
        executor.execute(task);
    }
}
