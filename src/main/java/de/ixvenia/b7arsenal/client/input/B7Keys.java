package de.ixvenia.b7arsenal.client.input;

import com.mojang.blaze3d.platform.InputConstants;

import de.ixvenia.b7arsenal.core.B7;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

import org.lwjgl.glfw.GLFW;

/** The mod's key bindings, in their own category. */
public final class B7Keys {
    /**
     * Every mapping below is filed under this category, and register hands it to the event
     * together with the mappings.
     */
    public static final KeyMapping.Category CATEGORY = new KeyMapping.Category(B7.id("arsenal"));

    /** Reload the held gun. */
    public static final KeyMapping RELOAD     = key("reload",     GLFW.GLFW_KEY_R);

    /** Switch the held gun's fire mode. */
    public static final KeyMapping FIRE_MODE  = key("fire_mode",  GLFW.GLFW_KEY_V);

    /** Inspect the held gun. */
    public static final KeyMapping INSPECT    = key("inspect",    GLFW.GLFW_KEY_H);

    /** Melee with the held gun. */
    public static final KeyMapping MELEE      = key("melee",      GLFW.GLFW_KEY_G);

    /** Prone toggle. */
    public static final KeyMapping PRONE      = key("prone",      GLFW.GLFW_KEY_Z);

    /** Open the refit screen for the gun in the selected slot. */
    public static final KeyMapping REFIT      = key("refit",      GLFW.GLFW_KEY_K);

    private B7Keys() {}

    private static KeyMapping key(String name, int keyCode) {
        // The translation key is "key.b7_arsenal." plus the name, for example
        // "key.b7_arsenal.reload". The key code is passed through unchanged as the default
        // keyboard binding.
        return new KeyMapping("key.b7_arsenal." + name, KeyConflictContext.IN_GAME,
                InputConstants.Type.KEYBOARD, keyCode, CATEGORY);
    }

    /**
     * A mapping declared above but not listed here is never passed to the event.
     */
    public static void register(RegisterKeyMappingsEvent event) {
        event.registerCategory(CATEGORY);
        event.register(RELOAD);
        event.register(FIRE_MODE);
        event.register(INSPECT);
        event.register(MELEE);
        event.register(PRONE);
        event.register(REFIT);
    }
}
