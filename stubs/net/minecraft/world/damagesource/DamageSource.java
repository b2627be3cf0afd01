// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource (plain, only what the mods call).
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

/** One hit: its damage type and who dealt it (directly, and who caused it). */
public class DamageSource {
    private final ResourceKey<DamageType> key;
    private final @Nullable Entity directEntity;
    private final @Nullable Entity causingEntity;

    /**
     * The type argument is ignored and not stored, while Minecraft's DamageSource keeps its damage
     * type.
     */
    public DamageSource(ResourceKey<DamageType> key, DamageType type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.key = key;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public @Nullable Entity getDirectEntity() { return directEntity; }
    public @Nullable Entity getEntity() { return causingEntity; }
    public boolean is(ResourceKey<DamageType> other) { return key.equals(other); }
    public boolean is(TagKey<DamageType> tag) { return BuiltInRegistries.DAMAGE_TYPE.is(tag, key.identifier()); }
}
