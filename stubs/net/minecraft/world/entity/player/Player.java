// Stand-in for Minecraft's net.minecraft.world.entity.player.Player (plain: inventory with a selected slot, abilities, menus; only what the mods call).
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.util.Prediction;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * A player. Its hands are inventory slots (the selected hotbar slot and the offhand). Its box and eye
 * height follow the pose: standing 1.8/1.62, crouching 1.5/1.27, swimming (prone) 0.6/0.4.
 * tick() posts PlayerTickEvent.Pre and .Post around the living tick and the inventory tick.
 */
public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    public AbstractContainerMenu containerMenu = inventoryMenu;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
    }

    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public String getScoreboardName() { return name; }

    public abstract boolean isCreative();

    public boolean hasInfiniteMaterials() { return abilities.instabuild; }
    public boolean mayBuild() { return abilities.mayBuild; }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return inventory.getItem(hand == InteractionHand.MAIN_HAND ? inventory.getSelectedSlot() : Inventory.SLOT_OFFHAND);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(hand == InteractionHand.MAIN_HAND ? inventory.getSelectedSlot() : Inventory.SLOT_OFFHAND, stack);
    }

    @Override
    public Pose getPose() {
        Pose forced = getForcedPose();
        return forced != null ? forced : isShiftKeyDown() ? Pose.CROUCHING : Pose.STANDING;
    }

    @Override
    public float getBbHeight() {
        return switch (getPose()) {
            case STANDING -> 1.8f;
            case CROUCHING -> 1.5f;
            case SWIMMING -> 0.6f;
        };
    }

    @Override
    public float getEyeHeight() {
        return switch (getPose()) {
            case STANDING -> 1.62f;
            case CROUCHING -> 1.27f;
            case SWIMMING -> 0.4f;
        };
    }

    /** A message above the hotbar. */
    public void sendOverlayMessage(Component message) { }

    /** Drops the stack into the world at the player's eyes. */
    public @Nullable ItemEntity drop(ItemStack stack, boolean throwRandomly, Prediction prediction) {
        if (stack.isEmpty()) return null;
        ItemEntity entity = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        level().addFreshEntity(entity);
        return entity;
    }

    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        inventory.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }
}
