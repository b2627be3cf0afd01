// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.functions.LootItemConditionalFunction (plain, only what the mods call).
package net.minecraft.world.level.storage.loot.functions;

import com.mojang.datafixers.Products;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** A loot function that runs only when its condition (if any) holds. */
public abstract class LootItemConditionalFunction implements LootItemFunction {
    private final Optional<Holder<LootItemCondition>> conditions;

    protected LootItemConditionalFunction(Optional<Holder<LootItemCondition>> conditions) { this.conditions = conditions; }

    protected static <T extends LootItemConditionalFunction> Products.P1<T, Optional<Holder<LootItemCondition>>> commonFields(
            RecordCodecBuilder.Instance<T> instance) {
        // Reads one condition under "conditions"; vanilla reads a list there and runs the function
        // only when all of them hold.
        return instance.group(LootItemCondition.CODEC.optionalFieldOf("conditions").forGetter(f -> ((LootItemConditionalFunction) f).conditions));
    }

    protected abstract ItemStack run(ItemStack stack, LootContext context);

    @Override
    public final ItemStack apply(ItemStack stack, LootContext context) {
        return conditions.map(c -> c.value().test(context)).orElse(true) ? run(stack, context) : stack;
    }
}
