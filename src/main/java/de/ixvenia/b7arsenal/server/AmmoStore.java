package de.ixvenia.b7arsenal.server;

import de.ixvenia.b7arsenal.core.config.B7Config;
import de.ixvenia.b7arsenal.core.data.GunDef;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Server-side ammo access, counted by the gun's exact ammo item in the real inventory. */
public final class AmmoStore {
    private AmmoStore() {}

    /**
     * Infinite ammo when the gun's reload settings say so, when ammo consumption is switched off in
     * the server config, or for creative players if the creative-infinite-ammo option
     * ({@link ServerGameplayConfig#INSTANCE}) is not switched off.
     */
    public static boolean infinite(Player player, GunDef def) {
        // The gun's own setting wins first, then the server switch. The creative rule is checked
        // last.
        if (def.reload.infinite()) return true;
        if (!B7Config.on(B7Config.SERVER.consumeAmmo, true)) return true;
        return player.getAbilities().instabuild
                && B7Config.on(ServerGameplayConfig.INSTANCE.creativeInfiniteAmmo, true);
    }

    // ---- inventory scan ----

    private static boolean is(ItemStack stack, Identifier ammo) {
        return !stack.isEmpty()
                && BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(ammo);
    }

    /**
     * Sums every slot the inventory reports, matching only the exact ammo item id.
     */
    public static int count(Player player, Identifier ammo) {
        Inventory inv = player.getInventory();
        int sum = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (is(stack, ammo)) sum += stack.getCount();
        }
        return sum;
    }

    public static int available(Player player, GunDef def) {
        // MAX_VALUE is a sentinel for "unlimited", so callers must not add to it.
        return infinite(player, def) ? Integer.MAX_VALUE : count(player, def.ammo);
    }

    public static int take(Player player, Identifier ammo, int amount) {
        if (amount <= 0) return 0;
        Inventory inv = player.getInventory();
        int left = amount;
        // Drains slots in index order and stops as soon as the request is met.
        for (int i = 0; i < inv.getContainerSize() && left > 0; i++) {
            ItemStack stack = inv.getItem(i);
            if (!is(stack, ammo)) continue;
            int consume = Math.min(left, stack.getCount());
            stack.shrink(consume);
            // Emptied slots are reset to the shared EMPTY stack.
            if (stack.isEmpty()) inv.setItem(i, ItemStack.EMPTY);
            left -= consume;
        }
        // The inventory is only marked changed if at least one item was removed.
        if (left != amount) inv.setChanged();
        // This can be less than requested. For example, asking for 30 with 12 rounds held removes
        // 12 and returns 12.
        return amount - left;
    }

    /** Takes the ammo from the inventory unless the infinite rule applies, then the full amount counts as taken. */
    public static int takeFor(Player player, GunDef def, int amount) {
        if (amount <= 0) return 0;
        // When infinite, the full amount counts as taken and the inventory is untouched.
        return infinite(player, def) ? amount : take(player, def.ammo, amount);
    }

    /** Give ammo items, spilling whatever does not fit onto the ground. */
    public static void give(Player player, Identifier ammo, int amount) {
        Item item = BuiltInRegistries.ITEM.getValue(ammo);
        // unknown ammo id -> getValue yields AIR, never null; there is nothing to give then
        if (item == Items.AIR || amount <= 0) return;
        // The floor of 1 keeps the loop finite even if an item reports a max stack size of 0.
        int maxStack = Math.max(1, new ItemStack(item).getMaxStackSize());
        while (amount > 0) {
            // Splits into full stacks. For example, 100 rounds with a max of 64 gives 64, then 36.
            int n = Math.min(maxStack, amount);
            ItemStack stack = new ItemStack(item, n);
            // When add fails, the stack is dropped at the player.
            if (!player.getInventory().add(stack)) player.drop(stack, false, Prediction.SERVER_ONLY);
            amount -= n;
        }
    }
}
