/*
 * Stores typed per-item values inside a sub-compound of the stack's NBT named by ROOT_KEY, with
 * each type's id string as the entry key and the same key prefixed by REMOVED_PREFIX as a removal
 * marker. Reads try the stored value first, then the marker, then fall back to
 * ItemComponents.getDefault for the stack's item. Writes store nothing when the value equals that
 * default, and use the marker to hide a non-null default. Builder.build registers every built type
 * in one process-wide map, so byId and all see it and a second type with the same id fails.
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
import java.util.function.BiFunction;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;

/**
 * Port-201 substitute for NeoForge's {@code DataComponentType<T>}, backed by the 1.20.1
 * {@code tag.b7_components} compound.
 *
 * <p>Patch maps are keyed by the component id string; invalid stored values are ignored and a decode
 * warning is logged once per component type.</p>
 */
public final class DataComponentType<T> implements Supplier<DataComponentType<T>> {
    /**
     * Example: a type with id b7:charge keeps its value under "b7:charge" and its removal marker
     * under "!b7:charge", both inside the ROOT_KEY compound.
     */
    public static final String ROOT_KEY = "b7_components";
    public static final String REMOVED_PREFIX = "!";

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Filled only by Builder.build through putIfAbsent; all() returns an unmodifiable live view of
     * its values, so later builds show up in it.
     */
    private static final Map<ResourceLocation, DataComponentType<?>> BY_ID = new ConcurrentHashMap<>();

    private final ResourceLocation id;
    private final String key;
    private final String removedKey;
    private final Codec<T> codec;
    /**
     * Set after the first failed decode so that later failures for this type are not logged again.
     */
    private volatile boolean decodeWarned;

    private DataComponentType(ResourceLocation id, Codec<T> codec) {
        this.id = Objects.requireNonNull(id, "id");
        this.codec = Objects.requireNonNull(codec, "codec");
        // Both keys are computed once here because every read and write uses them.
        this.key = id.toString();
        this.removedKey = REMOVED_PREFIX + key;
    }

    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    public static DataComponentType<?> byId(ResourceLocation id) {
        return BY_ID.get(id);
    }

    public static Collection<DataComponentType<?>> all() {
        return Collections.unmodifiableCollection(BY_ID.values());
    }

    /**
     * get() and value() return the instance itself, so callers expecting a supplier or holder
     * receive the type directly.
     */
    @Override
    public DataComponentType<T> get() {
        return this;
    }

    public DataComponentType<T> value() {
        return this;
    }

    public ResourceLocation id() {
        return id;
    }

    public ResourceLocation getId() {
        return id;
    }

    public String nbtKey() {
        return key;
    }

    public Codec<T> codec() {
        return codec;
    }

    /** Compatibility shim; the codec is always present in this Builder. */
    public Codec<T> codecOrThrow() {
        return codec;
    }

    /** Patch state is always persisted in NBT. */
    public boolean isTransient() {
        return false;
    }

    /**
     * A null stack gives null. A stored value that fails to decode does not end the lookup; it
     * falls through to the marker check and then to the item default.
     */
    public T get(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return null;
        CompoundTag components = root(stack, false);
        if (components != null) {
            Tag stored = components.m_128423_(key);
            if (stored != null) {
                T decoded = decode(stored);
                if (decoded != null) return decoded;
            }
            // A removed marker masks the base-item default when no stored value decodes.
            if (components.m_128441_(removedKey)) return null;
        }
        return ItemComponents.getDefault(stack.m_41720_(), this);
    }

    public T getOrDefault(ItemStack stack, T fallback) {
        T value = get(stack);
        return value != null ? value : fallback;
    }

    public boolean has(ItemStack stack) {
        return get(stack) != null;
    }

    /**
     * The previous value is read before any change and is what every branch returns. A null value
     * delegates to remove.
     */
    public T set(ItemStack stack, T value) {
        if (value == null) return remove(stack);
        if (stack == null || stack.m_41619_()) return null;

        T previous = get(stack);
        // Example: with an item default of 3, set(stack, 3) clears both keys, and get then yields
        // 3 from the default instead of from a stored copy.
        if (Objects.equals(ItemComponents.getDefault(stack.m_41720_(), this), value)) {
            clearPatch(stack);
            return previous;
        }

        Tag encoded = encode(value);
        // When encoding fails the stack is left untouched.
        if (encoded == null) return previous;
        CompoundTag components = root(stack, true);
        components.m_128365_(key, encoded);
        // Dropping the marker keeps at most one of value or marker in the compound.
        components.m_128473_(removedKey);
        return previous;
    }

    public T remove(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return null;
        T previous = get(stack);
        // With a null default, clearing is enough, because get already falls through to null.
        if (ItemComponents.getDefault(stack.m_41720_(), this) != null) {
            // The removed marker masks the base-item default and records an explicit patch.
            CompoundTag components = root(stack, true);
            components.m_128473_(key);
            components.m_128379_(removedKey, true);
        } else {
            clearPatch(stack);
        }
        return previous;
    }

