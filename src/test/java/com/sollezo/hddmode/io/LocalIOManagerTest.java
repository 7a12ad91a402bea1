/*
 * Tests the local strategy for an HDD on a fresh temporary world. It covers merging of chunk
 * stores within a 500 ms window, store failures, flushing before a load, deferred autosaves,
 * draining on flush saves, and once-per-session rollback backups that survive a crash. A subclass
 * of IOWorker records every tag stored through m_63538_, and whether the guard was set at that
 * moment.
 */
package com.sollezo.hddmode.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sollezo.hddmode.Config;
import com.sollezo.hddmode.HDDModeState;
import com.sollezo.hddmode.HardwareType;
import com.sollezo.hddmode.strategy.IOManagerStrategy;
import com.sollezo.hddmode.strategy.StrategyFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProgressListener;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.storage.IOWorker;
import net.minecraft.world.level.chunk.storage.RegionFile;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocalIOManagerTest {

    @TempDir
    Path worldDir;

    private final ChunkPos pos = new ChunkPos(3, -4);
    /**
     * Set by the strategy while its own store runs; each test expects it cleared afterwards.
     */
    private final AtomicBoolean guard = new AtomicBoolean();
    private final List<CompoundTag> stored = new CopyOnWriteArrayList<>();
    private final List<Boolean> guardDuringStore = new CopyOnWriteArrayList<>();
    /**
     * Records the tag and the guard state, then stores as usual.
     */
    private final IOWorker worker = new IOWorker() {
        @Override
        public CompletableFuture<Void> m_63538_(ChunkPos chunkPos, CompoundTag tag) {
            stored.add(tag);
            guardDuringStore.add(guard.get());
            return super.m_63538_(chunkPos, tag);
        }
    };
    private MinecraftServer server;
    private IOManagerStrategy manager;

    @BeforeEach
    void activate() {
        server = new MinecraftServer(worldDir);
        // A singleplayer server makes this the local side.
        new Minecraft(new User("Player")).setSingleplayerServer(server);
        HDDModeState.setHardware(HardwareType.HDD);
        // Merged writes wait 500 ms before they reach the worker.
        Config.LOCAL_AGGRESSIVE_MERGE_WINDOW_MS.set(500);
        Config.LOCAL_WRITE_MERGE.set(true);
        manager = StrategyFactory.createLocal();
        // Activation begins a rollback session in worldDir.
        manager.onActivate();
    }

    @Test
    void storesOfOneChunkReachTheDiskOnceWithTheLastData() throws Exception {
        CompoundTag last = new CompoundTag();
        CompletableFuture<Void> first = manager.onIOWorkerStore(worker, pos, new CompoundTag(), guard);
        CompletableFuture<Void> second = manager.onIOWorkerStore(worker, pos, new CompoundTag(), guard);
        CompletableFuture<Void> third = manager.onIOWorkerStore(worker, pos, last, guard);
        // The three calls share one pending write, so all three futures complete together.
        CompletableFuture.allOf(first, second, third).get(10, TimeUnit.SECONDS);
        // Only the last tag reached the worker, and only once.
        assertEquals(List.of(last), stored);
        // The guard was set during the one store and cleared after it.
        assertEquals(List.of(true), guardDuringStore);
        assertFalse(guard.get());
    }

    @Test
    void aFailingStoreFailsItsFutureAndClearsTheGuard() {
        IOWorker failing = new IOWorker() {
            @Override
            public CompletableFuture<Void> m_63538_(ChunkPos chunkPos, CompoundTag tag) {
                // Throws instead of returning a failed future.
                throw new IllegalStateException("disk gone");
            }
        };
        CompletableFuture<Void> future = manager.onIOWorkerStore(failing, pos, new CompoundTag(), guard);
        // The thrown exception surfaces as the future's failure.
        assertThrows(ExecutionException.class, () -> future.get(10, TimeUnit.SECONDS));
        assertFalse(guard.get());
    }

    @Test
    void aLoadWritesThePendingStoreFirst() throws Exception {
        CompoundTag tag = new CompoundTag();
        manager.onIOWorkerStore(worker, pos, tag, guard);
        // The load writes the chunk's pending store on the spot.
        manager.onIOWorkerLoad(worker, pos);
        assertEquals(List.of(tag), stored);
        // Once the window has passed, its timer writes nothing more.
        CompletableFuture<Void> windowPassed = new CompletableFuture<>();
        // Scheduled after the merge timer with the same 500 ms delay, so the timer has fired by
        // the time this completes.
        AsyncIoExecutor.schedule(() -> windowPassed.complete(null), 500);
        windowPassed.get(10, TimeUnit.SECONDS);
        assertEquals(List.of(tag), stored);
    }

    @Test
    void autosavesAreDeferredAndFlushSavesDrain() {
        AtomicInteger saves = new AtomicInteger();
        ServerLevel level = new ServerLevel(server) {
            @Override
            public void m_8643_(ProgressListener progress, boolean flush, boolean skipSave) {
                // ServerLevelMixin's part
                if (!manager.onServerLevelSave(this, progress, flush, skipSave)) {
                    saves.incrementAndGet();
                }
            }
        };
        // An autosave, with flush false, is deferred and not run now.
        level.m_8643_(null, false, false);
        assertEquals(0, saves.get());
        // Running the server's tasks carries out the deferred save once.
        server.runAllTasks();
        assertEquals(1, saves.get());

        CompoundTag tag = new CompoundTag();
        manager.onIOWorkerStore(worker, pos, tag, guard);
        // A flush save runs at once and first writes the pending store.
        assertFalse(manager.onServerLevelSave(level, null, true, false));
        assertEquals(List.of(tag), stored);

        Config.LOCAL_WRITE_MERGE.set(false);
        // With merging off, the strategy does not take the store and returns null.
        assertNull(manager.onIOWorkerStore(worker, pos, tag, guard));
    }

    @Test
    void regionFilesAreBackedUpOnceASessionAndKeptAfterACrash() throws Exception {
        Path region = worldDir.resolve("region/r.0.-1.mca");
        Files.createDirectories(region.getParent());
        Files.writeString(region, "old");
        RegionFile regionFile = new RegionFile(region, region.getParent(), false);
        // Gives protect the file's path.
        RollbackProtector.track(regionFile, region);
        Path backup = worldDir.resolve("hddmode_rollback/region/r.0.-1.mca");

        // The first write of the session copies "old" into the backup folder.
        manager.onRegionFileWrite(regionFile, pos);
        Files.writeString(region, "new");
        // A second write in the same session copies nothing, so the backup still holds "old".
        manager.onRegionFileWrite(regionFile, pos);
        assertEquals("old", Files.readString(backup));

        // The game crashed: the next session moves the backups aside.
        IOManagerStrategy next = StrategyFactory.createLocal();
        next.onActivate();
        try (Stream<Path> files = Files.list(worldDir)) {
            Path aside = files.filter(p -> p.getFileName().toString().startsWith("hddmode_rollback_")).findFirst().orElseThrow();
            assertEquals("old", Files.readString(aside.resolve("region/r.0.-1.mca")));
        }
        // The new session backs the file up again, this time with "new".
        next.onRegionFileWrite(regionFile, pos);
        assertEquals("new", Files.readString(backup));
        // A clean end deletes the whole hddmode_rollback folder.
        next.onDeactivate();
        assertFalse(Files.exists(backup.getParent().getParent()));
    }
}
