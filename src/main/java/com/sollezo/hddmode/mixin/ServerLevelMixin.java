/*
 * Runs at the start of ServerLevel.save and asks the active strategy whether it takes over this
 * save. On true the original save is cancelled for this call; on false, or with no active
 * strategy, it runs unchanged.
 */
package com.sollezo.hddmode.mixin;

import com.sollezo.hddmode.HDDModeBridge;
import com.sollezo.hddmode.strategy.IOManagerStrategy;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProgressListener;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 服务端存盘拦截 Mixin。
 * 策略返回 true 时取消本次原版 save 调用。
 */
@Mixin(ServerLevel.class)
public abstract class ServerLevelMixin {

    @Inject(
        method = "save",
        at = @At("HEAD"),
        cancellable = true
    )
    private void hddmode$onSave(
        @Nullable ProgressListener progress,
        boolean flush,
        boolean skipSave,
        CallbackInfo ci
    ) {
        IOManagerStrategy strategy = HDDModeBridge.getActiveStrategy();
        if (strategy == null) {
            return;
        }

        // NoOpStrategy and RemoteIOManager always return false; LocalIOManager returns true only
        // for saves with neither flush nor skipSave set, after queueing its own re-run.
        if (strategy.onServerLevelSave((ServerLevel) (Object) this, progress, flush, skipSave)) {
            ci.cancel();
        }
    }
}
