// Stand-in for Minecraft's net.minecraft.client.particle.SpriteSet (plain, only what the mods call).
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

/** The sprites a particle JSON names. */
public interface SpriteSet {
    TextureAtlasSprite get(RandomSource random);
}
