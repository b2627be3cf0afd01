package de.ixvenia.b7arsenal.port201;

import net.minecraft.world.entity.EquipmentSlot;

/**
 * Port-201 substitute for NeoForge's {@code EquipmentSlotGroup}.
 *
 * <p>NeoForge lets one attribute modifier apply to a whole slot category (e.g. every hand). Forge
 * 1.20.1 has no equivalent, so this enum reproduces the categories and exposes
 * {@link #test(EquipmentSlot)} so {@link ItemAttributeModifiers} can match concrete slots.</p>
 */
public enum EquipmentSlotGroup {
    ANY,
    MAINHAND,
    OFFHAND,
    HAND,
    FEET,
    LEGS,
    CHEST,
    HEAD,
    ARMOR,
    BODY;

    /** {@code true} when a modifier granted in this group should apply in {@code slot}. */
    public boolean test(EquipmentSlot slot) {
        return switch (this) {
            case ANY -> true;
            case MAINHAND -> slot == EquipmentSlot.MAINHAND;
            case OFFHAND -> slot == EquipmentSlot.OFFHAND;
            // HAND covers both hands through the slot type.
            case HAND -> slot.m_20743_() == EquipmentSlot.Type.HAND;
            case FEET -> slot == EquipmentSlot.FEET;
            case LEGS -> slot == EquipmentSlot.LEGS;
            case CHEST -> slot == EquipmentSlot.CHEST;
            case HEAD -> slot == EquipmentSlot.HEAD;
            case ARMOR -> slot.m_20743_() == EquipmentSlot.Type.ARMOR;
            // BODY never matches a slot, so BODY entries never apply.
            case BODY -> false;
        };
    }

    /** Maps a concrete {@link EquipmentSlot} to its group. */
    public static EquipmentSlotGroup bySlot(EquipmentSlot slot) {
        // Never returns ANY, HAND, ARMOR or BODY.
        return switch (slot) {
            case MAINHAND -> MAINHAND;
            case OFFHAND -> OFFHAND;
            case FEET -> FEET;
            case LEGS -> LEGS;
            case CHEST -> CHEST;
            // HEAD and any other unlisted slot map to HEAD.
            default -> HEAD;
        };
    }
}
