// Stand-in for Minecraft's net.minecraft.world.entity.player.Abilities (plain, only what the mods call).
package net.minecraft.world.entity.player;

/** What a player may do; set from the game mode. */
public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
    public boolean mayBuild = true;
}
