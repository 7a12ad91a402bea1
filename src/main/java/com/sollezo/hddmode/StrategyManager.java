package com.sollezo.hddmode;

import com.sollezo.hddmode.strategy.IOManagerStrategy;
import com.sollezo.hddmode.strategy.StrategyFactory;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * Builds and activates the I/O strategy as the player joins a world, and switches it off as the
 * player leaves.
 */
public final class StrategyManager {

    private StrategyManager() {
    }

    public static void init() {
        MinecraftForge.EVENT_BUS.addListener(StrategyManager::onLoggingIn);
        MinecraftForge.EVENT_BUS.addListener(StrategyManager::onLoggingOut);
    }

    /**
     * Synchronized with onLoggingOut so that a switch never interleaves. Deactivating first stops
     * the old strategy when two joins come with no leave between them.
     */
    private static synchronized void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        deactivate();
        // Only a singleplayer world has an integrated server.
        boolean remote = Minecraft.m_91087_().m_91092_() == null;
        HDDModeState.setRemote(remote);
        IOManagerStrategy strategy = remote ? StrategyFactory.createRemote() : StrategyFactory.createLocal();
        HDDModeBridge.setActiveStrategy(strategy);
        strategy.onActivate();
    }

    private static synchronized void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        deactivate();
    }

    /**
     * With no active strategy this does nothing, so repeated calls and a leave with no join are
     * no-ops.
     */
    private static void deactivate() {
        IOManagerStrategy strategy = HDDModeBridge.getActiveStrategy();
        if (strategy == null) {
            return;
        }
        // Cleared first, so the hooks hand the strategy no more work.
        HDDModeBridge.setActiveStrategy(null);
        strategy.onDeactivate();
    }
}
