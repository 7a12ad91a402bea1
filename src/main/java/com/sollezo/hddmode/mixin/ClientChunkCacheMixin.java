/*
 * Runs at the start of ClientChunkCache.updateViewCenter and hands the new center coordinates to
 * the active strategy, but only when it is a RemoteIOManager. Any other strategy, or none, makes
 * the hook do nothing, and the original method always continues afterwards.
 */
package com.sollezo.hddmode.mixin;

import com.sollezo.hddmode.HDDModeBridge;
import com.sollezo.hddmode.strategy.IOManagerStrategy;
import com.sollezo.hddmode.strategy.RemoteIOManager;

import net.minecraft.client.multiplayer.ClientChunkCache;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 拦截客户端视距更新以触发远程策略预热。
 */
@Mixin(ClientChunkCache.class)
public abstract class ClientChunkCacheMixin {

    @Inject(method = "updateViewCenter", at = @At("HEAD"))
    private void hddmode$onUpdateViewCenter(int x, int z, CallbackInfo ci) {
        IOManagerStrategy strategy = HDDModeBridge.getActiveStrategy();
        if (strategy instanceof RemoteIOManager remote) {
            // Pattern matching both checks the type and excludes null, so NoOpStrategy or
            // LocalIOManager never receive these calls.
            remote.onClientChunkCacheActivity(x, z);
        }
    }
}
