// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeModifier (plain, only what the mods call).
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.Identifier;

/** A change to an attribute, identified by id so it can be updated or removed. */
public record AttributeModifier(Identifier id, double amount, Operation operation) {
    public enum Operation { ADD_VALUE, ADD_MULTIPLIED_BASE, ADD_MULTIPLIED_TOTAL }
}
