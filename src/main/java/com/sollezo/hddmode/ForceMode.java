package com.sollezo.hddmode;

/**
 * The force_mode setting; AUTO follows the detected hardware.
 */
public enum ForceMode {
    /**
     * CONSERVATIVE and AGGRESSIVE apply whatever the hardware is, NVMe included.
     */
    AUTO, CONSERVATIVE, AGGRESSIVE
}
