// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources (plain, only what the mods call).
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

/** Makes damage sources from the damage types the data pack defined; an undefined type throws. */
public final class DamageSources {
    public DamageSource source(ResourceKey<DamageType> key) { return source(key, null, null); }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) {
        DamageType type = BuiltInRegistries.DAMAGE_TYPE.getValue(key.identifier());
        if (type == null) throw new IllegalStateException("Missing damage type: " + key.identifier());
        return new DamageSource(key, type, direct, causing);
    }
}
