/*
 * Defines attachment types and how their values are made and stored. A Builder collects several
 * settings: a default factory that receives the holder, and an optional persistence route, which
 * is a custom serializer, the value's own INBTSerializable methods, or a Codec gated by a
 * should-serialize filter. It also collects copy-on-death and an optional sync codec with a
 * per-player predicate, and build() copies them into the type's final fields. A register later
 * calls bind once, which records the id in a static map read by byId and all. write and read try
 * the serializer first, then INBTSerializable, then the codec, returning null for "store nothing"
 * or "use the default".
 */
package de.ixvenia.b7arsenal.port201;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.util.INBTSerializable;

import org.slf4j.Logger;

/**
 * {@code net.neoforged...attachment.AttachmentType} on Forge Capabilities.
 *
 * <p>An attachment is an object hanging off a holder, keyed by this type's id.
 * A type knows how to create its default value and how to write and read it
 * as NBT.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class AttachmentType<T> implements Supplier<AttachmentType<T>> {

    private static final Logger LOGGER = LogUtils.getLogger();

    // One map shared by all types; putIfAbsent in bind rejects a second type for an id that is
    // already taken.
    private static final Map<ResourceLocation, AttachmentType<?>> BY_ID = new ConcurrentHashMap<>();

    /** predicate that always sends. */
    static final BiPredicate<Object, ServerPlayer> SEND_TO_ALL = (holder, player) -> true;

    // Not final: bind sets it after construction, so it stays null until a register binds the
    // type.
    private ResourceLocation id;

    // Receives the holder so a builderWithHolder factory can shape the default from it; builder()
    // and serializable() ignore the holder.
    final Function<Object, T> defaultValue;
    final Codec<T> codec;
    final Predicate<? super T> shouldSerialize;
    // Set only through serializable(); it makes write and read cast the value to INBTSerializable
    // instead of using the codec.
    final boolean nbtSerializable;
    final boolean copyOnDeath;

    final StreamCodec<? super RegistryFriendlyByteBuf, T> syncCodec;
    final BiPredicate<Object, ServerPlayer> syncPredicate;
    final IAttachmentSerializer<Tag, T> serializer;

    private AttachmentType(Builder<T> builder) {
        this.defaultValue = builder.defaultValue;
        this.codec = builder.codec;
        this.shouldSerialize = builder.shouldSerialize;
        this.nbtSerializable = builder.nbtSerializable;
        this.copyOnDeath = builder.copyOnDeath;
        this.syncCodec = builder.syncCodec;
        this.syncPredicate = builder.syncPredicate;
        // The raw intermediate cast stores the builder's IAttachmentSerializer<?, T> as
        // IAttachmentSerializer<Tag, T>; no type check happens at runtime.
        this.serializer = (IAttachmentSerializer<Tag, T>) (IAttachmentSerializer) builder.serializer;
    }

    /** @param defaultValue mints a value per holder when none is stored. */
    public static <T> Builder<T> builder(Supplier<T> defaultValue) {
        // Adapts the no-argument supplier to the holder-taking factory by discarding the holder;
        // each default request calls the supplier again.
        return new Builder<>(holder -> defaultValue.get());
    }

    public static <T> Builder<T> builderWithHolder(Function<Object, T> defaultFactory) {
        return new Builder<>(defaultFactory);
    }

    /** Builder for an {@code INBTSerializable} value (its own save/load NBT methods). */
    public static <S extends INBTSerializable<? extends Tag>> Builder<S> serializable(Supplier<S> defaultValue) {
        Builder<S> builder = new Builder<>(holder -> defaultValue.get());
        builder.nbtSerializable = true;
        return builder;
    }

    /** the registered type for an id, or null if it was never registered. */
    public static AttachmentType<?> byId(ResourceLocation id) {
        return BY_ID.get(id);
    }

    /** every registered attachment type. */
    public static Collection<AttachmentType<?>> all() {
        // A live read-only view, so types bound after this call still appear in it.
        return Collections.unmodifiableCollection(BY_ID.values());
    }

    @Override
    public AttachmentType<T> get() {
        // Returning itself lets a built type be passed wherever register expects a
        // Supplier<AttachmentType<T>>.
        return this;
    }

    /** the id, or null for a type that was never bound by a register. */
    public ResourceLocation id() {
        return id;
    }

    void bind(ResourceLocation id) {
        // The instance's own id is checked first, so binding the same type twice fails before
        // BY_ID is touched.
        if (this.id != null)
            throw new IllegalStateException("[port201] attachment type registered twice: " + this.id + " / " + id);
        this.id = Objects.requireNonNull(id);
        // When another type already holds the id, that earlier type keeps its place in BY_ID.
        if (BY_ID.putIfAbsent(id, this) != null)
            throw new IllegalStateException("[port201] duplicate attachment id " + id);
    }

    public boolean isSerializable() {
        // Any one of the three persistence routes counts, and a codec counts even if its filter
        // would reject the current value.
        return serializer != null || codec != null || nbtSerializable;
    }

    public boolean isSynced() {
        return syncCodec != null;
    }

    /** whether {@code player} should receive {@code holder}'s value. */
    public boolean shouldSendTo(Object holder, ServerPlayer player) {
        // A type without a sync codec never sends, whatever predicate it holds.
        return syncCodec != null && syncPredicate.test(holder, player);
    }

    T createDefault(Object holder) {
        return defaultValue.apply(holder);
    }

    /** the value to persist, or null to persist nothing. A serializer that throws is treated as "nothing". */
    Tag write(T value, Object holder) {
        // The serializer takes precedence: when it is set, nbtSerializable and the codec are never
        // consulted here.
        if (serializer != null) {
            try {
                return serializer.write(value, Attachments.provider(holder));
            } catch (RuntimeException e) {
                LOGGER.error("[port201] attachment {}: cannot serialize {}", id, value, e);
                return null;
            }
        }
        // INBTSerializable values are always persisted; shouldSerialize gates only the codec
        // route.
        if (nbtSerializable) return ((INBTSerializable<Tag>) value).serializeNBT();
        // A value the filter rejects falls through to the final null, so nothing is written; for
        // example, serialize(codec, v -> v != 0) stores nothing for 0.
        if (codec != null && shouldSerialize.test(value)) {
            DataResult<Tag> encoded = codec.encodeStart(NbtOps.f_128958_, value);
            Optional<Tag> tag = encoded.result();
            if (tag.isEmpty()) {
                // If the failed result carries no error, "?" is logged in place of a message.
                LOGGER.error("[port201] attachment {}: cannot encode {}: {}", id, value,
                        encoded.error().map(DataResult.PartialResult::message).orElse("?"));
                return null;
            }
            return tag.get();
        }
        return null;
    }

    /** the value restored from {@code tag}, or null to start from the default. */
    T read(Object holder, Tag tag) {
        if (serializer != null) {
            try {
                return serializer.read(holder, tag, Attachments.provider(holder));
            } catch (RuntimeException e) {
                LOGGER.error("[port201] attachment {}: cannot deserialize {}", id, tag, e);
                return null;
            }
        }
        if (nbtSerializable) {
            // INBTSerializable can only load into an existing object, so a fresh default is
            // created and then filled from the tag.
            T value = createDefault(holder);
            ((INBTSerializable<Tag>) value).deserializeNBT(tag);
            return value;
        }
        // Without a codec there is no route left to decode, so the holder keeps its default.
        if (codec == null) return null;
        DataResult<T> decoded = codec.parse(NbtOps.f_128958_, tag);
        Optional<T> value = decoded.result();
        if (value.isEmpty()) {
            LOGGER.warn("[port201] attachment {}: invalid stored data {} ({}), ignored", id, tag,
                    decoded.error().map(DataResult.PartialResult::message).orElse("?"));
        }
        // Invalid data is only warned about, and the holder falls back to its default rather than
        // failing the load.
        return value.orElse(null);
    }

    @Override
    public String toString() {
        return "AttachmentType[" + id + "]";
    }

    public static final class Builder<T> {
        final Function<Object, T> defaultValue;
        Codec<T> codec;
        /**
         * Persists every value until serialize(codec, filter) replaces this.
         */
        Predicate<? super T> shouldSerialize = value -> true;
        boolean nbtSerializable;
        boolean copyOnDeath;
        StreamCodec<? super RegistryFriendlyByteBuf, T> syncCodec;
        /**
         * Used until sync(shouldSync, codec) supplies another predicate; it has an effect only
         * once a sync codec exists.
         */
        BiPredicate<Object, ServerPlayer> syncPredicate = SEND_TO_ALL;
        IAttachmentSerializer<?, T> serializer;

        Builder(Function<Object, T> defaultValue) {
            this.defaultValue = defaultValue;
        }

        public Builder<T> serialize(Codec<T> codec) {
            return serialize(codec, value -> true);
        }

        /** @param shouldSerialize a value it rejects is not persisted. */
        public Builder<T> serialize(Codec<T> codec, Predicate<? super T> shouldSerialize) {
            this.codec = codec;
            this.shouldSerialize = shouldSerialize;
            return this;
        }

        public <S extends Tag> Builder<T> serialize(IAttachmentSerializer<S, T> serializer) {
            // This can be set alongside a codec, but write and read then use only this serializer.
            this.serializer = Objects.requireNonNull(serializer);
            return this;
        }

        /** marks the value to be copied over on death; needs a way to serialize it. */
        public Builder<T> copyOnDeath() {
            this.copyOnDeath = true;
            return this;
        }

        public Builder<T> sync(StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
            return sync(SEND_TO_ALL, codec);
        }

        public Builder<T> sync(BiPredicate<Object, ServerPlayer> shouldSync,
                StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
            this.syncPredicate = Objects.requireNonNull(shouldSync);
            this.syncCodec = Objects.requireNonNull(codec);
            return this;
        }

        public AttachmentType<T> build() {
            // Checked at build time: copy-on-death needs a persistence route, so
            // builder(...).copyOnDeath().build() with no serialize call throws.
            if (copyOnDeath && serializer == null && codec == null && !nbtSerializable)
                throw new IllegalStateException("[port201] copyOnDeath needs a serializer");
            return new AttachmentType<>(this);
        }
    }
}
