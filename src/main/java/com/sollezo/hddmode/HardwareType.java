package com.sollezo.hddmode;

/**
 * Storage behind the game folder; AUTO means not detected.
 */
public enum HardwareType {
    /**
     * NVME is told apart from SSD by device name or bus type.
     */
    AUTO, HDD, SSD, NVME
}
