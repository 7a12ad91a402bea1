// Stand-in for Minecraft's integrated server, not part of the mod.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldDir;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
    }

    /** Queues a task for the server thread. */
    public void execute(Runnable task) {
        // Always queued, unlike Minecraft on its own thread.
        tasks.add(task);
    }

    /** The server thread's turn: runs the queued tasks. */
    public void runAllTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }

    public Path m_129843_(LevelResource resource) {
        return worldDir.resolve(resource.id()).normalize();
    }
}
