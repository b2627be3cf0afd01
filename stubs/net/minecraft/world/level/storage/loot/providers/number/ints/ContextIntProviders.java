// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProviders (plain: constant and uniform only).
package net.minecraft.world.level.storage.loot.providers.number.ints;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.Holder;

/** Reads a number as a constant (5) or a uniform range ({"min": 1, "max": 3}); only constants can be written back. */
public final class ContextIntProviders {
    public static final Codec<Holder<ContextIntProvider>> CODEC = Codec.of(
            h -> h.value() instanceof Constant c ? DataResult.success(new JsonPrimitive(c.value())) : DataResult.error(() -> "Only constants can be written"),
            json -> {
                if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()) return DataResult.success(Holder.direct(new Constant(json.getAsInt())));
                if (json.isJsonObject() && json.getAsJsonObject().has("min") && json.getAsJsonObject().has("max")) {
                    JsonObject o = json.getAsJsonObject();
                    int min = o.get("min").getAsInt(), max = o.get("max").getAsInt();
                    return DataResult.success(Holder.direct(ctx -> min + ctx.getRandom().nextInt(Math.max(1, max - min + 1))));
                }
                return DataResult.error(() -> "Not a number provider: " + json);
            });

    private ContextIntProviders() {}

    private record Constant(int value) implements ContextIntProvider {
        @Override
        public int getInt(net.minecraft.world.level.storage.loot.LootContext context) { return value; }
    }
}
