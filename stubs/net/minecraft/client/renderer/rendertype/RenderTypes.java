// Stand-in for Minecraft's net.minecraft.client.renderer.rendertype.RenderTypes (plain, only what the mods call).
package net.minecraft.client.renderer.rendertype;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.Identifier;

/**
 * Bare name-and-texture records; Minecraft's also carry pipeline state.
 */
public final class RenderTypes {
    private RenderTypes() {}

    public static RenderType entityCutout(Identifier texture) { return new RenderType("entity_cutout", texture); }
    public static RenderType entityTranslucent(Identifier texture) { return new RenderType("entity_translucent", texture); }
    public static RenderType eyes(Identifier texture) { return new RenderType("eyes", texture); }
}
