// Stand-in for Minecraft's net.minecraft.client.Options (plain: the defaults of a fresh game).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ParticleStatus;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

import org.lwjgl.glfw.GLFW;

/** The player's options: attack on the left and use on the right mouse button, sneak on left shift, first person, fov 70, view bobbing on, all particles. */
public class Options {
    private static final KeyMapping.Category GAMEPLAY = new KeyMapping.Category(Identifier.withDefaultNamespace("gameplay"));

    public final KeyMapping keyAttack = new KeyMapping("key.attack", KeyConflictContext.IN_GAME, InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_LEFT, GAMEPLAY);
    public final KeyMapping keyUse = new KeyMapping("key.use", KeyConflictContext.IN_GAME, InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_RIGHT, GAMEPLAY);
    public final KeyMapping keyShift = new KeyMapping("key.sneak", KeyConflictContext.IN_GAME, InputConstants.Type.KEYBOARD, GLFW.GLFW_KEY_LEFT_SHIFT, GAMEPLAY);
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private final OptionInstance<Boolean> bobView = new OptionInstance<>(true);
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);
    /**
     * Always first person: there is no setter here, unlike the game's setCameraType.
     */
    private final CameraType cameraType = CameraType.FIRST_PERSON;

    public OptionInstance<Integer> fov() { return fov; }
    public OptionInstance<Boolean> bobView() { return bobView; }
    public OptionInstance<ParticleStatus> particles() { return particles; }
    public CameraType getCameraType() { return cameraType; }
}
