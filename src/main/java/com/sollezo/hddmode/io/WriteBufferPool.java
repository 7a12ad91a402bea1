package com.sollezo.hddmode.io;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

/**
 * Merges the writes of one key within the merge window: the newest write replaces the pending
 * one, and only it reaches the disk.
 */
public final class WriteBufferPool {

    /**
     * Counted from a key's first write, and later writes do not extend it. With 500 ms and writes
     * at 0, 200 and 400 ms, one write runs at 500 ms with the data from 400 ms.
     */
    private final long mergeWindowMs;
    /** Guarded by itself; insertion order keeps drain in the order writes came. */
    private final Map<Long, Pending> pending = new LinkedHashMap<>();

    public WriteBufferPool(long mergeWindowMs) {
        this.mergeWindowMs = mergeWindowMs;
    }

    private static final class Pending {
        private final CompletableFuture<Void> future = new CompletableFuture<>();
        /**
         * Replaced only under the map's lock while the entry is still in the map.
         */
        private Supplier<CompletableFuture<Void>> write;

        private Pending(Supplier<CompletableFuture<Void>> write) {
            this.write = write;
        }
    }

    /**
     * Returns the future of the key's pending write, completed once the merged write is done.
     */
    public CompletableFuture<Void> enqueue(long key, Supplier<CompletableFuture<Void>> write) {
        Pending entry;
        synchronized (pending) {
            entry = pending.get(key);
            if (entry != null) {
                // The replaced supplier never runs, and every caller shares one future.
                entry.write = write;
                return entry.future;
            }
            entry = new Pending(write);
            pending.put(key, entry);
        }
        Pending scheduled = entry;
        AsyncIoExecutor.schedule(() -> {
            // The entry may already be gone through flushNow or drain.
            synchronized (pending) {
                // Matched by entry, so a newer entry for the same key, made after a flush, is left
                // for its own timer.
                if (!pending.remove(key, scheduled)) {
                    return;
                }
            }
            // Runs on the worker, outside the lock, so the write never blocks enqueue.
            run(scheduled);
        }, mergeWindowMs);
        return entry.future;
    }

    /**
     * Writes the key's pending data now, on the calling thread.
     */
    public void flushNow(long key) {
        Pending entry;
        synchronized (pending) {
            entry = pending.remove(key);
        }
        if (entry != null) {
            run(entry);
        }
    }

    /**
     * Writes everything pending now, on the calling thread.
     */
    public void drain() {
        List<Pending> entries;
        synchronized (pending) {
            entries = new ArrayList<>(pending.values());
            pending.clear();
        }
        // Run outside the lock, so writes enqueued during drain go into new entries.
        entries.forEach(WriteBufferPool::run);
    }

    private static void run(Pending entry) {
        // Taken out of the map under its lock, so the newest write is seen here.
        try {
            // A supplier that throws fails the shared future through the catch below.
            entry.write.get().whenComplete((ignored, error) -> {
                if (error != null) {
                    entry.future.completeExceptionally(error);
                } else {
                    entry.future.complete(null);
                }
            });
        } catch (Throwable t) {
            entry.future.completeExceptionally(t);
        }
    }
}
