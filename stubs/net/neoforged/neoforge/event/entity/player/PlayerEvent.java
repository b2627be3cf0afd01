// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.player.PlayerEvent (plain, only what the mods call).
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.living.LivingEvent;

/** An event about a player. */
public abstract class PlayerEvent extends LivingEvent {
    protected PlayerEvent(Player player) { super(player); }

    @Override
    public Player getEntity() { return (Player) super.getEntity(); }

    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(Player player) { super(player); }
    }

    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(Player player) { super(player); }
    }

    public static class PlayerChangedDimensionEvent extends PlayerEvent {
        public PlayerChangedDimensionEvent(Player player) { super(player); }
    }

    public static class PlayerRespawnEvent extends PlayerEvent {
        public PlayerRespawnEvent(Player player) { super(player); }
    }

    /** A player took a crafted item out of a crafting container. */
    public static class ItemCraftedEvent extends PlayerEvent {
        /**
         * The crafted stack and the container are ignored here; NeoForge's event keeps them for
         * getCrafting() and getInventory().
         */
        public ItemCraftedEvent(Player player, ItemStack crafting, Container inventory) { super(player); }
    }
}
