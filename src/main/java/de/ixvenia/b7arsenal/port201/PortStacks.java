package de.ixvenia.b7arsenal.port201;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Item-stack serialization and comparison with 1.21-style signatures. The registry lookups are accepted but not
 * needed here. Empty stacks save as an empty CompoundTag and parse back to {@link ItemStack#EMPTY}.
 */
public final class PortStacks {

    private PortStacks() {
    }

    /** A non-empty stack as a compound tag; an empty stack throws. */
    public static Tag save(ItemStack stack, HolderLookup.Provider registries) {
        // Use saveOptional when the stack may be empty.
        if (stack.m_41619_()) {
            throw new IllegalStateException("Cannot encode empty ItemStack");
        }
        return stack.m_41739_(new CompoundTag());
    }

    /** Like {@link #save}, but an empty stack becomes an empty CompoundTag. */
    public static Tag saveOptional(ItemStack stack, HolderLookup.Provider registries) {
        // parse and parseOptional both read this empty tag back as empty.
        return stack.m_41619_() ? new CompoundTag() : stack.m_41739_(new CompoundTag());
    }

    /** Parses a tag, or {@link Optional#empty()} for a blank/empty representation. */
    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        // A non-compound tag, an empty compound, and a tag that loads to an empty stack all give
        // Optional.empty().
        if (tag instanceof CompoundTag compound && !compound.m_128456_()) {
            ItemStack stack = ItemStack.m_41712_(compound);
            return stack.m_41619_() ? Optional.empty() : Optional.of(stack);
        }
        return Optional.empty();
    }

    /** Parses a tag, yielding {@link ItemStack#EMPTY} for a null or blank tag so call sites never need a null check. */
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        // Null and empty tags short-circuit to the shared EMPTY instance without loading anything.
        return (tag == null || tag.m_128456_()) ? ItemStack.f_41583_ : ItemStack.m_41712_(tag);
    }

    /** Same item and equal tags. */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return ItemStack.m_150942_(a, b);
    }

    /** Damages the stack by {@code amount}; when it breaks, the wearer broadcasts the break for {@code slot}. */
    public static void hurtAndBreak(ItemStack stack, int amount, LivingEntity wearer, EquipmentSlot slot) {
        // The break callback only uses slot. amount is passed through unchanged.
        stack.m_41622_(amount, wearer, w -> w.m_21166_(slot));
    }

    /** MAINHAND for the main hand, OFFHAND otherwise. */
    public static EquipmentSlot slotForHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND
            ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }
}
