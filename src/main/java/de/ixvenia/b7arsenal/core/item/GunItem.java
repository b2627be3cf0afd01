/*
 * Implements the gun item: vanilla use, the use animation and re-equip bobbing are suppressed, and
 * breaking blocks is allowed only while a shot impact is flagged on the current thread. On the
 * server, the stack is prepared through GunStacks.prepare when it is crafted and periodically
 * while it sits in an inventory. The tooltip combines the gun definition, the computed GunStats
 * and the GunState stored on the stack. It shows ammo, damage, fire rate, fire modes, quality and
 * durability, and with shift held it adds knowledge, skill family, weight and fitted attachments.
 */
package de.ixvenia.b7arsenal.core.item;

import de.ixvenia.b7arsenal.core.data.AttachmentDef;
import de.ixvenia.b7arsenal.core.data.Defs;
import de.ixvenia.b7arsenal.core.data.GunDef;
import de.ixvenia.b7arsenal.core.gun.FireMode;
import de.ixvenia.b7arsenal.core.gun.GunStacks;
import de.ixvenia.b7arsenal.core.gun.GunState;
import de.ixvenia.b7arsenal.core.gun.GunStats;
import de.ixvenia.b7arsenal.core.progression.Quality;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** Every gun. The Item only reads its {@link GunDef}. */
public class GunItem extends Item {
    public GunItem(Properties properties) {
        super(properties);
    }

    /**
     * Returns null when the stack has no gun definition; appendHoverText then adds nothing.
     */
    public @Nullable GunDef def(ItemStack stack) {
        return Defs.gun(stack);
    }

