package de.ixvenia.b7arsenal.core.registry;

import de.ixvenia.b7arsenal.core.B7;
import de.ixvenia.b7arsenal.core.block.BenchType;
import de.ixvenia.b7arsenal.core.content.GeneratedContent;
import de.ixvenia.b7arsenal.core.gun.GunStacks;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Creative tabs. Order: one gallery per gun family, then Ammo, Attachments, and finally one
 * Tools tab with the workbenches, repair kit, and the manuals.
 */
public final class B7Tabs {
    /**
     * Must stay above the static block, which registers the gallery tabs into it during class
     * initialization.
     */
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(
            Registries.CREATIVE_MODE_TAB, "b7_arsenal");

    /** One gallery tab per gun family; {@code [tab, icon gun id]} in family order. */
    private static final String[][] GUN_TABS = {
            {"pistol", "kessler_kp9"},
            {"revolver", "basilisk_357"},
            {"smg", "halden_mk5"},
            {"rifle", "ostwerk_or7"},
            {"shotgun", "ridgeway_pump87"},
            {"sniper", "ridgeway_r700"},
            {"mg", "nordvik_nl5"},
            {"launcher", "ostwerk_rk7"},
    };

    /** The per-family gallery tabs, in {@link #GUN_TABS} order. */
    public static final List<Supplier<CreativeModeTab>> GUN_TAB_LIST = new ArrayList<>();

    static {
        // Chains the galleries so each tab is placed after the one registered before it. The first
        // (pistol) gets no predecessor.
        String previous = null;
        for (String[] t : GUN_TABS) {
            final String name = t[0], gun = t[1];
            // Copied into a final local so the deferred builder lambda captures this iteration's
            // predecessor.
            final String before = previous;
            GUN_TAB_LIST.add(TABS.register(name, () -> {
                CreativeModeTab.Builder b = CreativeModeTab.builder()
                        .title(Component.translatable("itemGroup.b7_arsenal." + name))
                        .icon(() -> first(B7Items.guns().get(gun)))
                        .displayItems((params, out) -> {
                            // guns in content order
                            for (var gunEntry : GeneratedContent.GUNS) {
                                // A gun whose category matches no gallery name, and that is not a
                                // revolver, shows up in no gallery.
                                if (inTab(gunEntry, name))
                                    // creative guns ship with a full magazine
                                    out.accept(GunStacks.withFullMagazine(
                                            new ItemStack(B7Items.guns().get(gunEntry.id()).get())));
                            }
                        });
                // The id must match the name the previous tab was registered under in this
                // register.
                if (before != null) b.withTabsBefore(B7.id(before));
                return b.build();
            }));
            previous = name;
        }
    }

    /**
     * Hardcodes "launcher", the last GUN_TABS entry. Reordering or extending GUN_TABS means
     * updating this. As a static field after the static block, it is registered after all
     * galleries.
     */
    public static final Supplier<CreativeModeTab> AMMO = TABS.register("ammo", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.b7_arsenal.ammo"))
            .withTabsBefore(B7.id("launcher"))
            .icon(() -> first(B7Items.ammo().get("ammo_556x45")))
            .displayItems((params, out) -> B7Items.ammo().values().forEach(it -> out.accept(it.get())))
            .build());

    /**
     * Chained after "ammo" so the tab order stays galleries, Ammo, Attachments, Tools.
     */
    public static final Supplier<CreativeModeTab> ATTACHMENTS = TABS.register("attachments", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.b7_arsenal.attachments"))
            .withTabsBefore(B7.id("ammo"))
            .icon(() -> first(B7Items.attachments().get("scope_kestrel_prism")))
            .displayItems((params, out) -> B7Items.attachments().values().forEach(it -> out.accept(it.get())))
            .build());

    public static final Supplier<CreativeModeTab> TOOLS = TABS.register("tools", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.b7_arsenal.tools"))
            .withTabsBefore(B7.id("attachments"))
            .icon(() -> first(B7Items.bench(BenchType.GUN)))
            .displayItems((params, out) -> {
                // Benches come first in BenchType declaration order, then the repair kit, then the
                // manuals in map order.
                for (BenchType type : BenchType.values()) out.accept(B7Items.bench(type).get());
                out.accept(B7Items.REPAIR_KIT.get());
                B7Items.manuals().values().forEach(it -> out.accept(it.get()));
            })
            .build());

    /**
     * Whether a gun belongs in the given gallery tab. Revolvers list only in their own "revolver" tab,
     * not under pistols.
     */
    static boolean inTab(GeneratedContent.GunEntry gun, String tab) {
        boolean revolver = "revolver".equals(gun.archetype());
        // Only the pistol tab filters revolvers out. A revolver whose category is some other
        // family still lists in that family's tab as well.
        return switch (tab) {
            case "revolver" -> revolver;
            case "pistol" -> "pistol".equals(gun.category()) && !revolver;
            default -> tab.equals(gun.category());
        };
    }

    /** A stack of the item for tab icons, or empty if there is none. */
    private static ItemStack first(DeferredItem<?> item) {
        // A null lookup (for example, an icon id missing from the map) gives an empty icon instead
        // of failing.
        return item == null ? ItemStack.EMPTY : new ItemStack(item.get());
    }

    private B7Tabs() {}
}
