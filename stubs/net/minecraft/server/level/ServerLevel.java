// Stand-in for Minecraft's ServerLevel, not part of the mod.
package net.minecraft.server.level;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ProgressListener;

public class ServerLevel {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer m_7654_() {
        return server;
    }

    /** The vanilla save. */
    public void m_8643_(@Nullable ProgressListener progress, boolean flush, boolean skipSave) {
        // Only prints, whereas the real save writes chunks unless skipSave is set.
        System.out.println("ServerLevel saved (flush=" + flush + ", skipSave=" + skipSave + ")");
    }
}
