// Stand-in for Minecraft's IOWorker, not part of the mod: it keeps the newest tag of each chunk.
package net.minecraft.world.level.chunk.storage;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;

public class IOWorker {
    private final Map<Long, CompoundTag> chunks = new ConcurrentHashMap<>();

    /** The vanilla store; a null tag removes the chunk. */
    public CompletableFuture<Void> m_63538_(ChunkPos pos, @Nullable CompoundTag tag) {
        System.out.println("IOWorker store " + pos + " " + tag);
        if (tag == null) {
            chunks.remove(pos.m_45588_());
        } else {
            chunks.put(pos.m_45588_(), tag);
        }
        // Done at once; Minecraft completes this on its worker thread.
        return CompletableFuture.completedFuture(null);
    }

    public CompletableFuture<Optional<CompoundTag>> loadAsync(ChunkPos pos) {
        return CompletableFuture.completedFuture(Optional.ofNullable(chunks.get(pos.m_45588_())));
    }
}
