// Stand-in for Minecraft's net.minecraft.tags.DamageTypeTags (plain, only what the host's damage code reads).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.damagesource.DamageType;

/** Damage-type tags the stand-in's damage handling honours. */
public final class DamageTypeTags {
    public static final TagKey<DamageType> BYPASSES_ARMOR =
            TagKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace("bypasses_armor"));

    private DamageTypeTags() {}
}
