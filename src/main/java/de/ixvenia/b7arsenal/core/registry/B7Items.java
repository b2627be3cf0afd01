/*
 * Registers every item from the GeneratedContent tables in a fixed order: guns, ammo, attachments,
 * manuals, the repair kit, then one block item per bench. The handles are kept in
 * insertion-ordered maps keyed by id and exposed as read-only views. Bench items read
 * B7Blocks.bench, which loads that class and fills its bench map first.
 */
package de.ixvenia.b7arsenal.core.registry;

import de.ixvenia.b7arsenal.core.block.BenchType;
import de.ixvenia.b7arsenal.core.content.GeneratedContent;
import de.ixvenia.b7arsenal.core.gun.AttachmentSlot;
import de.ixvenia.b7arsenal.core.item.AmmoItem;
import de.ixvenia.b7arsenal.core.item.AttachmentItem;
import de.ixvenia.b7arsenal.core.item.GunItem;
import de.ixvenia.b7arsenal.core.item.ManualItem;
import de.ixvenia.b7arsenal.core.item.RepairKitItem;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Items of the mod, registered from the generated content tables. */
public final class B7Items {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("b7_arsenal");

    /**
     * LinkedHashMap keeps the order of the generated tables, so iterating guns() and the other
     * views follows the content order.
     */
    private static final Map<String, DeferredItem<GunItem>> GUNS = new LinkedHashMap<>();
    private static final Map<String, DeferredItem<AmmoItem>> AMMO = new LinkedHashMap<>();
    private static final Map<String, DeferredItem<AttachmentItem>> ATTACHMENTS = new LinkedHashMap<>();
    private static final Map<String, DeferredItem<ManualItem>> MANUALS = new LinkedHashMap<>();
    private static final Map<BenchType, DeferredItem<BlockItem>> BENCHES = new EnumMap<>(BenchType.class);

    public static final DeferredItem<RepairKitItem> REPAIR_KIT;

    static {
        for (GeneratedContent.GunEntry entry : GeneratedContent.GUNS) {
            // Guns never stack.
            GUNS.put(entry.id(), ITEMS.registerItem(entry.id(), GunItem::new, properties -> properties.stacksTo(1)));
        }
        for (GeneratedContent.AmmoEntry entry : GeneratedContent.AMMO) {
            // The stack size comes straight from each ammo entry in the table.
            AMMO.put(entry.id(), ITEMS.registerItem(entry.id(), AmmoItem::new, properties -> properties.stacksTo(entry.stackSize())));
        }
        for (GeneratedContent.AttachmentEntry entry : GeneratedContent.ATTACHMENTS) {
            // A slot name that AttachmentSlot.byName does not resolve falls back to SCOPE.
            AttachmentSlot slot = AttachmentSlot.byName(entry.slot());
            if (slot == null) slot = AttachmentSlot.SCOPE;
            // The lambda below cannot capture slot because slot is reassigned, so the value is
            // copied into a final local.
            AttachmentSlot definitiveSlot = slot;
            // Ammo kit attachments stack to 16, and all other attachments stack to 1.
            ATTACHMENTS.put(entry.id(), ITEMS.registerItem(entry.id(), properties -> new AttachmentItem(properties, definitiveSlot), properties -> properties.stacksTo(entry.ammoKit() ? 16 : 1)));
        }
        for (String series : GeneratedContent.MANUAL_SERIES) {
            for (int level = 1; level <= GeneratedContent.MANUAL_LEVELS; level++) {
                // Builds ids like manual_<series>_3 for level 3. tier copies level because the
                // loop variable is not effectively final.
                String id = "manual_" + series + "_" + level;
                final int tier = level;
                // Rarity depends on the level: levels 1 and 2 are uncommon, 3 and 4 are rare, and
                // 5 or higher is epic.
                MANUALS.put(id, ITEMS.registerItem(id, properties -> new ManualItem(properties, series, tier),
                        properties -> properties.stacksTo(16).rarity(tier >= 5 ? Rarity.EPIC : tier >= 3 ? Rarity.RARE : Rarity.UNCOMMON)));
            }
        }

        // REPAIR_KIT is a static final field, so this static block must assign it exactly once.
        REPAIR_KIT = ITEMS.registerItem("repair_kit", RepairKitItem::new, properties -> properties.stacksTo(16));
        for (BenchType type : BenchType.values()) {
            // registerSimpleBlockItem gives the item the same id as the bench block.
            BENCHES.put(type, ITEMS.registerSimpleBlockItem(B7Blocks.bench(type)));
        }
    }

    private B7Items() { }

    /**
     * The view cannot be modified, but it reflects the live map.
     */
    public static Map<String, DeferredItem<GunItem>> guns() { return Collections.unmodifiableMap(GUNS); }
    public static Map<String, DeferredItem<AmmoItem>> ammo() { return Collections.unmodifiableMap(AMMO); }
    public static Map<String, DeferredItem<AttachmentItem>> attachments() { return Collections.unmodifiableMap(ATTACHMENTS); }
    public static Map<String, DeferredItem<ManualItem>> manuals() { return Collections.unmodifiableMap(MANUALS); }
    public static DeferredItem<BlockItem> bench(BenchType type) { return BENCHES.get(type); }
}
