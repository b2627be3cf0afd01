package de.ixvenia.b7arsenal.port201;

import java.util.Objects;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegistryObject;

/**
 * Converting between plain registry values and {@link Holder}s, both directions.
 */
public final class PortHolders {

    private PortHolders() {
    }

    /**
     * The {@link Holder} behind a {@link RegistryObject}. Only valid after registration - before it,
     * {@link RegistryObject#getHolder()} is empty and this throws.
     */
    @SuppressWarnings("unchecked")
    public static <T> Holder<T> of(RegistryObject<T> object) {
        // An empty holder before registration becomes an error naming the id. The cast only
        // narrows the holder's element type to T.
        return (Holder<T>) object.getHolder().orElseThrow(() -> new IllegalStateException(
            "[port201] " + object.getId() + " is not registered yet"));
    }

    /**
     * The registry's holder for a value, or a direct holder when the registry has none for it.
     */
    @SuppressWarnings("unchecked")
    public static <T> Holder<T> wrap(IForgeRegistry<T> registry, T value) {
        // Never empty: a value the registry does not know still comes back wrapped.
        return registry.getHolder(value).orElseGet(() -> Holder.m_205709_(value));
    }

    /** {@link #wrap} for a vanilla {@code Registry} field. */
    public static <T> Holder<T> wrap(Registry<T> registry, T value) {
        return registry.m_263177_(value);
    }

    public static Holder<Item> item(ItemLike item) {
        // The ItemLike is turned into the Item that ITEMS is keyed by, so blocks and items both
        // work here.
        return wrap(ForgeRegistries.ITEMS, item.m_5456_());
    }

    public static Holder<Block> block(Block block) {
        return wrap(ForgeRegistries.BLOCKS, block);
    }

    public static Holder<MobEffect> effect(MobEffect effect) {
        return wrap(ForgeRegistries.MOB_EFFECTS, effect);
    }

    public static Holder<Attribute> attribute(Attribute attribute) {
        return wrap(ForgeRegistries.ATTRIBUTES, attribute);
    }

    public static Holder<SoundEvent> sound(SoundEvent sound) {
        return wrap(ForgeRegistries.SOUND_EVENTS, sound);
    }

    /** The value behind a holder - the inverse of {@link #wrap}. */
    public static <T> T value(Holder<T> holder) {
        return holder.m_203334_();
    }

    /** Whether a non-null holder holds a value equal to {@code value}. */
    public static <T> boolean is(Holder<T> holder, T value) {
        // A null holder gives false instead of throwing.
        return holder != null && Objects.equals(holder.m_203334_(), value);
    }

    /** The id of a registry value, or null when the value is not registered. */
    public static <T> ResourceLocation key(IForgeRegistry<T> registry, T value) {
        return registry.getKey(value);
    }

    /** {@link #key} as a resource key, or null when the value is not registered. */
    public static <T> ResourceKey<T> resourceKey(IForgeRegistry<T> registry, T value) {
        // An empty Optional becomes null, matching key().
        return registry.getResourceKey(value).orElse(null);
    }
}
