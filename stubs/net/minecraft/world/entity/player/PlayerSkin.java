// Stand-in for Minecraft's net.minecraft.world.entity.player.PlayerSkin, with its ClientAsset.Texture as a nested record (plain, only what the mods call).
package net.minecraft.world.entity.player;

import net.minecraft.resources.Identifier;

/** A player's skin: its body texture and arm model. */
public record PlayerSkin(Texture body, PlayerModelType model) {
    public record Texture(Identifier texturePath) { }
}
