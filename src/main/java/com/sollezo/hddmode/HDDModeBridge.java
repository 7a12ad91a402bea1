/*
 * Publishes the current IOManagerStrategy through a volatile field, and getActiveStrategy returns
 * null while HDDModeState reports the mod disabled.
 */
package com.sollezo.hddmode;

import com.sollezo.hddmode.strategy.IOManagerStrategy;

public final class HDDModeBridge {

    private static volatile IOManagerStrategy activeStrategy;

    private HDDModeBridge() {
    }

    public static IOManagerStrategy getActiveStrategy() {
        return HDDModeState.isEnabled() ? activeStrategy : null;
    }

    public static void setActiveStrategy(IOManagerStrategy strategy) {
        activeStrategy = strategy;
    }
}
