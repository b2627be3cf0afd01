// Stand-in for NeoForge's net.neoforged.neoforge.common.loot.LootModifierManager (plain: reads the global list and the modifiers it names).
package net.neoforged.neoforge.common.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.MapCodec;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * On reload: data/neoforge/loot_modifiers/global_loot_modifiers.json lists modifier ids in order; each
 * data/&lt;ns&gt;/loot_modifiers/&lt;path&gt;.json is decoded by the serializer its "type" names.
 */
public final class LootModifierManager implements PreparableReloadListener {
    private static final Identifier LIST = Identifier.fromNamespaceAndPath("neoforge", "loot_modifiers/global_loot_modifiers.json");
    private List<IGlobalLootModifier> modifiers = List.of();

    @Override
    public void reload(ResourceManager manager) {
        var files = manager.listResources("loot_modifiers", id -> id.getPath().endsWith(".json"));
        List<IGlobalLootModifier> loaded = new ArrayList<>();
        // Only one pack's list is read and any replace field is ignored, while NeoForge merges the
        // lists of all packs unless replace is set.
        Resource list = files.get(LIST);
        if (list != null) {
            for (JsonElement entry : read(list).getAsJsonArray("entries")) {
                Identifier id = Identifier.CODEC.decode(entry).getOrThrow();
                Resource file = files.get(id.withPath(p -> "loot_modifiers/" + p + ".json"));
                if (file == null) throw new IllegalStateException("Missing loot modifier " + id);
                JsonObject json = read(file);
                MapCodec<? extends IGlobalLootModifier> codec = BuiltInRegistries.lookup(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS)
                        .getValue(Identifier.CODEC.decode(json.get("type")).getOrThrow());
                if (codec == null) throw new IllegalStateException("Unknown loot modifier type in " + id);
                loaded.add(codec.decode(json).getOrThrow());
            }
        }
        modifiers = List.copyOf(loaded);
    }

    public List<IGlobalLootModifier> getAllLootMods() { return modifiers; }

    private static JsonObject read(Resource resource) {
        try (Reader reader = resource.openAsReader()) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
