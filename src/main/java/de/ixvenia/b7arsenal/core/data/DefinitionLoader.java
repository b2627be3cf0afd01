package de.ixvenia.b7arsenal.core.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.ixvenia.b7arsenal.core.B7;
import de.ixvenia.b7arsenal.core.net.DefsSyncS2C;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Reads the four definition kinds through one {@link SimplePreparableReloadListener} registered as a
 * server reload listener.
 */
public final class DefinitionLoader extends SimplePreparableReloadListener<Defs.Snapshot> {

    public static final Identifier ID = B7.id("definitions");

    /** Pre-encoded definition bundle, refreshed on each reload and reused for every sync. */
    private static volatile byte[] encoded = new byte[0];

    public static void onAddReloadListeners(AddServerReloadListenersEvent event) {
        event.addListener(ID, new DefinitionLoader());
    }

    /** Ship the current definition bundle to the relevant players. */
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        byte[] bytes = encoded;
        // An empty array means no reload has applied yet, since gzip output is never zero bytes.
        // The current snapshot is encoded once and cached.
        if (bytes.length == 0) encoded = bytes = Defs.encode(Defs.snapshot());
        DefsSyncS2C packet = new DefsSyncS2C(bytes);
        event.getRelevantPlayers().forEach(player -> PacketDistributor.sendToPlayer(player, packet));
    }

    @Override
    protected Defs.Snapshot prepare(ResourceManager manager, ProfilerFiller profiler) {
        // prepare runs on a background worker, so it only builds. The snapshot goes live in apply.
        return Defs.build(
                read(manager, "arsenal/gun", false),
                read(manager, "arsenal/ammo", false),
                read(manager, "arsenal/attachment", false),
                read(manager, "arsenal/recipe", true));
    }

    @Override
    protected void apply(Defs.Snapshot snapshot, ResourceManager manager, ProfilerFiller profiler) {
        Defs.install(snapshot);
        // Encode once per reload so every later sync reuses the same bytes.
        encoded = Defs.encode(snapshot);
    }

    /**
     * Read every {@code <dir>/**} JSON file into a keyed JSON object. Gun, ammo and attachment
     * definitions are flat (one file per id); only recipes opt into subfolders, so a nested file
     * elsewhere is ignored.
     */
    private static Map<Identifier, JsonObject> read(ResourceManager manager, String dir, boolean recurse) {
        Map<Identifier, JsonObject> out = new LinkedHashMap<>();
        for (var entry : manager.listResources(dir, loc -> loc.getPath().endsWith(".json")).entrySet()) {
            Identifier loc = entry.getKey();
            // Strips the "dir/" prefix and the ".json" suffix: "arsenal/gun/rifle.json" becomes
            // "rifle".
            String rel = loc.getPath().substring(dir.length() + 1, loc.getPath().length() - ".json".length());
            if (!recurse && rel.contains("/")) continue;
            Identifier key = Identifier.fromNamespaceAndPath(loc.getNamespace(), rel);
            try (var reader = entry.getValue().openAsReader()) {
                JsonElement el = JsonParser.parseReader(reader);
                // A file whose top level is not an object is dropped silently. Read or parse
                // errors are logged, and only that file is skipped.
                if (el.isJsonObject()) out.put(key, el.getAsJsonObject());
            } catch (Exception e) {
                B7.LOG.error("[B7 Arsenal] could not read {}: {}", loc, e.toString());
            }
        }
        return out;
    }
}
