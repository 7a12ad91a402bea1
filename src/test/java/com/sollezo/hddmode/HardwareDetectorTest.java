/*
 * Checks detect against the storage_type override, and against the Linux root disk as sysfs
 * describes it.
 */
package com.sollezo.hddmode;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;

class HardwareDetectorTest {

    @Test
    void theOverrideWinsAndTmpfsIsNotDetected() {
        // /dev/shm is tmpfs, which has no block device in sysfs, so detection with AUTO ends in
        // AUTO.
        FMLPaths.loadAbsolutePaths(Path.of("/dev/shm"));
        Config.STORAGE_TYPE.set(HardwareType.HDD);
        assertEquals(HardwareType.HDD, HardwareDetector.detect());
        Config.STORAGE_TYPE.set(HardwareType.AUTO);
        assertEquals(HardwareType.AUTO, HardwareDetector.detect());
    }

    @Test
    void theRootDiskIsWhatSysfsSays() throws Exception {
        // The root mount's MAJOR:MINOR, from the kernel's mount table.
        String device = Files.readAllLines(Path.of("/proc/self/mountinfo")).stream()
                .map(line -> line.split(" "))
                .filter(fields -> fields[4].equals("/"))
                .findFirst().orElseThrow()[2];
        // Same steps as detectLinux: resolve the link, then step from a partition up to its disk.
        Path disk = Path.of("/sys/dev/block", device).toRealPath();
        if (Files.exists(disk.resolve("partition"))) {
            disk = disk.getParent();
        }
        // Any rotational value other than 1 counts as SSD here.
        HardwareType expected = disk.getFileName().toString().startsWith("nvme") ? HardwareType.NVME
                : Files.readString(disk.resolve("queue/rotational")).trim().equals("1") ? HardwareType.HDD : HardwareType.SSD;

        // Pointing the game folder at / makes detect probe the root disk.
        FMLPaths.loadAbsolutePaths(Path.of("/"));
        assertEquals(expected, HardwareDetector.detect());
    }
}
