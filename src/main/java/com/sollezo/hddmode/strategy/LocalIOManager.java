/*
 * Takes over chunk writes and autosaves for the local world to reduce disk seeks. Writes arriving
 * through the IOWorker hook are queued in a WriteBufferPool under a per-chunk key and replayed
 * against the original store with the reentrancy guard set; a chunk load first asks the pool to
 * flush that key. Autosaves drain the pool and are then re-run on the server thread, with
 * deferringSave marking the re-run so the save hook lets it through. In aggressive mode with
 * rollback protection configured, a RollbackProtector session spans activation to deactivation and
 * region file writes are passed to it.
 */
package com.sollezo.hddmode.strategy;

import com.sollezo.hddmode.Config;
import com.sollezo.hddmode.HDDMode;
import com.sollezo.hddmode.HDDModeState;
import com.sollezo.hddmode.StrategyMode;
import com.sollezo.hddmode.io.RollbackProtector;
import com.sollezo.hddmode.io.WriteBufferPool;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProgressListener;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.storage.IOWorker;
import net.minecraft.world.level.chunk.storage.RegionFile;
import net.minecraft.world.level.storage.LevelResource;

/**
 * 本地策略实现。覆盖存档写入链路，通过异步合并写入与回滚保护优化机械硬盘性能。
 */
public final class LocalIOManager implements IOManagerStrategy {

    private final StrategyMode mode;
    private final int bufferSize;
    private final long mergeWindowMs;
    private final WriteBufferPool writePool;
    private final RollbackProtector rollback;
    /**
     * Set only while the re-scheduled save runs; if that save comes back through
     * onServerLevelSave, the flag makes it return false so the save is not deferred again.
     */
    private final AtomicBoolean deferringSave = new AtomicBoolean(false);
    /**
     * Volatile so a change made by onActivate or onDeactivate is seen by hook calls on other
     * threads; when false, the store, load and save hooks leave vanilla behaviour in place.
     */
    private volatile boolean active;

    public LocalIOManager(StrategyMode mode) {
        this.mode = mode;
        this.rollback = new RollbackProtector();
        // Buffer size and merge window are read once here from the aggressive or conservative
        // config values, so changing them only takes effect for a new instance.
        this.bufferSize = mode == StrategyMode.AGGRESSIVE
            ? Config.LOCAL_AGGRESSIVE_BUFFER_SIZE.get()
            : Config.LOCAL_CONSERVATIVE_BUFFER_SIZE.get();
        this.mergeWindowMs = mode == StrategyMode.AGGRESSIVE
            ? Config.LOCAL_AGGRESSIVE_MERGE_WINDOW_MS.get()
            : Config.LOCAL_CONSERVATIVE_MERGE_WINDOW_MS.get();
        this.writePool = new WriteBufferPool(mergeWindowMs);
    }

    @Override
    public String name() {
        return mode == StrategyMode.AGGRESSIVE ? "LOCAL_AGGRESSIVE" : "LOCAL_CONSERVATIVE";
    }

    @Override
    public void onActivate() {
        this.active = true;
        if (isRollbackEnabled()) {
            Path worldDir = resolveWorldDir();
            if (worldDir != null) {
                this.rollback.beginSession(worldDir);
            }
        }
        HDDMode.LOGGER.info("{} Local strategy active: {} (buffer={}B, mergeWindow={}ms, rollback={})",
            HDDModeState.LOG_PREFIX, name(), bufferSize, mergeWindowMs, isRollbackEnabled());
    }

    @Override
    public void onDeactivate() {
        this.active = false;
        // Active is cleared first so onIOWorkerStore queues nothing new while the pool drains, and
        // draining happens before the rollback session ends.
        writePool.drain();
        if (isRollbackEnabled()) {
            rollback.endSession();
        }
        HDDMode.LOGGER.info("{} Local strategy deactivated: {}", HDDModeState.LOG_PREFIX, name());
    }

    @Override
    @Nullable
    public CompletableFuture<Void> onIOWorkerStore(
        IOWorker worker,
        ChunkPos chunkPos,
        @Nullable CompoundTag chunkData,
        AtomicBoolean reentrancyGuard
    ) {
        if (!active) {
            return null;
        }
        // Both async save and write merge must be on; otherwise null lets the original store run
        // immediately.
        if (!Config.LOCAL_ASYNC_SAVE.get() || !Config.LOCAL_WRITE_MERGE.get()) {
            return null;
        }
        // The returned future is what IOWorkerMixin hands back to the caller of store; when the
        // pool runs this lambda, the guard is set so the original store it calls is not
        // intercepted again.
        return writePool.enqueue(chunkPos.m_45588_(), () -> {
            reentrancyGuard.set(true);
            try {
                return worker.m_63538_(chunkPos, chunkData);
            } finally {
                // Cleared in finally so a throwing store does not leave the guard stuck and bypass
                // the hook for later writes from this worker.
                reentrancyGuard.set(false);
            }
        });
    }

    @Override
    public void onRegionFileWrite(RegionFile regionFile, ChunkPos chunkPos) {
        if (isRollbackEnabled()) {
            rollback.protect(regionFile);
        }
    }

    @Override
    public void onIOWorkerLoad(IOWorker worker, ChunkPos chunkPos) {
        if (!active) {
            return;
        }
        // Uses the same key as enqueue, so a write still waiting in the pool for this chunk is
        // flushed before the load proceeds.
        writePool.flushNow(chunkPos.m_45588_());
    }

    @Override
    public boolean onServerLevelSave(ServerLevel level, @Nullable ProgressListener progress, boolean flush, boolean skipSave) {
        if (!active) {
            return false;
        }
        if (!Config.LOCAL_AUTO_SAVE_ASYNC.get()) {
            return false;
        }
        // The save running inside the deferred task must go through vanilla rather than be
        // scheduled once more.
        if (deferringSave.get()) {
            return false;
        }
        // Pending merged writes are drained on every intercepted save, including flush and
        // skipSave saves, which then run the original save directly.
        writePool.drain();
        if (flush || skipSave) {
            return false;
        }
        MinecraftServer server = level.m_7654_();
        // The task is queued on the server's executor and calls m_8643_ with false for both flags,
        // so the re-run is never a flush or skip save.
        server.execute(() -> {
            deferringSave.set(true);
            try {
                level.m_8643_(progress, false, false);
            } catch (Exception e) {
                HDDMode.LOGGER.warn("{} Local strategy: deferred autosave failed", HDDModeState.LOG_PREFIX, e);
            } finally {
                deferringSave.set(false);
            }
        });
        // Example: a periodic save with flush=false and skipSave=false is cancelled now and re-run
        // by the queued task; a save with flush=true only gets the drain and then runs normally.
        return true;
    }

    @Override
    public boolean isRollbackEnabled() {
        // Rollback protection requires aggressive mode; in conservative mode the config flag has
        // no effect.
        return mode == StrategyMode.AGGRESSIVE && Config.LOCAL_ROLLBACK_PROTECTION.get();
    }

    @Nullable
    private static Path resolveWorldDir() {
        // Any exception, a missing client or a missing integrated server yields null, which
        // onActivate treats as no world to protect.
        try {
            Minecraft mc = Minecraft.m_91087_();
            if (mc == null || mc.m_91092_() == null) {
                return null;
            }
            return mc.m_91092_().m_129843_(LevelResource.f_78182_);
        } catch (Exception e) {
            return null;
        }
    }
}
