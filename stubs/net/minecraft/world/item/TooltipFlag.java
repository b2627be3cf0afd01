// Stand-in for Minecraft's net.minecraft.world.item.TooltipFlag (plain, only what the mods call).
package net.minecraft.world.item;

/** How a tooltip is being shown. */
public interface TooltipFlag {
    boolean hasShiftDown();
}
