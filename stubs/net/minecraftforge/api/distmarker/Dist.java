// Stand-in for Forge's Dist, not part of the mod.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT
}
