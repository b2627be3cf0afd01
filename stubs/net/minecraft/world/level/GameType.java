// Stand-in for Minecraft's net.minecraft.world.level.GameType (plain, only what the mods and host call).
package net.minecraft.world.level;

/** A player's game mode. */
public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public boolean isCreative() { return this == CREATIVE; }

    /** Adventure and spectator players may not break or place blocks. */
    public boolean isBlockPlacingRestricted() { return this == ADVENTURE || this == SPECTATOR; }
}
