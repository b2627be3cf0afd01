/*
 * Blocks anvil use with B7 guns and turns a foreign repair kit used in one hand into a repair of a
 * damaged B7 gun in the other hand. The repair itself only runs on the server side.
 */
package de.ixvenia.b7arsenal.server;

import de.ixvenia.b7arsenal.core.gun.GunStacks;
import de.ixvenia.b7arsenal.server.hook.RepairKits;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.AnvilUpdateEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * No anvil use with B7 guns. Right-clicking a foreign repair kit while the other hand holds a
 * damaged B7 gun repairs that gun.
 */
final class GuardEvents {
    private GuardEvents() {}

    static void onAnvil(AnvilUpdateEvent event) {
        // Cancelling when either slot holds a gun means no anvil result is ever offered for one.
        if (GunStacks.isGun(event.getLeft()) || GunStacks.isGun(event.getRight()))
            event.setCanceled(true);
    }

    static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        ItemStack used = event.getItemStack();
        if (!RepairKits.isForeignKit(used)) return;
        Player player = event.getEntity();
        // Looks at the hand opposite the one that used the kit.
        ItemStack other = player.getItemInHand(event.getHand() == InteractionHand.MAIN_HAND
                ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
        // For an undamaged or non-gun item the event is left alone, so the kit keeps its normal
        // behaviour.
        if (!GunStacks.isGun(other) || other.getOrDefault(DataComponents.DAMAGE, 0) <= 0) return;
        // Cancelled with SUCCESS on both sides so client and server agree the click was consumed.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (!player.level().isClientSide()) {
            GunStacks.repair(other);
            player.level().playSound(null, player.blockPosition(), SoundEvents.ANVIL_USE,
                    SoundSource.PLAYERS, 0.6f, 1.3f);
            player.sendOverlayMessage(Component.translatable("message.b7_arsenal.repaired")
                    .withStyle(ChatFormatting.GREEN));
            // Creative players keep the kit.
            if (!player.getAbilities().instabuild) used.shrink(1);
        }
    }
}
