// Stand-in for Minecraft's client, not part of the mod.
package net.minecraft.client;

import javax.annotation.Nullable;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.MinecraftServer;

public class Minecraft {
    private static Minecraft instance;
    private final User user;
    private volatile MinecraftServer singleplayerServer;
    /** The open screen, or null. */
    @Nullable
    public Screen f_91080_;

    public Minecraft(User user) {
        this.user = user;
        instance = this;
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    public User m_91094_() {
        return user;
    }

    /** The integrated server of a singleplayer world, or null. */
    @Nullable
    public MinecraftServer m_91092_() {
        return singleplayerServer;
    }

    public void setSingleplayerServer(@Nullable MinecraftServer server) {
        this.singleplayerServer = server;
    }

    /** Opens a screen at the window's default 854×480, or closes it with null. */
    public void m_91152_(@Nullable Screen screen) {
        // Without a world, Minecraft itself opens the title screen instead.
        this.f_91080_ = screen;
        if (screen != null) {
            screen.m_6575_(this, 854, 480);
        }
    }
}
