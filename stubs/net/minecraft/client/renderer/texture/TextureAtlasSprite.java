// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlasSprite (plain: the texture it was loaded from).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public class TextureAtlasSprite {
    private final Identifier name;

    public TextureAtlasSprite(Identifier name) { this.name = name; }

    @Override
    public String toString() { return "Sprite{" + name + "}"; }
}
