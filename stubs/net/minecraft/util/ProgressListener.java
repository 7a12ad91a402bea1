// Stand-in for Minecraft's ProgressListener, not part of the mod.
package net.minecraft.util;

public interface ProgressListener {
}
