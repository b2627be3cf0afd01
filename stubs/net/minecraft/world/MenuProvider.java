// Stand-in for Minecraft's net.minecraft.world.MenuProvider (plain, only what the mods call).
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

/** Makes the server side of a menu, and names its screen. */
public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
