/*
 * Replaces a loot table of this mod with an empty one when the forge:conditions in its own JSON
 * file fail. onLootTableLoad ignores ids outside the b7_wild namespace and asks the cache. Only on
 * a cache miss does conditionsMet read and parse the mod's file. A missing file, non-object JSON,
 * absent conditions or any error counts as passing.
 */
package de.ixvenia.b7wild;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.common.crafting.conditions.ICondition;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModFileInfo;

/**
 * Erzwingt forge:conditions von Beute-Tabellen der Mod; Tabellen mit nicht
 * erfuellten Bedingungen werden durch die leere Tabelle ersetzt.
 * <p>
 * Bedingungen werden gegen den Paket-Ressourcen-Baum der Mod selbst geprueft
 * (nicht gegen das global zusammengelegte Ressourcenpaket). Das Ergebnis wird
 * je Tabelle zwischengespeichert.
 */
final class LootTableConditions {

    /**
     * Holds one pass/fail result per table id. Nothing here removes entries, so each table's file
     * is checked at most once per run.
     */
    private static final Map<ResourceLocation, Boolean> CACHE = new ConcurrentHashMap<>();

    private LootTableConditions() {
    }

    static void onLootTableLoad(final LootTableLoadEvent event) {
        final ResourceLocation id = event.getName();
        if (!"b7_wild".equals(id.m_135827_())) {
            return;
        }
        // computeIfAbsent calls conditionsMet only for an id not yet cached; later loads of the
        // same id reuse the stored result.
        if (!CACHE.computeIfAbsent(id, LootTableConditions::conditionsMet)) {
            // Tabelle wird durch die leere ersetzt
            event.setTable(LootTable.f_79105_);
        }
    }

    private static boolean conditionsMet(final ResourceLocation id) {
        try {
            final IModFileInfo info = ModList.get().getModFileById("b7_wild");
            // Without the mod's file, nothing can be checked, so the table is kept.
            if (info == null) {
                return true;
            }
            // Searches only inside this mod's own file, built from the two parts of the id, so
            // other packs cannot change the outcome.
            final var path = info.getFile().findResource("data", id.m_135827_(),
                    "loot_tables", id.m_135815_() + ".json");
            if (path == null || !Files.isRegularFile(path)) {
                return true;
            }
            final JsonElement el;
            try (var reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                el = JsonParser.parseReader(reader);
            }
            if (!(el instanceof JsonObject obj) || !obj.has("forge:conditions")) {
                return true;
            }
            // Only a false result here drops the table.
            final boolean ok = CraftingHelper.processConditions(obj, "forge:conditions",
                    ICondition.IContext.EMPTY);
            if (!ok) {
                B7Wild.LOG.info("B7_WILD loot table {} skipped (forge:conditions not met)", id);
            }
            return ok;
        } catch (Throwable t) {
            // Im Fehlerfall bleibt die Tabelle erhalten
            B7Wild.LOG.warn("B7_WILD could not check forge:conditions of {}: {}", id, t.toString());
            // Throwable also covers bad JSON and read failures, so a broken file leaves its table
            // in place.
            return true;
        }
    }
}
