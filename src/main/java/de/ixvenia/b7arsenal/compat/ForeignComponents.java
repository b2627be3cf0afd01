package de.ixvenia.b7arsenal.compat;

import de.ixvenia.b7arsenal.core.B7;
import de.ixvenia.dtccore.port201.DataComponentType;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

import org.jspecify.annotations.Nullable;

/**
 * Components Arsenal reads but does not own, from {@code b7_core} and
 * {@code b7_survival}. This resolver is the single bridge to those mods.
 *
 * <p>Bridge rule: the {@code de.ixvenia.dtccore.*} / {@code com.dtc.survival.*}
 * classes are touched ONLY inside the nested classes below, and {@link #type}
 * only enters a bridge after ModList reports the matching mod as loaded. With
 * either mod absent, its bridge class is never used.
 */
public final class ForeignComponents {

    private ForeignComponents() {}

    /**
     * Resolves a foreign component. {@code null} when its mod is absent, or - logged
     * once per id - when the mod is loaded but does not know the component.
     */
    @Nullable
    public static Object type(ResourceLocation id) {
        // each bridge is only entered once its mod is known to be loaded
        Object type;
        // Only the two supported mod ids reach a bridge, and a bridge is entered only after
        // ModList reports its mod as loaded.
        switch (id.m_135827_()) {
            case "b7_core" -> type = ModList.get().isLoaded("b7_core") ? Core.byId(id) : MISSING_MOD;
            case "b7_survival" -> type = ModList.get().isLoaded("b7_survival") ? Survival.byId(id) : MISSING_MOD;
            // every other namespace is outside this class's scope
            default -> type = MISSING_MOD;
        }
        // The MISSING_MOD sentinel separates "mod absent" (silent null) from "mod loaded but
        // component unknown" (logged null).
        if (type == MISSING_MOD) return null;
        // The concurrent set's add returns false for an id already seen, so each unknown id is
        // logged once even with many callers.
        if (type == null && WARNED.add(id)) {
            B7.LOG.error("[B7 Arsenal] {} is loaded but has no port201 component {} - treated as not set", id.m_135827_(), id);
        }
        return type;
    }

    /** the component value, or {@code null}. Raw because the bridged types belong to other mods. */
    @Nullable
    public static Object get(@Nullable Object type, ItemStack stack) {
        if (type == null || stack.m_41619_()) return null;
        // The type is expected to come from type(); anything not in the dtccore package is routed
        // to the survival bridge.
        return isCore(type) ? Core.get(type, stack) : Survival.get(type, stack);
    }

    public static boolean set(@Nullable Object type, ItemStack stack, Object value) {
        if (type == null || stack.m_41619_()) return false;
        try {
            // Failures in the foreign set, including a rejected cast, are caught below and turned
            // into false.
            if (isCore(type)) Core.set(type, stack, value);
            else Survival.set(type, stack, value);
            return true;
        } catch (RuntimeException e) {
            // a foreign codec rejecting the value is logged and reported as a failed write
            B7.LOG.error("[B7 Arsenal] could not write foreign component {}: {}", type, e.toString());
            return false;
        }
    }

    /**
     * Compared only by identity and never returned to callers.
     */
    private static final Object MISSING_MOD = new Object();

    private static final Set<ResourceLocation> WARNED = ConcurrentHashMap.newKeySet();

    /** routes without touching either bridge class, so callers stay mod-agnostic. */
    private static boolean isCore(Object type) {
        // Checks the class name instead of instanceof, so this class never references the dtccore
        // type itself.
        return type.getClass().getName().startsWith("de.ixvenia.dtccore.");
    }

    /** Bridge scope: every reference to {@code DataComponentType} lives in here. */
    private static final class Core {
        @Nullable private static Object byId(ResourceLocation id) { return DataComponentType.byId(id); }

        @Nullable private static Object get(Object type, ItemStack stack) {
            return ((DataComponentType<?>) type).get(stack);
        }

        private static void set(Object type, ItemStack stack, Object value) {
            ((DataComponentType<Object>) type).set(stack, value);
        }
    }

    /** Bridge scope: every reference to b7_survival lives in here. */
    private static final class Survival {
        @Nullable private static Object byId(ResourceLocation id) {
            return com.dtc.survival.port201.DataComponentType.byId(id);
        }

        @Nullable private static Object get(Object type, ItemStack stack) {
            return ((com.dtc.survival.port201.DataComponentType<?>) type).get(stack);
        }

        private static void set(Object type, ItemStack stack, Object value) {
            ((com.dtc.survival.port201.DataComponentType<Object>) type).set(stack, value);
        }
    }
}
