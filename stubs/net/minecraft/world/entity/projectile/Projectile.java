// Stand-in for Minecraft's net.minecraft.world.entity.projectile.Projectile (a type only: the mods test instanceof).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Arrows, snowballs and the like. */
public abstract class Projectile extends Entity {
    protected Projectile(Level level) { super(level); }
}