    /**
     * Reads the current value or the fallback, applies the operator and writes through set; an
     * operator that returns null removes the component. The return value is set's previous value,
     * which can be null even when the fallback was used.
     */
    public T update(ItemStack stack, T fallback, UnaryOperator<T> operator) {
        return set(stack, operator.apply(getOrDefault(stack, fallback)));
    }

    public <U> T update(ItemStack stack, T fallback, U context, BiFunction<T, U, T> operator) {
        return set(stack, operator.apply(getOrDefault(stack, fallback), context));
    }

    public T getDefault(Item item) {
        return ItemComponents.getDefault(item, this);
    }

    /** Returns null when unpatched; a present or empty value mirrors a patched value or removal. */
    public Optional<T> patch(ItemStack stack) {
        CompoundTag components = stack == null || stack.m_41619_() ? null : root(stack, false);
        if (components == null) return null;
        Tag stored = components.m_128423_(key);
        if (stored != null) {
            T decoded = decode(stored);
            if (decoded != null) return Optional.of(decoded);
        }
        // A stored value that fails to decode counts as absent: the marker then gives an empty
        // Optional, and otherwise the result is null.
        return components.m_128441_(removedKey) ? Optional.empty() : null;
    }

    public boolean isPatched(ItemStack stack) {
        return patch(stack) != null;
    }

    public void clearPatch(ItemStack stack) {
        if (stack == null) return;
        CompoundTag nbt = stack.m_41783_();
        // Nothing is created when the sub-compound is absent.
        if (nbt == null || !nbt.m_128425_(ROOT_KEY, 10)) return;
        CompoundTag components = nbt.m_128469_(ROOT_KEY);
        components.m_128473_(key);
        components.m_128473_(removedKey);
        // Removing the emptied sub-compound keeps unpatched stacks from carrying an empty ROOT_KEY
        // entry.
        if (components.m_128456_()) {
            stack.m_41749_(ROOT_KEY);
        }
    }

    /**
     * The target's own patch is cleared first. Going through set and remove means the result is
     * judged against the target's item defaults: a value equal to that default is not stored, and
     * a removal where that default is null just leaves the target cleared.
     */
    public void copyPatch(ItemStack source, ItemStack target) {
        Optional<T> patch = patch(source);
        clearPatch(target);
        if (patch == null) return;
        if (patch.isPresent()) set(target, patch.get());
        else remove(target);
    }

    /** Encodes a component value to NBT; returns null when the codec fails. */
    public Tag encode(T value) {
        // Unlike decode, every encoding failure is logged.
        DataResult<Tag> result = codec.encodeStart(NbtOps.f_128958_, value);
        Optional<Tag> encoded = result.result();
        if (encoded.isEmpty()) {
            LOGGER.error("[port201] component {}: value {} cannot be encoded: {}", key, value,
                    result.error().map(error -> error.message()).orElse("?"));
            return null;
        }
        return encoded.get();
    }

    /**
     * A failed parse returns null, which every caller treats as no usable stored value.
     */
    public T decode(Tag tag) {
        DataResult<T> result = codec.parse(NbtOps.f_128958_, tag);
        Optional<T> decoded = result.result();
        if (decoded.isEmpty() && !decodeWarned) {
            decodeWarned = true;
            LOGGER.warn("[port201] component {}: stored NBT {} is invalid ({}), ignored", key, tag,
                    result.error().map(error -> error.message()).orElse("?"));
        }
        return decoded.orElse(null);
    }

    /**
     * With create false nothing is modified, and null is returned when there is no tag or no
     * sub-compound under ROOT_KEY. With create true, a missing sub-compound is made and attached.
     */
    private static CompoundTag root(ItemStack stack, boolean create) {
        CompoundTag nbt = create ? stack.m_41784_() : stack.m_41783_();
        if (nbt == null) return null;
        if (nbt.m_128425_(ROOT_KEY, 10)) return nbt.m_128469_(ROOT_KEY);
        if (!create) return null;
        CompoundTag root = new CompoundTag();
        nbt.m_128365_(ROOT_KEY, root);
        return root;
    }

    @Override
    public String toString() {
        return "DataComponentType[" + key + "]";
    }

    /**
     * Only the persistent codec is kept; the other builder methods return the builder unchanged so
     * chained calls still compile.
     */
    public static final class Builder<T> {
        private Codec<T> codec;

        /** Sets the codec used to store the component in NBT. */
        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        /** No-op; the stream codec is not used. */
        public Builder<T> networkSynchronized(StreamCodec<?, T> codec) {
            return this;
        }

        /** No-op; there is no encode cache. */
        public Builder<T> cacheEncoding() {
            return this;
        }

        /**
         * Because a registry's registerComponentType calls build, registering the same name twice
         * in one namespace throws here.
         */
        public DataComponentType<T> build(ResourceLocation id) {
            if (codec == null) {
                throw new IllegalStateException("[port201] component " + id
                        + " has no persistent codec; 1.20.1 stores components in NBT, add .persistent(codec)");
            }
            DataComponentType<T> component = new DataComponentType<>(id, codec);
            if (BY_ID.putIfAbsent(id, component) != null) {
                throw new IllegalStateException("[port201] duplicate component id " + id);
            }
            return component;
        }
    }
}
