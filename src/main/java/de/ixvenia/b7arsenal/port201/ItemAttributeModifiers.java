/*
 * Holds an immutable, ordered list of attribute, modifier and slot-group entries, and turns it
 * into per-slot views. Entries come from the builder, from ofComponent, which parses the stack's
 * stored "AttributeModifiers" list or otherwise takes the item's per-slot defaults, or from of,
 * which collects the stack's per-slot modifiers. Changes produce new instances, and forSlot
 * filters entries through EquipmentSlotGroup.test. A modifier's identity is its attribute instance
 * plus its UUID.
 */
package de.ixvenia.b7arsenal.port201;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;

/**
 * Ordered-list companion to NeoForge's item attribute modifiers component: each entry pairs an
 * attribute and modifier with the {@link EquipmentSlotGroup} it applies to.
 */
public final class ItemAttributeModifiers {
    /**
     * Returned for null stacks by both factory methods.
     */
    public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers(List.of());

    public record Entry(Attribute attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
        /**
         * The attribute is compared by reference and the modifier only by UUID; amount, operation
         * and name are ignored.
         */
        public boolean matches(Attribute attribute, AttributeModifier modifier) {
            return this.attribute == attribute && this.modifier.m_22209_().equals(modifier.m_22209_());
        }

        public boolean matches(Attribute attribute, UUID id) {
            return this.attribute == attribute && modifier.m_22209_().equals(id);
        }
    }

    public static final class Builder {
        private final List<Entry> entries = new ArrayList<>();
        public Builder add(Attribute attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
            entries.add(new Entry(attribute, modifier, slot));
            return this;
        }
        public ItemAttributeModifiers build() { return new ItemAttributeModifiers(entries); }
    }

    private final List<Entry> modifiers;
    public ItemAttributeModifiers(List<Entry> modifiers) {
        // Copying makes the instance independent of the builder's or caller's list.
        this.modifiers = Collections.unmodifiableList(new ArrayList<>(modifiers));
    }

    public static Builder builder() { return new Builder(); }

    public List<Entry> modifiers() { return modifiers; }

    /** Upsert by attribute and UUID, then append the updated modifier. */
    public ItemAttributeModifiers withModifierAdded(Attribute attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
        // Example: with entries [A/u1, B/u2, A/u3], adding A with u1 gives [B/u2, A/u3, A/u1]; the
        // old match is dropped and the new entry goes last, so order can change.
        List<Entry> result = new ArrayList<>();
        for (Entry entry : modifiers) {
            if (!entry.matches(attribute, modifier)) result.add(entry);
        }
        result.add(new Entry(attribute, modifier, slot));
        return new ItemAttributeModifiers(result);
    }

    public void forEach(EquipmentSlot slot, BiConsumer<Attribute, AttributeModifier> consumer) {
        // ANY matches every slot and BODY matches none, so BODY entries never reach the consumer.
        for (Entry entry : modifiers) if (entry.slot().test(slot)) consumer.accept(entry.attribute(), entry.modifier());
    }

    public Multimap<Attribute, AttributeModifier> forSlot(EquipmentSlot slot) {
        // The immutable builder keeps insertion order and allows several modifiers under one
        // attribute.
        ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
        forEach(slot, builder::put);
        return builder.build();
    }

    /** A stored {@code AttributeModifiers} list, even an empty one, replaces the item's defaults. */
    public static ItemAttributeModifiers ofComponent(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return EMPTY;

        List<Entry> result = new ArrayList<>();
        CompoundTag nbt = stack.m_41783_();
        if (nbt != null && nbt.m_128425_("AttributeModifiers", 9)) {
            ListTag list = nbt.m_128437_("AttributeModifiers", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag tag = list.m_128728_(i);
                Attribute attribute = BuiltInRegistries.f_256951_
                        .m_6612_(ResourceLocation.m_135820_(tag.m_128461_("AttributeName"))).orElse(null);
                AttributeModifier modifier = attribute == null ? null : AttributeModifier.m_22212_(tag);
                // An entry is skipped when its attribute name is not registered, when the modifier
                // cannot be read, or when either half of its UUID is zero.
                if (modifier == null || modifier.m_22209_().getLeastSignificantBits() == 0L
                        || modifier.m_22209_().getMostSignificantBits() == 0L) continue;
                // Without a Slot string the entry applies in every slot. Otherwise bySlot maps any
                // slot other than the five it lists to HEAD.
                EquipmentSlotGroup slot = tag.m_128425_("Slot", 8)
                        ? EquipmentSlotGroup.bySlot(EquipmentSlot.m_20747_(tag.m_128461_("Slot")))
                        : EquipmentSlotGroup.ANY;
                result.add(new Entry(attribute, modifier, slot));
            }
        } else {
            // No stored list: fall back to the item's per-slot default modifiers.
            for (EquipmentSlot eq : EquipmentSlot.values()) {
                EquipmentSlotGroup slot = EquipmentSlotGroup.bySlot(eq);
                stack.m_41720_().getAttributeModifiers(eq, stack).forEach((a, m) -> result.add(new Entry(a, m, slot)));
            }
        }
        return new ItemAttributeModifiers(result);
    }

    /** Collects the stack's attribute modifiers for every equipment slot. */
    public static ItemAttributeModifiers of(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return EMPTY;

        List<Entry> result = new ArrayList<>();
        for (EquipmentSlot eq : EquipmentSlot.values()) {
            EquipmentSlotGroup slot = EquipmentSlotGroup.bySlot(eq);
            // The stack is queried once per slot and each result is tagged with that slot's group,
            // so a modifier returned for several slots becomes several entries.
            stack.m_41638_(eq).forEach((a, m) -> result.add(new Entry(a, m, slot)));
        }
        return new ItemAttributeModifiers(result);
    }
}
