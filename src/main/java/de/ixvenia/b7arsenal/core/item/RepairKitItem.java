/*
 * Implements a repair kit used from one hand against the gun held in the other hand. Use passes
 * unless the other stack is a gun with damage above zero. In that case the client just reports
 * success, while the server calls GunStacks.repair, plays an anvil sound and shows a message, and
 * outside creative one kit is consumed.
 */
package de.ixvenia.b7arsenal.core.item;

import de.ixvenia.b7arsenal.core.gun.GunStacks;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/**
 * Gun repair kit — use it while holding a damaged gun in the other hand to
 * repair the gun (GunStacks.repair). Only works on damaged guns; consumed
 * unless in creative.
 */
public class RepairKitItem extends Item {
    public RepairKitItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Picks the opposite hand, so the kit works from either hand, e.g. a kit in the off hand
        // repairs the gun in the main hand.
        ItemStack other = player.getItemInHand(hand == InteractionHand.MAIN_HAND
                ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
        // PASS leaves the kit unused when the other stack is not a gun or has no damage; a missing
        // damage component counts as 0.
        if (!GunStacks.isGun(other) || other.getOrDefault(DataComponents.DAMAGE, 0) <= 0) {
            return InteractionResult.PASS;
        }
        // The gun and damage check runs before this client test, so both sides return PASS or
        // SUCCESS for the same stacks.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        GunStacks.repair(other);
        level.playSound(null, player.blockPosition(), SoundEvents.ANVIL_USE,
                SoundSource.PLAYERS, 0.6f, 1.3f);
        player.sendOverlayMessage(Component.translatable("message.b7_arsenal.repaired")
                .withStyle(ChatFormatting.GREEN));
        // Creative players keep the kit; everyone else loses one from the stack.
        if (!player.getAbilities().instabuild) player.getItemInHand(hand).shrink(1);
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(Component.translatable("item.b7_arsenal.repair_kit.desc").withStyle(ChatFormatting.GRAY));
    }
}
