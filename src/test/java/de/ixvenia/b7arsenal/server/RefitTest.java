package de.ixvenia.b7arsenal.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixvenia.b7arsenal.core.B7;
import de.ixvenia.b7arsenal.core.gun.AttachmentSlot;
import de.ixvenia.b7arsenal.core.gun.GunAttachments;
import de.ixvenia.b7arsenal.core.gun.GunStacks;
import de.ixvenia.b7arsenal.core.net.GunActionS2C;
import de.ixvenia.b7arsenal.core.net.RefitC2S;
import de.ixvenia.b7arsenal.core.registry.B7Components;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;
import standin.Network;

/** Refit: RefitC2S installs an attachment from the inventory on the held gun and removes it again. */
class RefitTest {
    private static final int SLOT = 5;
    private final Host host = Host.get();
    private final ServerPlayer player = host.player();
    private ItemStack gun;
    private int seen;

    @BeforeEach
    void holdKp9AtQualityOne() {
        clearInventory();
        gun = new ItemStack(item("kessler_kp9"));
        gun.set(B7Components.QUALITY.get(), 1);
        player.setItemInHand(InteractionHand.MAIN_HAND, gun);
        seen = Network.RECEIVED.size();
    }

    @AfterEach
    void clear() { clearInventory(); }

    @Test
    void scopeInstalledFromTheInventoryAndRemovedBack() {
        player.getInventory().setItem(SLOT, new ItemStack(item("sight_rook_dot")));
        int sounds = host.level().sounds.size();
        host.sendToServer(new RefitC2S(AttachmentSlot.SCOPE, SLOT));
        assertEquals(B7.id("sight_rook_dot"), GunStacks.attachments(gun).get(AttachmentSlot.SCOPE));
        assertTrue(player.getInventory().getItem(SLOT).isEmpty());

        host.sendToServer(new RefitC2S(AttachmentSlot.SCOPE, -1));
        assertTrue(GunStacks.attachments(gun).isEmpty());
        assertEquals(1, count(item("sight_rook_dot")));
        assertEquals(List.of("b7_arsenal:attachment_install", "b7_arsenal:attachment_remove"), host.level().sounds
                .subList(sounds, host.level().sounds.size()).stream().map(s -> s.sound().location().toString()).toList());
    }

    @Test
    void slotLimitByQualityWrongSlotAndCapacityShrinkReturningRounds() {
        // quality 1 gives one slot: a magazine fills it, a sight is refused
        player.getInventory().setItem(SLOT, new ItemStack(item("mag_light_3")));
        host.sendToServer(new RefitC2S(AttachmentSlot.EXTENDED_MAG, SLOT));
        player.getInventory().setItem(SLOT, new ItemStack(item("sight_rook_dot")));
        host.sendToServer(new RefitC2S(AttachmentSlot.SCOPE, SLOT));
        // a sight offered for the muzzle slot does not fit
        host.sendToServer(new RefitC2S(AttachmentSlot.MUZZLE, SLOT));
        assertEquals(List.of(8, 8), Network.RECEIVED.subList(seen, Network.RECEIVED.size()).stream()
                .filter(GunActionS2C.class::isInstance).map(GunActionS2C.class::cast)
                .filter(a -> a.action() == GunActionS2C.DENIED).map(GunActionS2C::value).toList());
        assertEquals(1, count(item("sight_rook_dot")));
        assertEquals(new GunAttachments(java.util.Map.of(AttachmentSlot.EXTENDED_MAG, B7.id("mag_light_3"))), GunStacks.attachments(gun));

        // 30 rounds in the extended magazine; taking it off leaves 15 and gives 15 back as ammo
        GunStacks.setState(gun, GunStacks.state(gun).withAmmo(30));
        host.sendToServer(new RefitC2S(AttachmentSlot.EXTENDED_MAG, -1));
        assertEquals(15, GunStacks.state(gun).ammo());
        assertEquals(15, count(item("ammo_9mm")));
        assertEquals(1, count(item("mag_light_3")));
    }

    private static Item item(String path) { return BuiltInRegistries.ITEM.getValue(B7.id(path)); }

    private int count(Item item) {
        int n = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(item)) n += player.getInventory().getItem(i).getCount();
        }
        return n;
    }

    private void clearInventory() {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) player.getInventory().setItem(i, ItemStack.EMPTY);
    }
}
