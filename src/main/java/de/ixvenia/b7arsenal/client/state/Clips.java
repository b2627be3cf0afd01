package de.ixvenia.b7arsenal.client.state;

import de.ixvenia.b7arsenal.client.anim.GunAnimator;
import de.ixvenia.b7arsenal.core.data.GunDef;
import de.ixvenia.b7arsenal.core.net.GunActionS2C;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Which animator clip plays for a given action on a given gun. Assignments are sets of
 * candidates resolved against what the gun has registered: the first one that exists wins.
 *
 * Pure and client-safe: consumers ask "which clip for this gun, in this state" instead of
 * hardcoding fallback chains inline.
 */
public final class Clips {

    // -- canonical clip names (the animator vocabulary) --
    public static final String IDLE = "idle";
    public static final String DRAW = "draw";
    public static final String HOLSTER = "holster";
    public static final String SHOOT = "shoot";
    public static final String SHOOT_LAST = "shoot_last";
    public static final String INSPECT = "inspect";
    public static final String INSPECT_EMPTY = "inspect_empty";
    public static final String RELOAD = "reload";
    public static final String RELOAD_EMPTY = "reload_empty";
    public static final String RELOAD_START = "reload_start";
    public static final String RELOAD_START_EMPTY = "reload_start_empty";
    public static final String RELOAD_LOOP = "reload_loop";
    public static final String RELOAD_END = "reload_end";
    public static final String RELOAD_CLIP = "reload_clip";
    public static final String BOLT = "bolt";
    public static final String FIRE_SELECT = "fire_select";
    public static final String MELEE = "melee";
    public static final String SPRINT = "sprint";

    private Clips() {}

    /** Registration key of the held item. */
    public static Identifier gunId(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    /**
     * The clip to play for an action: the first candidate this gun actually has, else the first
     * candidate.
     */
    public static String pick(ItemStack stack, String... candidates) {
        if (stack.isEmpty()) {
            // Callers must pass at least one candidate, since both fallbacks read candidates[0].
            // An empty hand skips the registry lookup entirely.
            return candidates[0];
        }
        Identifier id = gunId(stack);
        for (String name : candidates) {
            if (GunAnimator.has(id, name)) {
                return name;
            }
        }
        // When the gun has none of the candidates, the first (preferred) name is still returned,
        // so callers never receive null from pick.
        return candidates[0];
    }

    /** The reload-start clip of a gun's reload style, or null for INVENTORY (nothing animates on the weapon). */
    public static @Nullable String reloadStart(ItemStack stack, GunDef def, boolean dry) {
        return switch (def.reload.type()) {
            // The dry flag only sets the preference order. A dry reload on a gun without
            // reload_empty plays reload, and a tactical reload on a gun with only reload_empty
            // plays that.
            case MAGAZINE -> dry ? pick(stack, RELOAD_EMPTY, RELOAD) : pick(stack, RELOAD, RELOAD_EMPTY);
            case TUBE, CLIP -> dry
                    ? pick(stack, RELOAD_START_EMPTY, RELOAD_START)
                    : pick(stack, RELOAD_START, RELOAD_START_EMPTY);
            case INVENTORY -> null;
        };
    }

    /**
     * The clip a freshly received server action should play, or null where the action plays none.
     * An empty gun resolves inspect to its _empty variant when the gun has one.
     */
    public static @Nullable String forAction(ItemStack stack, @Nullable GunDef def, int action, boolean dry) {
        if (def == null) {
            return null;
        }
        return switch (action) {
            // Actions 0 and 1 pick the dry branch themselves and ignore the dry argument.
            case GunActionS2C.RELOAD_START -> reloadStart(stack, def, false);
            case GunActionS2C.RELOAD_START_EMPTY -> reloadStart(stack, def, true);
            case GunActionS2C.RELOAD_END ->
                def.reload.type() == GunDef.ReloadType.MAGAZINE ? null : RELOAD_END;
            case GunActionS2C.BOLT -> BOLT;
            case GunActionS2C.DRAW -> DRAW;
            // Only the dry case checks what the gun registered; a loaded gun always gets plain
            // inspect.
            case GunActionS2C.INSPECT -> dry ? pick(stack, INSPECT_EMPTY, INSPECT) : INSPECT;
            case GunActionS2C.MELEE -> MELEE;
            case GunActionS2C.FIRE_MODE -> FIRE_SELECT;
            case GunActionS2C.TUBE_LOOP -> RELOAD_LOOP;
            case GunActionS2C.CLIP_LOAD -> RELOAD_CLIP;
            // Actions 2, 4, 10 and any unknown code play nothing through this method.
            default -> null;
        };
    }
}
