/*
 * Loads the mod once in a temporary game folder. It checks that common setup stores the configured
 * hardware and writes the config file. It also checks that the mod's config screen shows two
 * buttons, draws its title and hint, and closes.
 */
package com.sollezo.hddmode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sollezo.hddmode.io.AsyncIoExecutor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HDDModeTest {

    @TempDir
    static Path gameDir;

    @BeforeAll
    static void loadMod() throws Exception {
        FMLPaths.loadAbsolutePaths(gameDir);
        Files.createDirectories(gameDir.resolve("config"));
        // storage_type SSD makes detection return SSD without probing the disk.
        Files.writeString(gameDir.resolve("config/hddmode-config.toml"), "storage_type = \"SSD\"\n");
        // A client and the mod must exist before the setup event is posted.
        new Minecraft(new User("Player"));
        new HDDMode();
        FMLJavaModLoadingContext.get().getModEventBus().post(new FMLCommonSetupEvent());
        // The worker runs tasks in order, so this task finishing means the background work queued
        // during setup has run.
        CompletableFuture<Void> idle = new CompletableFuture<>();
        AsyncIoExecutor.submit(() -> idle.complete(null));
        idle.get(10, TimeUnit.SECONDS);
    }

    @Test
    void commonSetupStoresTheConfiguredHardware() throws Exception {
        assertEquals(HardwareType.SSD, HDDModeState.getHardware());
        // Setup writes the default force_mode back into the file.
        assertTrue(Files.readString(gameDir.resolve("config/hddmode-config.toml")).contains("force_mode = \"AUTO\""));
    }

    @Test
    void configScreenHoldsTwoButtonsAndRendersItsTitle() {
        Minecraft client = Minecraft.m_91087_();
        Screen screen = ModLoadingContext.get().getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class)
                .screenFunction().apply(client, null);
        client.m_91152_(screen);
        assertEquals(2, screen.renderables.size());

        // Rendering prints each drawn string with its position to standard output, which is
        // captured here and restored in finally.
        PrintStream out = System.out;
        ByteArrayOutputStream drawn = new ByteArrayOutputStream();
        System.setOut(new PrintStream(drawn, true, StandardCharsets.UTF_8));
        try {
            screen.m_88315_(new GuiGraphics(), 0, 0, 0f);
        } finally {
            System.setOut(out);
        }
        String text = drawn.toString(StandardCharsets.UTF_8);
        // The title and the hint are drawn 20 pixels apart in the same column.
        assertTrue(text.contains("\"HDD Mode 配置\" at 427,90"), text);
        assertTrue(text.contains("\"请编辑 .minecraft/config/hddmode-config.toml\" at 427,110"), text);

        // Pressing the second button leaves f_91080_ null.
        screen.renderables.get(1).onPress();
        assertNull(client.f_91080_);
    }
}
