// Stand-in for NeoForge's net.neoforged.neoforge.common.CommonHooks (plain, only what the mods call).
package net.neoforged.neoforge.common;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifierManager;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class CommonHooks {
    /** NeoForge's own server reload listener for the global loot modifiers (the host adds it). */
    public static final LootModifierManager LOOT_MODIFIERS = new LootModifierManager();

    private CommonHooks() {}

    /** Each global loot modifier in list order changes the loot a table gave (each checks its own conditions). */
    public static ObjectArrayList<ItemStack> modifyLoot(ObjectArrayList<ItemStack> loot, LootContext context) {
        for (IGlobalLootModifier modifier : LOOT_MODIFIERS.getAllLootMods()) loot = modifier.apply(loot, context);
        return loot;
    }

    /**
     * Posts BlockEvent.BreakEvent, already cancelled when the game mode may not break blocks or the
     * held item refuses to (Item.canDestroyBlock); listeners may change that.
     */
    public static BlockEvent.BreakEvent fireBlockBreak(Level level, GameType gameType, ServerPlayer player, BlockPos pos, BlockState state) {
        ItemStack held = player.getMainHandItem();
        // Every restricted game mode refuses here, while NeoForge still lets adventure players
        // break what their held item allows.
        boolean refused = gameType.isBlockPlacingRestricted()
                || !held.isEmpty() && !held.getItem().canDestroyBlock(held, state, level, pos, player);
        // Built with no level, position, state or player, which NeoForge's BreakEvent carries.
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent();
        event.setCanceled(refused);
        return NeoForge.EVENT_BUS.post(event);
    }
}
