// Stand-in for Minecraft's net.minecraft.world.phys.shapes.CollisionContext (a type only: every block collides the same for everyone).
package net.minecraft.world.phys.shapes;

/** Who asks for collision shapes; the stand-in's shapes do not depend on it. */
public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() { };

    static CollisionContext empty() { return EMPTY; }
}
