// Stand-in for Minecraft's Font, not part of the mod.
package net.minecraft.client.gui;

public class Font {
}
