/*
 * Hooks RegionFile so that each file's path is recorded when the file is built, and each chunk
 * write is reported to the active I/O strategy before it happens.
 */
package com.sollezo.hddmode.mixin;

import com.sollezo.hddmode.HDDModeBridge;
import com.sollezo.hddmode.io.RollbackProtector;
import com.sollezo.hddmode.strategy.IOManagerStrategy;

import java.nio.ByteBuffer;
import java.nio.file.Path;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.storage.RegionFile;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands region file writes to the active strategy, for rollback protection before the write.
 */
@Mixin(RegionFile.class)
public abstract class RegionFileMixin {

    /**
     * Records the file's path, which RegionFile keeps no copy of.
     */
    @Inject(method = "<init>(Ljava/nio/file/Path;Ljava/nio/file/Path;Z)V", at = @At("RETURN"))
    private void hddmode$onInit(Path path, Path externalFileDir, boolean sync, CallbackInfo ci) {
        // Runs after the constructor returns and is keyed on this instance.
        RollbackProtector.track((RegionFile) (Object) this, path);
    }

    /**
     * HEAD runs before the original write, so the strategy still finds the file's previous
     * contents to back up.
     */
    @Inject(method = "write", at = @At("HEAD"))
    private void hddmode$onWrite(ChunkPos pos, ByteBuffer data, CallbackInfo ci) {
        IOManagerStrategy strategy = HDDModeBridge.getActiveStrategy();
        // Between sessions there is no strategy, and the write proceeds unchanged.
        if (strategy == null) {
            return;
        }
        strategy.onRegionFileWrite((RegionFile) (Object) this, pos);
    }
}
