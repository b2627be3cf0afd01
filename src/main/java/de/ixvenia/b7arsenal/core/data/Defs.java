package de.ixvenia.b7arsenal.core.data;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.ixvenia.b7arsenal.core.B7;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * The one read path for the data-driven weapon system: {@code data/<ns>/arsenal/gun/},
 * {@code ammo/}, {@code attachment/} and {@code recipe/}. Definitions are strongly typed
 * ({@link GunDef}, {@link AmmoDef}, {@link AttachmentDef}, {@link BenchRecipe}).
 *
 * <p>The active {@link Snapshot} is written by {@link DefinitionLoader} at datapack reload.
 * {@link #snapshot()} never returns null; with nothing loaded it is {@link Snapshot#EMPTY}.
 */
public final class Defs {

    private static final Gson GSON = new Gson();

    /** The active snapshot. Volatile: written during reload, read from any thread. */
    private static volatile Snapshot active = Snapshot.EMPTY;

    /** Bumped on every {@link #install}. */
    private static volatile long generation;

    private Defs() {}

    public static Snapshot snapshot() {
        return active;
    }

    /** Bumped on every install. */
    public static long generation() {
        return generation;
    }

    /** Make {@code snapshot} the active definitions. */
    public static void install(Snapshot snapshot) {
        // The snapshot is set before generation is bumped. A reader that sees the new generation
        // therefore also sees the new snapshot.
        active = snapshot;
        generation++;
        B7.LOG.info("[B7 Arsenal] definitions installed: {} guns, {} ammo, {} attachments, {} recipes",
                snapshot.guns().size(), snapshot.ammo().size(), snapshot.attachments().size(), snapshot.recipes().size());
    }

    // ---- lookups -----------------------------------------------------------------------------

    public static @Nullable GunDef gun(@Nullable Identifier id) {
        // A null id gives null instead of throwing.
        return id == null ? null : active.guns().get(id);
    }

    public static @Nullable GunDef gun(ItemStack stack) {
        return stack.isEmpty() ? null : gun(key(stack.getItem()));
    }

    public static @Nullable AmmoDef ammo(@Nullable Identifier id) {
        return id == null ? null : active.ammo().get(id);
    }

    public static @Nullable AttachmentDef attachment(@Nullable Identifier id) {
        return id == null ? null : active.attachments().get(id);
    }

    public static @Nullable AttachmentDef attachment(ItemStack stack) {
        return stack.isEmpty() ? null : attachment(key(stack.getItem()));
    }

    public static @Nullable BenchRecipe recipe(@Nullable Identifier id) {
        return id == null ? null : active.recipes().get(id);
    }

    public static Collection<GunDef> guns() {
        return active.guns().values();
    }

    /** Recipes craftable at {@code bench}, sorted by group, then result id. */
    public static List<BenchRecipe> recipes(String bench) {
        List<BenchRecipe> out = new ArrayList<>();
        for (BenchRecipe r : active.recipes().values()) if (r.bench.equals(bench)) out.add(r);
        // List.sort is stable, so recipes with the same group and result keep their load order.
        out.sort(Comparator.comparing((BenchRecipe r) -> r.group)
                .thenComparing(r -> r.result.toString()));
        return Collections.unmodifiableList(out);
    }

    /** Registry id of {@code item}. */
    public static Identifier key(Item item) {
        return BuiltInRegistries.ITEM.getKey(item);
    }

    // ---- building + syncing ------------------------------------------------------------------

    /** Build a snapshot from the four definition kinds (id -> JSON object). */
    public static Snapshot build(Map<Identifier, JsonObject> gun, Map<Identifier, JsonObject> ammo,
            Map<Identifier, JsonObject> attachment, Map<Identifier, JsonObject> recipe) {
        Map<Identifier, GunDef> guns = new LinkedHashMap<>();
        Map<Identifier, AmmoDef> ammos = new LinkedHashMap<>();
        Map<Identifier, AttachmentDef> atts = new LinkedHashMap<>();
        Map<Identifier, BenchRecipe> recipes = new LinkedHashMap<>();

        // raw JSON is what travels to clients over the wire, so keep it alongside the typed defs.
        JsonObject rawJson = new JsonObject();
        // This holds every input, including entries whose typed parse fails below. Clients receive
        // them too and drop them again when decode rebuilds.
        rawJson.add("gun", toJson(gun));
        rawJson.add("ammo", toJson(ammo));
        rawJson.add("attachment", toJson(attachment));
        rawJson.add("recipe", toJson(recipe));

        // Each definition parses on its own. A throwing constructor leaves only that id out of the
        // map.
        gun.forEach((id, json) -> parse(() -> guns.put(id, new GunDef(id, json)), "gun", id));
        ammo.forEach((id, json) -> parse(() -> ammos.put(id, new AmmoDef(id, json)), "ammo", id));
        attachment.forEach((id, json) -> parse(() -> atts.put(id, new AttachmentDef(id, json)), "attachment", id));
        recipe.forEach((id, json) -> parse(() -> recipes.put(id, new BenchRecipe(id, json)), "recipe", id));

        // The LinkedHashMaps keep source order; the wrappers make the maps read-only.
        return new Snapshot(Collections.unmodifiableMap(guns), Collections.unmodifiableMap(ammos),
                Collections.unmodifiableMap(atts), Collections.unmodifiableMap(recipes), rawJson);
    }

    /** One bad definition must not take out the whole reload. */
    private static void parse(Runnable parse, String kind, Identifier id) {
        try {
            parse.run();
        } catch (RuntimeException e) {
            B7.LOG.error("[B7 Arsenal] invalid {} definition {}: {}", kind, id, e.toString());
        }
    }

    private static JsonObject toJson(Map<Identifier, JsonObject> defs) {
        JsonObject obj = new JsonObject();
        // Keys become "namespace:path" strings, which fromJson turns back with tryParse.
        defs.forEach((id, json) -> obj.add(id.toString(), json));
        return obj;
    }

    private static Map<Identifier, JsonObject> fromJson(@Nullable JsonElement el) {
        Map<Identifier, JsonObject> out = new LinkedHashMap<>();
        if (el == null || !el.isJsonObject()) return out;
        for (Map.Entry<String, JsonElement> e : el.getAsJsonObject().entrySet()) {
            // Keys that fail to parse and values that are not objects are skipped.
            Identifier id = Identifier.tryParse(e.getKey());
            if (id != null && e.getValue().isJsonObject()) out.put(id, e.getValue().getAsJsonObject());
        }
        return out;
    }

    // ---- wire encoding -----------------------------------------------------------------------

    /**
     * Encode a snapshot to gzipped JSON. Only the raw JSON travels; {@link #decode} rebuilds the
     * typed {@link GunDef}/{@link AmmoDef}/{@link AttachmentDef}/{@link BenchRecipe} objects from it.
     */
    public static byte[] encode(Snapshot snapshot) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the writer finishes the gzip trailer. Reading out before the try block ends
        // would give truncated data.
        try (Writer w = new OutputStreamWriter(new GZIPOutputStream(out), StandardCharsets.UTF_8)) {
            GSON.toJson(snapshot.rawJson(), w);
        } catch (IOException e) {
            // Wrapped unchecked so callers need no throws clause.
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Decode bytes produced by {@link #encode}. On failure returns {@link Snapshot#EMPTY}. */
    public static Snapshot decode(byte[] data) {
        try (Reader r = new InputStreamReader(new GZIPInputStream(new ByteArrayInputStream(data)), StandardCharsets.UTF_8)) {
            // A non-object root throws IllegalStateException, and corrupt gzip throws IOException.
            // Both are caught below.
            JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
            // Decoding goes through build, so clients get the same typed objects and the same
            // per-entry skipping as the server.
            return build(fromJson(root.get("gun")), fromJson(root.get("ammo")),
                    fromJson(root.get("attachment")), fromJson(root.get("recipe")));
        } catch (RuntimeException | IOException e) {
            B7.LOG.error("[B7 Arsenal] could not decode definition sync", e);
            return Snapshot.EMPTY;
        }
    }

    /**
     * One read of gun, ammo, attachment and recipe definitions.
     *
     * @param rawJson  the source object, used for encoding
     */
    public record Snapshot(
            Map<Identifier, GunDef> guns,
            Map<Identifier, AmmoDef> ammo,
            Map<Identifier, AttachmentDef> attachments,
            Map<Identifier, BenchRecipe> recipes,
            JsonObject rawJson) {

        /**
         * Map.of maps are immutable, matching the wrapped maps from build.
         */
        public static final Snapshot EMPTY =
                new Snapshot(Map.of(), Map.of(), Map.of(), Map.of(), new JsonObject());
    }
}
