// Stand-in for Minecraft's net.minecraft.world.phys.shapes.VoxelShape (plain: a full block or nothing).
package net.minecraft.world.phys.shapes;

/** The solid part of a block. */
public final class VoxelShape {
    public static final VoxelShape BLOCK = new VoxelShape(false);
    public static final VoxelShape EMPTY = new VoxelShape(true);

    private final boolean empty;

    private VoxelShape(boolean empty) { this.empty = empty; }

    public boolean isEmpty() { return empty; }
}
