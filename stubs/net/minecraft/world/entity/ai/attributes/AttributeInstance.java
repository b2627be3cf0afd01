// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeInstance (plain: base value plus modifiers).
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

/**
 * One attribute of one entity. Value = (base + Σ ADD_VALUE) × (1 + Σ ADD_MULTIPLIED_BASE)
 * × Π (1 + ADD_MULTIPLIED_TOTAL), kept within the attribute's bounds.
 */
public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final Map<Identifier, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double baseValue;

    public AttributeInstance(Holder<Attribute> attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.value().defaultValue();
    }

    /**
     * Nothing is told of the change here; the game marks the instance dirty so its owner's
     * attribute map picks it up.
     */
    public void setBaseValue(double value) { baseValue = value; }
    public boolean hasModifier(Identifier id) { return modifiers.containsKey(id); }
    public boolean removeModifier(Identifier id) { return modifiers.remove(id) != null; }
    public void addOrUpdateTransientModifier(AttributeModifier modifier) { modifiers.put(modifier.id(), modifier); }

    public double getValue() {
        double v = baseValue;
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.ADD_VALUE) v += m.amount();
        double base = v;
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) v += base * m.amount();
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) v *= 1 + m.amount();
        return attribute.value().sanitize(v);
    }
}
