// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.predicates.LootItemCondition (plain: a test on the loot context).
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.function.Predicate;
import java.util.regex.Pattern;

import net.minecraft.core.Holder;
import net.minecraft.world.level.storage.loot.LootContext;

/**
 * A loot condition. The codec reads the one condition type the data uses, neoforge:loot_table_id
 * (the rolled table's id matches a regular expression); other types fail to decode.
 */
public interface LootItemCondition extends Predicate<LootContext> {
    Codec<Holder<LootItemCondition>> CODEC = Codec.of(
            c -> DataResult.error(() -> "Loot conditions cannot be written"),
            json -> {
                var o = json.isJsonObject() ? json.getAsJsonObject() : null;
                if (o == null || !o.has("condition") || !o.get("condition").getAsString().equals("neoforge:loot_table_id") || !o.has("loot_table_id")) {
                    return DataResult.error(() -> "Unknown loot condition " + json);
                }
                Pattern table = Pattern.compile(o.get("loot_table_id").getAsString());
                return DataResult.success(Holder.direct(ctx -> table.matcher(ctx.getQueriedLootTableId().toString()).matches()));
            });
}
