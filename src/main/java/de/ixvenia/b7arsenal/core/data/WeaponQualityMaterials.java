/*
 * Computes the materials a gun bench recipe needs to raise a gun to a given quality level, and
 * decides which stacks may be spent as materials. required grows the first iron-tag entry and the
 * mechanical-parts entry by the number of steps above level 1. usable rejects empty stacks and
 * guns that still carry attachments or rounds.
 */
package de.ixvenia.b7arsenal.core.data;

import de.ixvenia.b7arsenal.core.gun.GunStacks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** Материальная стоимость ступени качества оружия. */
public final class WeaponQualityMaterials {
    private static final Identifier IRON = Identifier.fromNamespaceAndPath("c", "ingots/iron");
    private static final Identifier MECHANICAL_PARTS =
            Identifier.fromNamespaceAndPath("b7_survival", "mechanical_parts");

    private WeaponQualityMaterials() {
    }

    public static List<BenchRecipe.Material> required(BenchRecipe recipe, GunDef def, int targetLevel) {
        // Outside target levels 2 to 6, for non-gun benches and for guns without knowledge data,
        // the recipe list is returned unchanged.
        if (def == null || def.knowledge == null || targetLevel <= 1 || targetLevel > 6
                || !recipe.bench.equals("gun")) {
            return recipe.materials;
        }
        var result = new ArrayList<>(recipe.materials);
        int ironIndex = -1;
        int partsIndex = -1;
        for (int i = 0; i < result.size(); i++) {
            var material = result.get(i);
            if (ironIndex < 0 && material.tag() != null && material.tag().location().equals(IRON)) {
                ironIndex = i;
            }
            if (partsIndex < 0 && MECHANICAL_PARTS.equals(material.item())) {
                partsIndex = i;
            }
        }
        // A recipe without an iron-tag entry is left as it is, even when it has mechanical parts.
        if (ironIndex < 0) {
            return recipe.materials;
        }
        // Example: knowledge level 3 and target level 4 give upgrade 3, so 30 iron and 3
        // mechanical parts are added.
        int upgrade = targetLevel - 1;
        // Железо за ступень: 5 для оружия знаний уровня до 2, иначе 10.
        int iron = (def.knowledge.level() <= 2 ? 5 : 10) * upgrade;
        result.set(ironIndex, increase(result.get(ironIndex), iron));
        if (partsIndex < 0) {
            result.add(new BenchRecipe.Material(null, MECHANICAL_PARTS, upgrade));
        } else {
            result.set(partsIndex, increase(result.get(partsIndex), upgrade));
        }
        // Only a modified list is returned as an unmodifiable copy; the unchanged paths return
        // recipe.materials itself.
        return List.copyOf(result);
    }

    private static BenchRecipe.Material increase(BenchRecipe.Material material, int extra) {
        // Sums in long and caps at Integer.MAX_VALUE so that a large count cannot wrap negative.
        int count = (int) Math.min(Integer.MAX_VALUE, (long) material.count() + extra);
        return new BenchRecipe.Material(material.tag(), material.item(), count);
    }

    public static boolean usable(ItemStack stack) {
        return !stack.isEmpty()
                && (!GunStacks.isGun(stack)
                        || (GunStacks.attachments(stack).isEmpty() && GunStacks.state(stack).totalRounds() == 0));
    }
}
