/*
 * Acts as the mod entry point. On Android it marks the shared state disabled and returns at once,
 * so no config, listener or client setup is registered. Otherwise it registers the COMMON config
 * file, hooks commonSetup on the mod event bus and runs HDDModeClient.init only on the client
 * distribution. Common setup hands hardware detection to the background I/O executor and records
 * the result in HDDModeState.
 */
package com.sollezo.hddmode;

import com.mojang.logging.LogUtils;
import com.sollezo.hddmode.io.AsyncIoExecutor;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(HDDMode.MODID)
public class HDDMode {

    public static final String MODID = "hddmode";
    public static final Logger LOGGER = LogUtils.getLogger();

    public HDDMode() {
        // Returning here leaves HDDModeState disabled for the whole session, which HDDModeBridge
        // and the client setup handler both check.
        if (AndroidDetector.isAndroid()) {
            HDDModeState.disableForAndroid();
            LOGGER.info("[HDD Mode] Android environment detected. Mod disabled for stability.");
            return;
        }

        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC, "hddmode-config.toml");

        modEventBus.addListener(this::commonSetup);

        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> HDDModeClient::init);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // Detection runs off the setup thread; if it throws, setHardware is never called, so
        // HDDModeState keeps its starting hardware value, AUTO.
        AsyncIoExecutor.submit(() -> {
            try {
                HardwareType detected = HardwareDetector.detect();
                HDDModeState.setHardware(detected);
                LOGGER.info("{} Hardware detection result: {}", HDDModeState.LOG_PREFIX, detected);
            } catch (Throwable t) {
                LOGGER.warn("{} Hardware detection failed, using AUTO", HDDModeState.LOG_PREFIX, t);
            }
        });
    }
}
