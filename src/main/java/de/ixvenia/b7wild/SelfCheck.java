/*
 * Counts, at server start, the b7_wild structure templates found as .nbt resources and how many of
 * them the template manager can load, plus the structures, structure sets and loot tables
 * registered in the b7_wild namespace, then logs one summary line. Any throwable is caught and
 * logged as a warning, so the server start goes on.
 */
package de.ixvenia.b7wild;

import static de.ixvenia.b7wild.B7Wild.LOG;
import static de.ixvenia.b7wild.B7Wild.MOD_ID;

import net.neoforged.neoforge.event.server.ServerStartedEvent;

import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;

/** Server-start summary: every b7_wild structure, set, template and
 *  loot table as resolved from the datapack layers. */
final class SelfCheck {

    private SelfCheck() {}

    static void run(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        try {
            int templates = 0;
            int templatesOk = 0;
            StringBuilder missing = new StringBuilder();
            Map<Identifier, Resource> found = server.getResourceManager().listResources(
                    "structure", id -> id.getNamespace().equals(MOD_ID) && id.getPath().endsWith(".nbt"));
            for (Identifier rl : found.keySet()) {
                String path = rl.getPath();
                // Strips the "structure/" prefix and ".nbt" suffix, so
                // b7_wild:structure/ruins/hut.nbt becomes b7_wild:ruins/hut, the id the template
                // manager takes.
                Identifier template = Identifier.fromNamespaceAndPath(
                        rl.getNamespace(), path.substring("structure/".length(), path.length() - ".nbt".length()));
                templates++;
                // Only a present result counts as readable; each failed id is appended with a
                // leading space to form a space-separated list.
                if (server.getStructureTemplateManager().get(template).isPresent()) templatesOk++;
                else missing.append(' ').append(template);
            }

            // server.registryAccess() holds the server's resolved
            // worldgen registries; loot tables live in the reloadable ones.
            RegistryAccess.Frozen registries = server.registryAccess();
            int structures = (int) registries.lookupOrThrow(Registries.STRUCTURE).keySet().stream()
                    .filter(id -> id.getNamespace().equals(MOD_ID)).count();
            int sets = (int) registries.lookupOrThrow(Registries.STRUCTURE_SET).keySet().stream()
                    .filter(id -> id.getNamespace().equals(MOD_ID)).count();
            int loot = (int) server.reloadableRegistries().lookup()
                    .lookupOrThrow(Registries.LOOT_TABLE).listElementIds()
                    .filter(key -> key.identifier().getNamespace().equals(MOD_ID)).count();

            // Example: 12 templates with 11 loaded logs templates=11/12 plus " UNREADABLE: " and
            // the failed id; with none missing the suffix is empty.
            LOG.info("B7_WILD selfcheck templates={}/{} structures={} sets={} loot_tables={}{}",
                    templatesOk, templates, structures, sets, loot,
                    missing.length() > 0 ? " UNREADABLE:" + missing : "");
        } catch (Throwable t) {
            LOG.warn("B7_WILD selfcheck failed: {}", t.toString());
        }
    }
}
