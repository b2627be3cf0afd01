// Stand-in for Minecraft's net.minecraft.world.level.material.MapColor (a name only: no map renderer).
package net.minecraft.world.level.material;

/** The colour a block shows on maps; the stand-in keeps only the name. */
public record MapColor(String name) {
    public static final MapColor METAL = new MapColor("metal");
}
