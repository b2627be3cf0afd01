// Stand-in for Minecraft's net.minecraft.server.level.ParticleStatus (plain: the particle setting and its id).
package net.minecraft.server.level;

public enum ParticleStatus {
    ALL, DECREASED, MINIMAL;

    public int getId() { return ordinal(); }
}
