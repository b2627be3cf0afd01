// Stand-in for NeoForge's net.neoforged.neoforge.client.event.ComputeFovModifierEvent (plain, only what the mods call).
package net.neoforged.neoforge.client.event;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

/** The player's FOV factor (sprinting, speed effects); listeners may change it. */
public class ComputeFovModifierEvent extends Event {
    private float newFovModifier;

    /**
     * Player and original modifier are not kept, unlike NeoForge's getters.
     */
    public ComputeFovModifierEvent(Player player, float fovModifier) { this.newFovModifier = fovModifier; }

    public float getNewFovModifier() { return newFovModifier; }
    public void setNewFovModifier(float modifier) { newFovModifier = modifier; }
}
