// Stand-in for Minecraft's net.minecraft.client.KeyMapping (plain: a bound key with its down state and queued clicks).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

/**
 * A named binding to one keyboard key or mouse button. A press sets it down and queues a click, which
 * consumeClick takes one at a time; a release sets it up.
 */
public class KeyMapping {
    private final String name;
    private final InputConstants.Type type;
    private final int code;
    private final Category category;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int code, Category category) {
        // NeoForge's KeyMapping keeps the conflict context; here it is dropped.
        this.name = name;
        this.type = type;
        this.code = code;
        this.category = category;
    }

    public String getName() { return name; }
    public InputConstants.Type getType() { return type; }
    public int getCode() { return code; }
    public Category getCategory() { return category; }

    public boolean isDown() { return down; }

    /** The key went down (queues a click) or up. */
    public void setDown(boolean down) {
        // The real setDown queues no click; clicks come from the static KeyMapping.click.
        if (down) clickCount++;
        this.down = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean matches(KeyEvent event) { return type == InputConstants.Type.KEYBOARD && code == event.key(); }
    public boolean matchesMouse(MouseButtonEvent event) { return type == InputConstants.Type.MOUSE && code == event.button(); }

    /** A group of mappings on the controls screen. */
    public record Category(Identifier id) { }
}
