/*
 * Holds process-wide mod state in atomic fields so any thread can read or set it without locking.
 * The defaults are enabled, AUTO hardware, not remote, conservative local mode and aggressive
 * server mode. The setters store whatever they receive without checks, and disableForAndroid is
 * the only way ENABLED changes, with nothing to turn it back on. isServerMemorySufficient links
 * the heap limit to the configured memory threshold.
 */
package com.sollezo.hddmode;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class HDDModeState {

    public static final String LOG_PREFIX = "[HDD Mode]";

    private static final AtomicBoolean ENABLED = new AtomicBoolean(true);
    private static final AtomicReference<HardwareType> HARDWARE = new AtomicReference<>(HardwareType.AUTO);
    private static final AtomicBoolean REMOTE = new AtomicBoolean(false);
    private static final AtomicReference<StrategyMode> LOCAL_MODE = new AtomicReference<>(StrategyMode.CONSERVATIVE);
    private static final AtomicReference<StrategyMode> SERVER_MODE = new AtomicReference<>(StrategyMode.AGGRESSIVE);

    private HDDModeState() {
    }

    public static void disableForAndroid() {
        ENABLED.set(false);
    }

    public static boolean isEnabled() {
        return ENABLED.get();
    }

    public static void setHardware(HardwareType hardware) {
        HARDWARE.set(hardware);
    }

    public static HardwareType getHardware() {
        return HARDWARE.get();
    }

    public static void setRemote(boolean remote) {
        REMOTE.set(remote);
    }

    public static boolean isRemote() {
        return REMOTE.get();
    }

    public static void setLocalMode(StrategyMode mode) {
        LOCAL_MODE.set(mode);
    }

    public static StrategyMode getLocalMode() {
        return LOCAL_MODE.get();
    }

    public static void setServerMode(StrategyMode mode) {
        SERVER_MODE.set(mode);
    }

    public static StrategyMode getServerMode() {
        return SERVER_MODE.get();
    }

    /**
     * With a heap cap of 4 GiB and the default threshold of 6 GiB this returns false; if the JVM
     * reports no heap limit, maxMemory returns Long.MAX_VALUE and the check passes.
     */
    public static boolean isServerMemorySufficient() {
        return Runtime.getRuntime().maxMemory() >= Config.serverAggressiveMinMemoryBytes();
    }
}
