/*
 * Drives StrategyManager through client login and logout events, and checks StrategyFactory's
 * choice of strategy by hardware, force_mode and heap size. Joining a singleplayer world gives a
 * local strategy that begins a rollback session. Logout writes a pending store before it clears
 * the strategy, and joining without an integrated server gives a remote one. The last test checks
 * that a remote strategy reads the cache files of neighbouring regions when the view centre moves.
 */
package com.sollezo.hddmode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sollezo.hddmode.io.AsyncIoExecutor;
import com.sollezo.hddmode.strategy.IOManagerStrategy;
import com.sollezo.hddmode.strategy.LocalIOManager;
import com.sollezo.hddmode.strategy.NoOpStrategy;
import com.sollezo.hddmode.strategy.RemoteIOManager;
import com.sollezo.hddmode.strategy.StrategyFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.storage.IOWorker;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StrategyManagerTest {

    @TempDir
    static Path gameDir;

    @BeforeAll
    static void initClient() {
        FMLPaths.loadAbsolutePaths(gameDir);
        new Minecraft(new User("Player"));
        HDDModeClient.init();
    }

    @Test
    void joiningAndLeavingSwitchesTheStrategy() throws Exception {
        Path world = gameDir.resolve("saves/world");
        // A leftover rollback folder, which the session start must move aside.
        Files.createDirectories(world.resolve("hddmode_rollback"));
        HDDModeState.setHardware(HardwareType.HDD);
        // An integrated server marks the world as local.
        Minecraft.m_91087_().setSingleplayerServer(new MinecraftServer(world));
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        IOManagerStrategy local = HDDModeBridge.getActiveStrategy();
        assertInstanceOf(LocalIOManager.class, local);
        assertEquals("LOCAL_AGGRESSIVE", local.name());
        assertFalse(HDDModeState.isRemote());
        // The rollback session began in the world: a folder left there was moved aside.
        assertFalse(Files.exists(world.resolve("hddmode_rollback")));

        IOWorker worker = new IOWorker();
        ChunkPos pos = new ChunkPos(1, 2);
        CompoundTag tag = new CompoundTag();
        // The store may still be pending here; the check after logout shows that deactivation
        // wrote it.
        local.onIOWorkerStore(worker, pos, tag, new AtomicBoolean());
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertNull(HDDModeBridge.getActiveStrategy());
        assertEquals(Optional.of(tag), worker.loadAsync(pos).join());

        // Without an integrated server, the next login picks the remote strategy.
        Minecraft.m_91087_().setSingleplayerServer(null);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        assertInstanceOf(RemoteIOManager.class, HDDModeBridge.getActiveStrategy());
        assertTrue(HDDModeState.isRemote());
    }

    @Test
    void theFactoryFollowsHardwareForceModeAndMemory() {
        HDDModeState.setHardware(HardwareType.NVME);
        Config.FORCE_MODE.set(ForceMode.AUTO);
        // On NVMe with force_mode AUTO, both sides get a no-op strategy.
        assertInstanceOf(NoOpStrategy.class, StrategyFactory.createLocal());
        assertInstanceOf(NoOpStrategy.class, StrategyFactory.createRemote());
        // A forced mode overrides the hardware.
        Config.FORCE_MODE.set(ForceMode.AGGRESSIVE);
        assertEquals("LOCAL_AGGRESSIVE", StrategyFactory.createLocal().name());

        HDDModeState.setHardware(HardwareType.HDD);
        Config.FORCE_MODE.set(ForceMode.CONSERVATIVE);
        assertEquals("LOCAL_CONSERVATIVE", StrategyFactory.createLocal().name());
        // With AUTO, HDD maps to aggressive and SSD maps to conservative.
        Config.FORCE_MODE.set(ForceMode.AUTO);
        assertEquals("LOCAL_AGGRESSIVE", StrategyFactory.createLocal().name());
        HDDModeState.setHardware(HardwareType.SSD);
        assertEquals("LOCAL_CONSERVATIVE", StrategyFactory.createLocal().name());

        // Maximum heap in whole GiB, rounded down, so 4.5 GiB gives 4.
        long maxHeapGb = Runtime.getRuntime().maxMemory() >> 30;
        Config.REMOTE_AGGRESSIVE_MIN_MEMORY_GB.set((int) maxHeapGb);
        // A threshold equal to the heap still gives aggressive, and one above it gives
        // conservative.
        assertEquals("SERVER_AGGRESSIVE", StrategyFactory.createRemote().name());
        Config.REMOTE_AGGRESSIVE_MIN_MEMORY_GB.set((int) maxHeapGb + 1);
        assertEquals("SERVER_CONSERVATIVE", StrategyFactory.createRemote().name());
    }

    @Test
    void aViewCentreUpdateReadsTheCacheFilesAround() throws Exception {
        // Region files are named r.X.Z; X is -1 for the near file and 2 for the far one.
        Path near = gameDir.resolve("bobby/r.-1.0.bobby");
        Path far = gameDir.resolve("bobby/r.2.0.bobby");
        Files.createDirectories(near.getParent());
        Files.writeString(near, "cache");
        Files.writeString(far, "cache");
        HDDModeState.setHardware(HardwareType.HDD);
        Minecraft.m_91087_().setSingleplayerServer(null);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        RemoteIOManager remote = (RemoteIOManager) HDDModeBridge.getActiveStrategy();

        // With cache boost off, the view-centre update reads nothing.
        Config.REMOTE_CACHE_BOOST.set(false);
        assertEquals(0, viewCentreUpdate(remote, near), "read while cache boost is off");
        Config.REMOTE_CACHE_BOOST.set(true);
        // Chunk 5 lies in region 0, whose neighbours are -1 and 1.
        assertTrue(viewCentreUpdate(remote, near) > 0, "near region not read");
        // Chunk 5 is in region 0, since 5 divided by 32 rounds down to 0. Region 2 is not next to
        // region 0, so it is not read.
        assertEquals(0, viewCentreUpdate(remote, far), "far region read");
    }

    /** Sets the file's access time back, updates the view centre at chunk (5, 5) and returns the access time after. */
    private static long viewCentreUpdate(RemoteIOManager remote, Path file) throws Exception {
        // A read sets the access time to now, so a non-zero value afterwards means the file was
        // read.
        Files.setAttribute(file, "lastAccessTime", FileTime.fromMillis(0));
        remote.onClientChunkCacheActivity(5, 5);
        // Waits until the worker has run the reads queued before this task.
        CompletableFuture<Void> idle = new CompletableFuture<>();
        AsyncIoExecutor.submit(() -> idle.complete(null));
        idle.get(10, TimeUnit.SECONDS);
        return ((FileTime) Files.getAttribute(file, "lastAccessTime")).toMillis();
    }
}
