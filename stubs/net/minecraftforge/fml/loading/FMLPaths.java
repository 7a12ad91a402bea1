// Stand-in for Forge's FMLPaths, not part of the mod.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR;

    private Path absolutePath;

    /** Set by the host before any mod is constructed. */
    public static void loadAbsolutePaths(Path rootPath) {
        GAMEDIR.absolutePath = rootPath.toAbsolutePath().normalize();
    }

    public Path get() {
        return absolutePath;
    }
}
