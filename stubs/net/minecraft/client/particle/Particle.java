// Stand-in for Minecraft's net.minecraft.client.particle.Particle (plain: position, motion and age; ticked by the ParticleEngine).
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public abstract class Particle {
    protected final ClientLevel level;
    protected double xo;
    protected double yo;
    protected double zo;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected int age;
    protected int lifetime = 20;
    private boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.x = xo = x;
        this.y = yo = y;
        this.z = zo = z;
    }

    /** Moves by its motion until its lifetime is over. */
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        // Motion is applied unchanged each tick, with none of the gravity, friction or block
        // collision of the game's particle.
        x += xd;
        y += yd;
        z += zd;
    }

    public void remove() { removed = true; }
    public boolean isAlive() { return !removed; }
}
