/*
 * Keeps a set of item ids registered as extra repair kits and tells whether a stack's item is one
 * of them.
 */
package de.ixvenia.b7arsenal.server.hook;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Registry of additional repair kit items; register them through {@link #register(Identifier)}.
 */
public final class RepairKits {
    /**
     * Because this is a set, registering the same id again has no effect.
     */
    private static final Set<Identifier> EXTRA = new CopyOnWriteArraySet<>();

    private RepairKits() {}

    public static void register(Identifier item) {
        EXTRA.add(item);
    }

    public static boolean isForeignKit(ItemStack stack) {
        // Empty stacks and an empty registry return false before any registry lookup is made.
        return !stack.isEmpty() && !EXTRA.isEmpty()
                && EXTRA.contains(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }
}
