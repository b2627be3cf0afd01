// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageType (plain: what data/<ns>/damage_type/<id>.json says).
package net.minecraft.world.damagesource;

/** A kind of damage, loaded from the data pack. */
public record DamageType(String msgId, float exhaustion) {
}
