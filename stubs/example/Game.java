// The example: it plays the game's part around the mod, and nothing of it is the mod.
// Mixin can't be had here, so each command calls the mod's hooks where the mixins would inject.
package example;

import com.sollezo.hddmode.HDDMode;
import com.sollezo.hddmode.HDDModeBridge;
import com.sollezo.hddmode.HDDModeClient;
import com.sollezo.hddmode.io.AsyncIoExecutor;
import com.sollezo.hddmode.io.RollbackProtector;
import com.sollezo.hddmode.strategy.IOManagerStrategy;
import com.sollezo.hddmode.strategy.RemoteIOManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.storage.IOWorker;
import net.minecraft.world.level.chunk.storage.RegionFile;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

public final class Game {
    private static final String USAGE = "commands: screen | join-local <world> | join-remote | leave"
            + " | store <x> <z> | load <x> <z> | save | region-write <x> <z> | view <x> <z>";

    public static void main(String[] args) throws Exception {
        FMLPaths.loadAbsolutePaths(Path.of(args.length > 0 ? args[0] : "run"));
        Minecraft client = new Minecraft(new User("Player"));
        // Forge constructs the mod class itself while loading mods, while this host constructs it
        // directly and then posts the common setup event on the mod bus by hand.
        new HDDMode();
        FMLJavaModLoadingContext.get().getModEventBus().post(new FMLCommonSetupEvent());
        CompletableFuture<Void> idle = new CompletableFuture<>();
        AsyncIoExecutor.submit(() -> idle.complete(null));
        idle.join();
        HDDModeClient.ClientEvents.onClientSetup(new FMLClientSetupEvent());

        IOWorker worker = new IOWorker();
        AtomicBoolean mergeGuard = new AtomicBoolean();
        ServerLevel level = null;
        int stores = 0;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] word = line.trim().split("\\s+");
            IOManagerStrategy strategy = HDDModeBridge.getActiveStrategy();
            ChunkPos pos = word.length == 3 ? new ChunkPos(Integer.parseInt(word[1]), Integer.parseInt(word[2])) : null;
            System.out.println("> " + line.trim());
            switch (word[0] + "/" + word.length) {
                case "screen/1" -> {
                    Screen screen = ModLoadingContext.get().getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class)
                            .screenFunction().apply(client, null);
                    client.m_91152_(screen);
                    screen.m_88315_(new GuiGraphics(), 0, 0, 0f);
                    // Presses the first two widgets in order by calling them directly, where
                    // Minecraft would route a click through the screen's mouse handling.
                    screen.renderables.get(0).onPress();
                    screen.renderables.get(1).onPress();
                    System.out.println("screen " + (client.f_91080_ == null ? "closed" : "open"));
                }
                case "join-local/2", "join-remote/1" -> {
                    MinecraftServer server = null;
                    level = null;
                    if (word.length == 2) {
                        server = new MinecraftServer(FMLPaths.GAMEDIR.get().resolve("saves").resolve(word[1]));
                        Files.createDirectories(server.m_129843_(LevelResource.f_78182_));
                        level = new ServerLevel(server);
                    }
                    client.setSingleplayerServer(server);
                    MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
                }
                case "leave/1" -> {
                    MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
                    client.setSingleplayerServer(null);
                    level = null;
                }
                case "store/3" -> {
                    CompoundTag tag = new CompoundTag();
                    tag.m_128405_("n", ++stores);
                    // IOWorkerMixin at the head of store
                    CompletableFuture<Void> handled = strategy == null || mergeGuard.get()
                            ? null : strategy.onIOWorkerStore(worker, pos, tag, mergeGuard);
                    if (handled == null) {
                        worker.m_63538_(pos, tag);
                    }
                }
                case "load/3" -> {
                    if (strategy != null) {
                        strategy.onIOWorkerLoad(worker, pos);
                    }
                    System.out.println("loaded " + pos + " " + worker.loadAsync(pos).join().map(Object::toString).orElse("nothing"));
                }
                case "save/1" -> {
                    if (level == null) {
                        System.out.println("no local world");
                    } else {
                        // ServerLevelMixin at the head of save: an autosave
                        if (strategy == null || !strategy.onServerLevelSave(level, null, false, false)) {
                            level.m_8643_(null, false, false);
                        }
                        // Minecraft's server drains its task queue on its own thread, but here
                        // nothing runs the queued tasks until this call.
                        level.m_7654_().runAllTasks();
                    }
                }
                case "region-write/3" -> {
                    if (level == null) {
                        System.out.println("no local world");
                    } else {
                        Path regionDir = level.m_7654_().m_129843_(LevelResource.f_78182_).resolve("region");
                        Files.createDirectories(regionDir);
                        Path file = regionDir.resolve("r." + Math.floorDiv(pos.f_45578_, 32) + "." + Math.floorDiv(pos.f_45579_, 32) + ".mca");
                        RegionFile regionFile = new RegionFile(file, regionDir, false);
                        // RegionFileMixin at the end of the constructor and the head of write
                        RollbackProtector.track(regionFile, file);
                        if (strategy != null) {
                            strategy.onRegionFileWrite(regionFile, pos);
                        }
                        regionFile.write(pos, ByteBuffer.wrap(("chunk " + pos + "\n").getBytes(StandardCharsets.UTF_8)));
                    }
                }
                case "view/3" -> {
                    // ClientChunkCacheMixin at the head of updateViewCenter
                    if (strategy instanceof RemoteIOManager remote) {
                        remote.onClientChunkCacheActivity(pos.f_45578_, pos.f_45579_);
                    }
                }
                default -> System.out.println(USAGE);
            }
        }
        // Leaving with no world joined switches nothing off.
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
    }
}
