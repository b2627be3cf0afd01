// Stand-in for Minecraft's net.minecraft.world.inventory.InventoryMenu (plain: the menu a player has when no screen is open).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The player's own inventory menu. */
public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu() { super(null, 0); }

    /**
     * This moves nothing here; Minecraft's moves the stack between its slots.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int slot) { return ItemStack.EMPTY; }

    @Override
    public boolean stillValid(Player player) { return true; }
}
