// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTab (plain, only what the mods call).
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ItemLike;

/** A creative inventory tab: its title, icon, the tabs it follows and the items it lists. */
public final class CreativeModeTab {
    private final Component title;
    private final Supplier<ItemStack> icon;
    private final DisplayItemsGenerator generator;
    private final List<Identifier> tabsBefore;

    private CreativeModeTab(Builder b) {
        title = b.title;
        icon = b.icon;
        generator = b.generator;
        tabsBefore = List.copyOf(b.tabsBefore);
    }

    public static Builder builder() { return new Builder(); }

    public Component getDisplayName() { return title; }
    /**
     * Calls the supplier each time; Minecraft builds the icon once and keeps it.
     */
    public ItemStack getIconItem() { return icon.get(); }
    public List<Identifier> tabsBefore() { return tabsBefore; }

    /** Runs the tab's generator and returns what it listed. */
    public List<ItemStack> getDisplayItems(ItemDisplayParameters params) {
        List<ItemStack> out = new ArrayList<>();
        // Reruns the generator each call; Minecraft fills stored lists in buildContents instead.
        generator.accept(params, out::add);
        return out;
    }

    /**
     * Only the permission flag; Minecraft's also holds enabled features and registry lookups.
     */
    public record ItemDisplayParameters(boolean hasPermissions) { }

    @FunctionalInterface
    public interface Output {
        void accept(ItemStack stack);

        default void accept(ItemLike item) { accept(new ItemStack(item)); }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters params, Output output);
    }

    public static final class Builder {
        private Component title = Component.empty();
        private Supplier<ItemStack> icon = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator generator = (params, out) -> { };
        private final List<Identifier> tabsBefore = new ArrayList<>();

        public Builder title(Component title) {
            this.title = title;
            return this;
        }

        public Builder icon(Supplier<ItemStack> icon) {
            this.icon = icon;
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator generator) {
            this.generator = generator;
            return this;
        }

        public Builder withTabsBefore(Identifier... tabs) {
            tabsBefore.addAll(List.of(tabs));
            return this;
        }

        public CreativeModeTab build() { return new CreativeModeTab(this); }
    }
}
