/*
 * Slotless container menu for a workbench. The server side builds it with real level access. The
 * client builds it from the network buffer, which carries only the bench type, and gets
 * ContainerLevelAccess.NULL. Validity is checked against the bench block that matches the menu's
 * type.
 */
package de.ixvenia.b7arsenal.core.menu;

import de.ixvenia.b7arsenal.core.block.BenchType;
import de.ixvenia.b7arsenal.core.registry.B7Blocks;
import de.ixvenia.b7arsenal.core.registry.B7Menus;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;

/**
 * Workbench menu without slots: it carries the bench type, the player's inventory and the level
 * access; shift-clicking moves nothing.
 */
public class WorkbenchMenu extends AbstractContainerMenu {
    private final BenchType type;
    private final ContainerLevelAccess access;
    private final Inventory inventory;

    public WorkbenchMenu(int id, Inventory inventory, BenchType type, ContainerLevelAccess access) {
        super(B7Menus.WORKBENCH.get(), id);
        this.type = type;
        this.access = access;
        this.inventory = inventory;
    }

    public static WorkbenchMenu fromNetwork(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // Reads only the bench type enum, so the opening side must write exactly that. With NULL
        // access, vanilla's stillValid check evaluates to true on the client.
        return new WorkbenchMenu(id, inventory, buf.readEnum(BenchType.class), ContainerLevelAccess.NULL);
    }

    public BenchType type() {
        return type;
    }

    public Inventory inventory() {
        return inventory;
    }

    public ContainerLevelAccess access() {
        return access;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slot) {
        // The menu has no slots, so a shift-click always yields EMPTY, which ends the vanilla
        // quick-move loop at once.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Vanilla's check requires the block at the access position to still be this type's bench
        // and the player to be within reach; otherwise the menu closes.
        return stillValid(access, player, B7Blocks.bench(type).get());
    }
}
