/*
 * Registers three item data components under the b7_arsenal namespace: gun state, installed
 * attachments and quality. Each component is saved with a codec and sent to clients with a stream
 * codec, so the value survives both world saves and client sync.
 */
package de.ixvenia.b7arsenal.core.registry;

import com.mojang.serialization.Codec;

import de.ixvenia.b7arsenal.core.gun.GunAttachments;
import de.ixvenia.b7arsenal.core.gun.GunState;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Persistent, network-synchronized item data. */
public final class B7Components {
    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "b7_arsenal");

    /**
     * ignoreSwapAnimation means a change to this component on a held stack does not replay the
     * hand swap animation.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<GunState>> GUN_STATE =
            COMPONENTS.registerComponentType("gun_state", builder -> builder
                    .persistent(GunState.CODEC)
                    .networkSynchronized(GunState.STREAM_CODEC)
                    .ignoreSwapAnimation());

    /**
     * The attachments component works the same way as gun state: it is persistent, synced, and
     * updating it does not replay the swap animation.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<GunAttachments>> ATTACHMENTS =
            COMPONENTS.registerComponentType("attachments", builder -> builder
                    .persistent(GunAttachments.CODEC)
                    .networkSynchronized(GunAttachments.STREAM_CODEC)
                    .ignoreSwapAnimation());

    /**
     * Codec.intRange limits saved quality to 1 through 6, and any other value fails to encode or
     * decode. VAR_INT carries no range check, so the limit applies only to saved data. There is no
     * ignoreSwapAnimation here, so changing quality on a held stack replays the swap animation.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> QUALITY =
            COMPONENTS.registerComponentType("quality", builder -> builder
                    .persistent(Codec.intRange(1, 6))
                    .networkSynchronized(ByteBufCodecs.VAR_INT));

    private B7Components() { }
}
