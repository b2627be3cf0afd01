// Stand-in for Minecraft's net.minecraft.client.player.AbstractClientPlayer (plain: a player as the client sees it; only what the mods call).
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.entity.ClientAvatarState;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.level.GameType;

/** A player on the client: the default wide skin with every layer shown, the game mode the server reports, and a walk cycle. */
public abstract class AbstractClientPlayer extends Player {
    private static final PlayerSkin DEFAULT_SKIN = new PlayerSkin(
            new PlayerSkin.Texture(Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png")), PlayerModelType.WIDE);
    private final ClientAvatarState avatarState = new ClientAvatarState();
    private GameType gameMode = GameType.SURVIVAL;
    private double lastX;
    private double lastZ;

    protected AbstractClientPlayer(ClientLevel level, String name, UUID uuid) {
        super(level, name);
        this.uuid = uuid;
    }

    public ClientAvatarState avatarState() { return avatarState; }
    /**
     * Every player here gets the wide Steve skin, whereas Minecraft uses the player's own skin,
     * and a missing skin falls back to a default chosen by the player's UUID.
     */
    public PlayerSkin getSkin() { return DEFAULT_SKIN; }
    /**
     * This stub always returns true, whereas Minecraft decides from the player's skin
     * customisation settings.
     */
    public boolean isModelPartShown(PlayerModelPart part) { return true; }

    /** The game mode the server reports for this player. */
    public void setGameMode(GameType mode) { gameMode = mode; }

    @Override public boolean isCreative() { return gameMode == GameType.CREATIVE; }
    @Override public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }

    @Override
    public void tick() {
        super.tick();
        avatarState.tick(Math.hypot(getX() - lastX, getZ() - lastZ), onGround());
        lastX = getX();
        lastZ = getZ();
    }
}
