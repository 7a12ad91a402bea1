package com.sollezo.hddmode.strategy;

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
 * IO 管理策略接口。所有运行时策略都必须实现此接口。
 */
public interface IOManagerStrategy {

    /** 返回当前策略名称，用于日志和调试。 */
    String name();

    /** 策略激活时调用。 */
    void onActivate();

    /** 策略停用时调用。 */
    void onDeactivate();

    /**
     * 拦截 IOWorker 的 store 调用。
     * @param worker IOWorker 实例
     * @param chunkPos 目标区块坐标
     * @param chunkData 区块数据（可为 null 表示删除操作）
     * @param reentrancyGuard AtomicBoolean，设为 true 时跳过此次拦截
     * @return 如果拦截了操作返回对应 Future，否则返回 null 由调用方处理
     */
    @Nullable
    CompletableFuture<Void> onIOWorkerStore(IOWorker worker, ChunkPos chunkPos, @Nullable CompoundTag chunkData, AtomicBoolean reentrancyGuard);

    /** 拦截 RegionFile 的二进制写入。 */
    void onRegionFileWrite(RegionFile regionFile, ChunkPos pos);

    /** 通知策略某个区块即将被加载。 */
    default void onIOWorkerLoad(IOWorker worker, ChunkPos chunkPos) {}

    /**
     * 拦截 ServerLevel.save。
     * @return true 表示策略已接管保存，原版 save 将被取消
     */
    boolean onServerLevelSave(ServerLevel level, @Nullable ProgressListener progress, boolean flush, boolean skipSave);

    /** 是否启用 Rollback Protection。 */
    boolean isRollbackEnabled();
}
