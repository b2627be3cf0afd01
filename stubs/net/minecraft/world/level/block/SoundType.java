// Stand-in for Minecraft's net.minecraft.world.level.block.SoundType (a name only: no sound engine).
package net.minecraft.world.level.block;

/** The sounds a block makes; the stand-in keeps only the name. */
public record SoundType(String name) {
    public static final SoundType METAL = new SoundType("metal");
}
