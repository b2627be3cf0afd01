// Stand-in for Minecraft's net.minecraft.core.component.DataComponents (plain, only the components the mods use).
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.network.codec.ByteBufCodecs;

/** Vanilla item components (registered as minecraft:max_damage and minecraft:damage). */
public final class DataComponents {
    public static final DataComponentType<Integer> MAX_DAMAGE =
            DataComponentType.<Integer>builder().persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT).build();
    public static final DataComponentType<Integer> DAMAGE =
            DataComponentType.<Integer>builder().persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT).build();

    private DataComponents() {}
}
