/*
 * Copies each region file into a hddmode_rollback folder in the world the first time it is written
 * in a session, so a crash leaves the pre-session data on disk. track fills a static map from
 * RegionFile to path, and beginSession sets the folder and moves a leftover one aside. protect
 * copies each file once, and endSession deletes the folder. protect runs without the lock and sees
 * session state through volatile fields and a concurrent set.
 */
package com.sollezo.hddmode.io;

import com.sollezo.hddmode.HDDMode;
import com.sollezo.hddmode.HDDModeState;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.world.level.chunk.storage.RegionFile;

/**
 * Backs each region file up inside the world before its first write in a session; a clean end
 * of the session deletes the backups, a crash leaves them for the player.
 */
public final class RollbackProtector {

    private static final String FOLDER = "hddmode_rollback";

    /**
     * RegionFile keeps no path of its own; weak keys let closed region files drop out.
     */
    private static final Map<RegionFile, Path> PATHS = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Cleared by each beginSession, so every file is copied again once per session.
     */
    private final Set<Path> backedUp = ConcurrentHashMap.newKeySet();
    private volatile Path worldDir;
    private volatile Path backupDir;

    public static void track(RegionFile regionFile, Path path) {
        // Stored absolute and normalized so protect can relativize it against the world folder.
        PATHS.put(regionFile, path.toAbsolutePath().normalize());
    }

    public synchronized void beginSession(Path worldDir) {
        this.worldDir = worldDir.toAbsolutePath().normalize();
        Path dir = this.worldDir.resolve(FOLDER);
        if (Files.exists(dir)) {
            // Left by a session that never ended: its backups are kept aside.
            Path aside = dir.resolveSibling(FOLDER + "_" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss")));
            try {
                // If the move fails, as when the timestamped name already exists, the old folder
                // stays and this session's copies replace its same-named files.
                Files.move(dir, aside);
                HDDMode.LOGGER.warn("{} Backups of an unfinished session kept in {}", HDDModeState.LOG_PREFIX, aside);
            } catch (IOException e) {
                HDDMode.LOGGER.warn("{} Could not move aside {}", HDDModeState.LOG_PREFIX, dir, e);
            }
        }
        backedUp.clear();
        this.backupDir = dir;
    }

    public void protect(RegionFile regionFile) {
        Path dir = backupDir;
        Path file = PATHS.get(regionFile);
        // The file is marked before the existence check, so a file missing at its first write is
        // not copied later in the session.
        if (dir == null || file == null || !backedUp.add(file) || !Files.exists(file)) {
            return;
        }
        try {
            // world/region/r.0.-1.mca goes to world/hddmode_rollback/region/r.0.-1.mca.
            Path target = dir.resolve(worldDir.relativize(file));
            Files.createDirectories(target.getParent());
            Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            HDDMode.LOGGER.warn("{} Rollback backup failed for {}", HDDModeState.LOG_PREFIX, file, e);
        }
    }

    public synchronized void endSession() {
        Path dir = backupDir;
        backupDir = null;
        if (dir == null || !Files.exists(dir)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(dir)) {
            // Reverse order puts children before their directory, so each directory is empty when
            // it is deleted.
            paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        } catch (IOException e) {
            HDDMode.LOGGER.warn("{} Could not delete {}", HDDModeState.LOG_PREFIX, dir, e);
        }
    }
}
