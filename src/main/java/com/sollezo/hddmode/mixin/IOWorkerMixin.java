/*
 * Hooks the start of IOWorker.store and IOWorker.loadAsync and forwards both to the strategy from
 * HDDModeBridge.getActiveStrategy(). For store, a non-null future from the strategy replaces the
 * original result and skips the original body, while null lets the original store run. The
 * per-worker guard flag goes to the strategy, so a write the strategy replays later can pass
 * straight through this hook. Load calls are only reported and never cancelled.
 */
package com.sollezo.hddmode.mixin;

import com.sollezo.hddmode.HDDModeBridge;
import com.sollezo.hddmode.strategy.IOManagerStrategy;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.storage.IOWorker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 核心 Mixin：拦截区块存储写入和加载。
 * 本地策略会接管 store 写入以实现异步合并；
 * 加载时通知策略，以便先写出该区块尚未落盘的数据。
 */
@Mixin(IOWorker.class)
public abstract class IOWorkerMixin {

    /** 策略在合并写入中调用原版 store 时置位，防止再次被拦截。 */
    @Unique
    private final AtomicBoolean hddmode$mergeGuard = new AtomicBoolean(false);

    /**
     * 区块数据写入拦截。
     * 在 IOWorker.store 的 HEAD 注入，将写入请求委托给当前活跃策略。
     */
    @Inject(
        method = "store",
        at = @At("HEAD"),
        cancellable = true
    )
    private void hddmode$onStore(
        ChunkPos chunkPos,
        @Nullable CompoundTag chunkData,
        CallbackInfoReturnable<CompletableFuture<Void>> cir
    ) {
        // While a replayed write has the guard set, return before consulting the strategy, so that
        // write runs the original store body instead of being queued again.
        if (hddmode$mergeGuard.get()) {
            return;
        }

        IOManagerStrategy strategy = HDDModeBridge.getActiveStrategy();
        if (strategy == null) {
            return;
        }

        // The cast through Object is needed because the mixin class is not an IOWorker at compile
        // time; at runtime this is the target instance.
        CompletableFuture<Void> handled = strategy.onIOWorkerStore(
            (IOWorker) (Object) this, chunkPos, chunkData, hddmode$mergeGuard
        );
        // Null means the strategy did not take the write, as LocalIOManager does while inactive or
        // with async save or write merge turned off.
        if (handled != null) {
            cir.setReturnValue(handled);
        }
    }

    /**
     * 区块加载前拦截。
     * 通知当前策略该区块即将从磁盘加载。
     */
    @Inject(
        method = "loadAsync",
        at = @At("HEAD")
    )
    private void hddmode$onLoadAsync(
        ChunkPos chunkPos,
        CallbackInfoReturnable<CompletableFuture<Optional<CompoundTag>>> cir
    ) {
        IOManagerStrategy strategy = HDDModeBridge.getActiveStrategy();
        if (strategy == null) {
            return;
        }
        // Runs before the original load starts, so the strategy can act on pending data for this
        // chunk first; the returned load future is left untouched.
        strategy.onIOWorkerLoad((IOWorker) (Object) this, chunkPos);
    }
}
