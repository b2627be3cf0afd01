package de.ixvenia.b7arsenal.api.event;

import de.ixvenia.b7arsenal.core.data.BenchRecipe;

import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

import org.jspecify.annotations.Nullable;

/**
 * Crafting at a bench. Gate recipes via {@link Recipes}, veto single crafts via {@link CraftPre},
 * react via {@link CraftPost}.
 */
public final class BenchEvents {

    /**
     * Holder for the bench event types; never instantiated.
     */
    private BenchEvents() {}

    /**
     * The locked recipe map for a bench: recipe id -> denial message.
     */
    public static class Recipes extends Event {
        private final ServerPlayer player;
        private final String bench;
        /**
         * Held by reference, not copied. lock and unlock write into the map the poster passed in,
         * so the poster sees every listener's change after posting.
         */
        private final Map<Identifier, Component> locked;

        public Recipes(ServerPlayer player, String bench, Map<Identifier, Component> locked) {
            this.player = player;
            this.bench = bench;
            this.locked = locked;
        }

        public ServerPlayer player() { return player; }
        public String bench() { return bench; }
        public Map<Identifier, Component> locked() { return locked; }

        /** Lock this recipe with a denial message. */
        public void lock(Identifier recipe, Component message) { locked.put(recipe, message); }

        /**
         * Removes a lock set by an earlier listener; does nothing if the recipe is not locked.
         */
        public void unlock(Identifier recipe) { locked.remove(recipe); }
    }

    /** Before a craft executes. Cancel to refuse. */
    public static class CraftPre extends Event implements ICancellableEvent {
        private final ServerPlayer player;
        private final BenchRecipe recipe;
        /**
         * Stays null unless deny is called. Calling setCanceled(true) directly cancels with no
         * message.
         */
        private @Nullable Component denyMessage;

        public CraftPre(ServerPlayer player, BenchRecipe recipe) {
            this.player = player;
            this.recipe = recipe;
        }

        public ServerPlayer player() { return player; }
        public BenchRecipe recipe() { return recipe; }
        public @Nullable Component denyMessage() { return denyMessage; }

        /** Refuse the craft with a message and cancel the event. */
        public void deny(Component message) {
            // The message is set before cancelling, so a cancel made through deny always carries a
            // message.
            denyMessage = message;
            setCanceled(true);
        }
    }

    /** After a craft, with its result. */
    public static class CraftPost extends Event {
        private final ServerPlayer player;
        private final BenchRecipe recipe;
        /**
         * Mutable: setResult replaces the stack seen by later listeners and by whoever posted the
         * event.
         */
        private ItemStack result;

        public CraftPost(ServerPlayer player, BenchRecipe recipe, ItemStack result) {
            this.player = player;
            this.recipe = recipe;
            this.result = result;
        }

        public ServerPlayer player() { return player; }
        public BenchRecipe recipe() { return recipe; }
        public ItemStack result() { return result; }

        public void setResult(ItemStack stack) { result = stack; }
    }
}
