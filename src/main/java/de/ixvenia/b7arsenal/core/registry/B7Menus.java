/*
 * Registers the workbench menu type. IMenuTypeExtension.create lets the client build a
 * WorkbenchMenu through fromNetwork from extra data sent when the menu opens.
 */
package de.ixvenia.b7arsenal.core.registry;

import de.ixvenia.b7arsenal.core.menu.WorkbenchMenu;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class B7Menus {
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "b7_arsenal");
    public static final Supplier<MenuType<WorkbenchMenu>> WORKBENCH =
            MENUS.register("workbench", () -> IMenuTypeExtension.create(WorkbenchMenu::fromNetwork));

    private B7Menus() { }
}
