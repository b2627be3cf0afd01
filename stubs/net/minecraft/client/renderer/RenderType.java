// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType (plain: a named way of drawing with its texture).
package net.minecraft.client.renderer;

import net.minecraft.resources.Identifier;

public record RenderType(String name, Identifier texture) { }
