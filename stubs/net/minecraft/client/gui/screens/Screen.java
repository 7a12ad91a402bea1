// Stand-in for Minecraft's Screen, not part of the mod.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    public int f_96543_;
    public int f_96544_;
    protected Font f_96547_;
    /** The widgets added by init. */
    public final List<Button> renderables = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    /** Sizes the screen and builds its widgets. */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        // Minecraft's screen takes the client's shared font, but this stub makes a new empty Font
        // on each call.
        this.f_96547_ = new Font();
        this.f_96543_ = width;
        this.f_96544_ = height;
        this.renderables.clear();
        m_7856_();
    }

    protected void m_7856_() {
    }

    protected Button m_142416_(Button widget) {
        renderables.add(widget);
        return widget;
    }

    public void m_7379_() {
        minecraft.m_91152_(null);
    }

    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        for (Button widget : renderables) {
            widget.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    /** The stand-in draws no background. */
    public void m_280273_(GuiGraphics guiGraphics) {
    }
}
