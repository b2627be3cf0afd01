/*
 * Declares resource keys for four damage types in the mod namespace. The keys only name entries in
 * the damage type registry, which is filled from data registered under those ids.
 */
package de.ixvenia.b7arsenal.core.registry;

import de.ixvenia.b7arsenal.core.B7;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;

public final class B7DamageTypes {
    public static final ResourceKey<DamageType> BULLET = key("bullet");
    public static final ResourceKey<DamageType> BULLET_AP = key("bullet_ap");
    public static final ResourceKey<DamageType> EXPLOSION = key("explosion");
    public static final ResourceKey<DamageType> MELEE = key("melee");

    private B7DamageTypes() { }

    private static ResourceKey<DamageType> key(String id) { return ResourceKey.create(Registries.DAMAGE_TYPE, B7.id(id)); }
}
