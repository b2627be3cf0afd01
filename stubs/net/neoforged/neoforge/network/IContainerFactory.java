// Stand-in for NeoForge's net.neoforged.neoforge.network.IContainerFactory (plain, only what the mods call).
package net.neoforged.neoforge.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** Builds a menu on the client from the extra data written when the server opened it. */
@FunctionalInterface
public interface IContainerFactory<T extends AbstractContainerMenu> {
    /**
     * NeoForge's interface also extends MenuType.MenuSupplier; this stub does not.
     */
    T create(int containerId, Inventory inventory, RegistryFriendlyByteBuf data);
}
