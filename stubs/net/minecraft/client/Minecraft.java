// Stand-in for Minecraft's net.minecraft.client.Minecraft (plain: the client's player, level, options, GUI, managers and particles; only what the mods call).
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jspecify.annotations.Nullable;

import standin.ClasspathResources;

/**
 * The game client. In the stand-in it runs alongside the integrated server the host started; the host
 * sets its player, level and connection when the player logs in. Its resources are the assets on the
 * class path.
 */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private @Nullable MinecraftServer singleplayerServer;
    public @Nullable LocalPlayer player;
    public @Nullable ClientLevel level;
    public final Options options = new Options();
    public final Gui gui = new Gui();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final ParticleEngine particleEngine = new ParticleEngine();
    private @Nullable ClientPacketListener connection;
    private boolean shiftDown;
    private final ResourceManager resourceManager = new ClasspathResources("assets");
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final ModelManager modelManager = new ModelManager();
    private final ItemModelResolver itemModelResolver = new ItemModelResolver(modelManager);

    public static Minecraft getInstance() { return INSTANCE; }

    public @Nullable MinecraftServer getSingleplayerServer() { return singleplayerServer; }

    /** Host: the integrated server this client plays on. */
    public void setSingleplayerServer(@Nullable MinecraftServer server) { singleplayerServer = server; }

    public @Nullable ClientPacketListener getConnection() { return connection; }

    /** Host: connected on login, null after logout. */
    public void setConnection(@Nullable ClientPacketListener connection) { this.connection = connection; }

    public ResourceManager getResourceManager() { return resourceManager; }
    public SoundManager getSoundManager() { return soundManager; }
    public TextureManager getTextureManager() { return textureManager; }
    public ModelManager getModelManager() { return modelManager; }
    public ItemModelResolver getItemModelResolver() { return itemModelResolver; }

    /** Shift is down while the sneak key (left shift) is. */
    public boolean hasShiftDown() { return options.keyShift.isDown(); }

    /** A single-player game pauses while a pausing screen is open. */
    public boolean isPaused() { return singleplayerServer != null && gui.screen() != null && gui.screen().isPauseScreen(); }

    /**
     * One client tick: ClientTickEvent.Pre; with a player, the open screen ticks, queued attack and use
     * clicks post InputEvent.InteractionKeyMappingTriggered (not cancelled: the hand swings), the sneak key
     * sets sneaking when it changes, and the level ticks its entities; particles tick unless paused;
     * ClientTickEvent.Post.
     */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        // Screens tick here only while a player and a level are present, whereas the game ticks an
        // open screen even on the title screen.
        if (player != null && level != null) {
            if (gui.screen() != null) gui.screen().tick();
            while (options.keyAttack.consumeClick()) interact(0, options.keyAttack);
            while (options.keyUse.consumeClick()) interact(1, options.keyUse);
            if (options.keyShift.isDown() != shiftDown) player.setShiftKeyDown(shiftDown = options.keyShift.isDown());
            // The level and its entities tick even while a pausing screen is open, whereas the
            // game skips them while paused.
            level.tick();
        }
        if (!isPaused()) particleEngine.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    private void interact(int button, KeyMapping key) {
        InputEvent.InteractionKeyMappingTriggered event = NeoForge.EVENT_BUS.post(
                new InputEvent.InteractionKeyMappingTriggered(button, key, InteractionHand.MAIN_HAND));
        // Only the event and the swing happen here; the game also attacks or uses whatever the
        // player is aiming at.
        if (!event.isCanceled() && event.shouldSwingHand()) player.swing(InteractionHand.MAIN_HAND);
    }
}
