/*
 * Static helpers that read and write a gun's data components on an ItemStack: its charge state,
 * installed attachments and durability. Reads fall back to defaults from the gun definition when a
 * component is absent. Attachment queries merge built-in and installed attachments before magazine
 * level and capacity are derived from them. prepare sets quality and maximum durability, and wear,
 * isBroken and repair then work on the DAMAGE and MAX_DAMAGE components, gated by server config
 * switches.
 */
package de.ixvenia.b7arsenal.core.gun;

import de.ixvenia.b7arsenal.core.config.B7Config;
import de.ixvenia.b7arsenal.core.data.AttachmentDef;
import de.ixvenia.b7arsenal.core.data.Defs;
import de.ixvenia.b7arsenal.core.data.GunDef;
import de.ixvenia.b7arsenal.core.item.GunItem;
import de.ixvenia.b7arsenal.core.progression.Quality;
import de.ixvenia.b7arsenal.core.registry.B7Components;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** Чтение и запись данных оружейных стаков. */
public final class GunStacks {
    private GunStacks() {}

    public static boolean isGun(ItemStack stack) {
        return !stack.isEmpty() && stack.getItem() instanceof GunItem;
    }

    public static GunState state(ItemStack stack) {
        var state = stack.get(B7Components.GUN_STATE.get());
        if (state != null) {
            return state;
        }
        // Without a stored state, a gun with a definition starts empty in its first listed fire
        // mode, so def.fireModes must not be empty; a stack without a definition gets EMPTY.
        var def = Defs.gun(stack);
        return def == null
                ? GunState.EMPTY
                : GunState.EMPTY.withFireMode(def.fireModes.get(0));
    }

    public static void setState(ItemStack stack, GunState state) {
        stack.set(B7Components.GUN_STATE.get(), state);
    }

    public static GunAttachments attachments(ItemStack stack) {
        var attachments = stack.get(B7Components.ATTACHMENTS.get());
        return attachments == null ? GunAttachments.NONE : attachments;
    }

    /** Пустой набор удаляет компонент целиком. */
    public static void setAttachments(ItemStack stack, GunAttachments attachments) {
        if (attachments.isEmpty()) {
            stack.remove(B7Components.ATTACHMENTS.get());
        } else {
            stack.set(B7Components.ATTACHMENTS.get(), attachments);
        }
    }

    /** Итоговые приборы по гнёздам: установленное выигрывает у встроенного. */
    public static Map<AttachmentSlot, AttachmentDef> effectiveAttachments(ItemStack stack, GunDef def) {
        var out = new EnumMap<AttachmentSlot, AttachmentDef>(AttachmentSlot.class);
        // Built-in attachments go in first so that installed ones for the same slot overwrite
        // them. Ids that Defs.attachment cannot resolve are skipped, which leaves the built-in in
        // place when an installed id is unknown.
        def.builtin.forEach((slot, id) -> {
            var attachment = Defs.attachment(id);
            if (attachment != null) {
                out.put(slot, attachment);
            }
        });
        attachments(stack).slots().forEach((slot, id) -> {
            var attachment = Defs.attachment(id);
            if (attachment != null) {
                out.put(slot, attachment); // установленное выигрывает у встроенного
            }
        });
        return out;
    }

    /** Наибольший уровень магазина среди всех приборов. */
    public static int magLevel(ItemStack stack, GunDef def) {
        // Starts at 0, so a gun with no effective attachments reports magazine level 0.
        int level = 0;
        for (var attachment : effectiveAttachments(stack, def).values()) {
            level = Math.max(level, attachment.magLevel);
        }
        return level;
    }

    public static int capacity(ItemStack stack, GunDef def) {
        return def.capacity(magLevel(stack, def));
    }

    /** Полный магазин и патрон в патроннике, если он есть и перезарядка не из инвентаря. */
    public static ItemStack withFullMagazine(ItemStack stack) {
        var def = Defs.gun(stack);
        if (def != null) {
            // Mutates and returns the same stack; ammo is set to the capacity for the current
            // magazine level, and the fire mode is kept.
            setState(stack, state(stack)
                    .withAmmo(capacity(stack, def))
                    .withChambered(def.usesChamber() && def.reload.type() != GunDef.ReloadType.INVENTORY));
        }
        return stack;
    }

    /** Подготовка стака: качество и максимальная прочность по качеству, если они включены. */
    public static void prepare(ItemStack stack, RandomSource random) {
        var def = Defs.gun(stack);
        if (def == null) {
            return;
        }
        // Quality is handled first because, when quality is enabled, the durability maximum below
        // reads Quality.of(stack).
        if (B7Config.on(B7Config.SERVER.qualityEnabled, true)) {
            Quality.ensureStandalone(stack, random);
        }
        if (B7Config.on(B7Config.SERVER.durabilityEnabled, true)) {
            int newMax = def.durabilityFor(B7Config.on(B7Config.SERVER.qualityEnabled, true) ? Quality.of(stack) : def.defaultQuality);
            // Компоненты пишутся только при изменении максимума.
            var curMax = stack.get(DataComponents.MAX_DAMAGE);
            if (curMax == null || curMax != newMax) {
                int damage = stack.getOrDefault(DataComponents.DAMAGE, 0);
                // Example: 50 damage at max 100 moved to max 200 becomes round(50 × 2.0) = 100;
                // without a previous positive max the damage is kept and only clamped to the new
                // range.
                if (curMax != null && curMax > 0) {
                    // Сохраняем долю износа при смене максимума.
                    damage = Math.round(damage * ((float) newMax / curMax));
                }
                stack.set(DataComponents.MAX_DAMAGE, newMax);
                stack.set(DataComponents.DAMAGE, Mth.clamp(damage, 0, newMax));
            }
        }
    }

    /** Оружие сломано, когда износ достиг максимума. */
    public static boolean isBroken(ItemStack stack) {
        // With durability disabled nothing counts as broken, and a stack without a positive
        // maximum never breaks.
        if (!B7Config.on(B7Config.SERVER.durabilityEnabled, true)) {
            return false;
        }
        var max = stack.get(DataComponents.MAX_DAMAGE);
        return max != null
                && max > 0
                && stack.getOrDefault(DataComponents.DAMAGE, 0) >= max;
    }

    /** Добавить износ `wear`, не выше максимума. */
    public static void wear(ItemStack stack, int wear) {
        if (!B7Config.on(B7Config.SERVER.durabilityEnabled, true)) {
            return;
        }
        var max = stack.get(DataComponents.MAX_DAMAGE);
        if (max == null || max <= 0) {
            return;
        }
        // Damage is capped at max, so repeated wear leaves a broken gun at exactly max.
        stack.set(DataComponents.DAMAGE, Math.min(max, stack.getOrDefault(DataComponents.DAMAGE, 0) + wear));
    }

    /** Полный ремонт. */
    public static void repair(ItemStack stack) {
        // Stacks without MAX_DAMAGE are left untouched rather than gaining a DAMAGE component;
        // this check ignores the durability config.
        if (stack.has(DataComponents.MAX_DAMAGE)) {
            stack.set(DataComponents.DAMAGE, 0);
        }
    }

    public static @Nullable GunDef def(ItemStack stack) {
        return Defs.gun(stack);
    }
}
