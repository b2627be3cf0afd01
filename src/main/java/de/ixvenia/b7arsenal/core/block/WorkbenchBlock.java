/*
 * Makes a block that, when used with an empty hand, opens a workbench menu for the bench type
 * fixed at construction. The server builds the menu with a level-access handle for the clicked
 * position and writes the bench type into the open packet so the client can build the matching
 * menu.
 */
package de.ixvenia.b7arsenal.core.block;

import de.ixvenia.b7arsenal.core.menu.WorkbenchMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** A workbench block; using it opens the {@link WorkbenchMenu} of its bench type. */
public class WorkbenchBlock extends Block {
    /**
     * Fixed per block instance; every opened menu gets it, and it is sent to the client as an
     * enum.
     */
    private final BenchType type;

    public WorkbenchBlock(BenchType type, Properties properties) {
        super(properties);
        this.type = type;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Only the server opens the menu; the client builds its copy from the bench type written
        // here (WorkbenchMenu.fromNetwork reads it back).
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.openMenu(new SimpleMenuProvider(
                    (id, inventory, p) -> new WorkbenchMenu(id, inventory, type, ContainerLevelAccess.create(level, pos)),
                    getName()), buf -> buf.writeEnum(type));
        }
        // Returned on both sides, so the client also treats the use as handled.
        return InteractionResult.SUCCESS;
    }
}
