// Stand-in for Minecraft's Component, not part of the mod.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    /** A plain text component. */
    static Component m_237113_(String text) {
        return () -> text;
    }
}
