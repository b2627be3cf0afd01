/*
 * Provides StreamCodec constants and factories for common Minecraft types. Most fixed-type codecs
 * wrap the raw ByteBuf through ByteBufCodecs.friendly and delegate to a matching FriendlyByteBuf
 * write and read pair. VEC3 is the exception: it writes raw doubles itself. The item, sound and
 * registry codecs need a RegistryFriendlyByteBuf, and the registry factories find their registry
 * through lookup. Encoding a value without an id, or decoding an id without a value, throws
 * EncoderException or DecoderException instead of writing or returning null.
 */
package de.ixvenia.b7arsenal.port201;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

/** Stream codecs for common Minecraft types, built on {@link FriendlyByteBuf}. */
public final class McStreamCodecs {
    public static final StreamCodec<ByteBuf, ResourceLocation> RESOURCE_LOCATION =
            StreamCodec.of((buf, v) -> ByteBufCodecs.friendly(buf).m_130085_(v),
                    buf -> ByteBufCodecs.friendly(buf).m_130281_());
    public static final StreamCodec<ByteBuf, BlockPos> BLOCK_POS =
            StreamCodec.of((buf, v) -> ByteBufCodecs.friendly(buf).m_130064_(v),
                    buf -> ByteBufCodecs.friendly(buf).m_130135_());
    public static final StreamCodec<ByteBuf, ChunkPos> CHUNK_POS =
            StreamCodec.of((buf, v) -> ByteBufCodecs.friendly(buf).m_178341_(v),
                    buf -> ByteBufCodecs.friendly(buf).m_178383_());
    public static final StreamCodec<ByteBuf, UUID> UUID =
            StreamCodec.of((buf, v) -> ByteBufCodecs.friendly(buf).m_130077_(v),
                    buf -> ByteBufCodecs.friendly(buf).m_130259_());
    /**
     * Writes the three components as 24 bytes in a fixed order. Decoding reads them back in that
     * order because Java evaluates constructor arguments left to right.
     */
    public static final StreamCodec<ByteBuf, Vec3> VEC3 = StreamCodec.of((buf, v) -> {
        buf.writeDouble(v.f_82479_);
        buf.writeDouble(v.f_82480_);
        buf.writeDouble(v.f_82481_);
    }, buf -> new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()));
    public static final StreamCodec<ByteBuf, Component> COMPONENT =
            StreamCodec.of((buf, v) -> ByteBufCodecs.friendly(buf).m_130083_(v),
                    buf -> ByteBufCodecs.friendly(buf).m_130238_());

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_ITEM_STACK =
            StreamCodec.of((buf, v) -> buf.m_130055_(v), buf -> buf.m_130267_());
    /**
     * Uses the same wire form as OPTIONAL_ITEM_STACK, but both directions reject an empty stack.
     * An empty stack fails on encode before anything is written, and on decode after its bytes are
     * consumed.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> ITEM_STACK = StreamCodec.of((buf, v) -> {
        if (v.m_41619_()) throw new EncoderException("Empty ItemStack not allowed");
        buf.m_130055_(v);
    }, buf -> {
        ItemStack s = buf.m_130267_();
        if (s.m_41619_()) throw new DecoderException("Empty ItemStack not allowed");
        return s;
    });

    /**
     * Goes through the built-in sound event registry's id map, and the SoundEvent-specific
     * functions handle values that the map does not cover.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Holder<SoundEvent>> SOUND_EVENT =
            StreamCodec.of((buf, v) -> buf.m_263218_(BuiltInRegistries.f_256894_.m_206115_(), v,
                    (b, e) -> e.m_263231_(b)),
                    buf -> buf.m_263187_(BuiltInRegistries.f_256894_.m_206115_(),
                            SoundEvent::m_263214_));

    private McStreamCodecs() {}

    public static <T> StreamCodec<ByteBuf, ResourceKey<T>> resourceKey(ResourceKey<? extends Registry<T>> registryKey) {
        // Only the ResourceLocation goes on the wire. Decoding rebuilds the key under registryKey,
        // so both sides must agree on the registry.
        return RESOURCE_LOCATION.map(id -> ResourceKey.m_135785_(registryKey, id), ResourceKey::m_135782_);
    }

    /** Encodes an enum constant by its ordinal. */
    public static <E extends Enum<E>> StreamCodec<ByteBuf, E> enumCodec(Class<E> clazz) {
        // The constants array is captured once, and ordinals index into it. For an enum {A, B, C},
        // B is sent as 1 and read back as values[1]. Reordering constants therefore changes what
        // peers decode, and an id outside 0..length-1 makes the array access throw.
        E[] values = clazz.getEnumConstants();
        return ByteBufCodecs.idMapper(i -> values[i], Enum::ordinal);
    }

    /** Writes a registry entry by its id. */
    public static <T> StreamCodec<RegistryFriendlyByteBuf, T> registry(ResourceKey<? extends Registry<T>> key) {
        return StreamCodec.of((buf, value) -> {
            // A null id means the value is absent from the looked-up registry, so the encoder
            // throws before writing any bytes.
            ResourceLocation id = lookup(buf, key).m_7981_(value);
            if (id == null) throw new EncoderException("Unregistered " + key.m_135782_() + " entry " + value);
            buf.m_130085_(id);
        }, buf -> {
            ResourceLocation id = buf.m_130281_();
            T value = lookup(buf, key).m_7745_(id);
            if (value == null) throw new DecoderException("Unknown " + key.m_135782_() + " entry " + id);
            return value;
        });
    }

    /** Writes a registry holder by its id. */
    public static <T> StreamCodec<RegistryFriendlyByteBuf, Holder<T>> holderRegistry(ResourceKey<? extends Registry<T>> key) {
        return StreamCodec.of((buf, holder) -> {
            // The holder's own key is preferred. Only a holder without a key falls back to a
            // reverse id lookup of its value.
            ResourceLocation id = holder.m_203543_().map(ResourceKey::m_135782_)
                    .orElseGet(() -> lookup(buf, key).m_7981_(holder.m_203334_()));
            if (id == null) throw new EncoderException("Unregistered " + key.m_135782_() + " holder " + holder);
            buf.m_130085_(id);
        }, buf -> {
            ResourceLocation id = buf.m_130281_();
            // Resolves the id to a holder through a key built under this registry. The cast only
            // restates the holder's element type.
            return lookup(buf, key).m_203636_(ResourceKey.m_135785_(key, id)).map(h -> (Holder<T>) h)
                    .orElseThrow(() -> new DecoderException("Unknown " + key.m_135782_() + " entry " + id));
        });
    }

    /** Built-in registry if one exists under the key, otherwise the buffer's registry access. */
    private static <T> Registry<T> lookup(RegistryFriendlyByteBuf buf, ResourceKey<? extends Registry<T>> key) {
        // The built-in root registry is checked first. For keys found there, the buffer's registry
        // access is never consulted and may be null.
        Registry<T> direct = (Registry<T>) BuiltInRegistries.f_257047_.m_7745_(key.m_135782_());
        if (direct != null) return direct;
        RegistryAccess access = buf.registryAccess();
        // This point is reached only for keys missing from the built-in root, and it fails when
        // the buffer carries no registry access.
        if (access == null) throw new IllegalStateException("No registries available for " + key.m_135782_());
        return access.m_175515_(key);
    }
}
