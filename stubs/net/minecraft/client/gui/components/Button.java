// Stand-in for Minecraft's net.minecraft.client.gui.components.Button (plain: a labelled box that runs its action when pressed).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class Button {
    public final Component message;
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    public boolean active = true;
    private final OnPress onPress;

    private Button(Component message, OnPress onPress, int x, int y, int width, int height) {
        this.message = message;
        this.onPress = onPress;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public static Builder builder(Component message, OnPress onPress) { return new Builder(message, onPress); }

    /** Runs the action when the point lies on an active button. */
    public boolean mouseClicked(double mx, double my) {
        // Any mouse button presses here and no click sound plays, whereas the game's button reacts
        // only to a left click and plays a sound.
        if (!active || mx < x || my < y || mx >= x + width || my >= y + height) return false;
        onPress.onPress(this);
        return true;
    }

    /** Draws the box and the centred label, greyed while inactive. */
    public void extract(GuiGraphicsExtractor g, Font font) {
        g.fill(x, y, x + width, y + height, active ? 0xFF6F6F6F : 0xFF2F2F2F);
        g.text(font, message, x + (width - font.width(message)) / 2, y + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0, true);
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;

        Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button build() { return new Button(message, onPress, x, y, width, height); }
    }
}
