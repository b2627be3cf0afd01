// Stand-in for Minecraft's net.minecraft.client.renderer.texture.AbstractTexture (plain: a texture the texture manager holds).
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture { }
