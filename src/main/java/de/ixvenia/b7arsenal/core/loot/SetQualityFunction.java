/*
 * Loot function that rolls an integer from the configured "quality" provider against the loot
 * context. It clamps the roll with B7.clampQuality and stores the result in the stack's quality
 * component. It applies to any stack, whatever its item.
 */
package de.ixvenia.b7arsenal.core.loot;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import de.ixvenia.b7arsenal.core.B7;
import de.ixvenia.b7arsenal.core.registry.B7Components;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemConditionalFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProvider;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProviders;

public final class SetQualityFunction extends LootItemConditionalFunction {
    /**
     * "quality" is a required field, so an entry without it fails to decode rather than falling
     * back to a default.
     */
    public static final MapCodec<SetQualityFunction> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> commonFields(i)
            .and(ContextIntProviders.CODEC.fieldOf("quality").forGetter(f -> f.quality))
            .apply(i, SetQualityFunction::new));

    private final Holder<ContextIntProvider> quality;

    private SetQualityFunction(Optional<Holder<LootItemCondition>> conditions, Holder<ContextIntProvider> quality) {
        super(conditions);
        this.quality = quality;
    }

    @Override
    public MapCodec<SetQualityFunction> codec() {
        return MAP_CODEC;
    }

    @Override
    protected ItemStack run(ItemStack stack, LootContext context) {
        // Each run rolls the provider again, and the clamped value replaces any quality the stack
        // already had.
        stack.set(B7Components.QUALITY.get(), B7.clampQuality(quality.value().getInt(context)));
        return stack;
    }
}
