package de.ixvenia.b7arsenal.port201;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Item data-component helpers. Stack components are backed by the stack's NBT
 * tag; per-item defaults live in a side-table kept by this class.
 */
public final class ItemComponents {
    /**
     * Readers never take this lock. Writers build a new map under it and publish it with one
     * volatile write, so getDefault and getDefaults always see a complete map.
     */
    private static final Object LOCK = new Object();
    private static volatile Map<Item, Map<DataComponentType<?>, Object>> defaults = Collections.emptyMap();

    /** Per-item defaults whose item could not be resolved yet. */
    private static final List<PendingDefault<?>> PENDING = new ArrayList<>();
    /**
     * Written only under LOCK. Readers check it without locking so they skip resolvePending when
     * nothing is queued.
     */
    private static volatile boolean hasPending;

    private ItemComponents() {}

    public static <T> T get(ItemStack stack, DataComponentType<T> type) {
        return type.get(stack);
    }

    public static <T> T getOrDefault(ItemStack stack, DataComponentType<T> type, T fallback) {
        return type.getOrDefault(stack, fallback);
    }

    public static boolean has(ItemStack stack, DataComponentType<?> type) {
        return type.has(stack);
    }

    public static <T> T set(ItemStack stack, DataComponentType<T> type, T value) {
        return type.set(stack, value);
    }

    public static <T> T remove(ItemStack stack, DataComponentType<T> type) {
        return type.remove(stack);
    }

    /** Delegates to {@code DataComponentType#update(stack, default, mutator)}. */
    public static <T> T update(ItemStack stack, DataComponentType<T> type, T def, UnaryOperator<T> mutator) {
        return type.update(stack, def, mutator);
    }

    /** Delegates to {@code DataComponentType#update(stack, default, arg, mutator)}. */
    public static <T, U> T update(ItemStack stack, DataComponentType<T> type, T def, U arg, BiFunction<T, U, T> mutator) {
        return type.update(stack, def, arg, mutator);
    }

