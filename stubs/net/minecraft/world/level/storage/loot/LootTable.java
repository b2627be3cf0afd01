// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootTable (plain: pools of item entries with their functions; pool and entry conditions are not read).
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProvider;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProviders;
import net.neoforged.neoforge.common.CommonHooks;

/** A loot table: its type and pools. Rolling it runs NeoForge's global loot modifiers over what the pools gave. */
public record LootTable(Identifier type, List<Pool> pools) {
    public static final LootTable EMPTY = new LootTable(Identifier.withDefaultNamespace("empty"), List.of());

    /** A "function" id looked up among the registered loot function types, whose map codec reads the rest. */
    private static final Codec<LootItemFunction> FUNCTION = Codec.of(f -> DataResult.error(() -> "Loot functions cannot be written"), json -> {
        JsonObject o = json.getAsJsonObject();
        MapCodec<? extends LootItemFunction> codec = BuiltInRegistries.lookup(Registries.LOOT_FUNCTION_TYPE).getValue(Identifier.tryParse(o.get("function").getAsString()));
        return codec == null ? DataResult.error(() -> "Unknown loot function " + o) : codec.decode(o).map(f -> (LootItemFunction) f);
    });

    /** Only "minecraft:item" entries: the item, its weight (1) and its functions. */
    public record Entry(Item item, int weight, List<LootItemFunction> functions) {
        static final Codec<Entry> CODEC = Codec.of(e -> DataResult.error(() -> "Loot entries cannot be written"), json -> {
            JsonObject o = json.getAsJsonObject();
            Item item = BuiltInRegistries.ITEM.getOptional(Identifier.tryParse(o.get("name").getAsString())).orElse(null);
            if (!Identifier.withDefaultNamespace("item").equals(Identifier.tryParse(o.get("type").getAsString())) || item == null) {
                return DataResult.error(() -> "Unsupported loot entry " + o);
            }
            // Any "quality" field is ignored, so luck never shifts weights here; vanilla uses
            // weight plus quality times luck, floored at zero.
            int weight = o.has("weight") ? o.get("weight").getAsInt() : 1;
            return FUNCTION.listOf().optionalFieldOf("functions", List.of()).decode(o).map(functions -> new Entry(item, weight, functions));
        });
    }

    /** Rolls "rolls" times; each roll picks one entry by weight. */
    public record Pool(Holder<ContextIntProvider> rolls, List<Entry> entries) {
        static final Codec<Pool> CODEC = RecordCodecBuilder.create(i -> i.group(
                ContextIntProviders.CODEC.fieldOf("rolls").forGetter(Pool::rolls),
                Entry.CODEC.listOf().fieldOf("entries").forGetter(Pool::entries)
        ).apply(i, Pool::new));
    }

    /**
     * Table-level "functions" and "random_sequence" are not read in this stub, while vanilla
     * applies a table's functions to every item it rolls.
     */
    public static final Codec<LootTable> CODEC = RecordCodecBuilder.create(i -> i.group(
            Identifier.CODEC.optionalFieldOf("type", Identifier.withDefaultNamespace("generic")).forGetter(LootTable::type),
            Pool.CODEC.listOf().optionalFieldOf("pools", List.of()).forGetter(LootTable::pools)
    ).apply(i, LootTable::new));

    /** The pools' items, each changed by its entry's functions, then changed by the global loot modifiers. */
    public ObjectArrayList<ItemStack> getRandomItems(LootContext context) {
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        for (Pool pool : pools) {
            int total = pool.entries().stream().mapToInt(Entry::weight).sum();
            // A pool's "bonus_rolls" is not read here; vanilla adds bonus rolls times luck to the
            // roll count.
            for (int n = pool.rolls().value().getInt(context); n > 0 && total > 0; n--) {
                int roll = context.getRandom().nextInt(total);
                for (Entry entry : pool.entries()) {
                    roll -= entry.weight();
                    if (roll >= 0) continue;
                    ItemStack stack = new ItemStack(entry.item());
                    for (LootItemFunction function : entry.functions()) stack = function.apply(stack, context);
                    out.add(stack);
                    break;
                }
            }
        }
        return CommonHooks.modifyLoot(out, context);
    }
}
