// Stand-in for NeoForge's net.neoforged.neoforge.common.CommonHooks (plain, only what the mods call).
package net.neoforged.neoforge.common;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class CommonHooks {
    private CommonHooks() {}

    /**
     * Posts BlockEvent.BreakEvent, already cancelled when the game mode may not break blocks or the
     * held item refuses to (Item.canDestroyBlock); listeners may change that.
     */
    public static BlockEvent.BreakEvent fireBlockBreak(Level level, GameType gameType, ServerPlayer player, BlockPos pos, BlockState state) {
        ItemStack held = player.getMainHandItem();
        boolean refused = gameType.isBlockPlacingRestricted()
                || !held.isEmpty() && !held.getItem().canDestroyBlock(held, state, level, pos, player);
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, pos, state, player);
        event.setCanceled(refused);
        return NeoForge.EVENT_BUS.post(event);
    }
}
