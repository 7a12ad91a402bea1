/*
 * Supplies the client-only side of the mod. init registers a config screen factory with Forge and
 * then calls StrategyManager.init. The screen built by createConfigScreen shows only a title, a
 * hint naming the TOML file and two buttons: one opens the game's config directory and the other
 * calls the screen's own m_7379_. The nested ClientEvents subscriber logs a message at client
 * setup when the mod is enabled.
 */
package com.sollezo.hddmode;

import com.mojang.logging.LogUtils;

import java.awt.Desktop;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

public final class HDDModeClient {

    private static final Logger LOGGER = LogUtils.getLogger();

    private HDDModeClient() {
    }

    public static void init() {
        // HDDMode already skips calling init on Android, and this check keeps init inert on
        // Android if it is reached some other way.
        if (AndroidDetector.isAndroid()) {
            return;
        }

        // The factory ignores the mod container and builds a new screen for each request, passing
        // the parent screen along.
        ModLoadingContext.get().registerExtensionPoint(
                ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory(
                        (modContainer, parent) -> createConfigScreen(parent)));

        StrategyManager.init();
    }

    private static Screen createConfigScreen(Screen parent) {
        return new Screen(Component.m_237113_("HDD Mode")) {
            @Override
            public void m_7856_() {
                // All positions derive from f_96544_ and f_96543_: with an f_96544_ of 240, y is
                // 60, so the buttons sit at 60 and 100 and the two text lines drawn later sit at
                // 30 and 50.
                int y = this.f_96544_ / 4;
                // Each button is 200 wide and its x is half of f_96543_ minus 100, so the button
                // is centred on that midpoint.
                this.m_142416_(new Button.Builder(
                        Component.m_237113_("打开配置目录"),
                        btn -> openConfigFolder())
                        .m_252987_(this.f_96543_ / 2 - 100, y, 200, 20)
                        .m_253136_());
                this.m_142416_(new Button.Builder(
                        Component.m_237113_("关闭"),
                        btn -> this.m_7379_())
                        .m_252987_(this.f_96543_ / 2 - 100, y + 40, 200, 20)
                        .m_253136_());
            }

            @Override
            public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
                // The two labels are drawn in white (0xFFFFFF) and grey (0xAAAAAA) before control
                // passes to the superclass method.
                this.m_280273_(guiGraphics);
                guiGraphics.m_280653_(this.f_96547_, Component.m_237113_("HDD Mode 配置"),
                        this.f_96543_ / 2, this.f_96544_ / 4 - 30, 0xFFFFFF);
                guiGraphics.m_280653_(this.f_96547_,
                        Component.m_237113_("请编辑 .minecraft/config/hddmode-config.toml"),
                        this.f_96543_ / 2, this.f_96544_ / 4 - 10, 0xAAAAAA);
                super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
            }

            private void openConfigFolder() {
                try {
                    // Any exception, such as Desktop being unsupported in a headless environment,
                    // is swallowed, so the click simply does nothing.
                    Desktop.getDesktop().open(FMLPaths.GAMEDIR.get().resolve("config").toFile());
                } catch (Exception ignored) {
                }
            }
        };
    }

    // FMLClientSetupEvent is posted on the mod event bus
    @Mod.EventBusSubscriber(modid = HDDMode.MODID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class ClientEvents {

        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            // When the mod was disabled on Android, client setup produces no log line.
            if (!HDDModeState.isEnabled()) {
                return;
            }
            LOGGER.info("{} Client ready. User: {}", HDDModeState.LOG_PREFIX,
                    Minecraft.m_91087_().m_91094_().m_92546_());
        }
    }
}
