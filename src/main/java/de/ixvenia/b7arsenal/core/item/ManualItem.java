/*
 * Implements a manual item carrying a series name and a level. On the server, right-clicking
 * passes them to Knowledge.learn and reacts to the result code it returns. Result 0 means learned:
 * a message and a page-turn sound follow, and outside creative one manual is consumed. Result 1
 * reports the level as already known, and any other result asks for the previous level first. The
 * tooltip names the series and the level.
 */
package de.ixvenia.b7arsenal.core.item;

import de.ixvenia.b7arsenal.core.progression.Knowledge;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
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

/** The weapon Manual. Right-click to learn {@code (series, level)}. */
public class ManualItem extends Item {
    private final String series;
    private final int level;

    public ManualItem(Properties properties, String series, int level) {
        super(properties);
        this.series = series;
        this.level = level;
    }

    public String series() {
        return series;
    }

    public int level() {
        return level;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The client returns SUCCESS without learning, so only the server changes knowledge and
        // consumes the item.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        MutableComponent seriesName =
                Component.translatable("b7_arsenal.series." + series);
        switch (Knowledge.learn(player, series, this.level)) {
            case 0 -> {
                player.sendOverlayMessage(Component.translatable("message.b7_arsenal.manual.learned",
                                seriesName, this.level).withStyle(ChatFormatting.GREEN));
                level.playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN,
                        SoundSource.PLAYERS, 1f, 1f);
                if (!player.getAbilities().instabuild) {
                    // Only the learned case consumes the manual; known or blocked attempts keep it
                    // in hand.
                    player.getItemInHand(hand).shrink(1);
                }
            }
            case 1 -> player.sendOverlayMessage(Component.translatable("message.b7_arsenal.manual.known")
                    .withStyle(ChatFormatting.GRAY));
            // Any result other than 0 or 1 lands here, e.g. a level-3 manual reports that level 2
            // is needed.
            default -> player.sendOverlayMessage(Component.translatable(
                            "message.b7_arsenal.manual.needs_previous", this.level - 1)
                    .withStyle(ChatFormatting.RED));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(Component.translatable("tooltip.b7_arsenal.manual",
                        Component.translatable("b7_arsenal.series." + series), level)
                .withStyle(ChatFormatting.GRAY));
    }
}
