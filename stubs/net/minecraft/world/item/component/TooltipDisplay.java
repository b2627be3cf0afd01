// Stand-in for Minecraft's net.minecraft.world.item.component.TooltipDisplay (a type only: nothing is hidden).
package net.minecraft.world.item.component;

/** Which tooltip parts an item hides; the stand-in hides none. */
public final class TooltipDisplay {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay();
}
