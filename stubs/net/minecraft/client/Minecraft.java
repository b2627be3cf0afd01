// Stand-in for Minecraft's net.minecraft.client.Minecraft (plain: the client's player, level, options, GUI, managers and particles; only what the mods call).
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jspecify.annotations.Nullable;

import standin.ClasspathResources;
import standin.Network;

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
    private final ResourceManager resourceManager = new ClasspathResources("assets");
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();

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

    /** Shift is down while the sneak key (left shift) is. */
    public boolean hasShiftDown() { return options.keyShift.isDown(); }

    /** A single-player game pauses while a pausing screen is open. */
    public boolean isPaused() { return singleplayerServer != null && gui.screen() != null && gui.screen().isPauseScreen(); }

    /**
     * One client tick: the local player takes the position and health the server has for it (the
     * camera follows its eyes), the particles tick, then ClientTickEvent.Post.
     */
    public void tick() {
        ServerPlayer self = Network.clientPlayer;
        if (player != null && self != null) {
            player.copyPosition(self);
            player.setHealth(self.getHealth());
            gameRenderer.mainCamera().setup(player);
        }
        if (!isPaused()) particleEngine.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
