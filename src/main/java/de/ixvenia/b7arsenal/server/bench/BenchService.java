/*
 * Runs workbench crafting on the server. When a workbench menu opens, it works out which of that
 * bench's recipes the player may not craft and sends those locks to the client. Each craft request
 * is checked again against the menu that is open and a freshly computed lock map. It then repeats
 * up to 64 runs: each run reserves materials, consumes them and delivers the result, with events
 * posted before and after. Within a run, reserveMaterials must succeed before takeMaterials
 * removes the counts it recorded.
 */
package de.ixvenia.b7arsenal.server.bench;

import de.ixvenia.b7arsenal.api.event.BenchEvents;
import de.ixvenia.b7arsenal.compat.dtc.DtcCompat;
import de.ixvenia.b7arsenal.core.data.BenchRecipe;
import de.ixvenia.b7arsenal.core.data.Defs;
import de.ixvenia.b7arsenal.core.data.GunDef;
import de.ixvenia.b7arsenal.core.data.WeaponQualityMaterials;
import de.ixvenia.b7arsenal.core.gun.GunStacks;
import de.ixvenia.b7arsenal.core.menu.WorkbenchMenu;
import de.ixvenia.b7arsenal.core.net.B7Network;
import de.ixvenia.b7arsenal.core.net.BenchLocksS2C;
import de.ixvenia.b7arsenal.core.net.CraftC2S;
import de.ixvenia.b7arsenal.core.progression.Knowledge;
import de.ixvenia.b7arsenal.core.progression.Quality;
import de.ixvenia.b7arsenal.core.registry.B7Sounds;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Serverseitige Logik für den Arbeitstisch: verwaltet die Rezeptsperren
 * pro geöffnetem Tisch und führt die Herstellung inklusive Event-Hooks aus.
 */
public final class BenchService {
    private BenchService() {}

    /** Beim Öffnen eines Arbeitstisches die Rezeptsperren an den Client melden. */
    public static void onOpen(PlayerContainerEvent.Open event) {
        // Only workbench menus opened by a server player are handled; every other container open
        // is ignored.
        if (event.getContainer() instanceof WorkbenchMenu menu && event.getEntity() instanceof ServerPlayer player) {
            PacketDistributor.sendToPlayer(player, new BenchLocksS2C(
                    locks(player, menu.type().recipeBench())));
        }
    }

    /**
     * Sperrt alle Waffenrezepte des Arbeitstisches, deren Waffenkenntnis dem Spieler
     * fehlt, und lässt Event-Listener die Sperren per {@code BenchEvents.Recipes} anpassen.
     */
    public static Map<Identifier, Component> locks(ServerPlayer player, String bench) {
        Map<Identifier, Component> locks = new HashMap<>();
        for (BenchRecipe recipe : Defs.recipes(bench)) {
            GunDef gun = Defs.gun(recipe.result);
            // A recipe is locked here only if its result is a known gun with a knowledge
            // requirement the player lacks; listeners can still add or remove locks afterwards.
            if (gun != null && gun.knowledge != null && !Knowledge.unlocked(player, gun.knowledge)) {
                Component reason = Knowledge.reason(player, gun.knowledge);
                locks.put(recipe.id, reason != null ? reason : Component.translatable("gui.b7_arsenal.locked"));
            }
        }
        // The map returned is the event's locked() rather than the local map, so listeners decide
        // the final set.
        var event = new BenchEvents.Recipes(player, bench, locks);
        NeoForge.EVENT_BUS.post(event);
        return event.locked();
    }

