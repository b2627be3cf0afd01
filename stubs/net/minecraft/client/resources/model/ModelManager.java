// Stand-in for Minecraft's net.minecraft.client.resources.model.ModelManager (plain: bakes the item models of assets/*/items/*.json on resource reload).
package net.minecraft.client.resources.model;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ItemModels;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/** Item models by item id: each items/&lt;id&gt;.json's "model" decoded through the registered model types and baked. */
public class ModelManager implements ResourceManagerReloadListener {
    private Map<Identifier, ItemModel> itemModels = Map.of();

    @Override
    public void onResourceManagerReload(ResourceManager manager) {
        Map<Identifier, ItemModel> baked = new HashMap<>();
        ItemModel.BakingContext context = new ItemModel.BakingContext() { };
        for (var e : manager.listResources("items", id -> id.getPath().endsWith(".json")).entrySet()) {
            Identifier id = e.getKey().withPath(p -> p.substring("items/".length(), p.length() - ".json".length()));
            try (Reader reader = e.getValue().openAsReader()) {
                // In this stub, a file that fails to decode throws and stops the whole reload,
                // whereas Minecraft logs the error and gives that item the missing model.
                ItemModel.Unbaked model = ItemModels.CODEC.decode(JsonParser.parseReader(reader).getAsJsonObject().get("model")).getOrThrow();
                baked.put(id, model.bake(context, new Matrix4f()));
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }
        itemModels = baked;
    }

    /** The baked model of items/&lt;id&gt;.json, or null when there is none. */
    public @Nullable ItemModel getItemModel(Identifier id) { return itemModels.get(id); }
}
