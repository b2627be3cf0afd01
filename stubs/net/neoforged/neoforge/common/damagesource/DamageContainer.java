// Stand-in for NeoForge's net.neoforged.neoforge.common.damagesource.DamageContainer (plain, only what the mods call).
package net.neoforged.neoforge.common.damagesource;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;

/**
 * The damage of one hit while it is worked out: listeners of LivingIncomingDamageEvent may add
 * modifiers to a reduction step, which run in order when that step's reduction is set.
 */
public class DamageContainer {
    private final DamageSource source;
    private float newDamage;
    private final Map<Reduction, List<IReductionFunction>> modifiers = new EnumMap<>(Reduction.class);

    public DamageContainer(DamageSource source, float damage) {
        this.source = source;
        this.newDamage = damage;
    }

    public DamageSource getSource() { return source; }
    public float getNewDamage() { return newDamage; }

    public void addModifier(Reduction type, IReductionFunction function) {
        modifiers.computeIfAbsent(type, t -> new ArrayList<>()).add(function);
    }

    /** Host: runs the step's modifiers over the reduction and takes the result off the damage. */
    public void setReduction(Reduction type, float reduction) {
        for (IReductionFunction f : modifiers.getOrDefault(type, List.of())) reduction = f.modify(this, reduction);
        newDamage -= reduction;
    }

    /**
     * Only ARMOR exists here, while NeoForge also has steps such as enchantments, mob effects and
     * absorption.
     */
    public enum Reduction { ARMOR }

    @FunctionalInterface
    public interface IReductionFunction {
        float modify(DamageContainer container, float reductionIn);
    }
}
