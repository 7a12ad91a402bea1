// Stand-in for Minecraft's Button, not part of the mod.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Button {
    private final Builder builder;

    private Button(Builder builder) {
        this.builder = builder;
    }

    /** A click. */
    public void onPress() {
        builder.onPress.onPress(this);
    }

    /**
     * Only prints the label centred in its bounds with no font, unlike Minecraft's button, which
     * also draws its textured background.
     */
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.m_280653_(null, builder.message, builder.x + builder.width / 2, builder.y + (builder.height - 8) / 2, 0xFFFFFF);
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder m_252987_(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button m_253136_() {
            return new Button(this);
        }
    }
}