    /** Vanilla item use is disabled for guns. */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** Guns show no use animation. */
    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.NONE;
    }

    // Blocks may only be destroyed with a gun while a shot impact is being
    // processed (between beginImpact and endImpact on the same thread).
    private static final ThreadLocal<Boolean> IMPACT =
            ThreadLocal.withInitial(() -> Boolean.FALSE);
    /**
     * Without a matching endImpact the flag stays TRUE for that thread, so later canDestroyBlock
     * calls on the same thread would still allow breaking.
     */
    public static void beginImpact() { IMPACT.set(Boolean.TRUE); }
    public static void endImpact() { IMPACT.set(Boolean.FALSE); }
    @Override
    public boolean canDestroyBlock(ItemStack stack, BlockState state, Level level, BlockPos pos,
            LivingEntity miner) {
        // Reads the calling thread's flag, so ordinary mining with a gun is refused while block
        // hits during an impact on the same thread go through.
        return IMPACT.get();
    }

    @Override
    public boolean onEntitySwing(ItemStack stack, LivingEntity entity, InteractionHand hand) {
        // Returning true cancels further swing processing for an entity holding a gun.
        return true;
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Only re-equip on actual slot/item change. Vanilla otherwise compares
        // the DataComponentPatch, which our frequent stack updates (ammo,
        // durability) change → constant re-equip animation while firing.
        return slotChanged || oldStack.getItem() != newStack.getItem();
    }

    /** Only damageable when the stack carries a max-damage component. */
    @Override
    public boolean isDamageable(ItemStack stack) {
        return stack.has(DataComponents.MAX_DAMAGE);
    }

    /** Prepares the stack about once per second, staggered by the holder's id. */
    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity holder, @Nullable EquipmentSlot slot) {
        // With holder id 7, the sum is a multiple of 20 at game times 13, 33, 53 and so on, so
        // holders with different ids are prepared on different ticks.
        if (((level.getGameTime() + holder.getId()) % 20L) == 0L) {
            GunStacks.prepare(stack, level.getRandom());
        }
    }

    @Override
    public void onCraftedBy(ItemStack stack, Player player) {
        // Preparation runs only on the server; the client skips it.
        if (!player.level().isClientSide()) {
            GunStacks.prepare(stack, player.getRandom());
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> tooltip, TooltipFlag flag) {
        GunDef def = def(stack);
        if (def == null) return;
        // Stats may be null. Capacity then falls back to the definition's magazine size, and the
        // damage and fire-rate lines are omitted.
        GunStats stats = GunStats.of(stack, null);
        GunState state = GunStacks.state(stack);

        tooltip.accept(Component.translatable(getDescriptionId() + ".desc").withStyle(ChatFormatting.GRAY));

        tooltip.accept(Component.translatable("tooltip.b7_arsenal.ammo_in_gun",
                        state.totalRounds(), stats == null ? def.magazine : stats.capacity)
                .withStyle(ChatFormatting.YELLOW));

        // Which ammo it uses — looked up in the item registry by the gun's ammo id.
        Item ammo = BuiltInRegistries.ITEM.getOptional(def.ammo).orElse(null);
        if (ammo != null) {
            tooltip.accept(Component.translatable("tooltip.b7_arsenal.ammo_type",
                            Component.translatable(ammo.getDescriptionId()))
                    .withStyle(ChatFormatting.GRAY));
        }

        if (stats != null) {
            // For multi-pellet guns, near damage is split per pellet, e.g. near damage 48 over 8
            // pellets shows 6 with a count of 8.
            tooltip.accept(stats.pellets > 1
                    ? Component.translatable("tooltip.b7_arsenal.damage_pellets",
                            fmt(stats.nearDamage / stats.pellets), stats.pellets).withStyle(ChatFormatting.GRAY)
                    : Component.translatable("tooltip.b7_arsenal.damage", fmt(stats.nearDamage)).withStyle(ChatFormatting.GRAY));
            // Rounds per minute are rounded to a whole number.
            tooltip.accept(Component.translatable("tooltip.b7_arsenal.rpm",
                    Math.round(stats.rpm)).withStyle(ChatFormatting.GRAY));
        }

        // Fire modes: the modes the gun supports are written out, the selected
        // one is white, the rest are dark.
        MutableComponent modes = Component.empty();
        for (int i = 0; i < def.fireModes.size(); i++) {
            FireMode mode = def.fireModes.get(i);
            if (i > 0) modes.append(" / ");
            // The selected mode is matched by identity, so if the state holds a mode the
            // definition lacks, every entry is dark.
            modes.append(Component.translatable(mode.translationKey())
                    .withStyle(mode == state.fireMode()
                            ? ChatFormatting.WHITE : ChatFormatting.DARK_GRAY));
        }
        tooltip.accept(Component.translatable("tooltip.b7_arsenal.fire_modes", modes)
                .withStyle(ChatFormatting.GRAY));

        // Quality — only shown when it is not managed by DTC.
        if (Quality.assigned(stack) && !Quality.dtcManaged()) {
            tooltip.accept(Component.translatable("tooltip.b7_arsenal.quality", Quality.of(stack))
                    .withStyle(ChatFormatting.AQUA));
        }
        // Remaining durability, or a broken notice.
        if (stack.has(DataComponents.MAX_DAMAGE)) {
            // Missing components count as 0, so max 500 with damage 120 gives 380 of 500. A broken
            // stack shows the broken notice instead of numbers.
            int max = stack.getOrDefault(DataComponents.MAX_DAMAGE, 0);
            int left = max - stack.getOrDefault(DataComponents.DAMAGE, 0);
            tooltip.accept(GunStacks.isBroken(stack)
                    ? Component.translatable("tooltip.b7_arsenal.broken").withStyle(ChatFormatting.RED)
                    : Component.translatable("tooltip.b7_arsenal.durability", left, max)
                            .withStyle(ChatFormatting.DARK_GREEN));
        }

        // Details behind the shift key: required knowledge, skill family,
        // weight and fitted attachments.
        if (flag.hasShiftDown()) {
            // Knowledge is optional, and guns without it skip this line.
            if (def.knowledge != null) {
                tooltip.accept(Component.translatable("tooltip.b7_arsenal.knowledge",
                                Component.translatable("b7_arsenal.series." + def.knowledge.series()),
                                def.knowledge.level())
                        .withStyle(ChatFormatting.DARK_AQUA));
            }
            tooltip.accept(Component.translatable("tooltip.b7_arsenal.skill_family",
                            Component.translatable(def.skillFamily.translationKey()))
                    .withStyle(ChatFormatting.DARK_AQUA));
            if (stats != null) {
                tooltip.accept(Component.translatable("tooltip.b7_arsenal.weight", fmt(stats.weight))
                        .withStyle(ChatFormatting.DARK_GRAY));
            }
            GunStacks.attachments(stack).slots().forEach((slot, id) -> {
                AttachmentDef adef = Defs.attachment(id);
                Item item = BuiltInRegistries.ITEM.getOptional(id).orElse(null);
                // Attachments whose definition or registry item cannot be resolved are skipped
                // instead of listed.
                if (adef == null || item == null) return;
                tooltip.accept(Component.translatable("tooltip.b7_arsenal.attachment",
                                Component.translatable(slot.translationKey()),
                                Component.translatable(item.getDescriptionId()))
                        .withStyle(ChatFormatting.BLUE));
            });
        } else {
            tooltip.accept(Component.translatable("tooltip.b7_arsenal.shift_more")
                    .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        }
    }

    /** Tooltip number format: whole numbers without decimals, otherwise one decimal place. */
    static String fmt(float v) {
        // Values within 0.05 of a whole number print as integers, e.g. 2.97 gives "3", while 2.5
        // gives "2.5". The root locale keeps the decimal separator a dot.
        return Math.abs(v - Math.round(v)) < 0.05f
                ? Integer.toString(Math.round(v)) : String.format(Locale.ROOT, "%.1f", v);
    }
}
