/*
 * Builds the strategy for the local world or for remote play. Both paths return a NoOpStrategy
 * labelled NVME when the detected hardware is NVMe and the force mode is AUTO, and then store no
 * mode in HDDModeState. Otherwise the local mode follows the force mode and then the hardware
 * type, while the remote mode depends only on whether HDDModeState reports enough server memory;
 * the chosen mode is stored and logged before the manager is created.
 */
package com.sollezo.hddmode.strategy;

import com.sollezo.hddmode.Config;
import com.sollezo.hddmode.ForceMode;
import com.sollezo.hddmode.HDDMode;
import com.sollezo.hddmode.HDDModeState;
import com.sollezo.hddmode.HardwareType;
import com.sollezo.hddmode.StrategyMode;

/**
 * 策略工厂。根据硬件侦测结果、强制模式与内存情况，创建对应的 IO 管理策略实例。
 */
public final class StrategyFactory {

    private StrategyFactory() {}

    /**
     * 创建本地策略。
     */
    public static IOManagerStrategy createLocal() {
        if (isNvmeSilenced()) {
            return new NoOpStrategy("NVME");
        }
        StrategyMode mode = resolveLocalMode();
        HDDModeState.setLocalMode(mode);
        HDDMode.LOGGER.info("{} Resolved local strategy mode: {}", HDDModeState.LOG_PREFIX, mode);
        return new LocalIOManager(mode);
    }

    /**
     * 创建远程策略。
     */
    public static IOManagerStrategy createRemote() {
        if (isNvmeSilenced()) {
            return new NoOpStrategy("NVME");
        }
        StrategyMode mode = resolveRemoteMode();
        HDDModeState.setServerMode(mode);
        HDDMode.LOGGER.info("{} Resolved server strategy mode: {}", HDDModeState.LOG_PREFIX, mode);
        return new RemoteIOManager(mode);
    }

    /**
     * A force mode other than AUTO overrides NVMe detection, so forcing CONSERVATIVE on NVMe still
     * yields a LocalIOManager.
     */
    private static boolean isNvmeSilenced() {
        return HDDModeState.getHardware() == HardwareType.NVME
            && Config.FORCE_MODE.get() == ForceMode.AUTO;
    }

    private static StrategyMode resolveLocalMode() {
        ForceMode force = Config.FORCE_MODE.get();
        if (force == ForceMode.AGGRESSIVE) {
            return StrategyMode.AGGRESSIVE;
        }
        if (force == ForceMode.CONSERVATIVE) {
            return StrategyMode.CONSERVATIVE;
        }

        // With neither forced mode matched, HDD gives AGGRESSIVE and every other hardware type
        // gives CONSERVATIVE.
        if (HDDModeState.getHardware() == HardwareType.HDD) {
            HDDMode.LOGGER.info("{} Hardware is HDD, recommending AGGRESSIVE local strategy", HDDModeState.LOG_PREFIX);
            return StrategyMode.AGGRESSIVE;
        }
        return StrategyMode.CONSERVATIVE;
    }

    private static StrategyMode resolveRemoteMode() {
        // The force mode is not consulted here, so forcing CONSERVATIVE still yields an AGGRESSIVE
        // remote mode when memory is sufficient.
        if (HDDModeState.isServerMemorySufficient()) {
            HDDMode.LOGGER.info("{} JVM maxMemory OK ({}B), server strategy = AGGRESSIVE",
                HDDModeState.LOG_PREFIX, Runtime.getRuntime().maxMemory());
            return StrategyMode.AGGRESSIVE;
        }
        HDDMode.LOGGER.warn("[HDD Mode] Insufficient memory for Server Aggressive mode, fallback to Conservative.");
        return StrategyMode.CONSERVATIVE;
    }
}
