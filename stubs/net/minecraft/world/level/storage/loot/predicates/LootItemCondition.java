// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.predicates.LootItemCondition (plain: a test on the loot context).
package net.minecraft.world.level.storage.loot.predicates;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.loot.LootContext;

/**
 * A loot condition. The codec reads the two condition types the data uses: neoforge:loot_table_id (the rolled
 * table is exactly that id) and minecraft:any_of (any of its "terms" holds); other types fail to decode.
 */
public interface LootItemCondition extends Predicate<LootContext> {
    /**
     * Encoding always fails in this stub, unlike Minecraft, whose loot condition codec can write
     * conditions back as well as read them.
     */
    Codec<Holder<LootItemCondition>> CODEC = Codec.of(
            c -> DataResult.error(() -> "Loot conditions cannot be written"),
            LootItemCondition::decode);

    private static DataResult<Holder<LootItemCondition>> decode(JsonElement json) {
        var o = json.isJsonObject() ? json.getAsJsonObject() : null;
        String type = o != null && o.has("condition") ? o.get("condition").getAsString() : "";
        if (type.equals("neoforge:loot_table_id") && o.has("loot_table_id")) {
            Identifier table = Identifier.tryParse(o.get("loot_table_id").getAsString());
            if (table != null) return DataResult.success(Holder.direct(ctx -> table.equals(ctx.getQueriedLootTableId())));
        }
        if (type.equals("minecraft:any_of") && o.has("terms") && o.get("terms").isJsonArray()) {
            List<LootItemCondition> terms = new ArrayList<>();
            for (JsonElement term : o.getAsJsonArray("terms")) {
                DataResult<Holder<LootItemCondition>> t = decode(term);
                if (t.isError()) return t;
                terms.add(t.getOrThrow().value());
            }
            return DataResult.success(Holder.direct(ctx -> terms.stream().anyMatch(t -> t.test(ctx))));
        }
        return DataResult.error(() -> "Unknown loot condition " + json);
    }
}
