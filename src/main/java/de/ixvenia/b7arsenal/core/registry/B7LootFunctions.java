/*
 * Registers two loot item function types by their map codecs, so loot tables can refer to
 * set_gun_state and set_quality under the mod namespace. The codec for each type is defined on its
 * function class.
 */
package de.ixvenia.b7arsenal.core.registry;

import com.mojang.serialization.MapCodec;

import de.ixvenia.b7arsenal.core.loot.SetGunStateFunction;
import de.ixvenia.b7arsenal.core.loot.SetQualityFunction;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Loot item function types. */
public final class B7LootFunctions {
    /**
     * Each registered value is a MapCodec, and the supplier returns the function class's existing
     * static codec instead of building a new one.
     */
    public static final DeferredRegister<MapCodec<? extends LootItemFunction>> FUNCTIONS =
            DeferredRegister.create(Registries.LOOT_FUNCTION_TYPE, "b7_arsenal");

    /** Gun items: install the persistent GUN_STATE component. */
    public static final Supplier<MapCodec<SetGunStateFunction>> SET_GUN_STATE =
            FUNCTIONS.register("set_gun_state", () -> SetGunStateFunction.MAP_CODEC);
    /** Sets the quality component. */
    public static final Supplier<MapCodec<SetQualityFunction>> SET_QUALITY =
            FUNCTIONS.register("set_quality", () -> SetQualityFunction.MAP_CODEC);

    private B7LootFunctions() { }
}
