// Stand-in for Minecraft's net.minecraft.client.renderer.item.ItemModels (plain: the item model types by id, and the codec that picks one by "type").
package net.minecraft.client.renderer.item;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * Only minecraft:empty is registered up front in this stub, while Minecraft's own bootstrap also
 * registers its other item model types, such as model, composite, condition, select and special.
 */
public final class ItemModels {
    /** Model types registered through RegisterItemModelsEvent. */
    public static final Map<Identifier, MapCodec<? extends ItemModel.Unbaked>> ID_MAPPER = new HashMap<>();

    static { ID_MAPPER.put(Identifier.withDefaultNamespace("empty"), EmptyModel.Unbaked.MAP_CODEC); }

    /** {"type": "&lt;id&gt;", ...fields of that type}. */
    @SuppressWarnings("unchecked")
    public static final Codec<ItemModel.Unbaked> CODEC = Codec.of(model -> {
        Identifier id = ID_MAPPER.entrySet().stream().filter(e -> e.getValue() == model.type()).map(Map.Entry::getKey).findFirst().orElse(null);
        if (id == null) return DataResult.error(() -> "Unregistered item model type " + model.type());
        JsonObject out = new JsonObject();
        out.addProperty("type", id.toString());
        return ((MapCodec<ItemModel.Unbaked>) model.type()).encode(model, out).map(o -> o);
    }, json -> {
        if (!json.isJsonObject() || !json.getAsJsonObject().has("type")) return DataResult.error(() -> "No item model type in " + json);
        Identifier id = Identifier.tryParse(json.getAsJsonObject().get("type").getAsString());
        MapCodec<? extends ItemModel.Unbaked> type = id == null ? null : ID_MAPPER.get(id);
        if (type == null) return DataResult.error(() -> "Unknown item model type " + id);
        return type.decode(json.getAsJsonObject()).map(m -> m);
    });

    private ItemModels() {}
}
