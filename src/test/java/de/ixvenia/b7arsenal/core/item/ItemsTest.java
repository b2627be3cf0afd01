/*
 * Exercises the gun items and their companions through the Host player: tooltips are read back as
 * plain strings, stacks are placed in the inventory and ticked, and item use goes through
 * host.use, followed by the anvil and the creative tabs. Messages the player sees are read from
 * its overlay in arrival order. Each test builds fresh stacks by registry id rather than sharing
 * them.
 */
package de.ixvenia.b7arsenal.core.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixvenia.b7arsenal.core.B7;
import de.ixvenia.b7arsenal.core.gun.GunStacks;
import de.ixvenia.b7arsenal.core.progression.Quality;
import de.ixvenia.b7arsenal.core.registry.B7Items;
import de.ixvenia.b7arsenal.server.Play;
import de.ixvenia.b7arsenal.server.hook.RepairKits;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.CommonHooks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/** The items as the player meets them: tooltips, preparation and wear, manuals, repair kits, the anvil, creative tabs. */
class ItemsTest {
    private final Host host = Host.get();

    /**
     * Runs both before and after each test so a leftover stack or overlay message from one test
     * can never satisfy an assertion in the next.
     */
    @BeforeEach
    @AfterEach
    void emptyHands() {
        Play.clearInventory();
        host.player().overlay.clear();
    }

    private static ItemStack stack(String id) { return new ItemStack(BuiltInRegistries.ITEM.getValue(B7.id(id))); }

    /**
     * Flattens the overlay messages to strings in arrival order, the order the manual and repair
     * assertions compare against.
     */
    private List<String> overlay() { return host.player().overlay.stream().map(c -> c.getString()).toList(); }

    @Test
    void gunTooltipNamesAmmoDamageAndDetailsOnShift() {
        // A full magazine plus the chambered round reads as 16 of 15; MAX_DAMAGE is set by hand
        // because this stack was never prepared in an inventory.
        ItemStack gun = GunStacks.withFullMagazine(stack("kessler_kp9"));
        gun.set(DataComponents.MAX_DAMAGE, 500);
        List<String> lines = host.tooltip(gun, false);
        assertTrue(lines.containsAll(List.of("Compact 9mm service pistol.", "Loaded: 16 / 15", "Calibre: 9mm Rounds",
                "Damage: 5", "Rate of fire: 450 rpm", "Durability: 500 / 500", "Hold Shift for details")), lines.toString());
        // DAMAGE equal to MAX_DAMAGE marks the gun Broken, and the shifted tooltip adds details
        // such as weight while dropping the shift hint.
        gun.set(DataComponents.DAMAGE, 500);
        lines = host.tooltip(gun, true);
        assertTrue(lines.containsAll(List.of("Broken", "Weight: 0.8 kg")), lines.toString());
        assertFalse(lines.contains("Hold Shift for details"));
        // An attachment has no ammo or durability, so its unshifted tooltip is exactly slot, zoom
        // and weight.
        assertEquals(List.of("Slot: Optic", "Zoom: 2.5x", "Weight: 0.3 kg"), host.tooltip(stack("scope_kestrel_prism"), false));
    }

    @Test
    void gunIsPreparedInTheInventoryWearsOutAndMinesNothing() {
        ItemStack gun = stack("kessler_kp9");
        host.player().getInventory().setItem(host.player().getInventory().getSelectedSlot(), gun);
        // Twenty ticks in the selected slot let the inventory tick prepare the stack, giving it a
        // quality and a matching MAX_DAMAGE.
        host.tick(20);
        int quality = Quality.of(gun);
        assertTrue(Quality.assigned(gun) && quality >= 1 && quality <= 6);
        int max = gun.get(DataComponents.MAX_DAMAGE);
        // Durability rises with quality: quality 3 picks index 2, that is 650, the same value a
        // tier-3 give yields in B7CommandsTest.
        assertEquals(List.of(500, 580, 650, 720, 800, 880).get(quality - 1), max);
        ItemStack crafted = stack("kessler_kp9");
        crafted.getItem().onCraftedBy(crafted, host.player());
        assertTrue(crafted.has(DataComponents.MAX_DAMAGE) && Quality.assigned(crafted));
        // Wearing 5 past the maximum clamps DAMAGE at the maximum, and that exact value counts as
        // broken.
        GunStacks.wear(gun, max + 5);
        assertTrue(GunStacks.isBroken(gun));
        assertEquals(max, gun.get(DataComponents.DAMAGE));
        // mining with a gun breaks nothing, a bullet impact may
        BlockPos pos = new BlockPos(0, Host.FLOOR_Y, 0);
        // A plain break by the gun holder is cancelled; only between beginImpact and endImpact
        // does the same break go through.
        assertTrue(CommonHooks.fireBlockBreak(host.level(), GameType.SURVIVAL, host.player(), pos, Blocks.GLASS.defaultBlockState()).isCanceled());
        GunItem.beginImpact();
        assertFalse(CommonHooks.fireBlockBreak(host.level(), GameType.SURVIVAL, host.player(), pos, Blocks.GLASS.defaultBlockState()).isCanceled());
        GunItem.endImpact();
    }

