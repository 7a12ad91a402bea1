// Stand-in for Minecraft's LevelResource, not part of the mod.
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
    /** The world folder itself. */
    public static final LevelResource f_78182_ = new LevelResource(".");
}
