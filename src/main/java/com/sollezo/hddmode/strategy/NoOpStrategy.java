/*
 * Strategy that keeps vanilla behaviour everywhere. The store hook returns null, the save hook
 * returns false, and region writes, deactivation and loads through the interface default do
 * nothing. Its only visible effect is the activation log line; the label appears in name(), so the
 * label "NVME" gives "NO_OP(NVME)".
 */
package com.sollezo.hddmode.strategy;

import com.sollezo.hddmode.HDDMode;
import com.sollezo.hddmode.HDDModeState;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProgressListener;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.storage.IOWorker;
import net.minecraft.world.level.chunk.storage.RegionFile;

/**
 * NVMe 模式下使用的空实现。所有回调均不干预原版行为。
 */
public final class NoOpStrategy implements IOManagerStrategy {

    private final String label;

    public NoOpStrategy(String label) {
        this.label = label;
    }

    @Override
    public String name() {
        return "NO_OP(" + label + ")";
    }

    @Override
    public void onActivate() {
        HDDMode.LOGGER.info("{} Strategy active: {} (no-op, storage is fast enough)", HDDModeState.LOG_PREFIX, name());
    }

    @Override
    public void onDeactivate() {}

    @Override
    @Nullable
    public CompletableFuture<Void> onIOWorkerStore(IOWorker worker, ChunkPos chunkPos, @Nullable CompoundTag chunkData, AtomicBoolean reentrancyGuard) {
        // Null tells IOWorkerMixin to let the original store run.
        return null;
    }

    @Override
    public void onRegionFileWrite(RegionFile regionFile, ChunkPos pos) {}

    @Override
    public boolean onServerLevelSave(ServerLevel level, @Nullable ProgressListener progress, boolean flush, boolean skipSave) {
        // False keeps the original ServerLevel.save running.
        return false;
    }

    @Override
    public boolean isRollbackEnabled() {
        return false;
    }
}
