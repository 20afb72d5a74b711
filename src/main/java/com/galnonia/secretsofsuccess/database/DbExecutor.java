package com.galnonia.secretsofsuccess.database;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A static executor that is used to run all DB requests in order.
 */
@SuppressWarnings("WeakerAccess")
public final class DbExecutor {
    static final ExecutorService executor;

    private static volatile Thread executorThread;

    static {
        executor = Executors.newSingleThreadExecutor();
        // The first task records the worker thread, so runOnDbThread can tell whether it is
        // already running on it.
        executor.execute(() -> executorThread = Thread.currentThread());
    }

    public static void runOnDbThread(Runnable runnable) {
        // Ensure the executor thread is set before running.
        while (executorThread == null) {
            Thread.yield();
        }

        // Running inline on the DB thread makes a nested call run at once rather than after the
        // task that is currently running.
        if (executorThread == Thread.currentThread()) {
            runnable.run();
        } else {
            executor.execute(runnable);
        }
    }
}
