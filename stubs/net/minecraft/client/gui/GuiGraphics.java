// Stand-in for Minecraft's GuiGraphics, not part of the mod: it prints what it draws.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    /** Draws a string centred on x. */
    public void m_280653_(Font font, Component text, int x, int y, int colour) {
        System.out.printf("draw \"%s\" at %d,%d colour #%06X%n", text.getString(), x, y, colour);
    }
}