    /** Whether both stacks hold the same item with equal tags. */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return ItemStack.m_150942_(a, b);
    }

    /** Hash of the item and its tag; 0 for null or empty stacks. */
    public static int hashItemAndComponents(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return 0;
        // The item hash is times 31, plus the tag hash. Objects.hashCode gives 0 for a missing
        // tag, so a stack without a tag hashes as 31 times its item hash.
        return 31 * stack.m_41720_().hashCode() + Objects.hashCode(stack.m_41783_());
    }

    /* ------------------------------------------------------------------
     * Custom data is the stack's NBT item tag, so in-place updates must
     * work on the live tag, never on a copy, or changes are lost.
     * ---------------------------------------------------------------- */

    /** Returns a copy of the stack's tag, or an empty tag when absent.
     *  Changes to the copy are not written back to the stack — use
     *  {@link #updateCustomData} for in-place reads/writes. */
    public static CompoundTag customData(ItemStack stack) {
        CompoundTag tag = stack == null ? null : stack.m_41783_();
        return tag == null ? new CompoundTag() : tag.m_6426_();
    }

    /** Hands the consumer the stack's LIVE NBT tag, so reads observe previous
     *  updates and writes persist, then removes the tag if it ended up empty.
     *  Does nothing for null or empty stacks. */
    public static void updateCustomData(ItemStack stack, Consumer<CompoundTag> consumer) {
        if (stack == null || stack.m_41619_()) return;
        CompoundTag tag = stack.m_41784_();
        consumer.accept(tag);
        if (tag.m_128456_()) stack.m_41751_(null);
    }

    /** Merges {@code other} into the stack's live tag. */
    public static void mergeCustomData(ItemStack stack, CompoundTag other) {
        updateCustomData(stack, tag -> tag.m_128391_(other));
    }

    /**
     * Declares the default value of a data component for an item. A {@code null}
     * value removes the default.
     */
    public static <T> void setDefault(ItemLike item, DataComponentType<T> type, T value) {
        Item i = item.m_5456_();
        synchronized (LOCK) {
            // Both levels are copied so a reader holding the previously published map never sees
            // it change.
            IdentityHashMap<Item, Map<DataComponentType<?>, Object>> copy = new IdentityHashMap<>(defaults);
            IdentityHashMap<DataComponentType<?>, Object> itemDefaults =
                    new IdentityHashMap<>(copy.getOrDefault(i, Collections.emptyMap()));
            if (value == null) {
                itemDefaults.remove(type);
            } else {
                itemDefaults.put(type, value);
            }
            // When an item's last default is removed, its entry is dropped, so getDefaults falls
            // back to the shared empty map for it.
            if (itemDefaults.isEmpty()) {
                copy.remove(i);
            } else {
                copy.put(i, Collections.unmodifiableMap(itemDefaults));
            }
            defaults = copy;
        }
    }

    /**
     * Declares the default value of a data component for an item supplied lazily.
     * The default is queued and applied on a later {@link #getDefault} or
     * {@link #getDefaults} call once the supplier yields an item.
     */
    public static <T> void setDefault(Supplier<? extends ItemLike> item, DataComponentType<T> type, T value) {
        synchronized (LOCK) {
            // Only queued here; the supplier is not called until a later getDefault or
            // getDefaults.
            PENDING.add(new PendingDefault<>(item, type, value));
            hasPending = true;
        }
    }

    /** Runs {@code action} against a {@link DefaultsBuilder} scoped to {@code item}. */
    public static void modify(ItemLike item, Consumer<DefaultsBuilder> action) {
        // Each set or remove on the builder publishes immediately through setDefault; there is no
        // batching or commit step.
        action.accept(new DefaultsBuilder(item));
    }

    /** The registered default of {@code type} for {@code item}, or {@code null}. */
    @SuppressWarnings("unchecked")
    public static <T> T getDefault(Item item, DataComponentType<T> type) {
        // Queued lazy defaults are resolved first, so they are visible on the first lookup after
        // their supplier yields an item.
        if (hasPending) resolvePending();
        Map<DataComponentType<?>, Object> itemDefaults = defaults.get(item);
        return itemDefaults == null ? null : (T) itemDefaults.get(type);
    }

    /** All registered data-component defaults for {@code item} (an empty map if none). */
    public static Map<DataComponentType<?>, Object> getDefaults(Item item) {
        if (hasPending) resolvePending();
        return defaults.getOrDefault(item, Collections.emptyMap());
    }

    /** Scope object handed to {@link #modify}'s consumer; sets or removes defaults of one item. */
    public static final class DefaultsBuilder {
        private final ItemLike item;

        DefaultsBuilder(ItemLike item) {
            this.item = item;
        }

        public <T> DefaultsBuilder set(DataComponentType<T> type, T value) {
            ItemComponents.setDefault(item, type, value);
            return this;
        }

        public DefaultsBuilder remove(DataComponentType<?> type) {
            // A null value is what makes setDefault remove the entry; the cast only satisfies the
            // generic signature.
            ItemComponents.setDefault(item, castType(type), null);
            return this;
        }

        @SuppressWarnings("unchecked")
        private static <T> DataComponentType<T> castType(DataComponentType<?> type) {
            return (DataComponentType<T>) type;
        }
    }

    private static void resolvePending() {
        List<PendingDefault<?>> ready = new ArrayList<>();
        synchronized (LOCK) {
            // The walk runs backwards so PENDING.remove(i) does not shift entries still to be
            // visited. Inserting at index 0 restores order: A, B, C found as C, B, A are applied
            // as A, B, C.
            for (int i = PENDING.size() - 1; i >= 0; i--) {
                PendingDefault<?> p = PENDING.get(i);
                Item item;
                // A supplier that returns null or throws leaves its entry queued for a later call.
                try {
                    ItemLike resolved = p.item.get();
                    item = resolved == null ? null : resolved.m_5456_();
                } catch (RuntimeException e) {
                    item = null;
                }
                if (item != null) {
                    p.resolved = item;
                    ready.add(0, p); // preserve registration order
                    PENDING.remove(i);
                }
            }
            // This runs before hasPending is cleared, so a reader that skips resolvePending sees the
            // applied defaults. Each apply re-enters setDefault and publishes a new map, so a later
            // entry for the same item and type overrides an earlier one.
            for (PendingDefault<?> p : ready) {
                p.apply();
            }
            hasPending = !PENDING.isEmpty();
        }
    }

    private static final class PendingDefault<T> {
        final Supplier<? extends ItemLike> item;
        final DataComponentType<T> type;
        final T value;
        Item resolved;

        PendingDefault(Supplier<? extends ItemLike> item, DataComponentType<T> type, T value) {
            this.item = item;
            this.type = type;
            this.value = value;
        }

        void apply() {
            ItemComponents.setDefault(resolved, type, value);
        }
    }
}