    /**
     * Führt eine Herstellung aus: Zugriffsprüfung, Sperren, Material-Reservierung,
     * Event-Hooks und Auslieferung des Ergebnisses.
     */
    public static void handleCraft(CraftC2S msg, IPayloadContext ctx) {
        ServerPlayer player = B7Network.player(ctx);
        // The request is dropped silently unless a living player still has a valid workbench open,
        // so a craft cannot arrive after the bench was closed.
        if (player == null || !player.isAlive() || !(player.containerMenu instanceof WorkbenchMenu menu)
                || !menu.stillValid(player)) return;
        BenchRecipe recipe = Defs.recipe(msg.recipe());
        // The recipe must belong to the bench of the open menu, so a recipe id from another bench
        // type is rejected.
        if (recipe == null || !recipe.bench.equals(menu.type().recipeBench())) return;
        // Locks are computed again on the server instead of trusting the client; if the recipe is
        // locked, the current lock map is resent so the client's display matches.
        Map<Identifier, Component> locked = BenchService.locks(player, recipe.bench);
        Component reason = locked.get(recipe.id);
        if (reason != null) {
            player.sendOverlayMessage(reason);
            PacketDistributor.sendToPlayer(player, new BenchLocksS2C(locked));
            return;
        }
        GunDef gun = Defs.gun(recipe.result);
        // A negative quality rejects the craft, zero gives the plain recipe result each run, and a
        // positive value gives one quality-stamped stack that is copied for every run.
        int quality = DtcCompat.craftedGunQuality(player, gun);
        ItemStack crafted = quality > 0 ? recipe.resultStack() : ItemStack.EMPTY;
        // Because && binds tighter than ||, this reads as quality < 0 || (quality > 0 && (...)); a
        // positive quality needs a single gun stack that accepts the quality.
        if (quality < 0 || quality > 0
                && (crafted.getCount() != 1 || !GunStacks.isGun(crafted) || !Quality.assignCrafted(crafted, quality))) {
            player.sendOverlayMessage(Component.translatable("gui.b7_arsenal.locked"));
            return;
        }
        // The material list is computed once for this quality and used by every run.
        List<BenchRecipe.Material> materials = WeaponQualityMaterials.required(recipe, gun, quality);
        // The requested count is clamped to 1..64, so 0 becomes 1 and 200 becomes 64.
        int runs = Math.max(1, Math.min(64, msg.count()));
        int delivered = 0;
        for (int i = 0; i < runs; i++) {
            // Each run posts its own CraftPre; a cancel stops the remaining runs, but items
            // already delivered stay with the player.
            BenchEvents.CraftPre pre = new BenchEvents.CraftPre(player, recipe);
            NeoForge.EVENT_BUS.post(pre);
            if (pre.isCanceled()) {
                if (pre.denyMessage() != null) player.sendOverlayMessage(pre.denyMessage());
                break;
            }
            // Creative players skip reservation and consumption, so reserved stays null for them.
            boolean creative = player.getAbilities().instabuild;
            int[] reserved = null;
            if (!creative) {
                reserved = reserveMaterials(player.getInventory(), materials);
                if (reserved == null) {
                    // The missing-materials message appears only if nothing was delivered, so a
                    // batch that runs dry partway ends quietly.
                    if (delivered == 0) player.sendOverlayMessage(Component.translatable("message.b7_arsenal.missing_materials"));
                    break;
                }
            }
            // The result is built before anything is taken, so an empty result ends the loop with
            // no materials lost.
            ItemStack result = quality > 0 ? crafted.copy() : recipe.resultStack();
            if (result.isEmpty()) break;
            if (!creative) takeMaterials(player.getInventory(), reserved);
            var post = new BenchEvents.CraftPost(player, recipe, result);
            NeoForge.EVENT_BUS.post(post);
            // Post listeners may replace the result; an empty one means the materials were already
            // used, but the run is not counted.
            ItemStack out = post.result();
            if (out.isEmpty()) continue;
            NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(
                    player, out, player.getInventory()));
            if (GunStacks.isGun(out)) {
                GunStacks.prepare(out, player.getRandom());
            }
            // Items that do not fit into the inventory are dropped at the player.
            if (!player.getInventory().add(out)) {
                player.drop(out, false, Prediction.SERVER_ONLY);
            }
            delivered++;
        }
        // The sound and the inventory sync happen once per batch, and only if at least one item
        // was delivered.
        if (delivered > 0) {
            var craftSound = B7Sounds.get("workbench_craft");
            if (craftSound != null) {
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                        craftSound, SoundSource.BLOCKS, 0.8F, 1.0F);
            }
            player.getInventory().setChanged();
            player.containerMenu.broadcastChanges();
        }
    }

    /** Reserviert Items als Buchhaltung, damit keine Eingabe doppelt gezählt wird. */
    private static int[] reserveMaterials(Inventory inventory, List<BenchRecipe.Material> materials) {
        // Holds one counter per inventory slot, telling how many items of that slot earlier
        // materials in this reservation have already claimed.
        int[] reserved = new int[inventory.getContainerSize()];
        // Zuerst Materialien mit festem Item, danach die übrigen
        for (boolean pass : new boolean[]{true, false}) {
            for (BenchRecipe.Material material : materials) {
                if ((material.item() != null) != pass) continue;
                int remaining = material.count();
                for (int i = 0; i < reserved.length && remaining > 0; i++) {
                    ItemStack stack = inventory.getItem(i);
                    if (!WeaponQualityMaterials.usable(stack) || !material.matches(stack)) continue;
                    // Only unclaimed items count: a slot holding 10 with 6 already reserved gives
                    // at most 4, so a need of 8 leaves 4 still to find.
                    int used = Math.min(remaining, stack.getCount() - reserved[i]);
                    reserved[i] += used;
                    remaining -= used;
                }
                // If any material is not fully covered, the whole reservation fails with null;
                // nothing has been removed, because only the array was written.
                if (remaining > 0) return null;
            }
        }
        return reserved;
    }

    /** Verbraucht die zuvor reservierten Materialien aus dem Inventar. */
    private static void takeMaterials(Inventory inventory, int[] reserved) {
        for (int i = 0; i < reserved.length; i++) {
            if (reserved[i] == 0) continue;
            ItemStack stack = inventory.getItem(i);
            stack.shrink(reserved[i]);
            // A stack shrunk to nothing is replaced with ItemStack.EMPTY in its slot.
            if (stack.isEmpty()) inventory.setItem(i, ItemStack.EMPTY);
        }
        inventory.setChanged();
    }
}
