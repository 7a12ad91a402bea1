/*
 * Leaves world saving untouched and instead pre-reads client-side cache files of several other
 * mods near the player. Each view-center update submits a task to AsyncIoExecutor; the task maps
 * the chunk to its region and reads the neighbouring region files in three extensions from each
 * cache folder found under the game directory. The bytes read are discarded, so the work only
 * touches the disk ahead of those mods. The store and save hooks return null and false, so vanilla
 * IO runs unchanged.
 */
package com.sollezo.hddmode.strategy;

import com.sollezo.hddmode.Config;
import com.sollezo.hddmode.HDDMode;
import com.sollezo.hddmode.HDDModeState;
import com.sollezo.hddmode.StrategyMode;
import com.sollezo.hddmode.io.AsyncIoExecutor;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProgressListener;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.storage.IOWorker;
import net.minecraft.world.level.chunk.storage.RegionFile;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * 远程（服务器）策略实现。对第三方 Mod 的缓存目录进行预热，存档写入保持原版。
 */
public final class RemoteIOManager implements IOManagerStrategy {

    /**
     * Each folder is resolved directly under the game directory, and only files at the top level
     * of each folder are checked.
     */
    private static final List<String> CACHE_FOLDERS = List.of(
        "bobby", "DistantHorizons", "Xaero", "journeymap", "journeymapdata"
    );

    private final StrategyMode mode;
    private final int cacheBufferSize;
    private volatile boolean active;

    public RemoteIOManager(StrategyMode mode) {
        this.mode = mode;
        // Floored at 8192 bytes: a configured 4096 becomes 8192, while 65536 is kept.
        this.cacheBufferSize = Math.max(8192, Config.REMOTE_CACHE_BUFFER_SIZE.get());
    }

    @Override
    public String name() {
        return mode == StrategyMode.AGGRESSIVE ? "SERVER_AGGRESSIVE" : "SERVER_CONSERVATIVE";
    }

    @Override
    public void onActivate() {
        this.active = true;
        HDDMode.LOGGER.info("{} Remote strategy active: {} (cacheBuffer={}B, cacheBoost={}, minimapAsync={}, resourceStreaming={})",
            HDDModeState.LOG_PREFIX, name(), cacheBufferSize,
            Config.REMOTE_CACHE_BOOST.get(), Config.REMOTE_MINIMAP_ASYNC.get(),
            Config.REMOTE_RESOURCE_STREAMING.get());
    }

    @Override
    public void onDeactivate() {
        this.active = false;
        HDDMode.LOGGER.info("{} Remote strategy deactivated: {}", HDDModeState.LOG_PREFIX, name());
    }

    @Override
    @Nullable
    public CompletableFuture<Void> onIOWorkerStore(IOWorker worker, ChunkPos chunkPos, @Nullable CompoundTag chunkData, AtomicBoolean reentrancyGuard) {
        return null;
    }

    @Override
    public void onRegionFileWrite(RegionFile regionFile, ChunkPos pos) {}

    @Override
    public boolean onServerLevelSave(ServerLevel level, @Nullable ProgressListener progress, boolean flush, boolean skipSave) {
        return false;
    }

    /**
     * 客户端区块缓存活动通知。
     * 当客户端视野中心更新时，异步预热附近的缓存区域文件。
     */
    public void onClientChunkCacheActivity(int x, int z) {
        if (!active) {
            return;
        }
        if (!Config.REMOTE_CACHE_BOOST.get()) {
            return;
        }
        // One task per view-center update with no deduplication, so moving between chunks in the
        // same region repeats the same reads.
        AsyncIoExecutor.submit(() -> warmRegionAround(x, z));
    }

    private void warmRegionAround(int chunkX, int chunkZ) {
        // Region files cover 32 by 32 chunks; floorDiv rounds negatives down, so chunk -1 maps to
        // region -1 where plain division would give 0.
        int regionX = Math.floorDiv(chunkX, 32);
        int regionZ = Math.floorDiv(chunkZ, 32);
        var gameDir = FMLPaths.GAMEDIR.get();

        for (String folder : CACHE_FOLDERS) {
            Path cacheDir = gameDir.resolve(folder);
            if (!Files.isDirectory(cacheDir)) {
                continue;
            }
            // Covers the 3 by 3 block of regions around the center; for chunk (-1, 40) that is
            // region x -2..0 and z 0..2, up to 27 file names per folder and 135 across all five
            // folders.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    warmFileIfPresent(cacheDir, "r." + (regionX + dx) + "." + (regionZ + dz) + ".mca");
                    warmFileIfPresent(cacheDir, "r." + (regionX + dx) + "." + (regionZ + dz) + ".bobby");
                    warmFileIfPresent(cacheDir, "r." + (regionX + dx) + "." + (regionZ + dz) + ".dhc");
                }
            }
        }
    }

    private void warmFileIfPresent(Path dir, String fileName) {
        Path file = dir.resolve(fileName);
        // Missing files, and directories with the same name, are skipped silently.
        if (!Files.isRegularFile(file)) {
            return;
        }
        try (InputStream in = new BufferedInputStream(Files.newInputStream(file), cacheBufferSize)) {
            // cacheBufferSize is at least 8192, so this array is always 8192 bytes; the larger
            // value only sizes the BufferedInputStream.
            byte[] buffer = new byte[Math.min(cacheBufferSize, 8192)];
            while (in.read(buffer) != -1) {
            }
        } catch (IOException e) {
            // Failures are logged at debug level only and do not stop the remaining files.
            HDDMode.LOGGER.debug("{} Remote strategy: cache warm failed for {}", HDDModeState.LOG_PREFIX, file, e);
        }
    }

    @Override
    public boolean isRollbackEnabled() {
        return false;
    }
}
