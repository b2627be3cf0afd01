// Stand-in for Minecraft's net.minecraft.core.component.DataComponentType (plain, only what the mods call).
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * The type of one piece of item data, a key into ItemStack's components. The stand-in host neither saves
 * nor sends stacks, so the builder keeps none of the codecs.
 */
public final class DataComponentType<T> {
    private DataComponentType() {}

    public static <T> Builder<T> builder() { return new Builder<>(); }

    public static final class Builder<T> {
        public Builder<T> persistent(Codec<T> codec) { return this; }

        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) { return this; }

        public Builder<T> ignoreSwapAnimation() { return this; }

        public DataComponentType<T> build() { return new DataComponentType<>(); }
    }
}