    @Test
    void manualsTeachTheirSeriesInOrder() {
        Inventory inv = host.player().getInventory();
        inv.setItem(inv.getSelectedSlot(), stack("manual_feuerlinie_1"));
        host.use(InteractionHand.MAIN_HAND);
        assertTrue(host.player().getMainHandItem().isEmpty(), "a learned manual is used up");
        // Level 3 is refused because level 2 was never learned; the repeated level 1 is refused as
        // known and stays in hand, which the count of 1 shows.
        inv.setItem(inv.getSelectedSlot(), stack("manual_feuerlinie_3"));
        host.use(InteractionHand.MAIN_HAND);
        inv.setItem(inv.getSelectedSlot(), stack("manual_feuerlinie_1"));
        host.use(InteractionHand.MAIN_HAND);
        assertEquals(List.of("Learned Line of Fire level 1.", "Read level 2 first.", "You already know this."), overlay());
        assertEquals(1, host.player().getMainHandItem().getCount());
    }

    @Test
    void repairKitsMendTheGunInTheOtherHandAndTheAnvilRefusesGuns() {
        Inventory inv = host.player().getInventory();
        ItemStack gun = stack("kessler_kp9");
        gun.set(DataComponents.MAX_DAMAGE, 500);
        gun.set(DataComponents.DAMAGE, 120);
        // The gun sits in the offhand while the kit is used from the main hand; the use brings
        // DAMAGE from 120 to 0 and spends one of the two kits.
        inv.setItem(Inventory.SLOT_OFFHAND, gun);
        inv.setItem(inv.getSelectedSlot(), stack("repair_kit").copyWithCount(2));
        host.use(InteractionHand.MAIN_HAND);
        assertEquals(0, gun.get(DataComponents.DAMAGE));
        assertEquals(1, host.player().getMainHandItem().getCount());

        // another mod's kit, registered through the hook: its own use does not run
        Identifier kitId = Identifier.fromNamespaceAndPath("othermod", "gun_kit");
        // The registry outlives a single test, so the item is registered only while the id is
        // free; its use throws, proving the repair path takes the click before the item's own use.
        Item kit = BuiltInRegistries.ITEM.containsKey(kitId) ? BuiltInRegistries.ITEM.getValue(kitId)
                : BuiltInRegistries.ITEM.register(kitId, new Item(new Item.Properties()) {
                    @Override
                    public InteractionResult use(Level level, Player player, InteractionHand hand) {
                        throw new AssertionError("the kit's own use ran");
                    }
                });
        // Registering the id with RepairKits is what makes a foreign item act as a kit; its single
        // stack is used up and the overlay gains one repair message per kit used.
        RepairKits.register(kitId);
        gun.set(DataComponents.DAMAGE, 300);
        inv.setItem(inv.getSelectedSlot(), new ItemStack(kit));
        host.use(InteractionHand.MAIN_HAND);
        assertEquals(0, gun.get(DataComponents.DAMAGE));
        assertTrue(host.player().getMainHandItem().isEmpty());
        assertEquals(List.of("Gun repaired.", "Gun repaired."), overlay());

        // The anvil rejects a gun even with nothing in the first slot, while two repair kits still
        // combine.
        assertFalse(host.anvil(ItemStack.EMPTY, gun));
        assertTrue(host.anvil(stack("repair_kit"), stack("repair_kit")));
    }

    @Test
    void creativeTabsListTheirFamiliesFullyLoaded() {
        Registry<CreativeModeTab> tabs = BuiltInRegistries.lookup(Registries.CREATIVE_MODE_TAB);
        var params = new CreativeModeTab.ItemDisplayParameters(true);
        // The tab builds its own display stacks, so the listed gun carries a full magazine of 15
        // rather than being an empty default stack.
        List<ItemStack> shown = tabs.getValue(B7.id("pistol")).getDisplayItems(params);
        ItemStack kp9 = shown.stream().filter(s -> s.is(B7Items.guns().get("kessler_kp9").get())).findFirst().orElseThrow();
        assertEquals(15, GunStacks.state(kp9).ammo());
        Item revolver = B7Items.guns().get("basilisk_357").get();
        assertTrue(shown.stream().noneMatch(s -> s.is(revolver)), "revolvers have their own tab");
        assertTrue(tabs.getValue(B7.id("revolver")).getDisplayItems(params).stream().anyMatch(s -> s.is(revolver)));
        // The tools tab's size is pinned to a fixed count plus one entry per manual, so adding any
        // other item there breaks this assertion.
        List<ItemStack> toolItems = tabs.getValue(B7.id("tools")).getDisplayItems(params);
        assertTrue(toolItems.stream().anyMatch(s -> s.is(B7Items.REPAIR_KIT.get())));
        assertEquals(3 + 1 + B7Items.manuals().size(), toolItems.size());
    }
}
