package com.sollezo.hddmode.io;

import com.sollezo.hddmode.HDDMode;
import com.sollezo.hddmode.HDDModeState;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The mod's one background I/O thread, hdd-io-worker. Tasks run there in order.
 */
public final class AsyncIoExecutor {

    /**
     * A daemon, so it never holds the game open.
     */
    private static final ScheduledExecutorService WORKER = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "hdd-io-worker");
        thread.setDaemon(true);
        return thread;
    });

    private AsyncIoExecutor() {
    }

    /**
     * With delay 0 the task runs after tasks already due, but not after delayed tasks still
     * waiting.
     */
    public static void submit(Runnable task) {
        schedule(task, 0);
    }

    /**
     * Runs the task on the worker after the delay; a task that throws is logged and the worker
     * goes on.
     */
    static void schedule(Runnable task, long delayMs) {
        // Without this catch, an exception would be kept in the ScheduledFuture, which nobody
        // reads, and would never be logged.
        WORKER.schedule(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                HDDMode.LOGGER.warn("{} I/O task failed", HDDModeState.LOG_PREFIX, t);
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }
}
