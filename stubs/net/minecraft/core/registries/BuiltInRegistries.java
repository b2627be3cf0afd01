// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries (plain, only what the mods and host use).
package net.minecraft.core.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.StructurePlacementType;

/**
 * Every registry of the stand-in, by key, created on first use. The host posts one RegisterEvent per
 * registry in this order, so deferred registers fill them; the data-driven ones (damage types) the host
 * fills from the class-path data.
 */
public final class BuiltInRegistries {
    private static final Map<ResourceKey<?>, Registry<?>> ALL = new LinkedHashMap<>();

    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = lookup(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<SoundEvent> SOUND_EVENT = lookup(Registries.SOUND_EVENT);
    /**
     * No default is set, so an unknown id gives null, unlike Minecraft's block registry, which
     * answers air.
     */
    public static final Registry<Block> BLOCK = lookup(Registries.BLOCK);
    public static final Registry<Item> ITEM = lookup(Registries.ITEM);
    public static final Registry<MobEffect> MOB_EFFECT = lookup(Registries.MOB_EFFECT);
    /**
     * Minecraft has no built-in damage type registry; damage types exist only as a data-pack
     * registry.
     */
    public static final Registry<DamageType> DAMAGE_TYPE = lookup(Registries.DAMAGE_TYPE);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = lookup(Registries.PARTICLE_TYPE);
    public static final Registry<EntityType<?>> ENTITY_TYPE = lookup(Registries.ENTITY_TYPE);
    public static final Registry<MenuType<?>> MENU = lookup(Registries.MENU);
    public static final Registry<StructurePlacementType<?>> STRUCTURE_PLACEMENT = lookup(Registries.STRUCTURE_PLACEMENT);

    static {
        DATA_COMPONENT_TYPE.register(Identifier.withDefaultNamespace("max_damage"), DataComponents.MAX_DAMAGE);
        DATA_COMPONENT_TYPE.register(Identifier.withDefaultNamespace("damage"), DataComponents.DAMAGE);
        for (var e : Blocks.VANILLA.entrySet()) BLOCK.register(Identifier.withDefaultNamespace(e.getKey()), e.getValue());
        for (var e : Items.VANILLA.entrySet()) ITEM.register(Identifier.withDefaultNamespace(e.getKey()), e.getValue());
        ITEM.setDefault(Items.AIR);
    }

    private BuiltInRegistries() {}

    @SuppressWarnings("unchecked")
    public static synchronized <T> Registry<T> lookup(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) ALL.computeIfAbsent(key, k -> new Registry<>(key));
    }

    public static synchronized Collection<Registry<?>> all() { return new ArrayList<>(ALL.values()); }
}
