/*
 * Drives the give and info commands through host.command, reading back their feedback lines and
 * the stacks they leave in the player's inventory or in the world.
 */
package de.ixvenia.b7arsenal.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixvenia.b7arsenal.core.B7;
import de.ixvenia.b7arsenal.core.gun.GunStacks;
import de.ixvenia.b7arsenal.core.progression.Quality;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/** /b7arsenal give and /b7arsenal info as an operator types them. */
class B7CommandsTest {
    /**
     * Clearing on both sides matters because the first test reads the given gun from slot 0 and
     * the second fills every main slot.
     */
    @BeforeEach
    @AfterEach
    void emptyInventory() { Play.clearInventory(); }

    @Test
    void giveAFullTierThreeGunThenInfoOnIt() {
        Host host = Host.get();
        Inventory inv = host.player().getInventory();
        inv.setSelectedSlot(0);

        // The arguments are id, tier and whether to load fully: tier 3 yields quality 3 and 650
        // durability, and full means 15 rounds with one chambered.
        assertEquals(List.of("Gave b7_arsenal:kessler_kp9 (T3)"), host.command("/b7arsenal give b7_arsenal:kessler_kp9 3 true"));
        ItemStack gun = inv.getItem(0);
        assertEquals(3, Quality.of(gun));
        assertEquals(15, GunStacks.state(gun).ammo());
        assertTrue(GunStacks.state(gun).chambered());
        assertEquals(650, gun.get(DataComponents.MAX_DAMAGE));
        String info = host.command("/b7arsenal info").get(0);
        // Info reports the held stack: 5.50 is the tier-3 damage of the gun whose tooltip shows 5,
        // and ammo prints as magazine plus chamber.
        assertTrue(info.startsWith("b7_arsenal:kessler_kp9 | Q3 | dmg 5.50 x1 |"), info);
        assertTrue(info.contains("| ammo 15+1 | semi | dur 650/650 |"), info);
    }

    @Test
    void giveRefusesWhatIsNoGunAndDropsWhatDoesNotFit() {
        Host host = Host.get();
        Inventory inv = host.player().getInventory();
        // An unregistered id and a registered item that is not a gun get the same refusal.
        assertEquals(List.of("Unknown gun: b7_arsenal:nope"), host.command("/b7arsenal give b7_arsenal:nope"));
        assertEquals(List.of("Unknown gun: b7_arsenal:repair_kit"), host.command("/b7arsenal give b7_arsenal:repair_kit"));
        // Quality 7 lies outside 1 to 6, so nothing is given and slot 0 stays empty.
        host.command("/b7arsenal give b7_arsenal:kessler_kp9 7");
        assertTrue(inv.getItem(0).isEmpty(), "quality is 1..6");

        Item kit = BuiltInRegistries.ITEM.getValue(B7.id("repair_kit"));
        // Sixteen kits in every main slot leave no room, yet give still reports success and the
        // gun lands as one item entity within three blocks of the player.
        for (int i = 0; i < Inventory.MAIN_SIZE; i++) inv.setItem(i, new ItemStack(kit, 16));
        assertEquals(List.of("Gave b7_arsenal:ridgeway_r700"), host.command("/b7arsenal give b7_arsenal:ridgeway_r700"));
        assertEquals(1, host.level().getEntities(null, host.player().getBoundingBox().inflate(3),
                e -> e instanceof ItemEntity item && item.getItem().is(BuiltInRegistries.ITEM.getValue(B7.id("ridgeway_r700")))).size());
    }
}
