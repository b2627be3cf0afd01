// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attribute (plain: a named value with a default and bounds).
package net.minecraft.world.entity.ai.attributes;

/** A numeric entity property such as health or speed. */
public record Attribute(String name, double defaultValue, double min, double max) {
    /**
     * NaN stays NaN here, while Minecraft gives the minimum.
     */
    public double sanitize(double value) { return Math.max(min, Math.min(max, value)); }
}
