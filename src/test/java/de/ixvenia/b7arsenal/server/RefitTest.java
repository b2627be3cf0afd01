/*
 * Tests refitting a held kessler_kp9 by sending RefitC2S packets. Each packet names an attachment
 * slot and the inventory slot that holds the part. The test checks the refusals, what is left in
 * the inventory, and the gun's attachments. A slot of -1 takes the attachment off, and the rounds
 * it held are split between the gun and the inventory. The gun is held before each test, and hands
 * are emptied after it.
 */
package de.ixvenia.b7arsenal.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.ixvenia.b7arsenal.core.B7;
import de.ixvenia.b7arsenal.core.gun.AttachmentSlot;
import de.ixvenia.b7arsenal.core.gun.GunAttachments;
import de.ixvenia.b7arsenal.core.gun.GunStacks;
import de.ixvenia.b7arsenal.core.gun.GunState;
import de.ixvenia.b7arsenal.core.net.GunActionS2C;
import de.ixvenia.b7arsenal.core.net.RefitC2S;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Refit rules on the server: RefitC2S against the slot limit, the wrong slot, and a magazine taken off a loaded gun. */
class RefitTest {
    /**
     * The inventory slot that holds the offered attachment. It is refilled before each offer.
     */
    private static final int SLOT = 5;
    private final Host host = Play.HOST;
    private final ServerPlayer player = Play.PLAYER;
    private ItemStack gun;

    @BeforeEach
    void holdKp9AtQualityOne() { gun = Play.hold("kessler_kp9", GunState.EMPTY, 0); }

    @AfterEach
    void clear() { Play.emptyHanded(); }

    @Test
    void slotLimitByQualityWrongSlotAndCapacityShrinkReturningRounds() {
        // quality 1 gives one slot: a magazine fills it, a sight is refused
        player.getInventory().setItem(SLOT, new ItemStack(item("mag_light_3")));
        // Fills the one slot allowed, so the scope offered next exceeds the limit.
        host.sendToServer(new RefitC2S(AttachmentSlot.EXTENDED_MAG, SLOT));
        player.getInventory().setItem(SLOT, new ItemStack(item("sight_rook_dot")));
        host.sendToServer(new RefitC2S(AttachmentSlot.SCOPE, SLOT));
        // a sight offered for the muzzle slot does not fit
        host.sendToServer(new RefitC2S(AttachmentSlot.MUZZLE, SLOT));
        // Both refusals carry the same DENY_SLOT reason: one for the slot limit and one for the
        // slot the sight does not fit.
        assertEquals(List.of(GunActions.DENY_SLOT, GunActions.DENY_SLOT), Play.received(GunActionS2C.class).stream()
                .filter(a -> a.action() == GunActionS2C.DENIED).map(GunActionS2C::value).toList());
        // Neither refusal consumed the sight.
        assertEquals(1, Play.count(item("sight_rook_dot")));
        // Only the magazine ended up attached.
        assertEquals(new GunAttachments(java.util.Map.of(AttachmentSlot.EXTENDED_MAG, B7.id("mag_light_3"))), GunStacks.attachments(gun));

        // 30 rounds in the extended magazine; taking it off leaves 15 and gives 15 back as ammo
        GunStacks.setState(gun, GunStacks.state(gun).withAmmo(30));
        // Slot -1 removes the magazine. With 30 rounds held and 15 left in the gun, 30 - 15 = 15
        // come back as ammo_9mm.
        host.sendToServer(new RefitC2S(AttachmentSlot.EXTENDED_MAG, -1));
        assertEquals(15, GunStacks.state(gun).ammo());
        assertEquals(15, Play.count(item("ammo_9mm")));
        // The removed magazine returns to the inventory as an item.
        assertEquals(1, Play.count(item("mag_light_3")));
    }

    /**
     * Looks up a mod item by its path under B7.id.
     */
    private static Item item(String path) { return BuiltInRegistries.ITEM.getValue(B7.id(path)); }
}
