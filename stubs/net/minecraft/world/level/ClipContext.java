// Stand-in for Minecraft's net.minecraft.world.level.ClipContext (plain, only what the mods call).
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/** A ray for Level.clip: its ends and which blocks stop it. Fluids are not modelled. */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;

    /**
     * The entity is ignored here; Minecraft's uses it to build the collision context for block
     * shapes.
     */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
    }

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext context) {
        this.from = from;
        this.to = to;
        this.block = block;
    }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }

    /** Whether this block stops the ray. */
    public boolean stops(BlockState state) { return block == Block.OUTLINE ? !state.isAir() : state.hasCollision(); }

    public enum Block { COLLIDER, OUTLINE }

    public enum Fluid { NONE }
}
