/*
 * Works out whether the game folder sits on a hard disk, SSD or NVMe drive, else AUTO. A
 * storage_type other than AUTO wins. Otherwise os.name picks a Linux probe through sysfs or a
 * Windows probe through PowerShell, and any other system gets AUTO. An exception from either probe
 * is logged at debug level and also yields AUTO.
 */
package com.sollezo.hddmode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Finds what kind of disk holds the game folder; AUTO when it can't tell.
 */
public final class HardwareDetector {

    private HardwareDetector() {
    }

    public static HardwareType detect() {
        // A storage_type other than AUTO overrides the detection.
        HardwareType configured = Config.STORAGE_TYPE.get();
        if (configured != HardwareType.AUTO) {
            return configured;
        }
        Path gameDir = FMLPaths.GAMEDIR.get();
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        try {
            if (os.contains("linux")) {
                return detectLinux(gameDir);
            }
            if (os.contains("windows")) {
                return detectWindows(gameDir);
            }
        } catch (Exception e) {
            HDDMode.LOGGER.debug("{} Storage detection failed for {}", HDDModeState.LOG_PREFIX, gameDir, e);
        }
        return HardwareType.AUTO;
    }

    private static HardwareType detectLinux(Path folder) throws IOException {
        long dev = ((Number) Files.getAttribute(folder, "unix:dev")).longValue();
        // glibc's layout of major and minor in a dev_t.
        long major = ((dev >>> 8) & 0xfffL) | ((dev >>> 32) & ~0xfffL);
        // With dev 0x803, major is 8 and minor is 3, so the path is /sys/dev/block/8:3.
        long minor = (dev & 0xffL) | ((dev >>> 12) & ~0xffL);
        // The sysfs entry is a link, and resolving it lets a partition's parent be its whole disk.
        // A missing entry, as for tmpfs, throws and ends in AUTO.
        Path device = Path.of("/sys/dev/block", major + ":" + minor).toRealPath();
        if (Files.exists(device.resolve("partition"))) {
            device = device.getParent();
        }
        // Checked first, since an NVMe drive also reports rotational 0.
        if (device.getFileName().toString().startsWith("nvme")) {
            return HardwareType.NVME;
        }
        return switch (Files.readString(device.resolve("queue/rotational")).trim()) {
            case "1" -> HardwareType.HDD;
            case "0" -> HardwareType.SSD;
            default -> HardwareType.AUTO;
        };
    }

    private static HardwareType detectWindows(Path folder) throws IOException, InterruptedException {
        // A root of C:\ gives 'C'.
        char drive = folder.toAbsolutePath().getRoot().toString().charAt(0);
        Process process = new ProcessBuilder("powershell", "-NoProfile", "-NonInteractive", "-Command",
                "$n = (Get-Partition -DriveLetter " + drive + ").DiskNumber; "
                        + "Get-PhysicalDisk | Where-Object DeviceId -eq $n | "
                        + "ForEach-Object { \"$($_.BusType) $($_.MediaType)\" }")
                .redirectErrorStream(true)
                .start();
        // A probe still running after 15 seconds is killed and gives AUTO.
        if (!process.waitFor(15, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            return HardwareType.AUTO;
        }
        // One line "BusType MediaType", e.g. "NVMe SSD" or "SATA HDD".
        String[] answer = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim().split("\\s+");
        // Error text, no matching disk or several disks break the two-word shape and give AUTO.
        if (answer.length != 2) {
            return HardwareType.AUTO;
        }
        // An NVMe bus wins whatever the media type.
        if (answer[0].equalsIgnoreCase("NVMe")) {
            return HardwareType.NVME;
        }
        return switch (answer[1].toUpperCase(Locale.ROOT)) {
            case "HDD" -> HardwareType.HDD;
            case "SSD" -> HardwareType.SSD;
            default -> HardwareType.AUTO;
        };
    }
}
