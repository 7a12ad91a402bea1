// Stand-in for Forge's ModConfig, not part of the mod.
package net.minecraftforge.fml.config;

public class ModConfig {
    public enum Type {
        COMMON
    }
}
