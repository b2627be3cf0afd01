package de.ixvenia.b7arsenal.core.progression;

import de.ixvenia.b7arsenal.core.B7;
import de.ixvenia.b7arsenal.core.data.Defs;
import de.ixvenia.b7arsenal.core.data.GunDef;
import de.ixvenia.b7arsenal.core.registry.B7Components;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * The item tier, from 1 to 6.
 *
 * <p>Registered resolvers are asked first, then the DTC components, then our own component.
 */
public final class Quality {

    /**
     * The DTC equipment-quality component ({@code b7_survival}).
     */
    public static final Identifier DTC_EQUIPMENT_QUALITY = Identifier.fromNamespaceAndPath(
            "b7_survival", "equipment_quality");

    /**
     * The DTC tool-tier component ({@code b7_core}).
     */
    public static final Identifier DTC_TOOL_TIER =
            Identifier.fromNamespaceAndPath("b7_core", "tool_tier");

    /**
     * Weights for tiers 1 to 6 when rolling.
     */
    public static final int[] ROLL_WEIGHTS = {35, 25, 18, 12, 7, 3};

    /**
     * The list is kept sorted by descending priority on every registration, so of() can simply
     * iterate it in order.
     */
    private static final List<Entry> RESOLVERS = new CopyOnWriteArrayList<>();

    /**
     * These fields are resolved on first use. Null means no component type is registered under
     * that id.
     */
    private static volatile DataComponentType<?> dtcQuality;
    private static volatile DataComponentType<?> dtcTier;
    private static volatile boolean looked;

    private Quality() {
    }

    /**
     * A higher priority is asked first.
     */
    public static void registerResolver(Resolver resolver, int priority) {
        RESOLVERS.add(new Entry(resolver, priority));
        // The list is re-sorted after each add. The stable sort keeps equal priorities in
        // registration order.
        RESOLVERS.sort(Comparator.comparingInt(Entry::priority).reversed());
    }

    private static void lookup() {
        // After the first lookup the result is fixed, so a component type registered later is not
        // seen. looked is written last, so a thread that sees it true also sees both types.
        if (looked) return;
        dtcQuality = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(DTC_EQUIPMENT_QUALITY);
        dtcTier = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(DTC_TOOL_TIER);
        looked = true;
    }

    /**
     * Whether any DTC component type is registered.
     */
    public static boolean dtcManaged() {
        lookup();
        return dtcTier != null || dtcQuality != null;
    }

    private static int foreign(@Nullable DataComponentType<?> type, ItemStack stack) {
        if (type == null) return 0;
        Object value = stack.get(type);
        // Only a positive Integer counts as a tier. Any other value type, zero or a negative value
        // reads as no tier.
        return value instanceof Integer q && q > 0 ? B7.clampQuality(q) : 0;
    }

    /**
     * The tier of a stack: resolvers, then DTC components, then our own component, then the gun's default.
     */
    public static int of(ItemStack stack) {
        for (Entry e : RESOLVERS) {
            try {
                int q = e.resolver.quality(stack);
                // A resolver that returns 0 or less, or that throws, passes the question on to the
                // next resolver.
                if (q > 0) return B7.clampQuality(q);
            } catch (RuntimeException ignored) {
            }
        }
        lookup();
        // DTC's equipment quality first, then its tool tier.
        int dt = foreign(dtcQuality, stack);
        if (dt > 0) return dt;
        int tt = foreign(dtcTier, stack);
        if (tt > 0) return tt;
        Integer own = stack.get(B7Components.QUALITY.get());
        if (own != null && own > 0) return B7.clampQuality(own);
        GunDef def = Defs.gun(stack);
        // A stack that is not a gun and carries no tier gets tier 1.
        return def != null ? B7.clampQuality(def.defaultQuality) : 1;
    }

    /**
     * Assigns a crafted tier to both our component and DTC's equipment quality. Only done when DTC's
     * component is present and the tier is within 1 to 6.
     *
     * @return {@code true} when the tier was set.
     */
    public static boolean assignCrafted(ItemStack stack, int quality) {
        lookup();
        // Out-of-range tiers are rejected rather than clamped, and nothing is written when DTC's
        // equipment component is absent.
        if (dtcQuality == null || quality < 1 || quality > 6) return false;
        stack.set(B7Components.QUALITY.get(), quality);
        // This is a raw cast because the looked-up type is wildcard-typed. The value written is an
        // Integer.
        stack.set((DataComponentType) dtcQuality, quality);
        return true;
    }

    /**
     * Whether this stack already carries a tier, DTC's or ours.
     */
    public static boolean assigned(ItemStack stack) {
        lookup();
        return foreign(dtcQuality, stack) > 0
                || foreign(dtcTier, stack) > 0
                || stack.has(B7Components.QUALITY.get());
    }

    /**
     * Rolls a standard tier.
     */
    public static int roll(RandomSource random) {
        int total = 0;
        for (int w : ROLL_WEIGHTS) total += w;
        // The weights total 100: rolls 0-34 give tier 1, 35-59 give 2, 60-77 give 3, 78-89 give 4,
        // 90-96 give 5 and 97-99 give 6.
        int roll = random.nextInt(total);
        for (int i = 0; i < ROLL_WEIGHTS.length; i++) {
            roll -= ROLL_WEIGHTS[i];
            if (roll < 0) return i + 1;
        }
        return 1;
    }

    private record Entry(Resolver resolver, int priority) {
    }

    /**
     * Reads out the tier of the stack it is given.
     *
     * <p>Returns {@code 0} if it knows nothing; the next resolver is then asked.
     */
    @FunctionalInterface
    public interface Resolver {
        int quality(ItemStack stack);
    }

    /**
     * Rolls our own tier when no DTC component is registered and the stack has no tier yet.
     */
    public static void ensureStandalone(ItemStack stack, RandomSource random) {
        // This is skipped whenever any DTC type is registered, even for a stack that carries no
        // tier at all.
        if (dtcManaged() || assigned(stack)) return;
        stack.set(B7Components.QUALITY.get(), roll(random));
    }
}
