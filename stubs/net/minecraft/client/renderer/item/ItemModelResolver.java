// Stand-in for Minecraft's net.minecraft.client.renderer.item.ItemModelResolver (plain: asks the item's baked model to fill a render state).
package net.minecraft.client.renderer.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/** Finds the model of an item stack (by item id; a missing model leaves the state empty). */
public class ItemModelResolver {
    private final ModelManager models;

    public ItemModelResolver(ModelManager models) { this.models = models; }

    public void updateForTopItem(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context,
            @Nullable Level level, @Nullable ItemOwner owner, int seed) {
        // Unlike Minecraft, this stub does not clear the state first, so layers from an earlier
        // call stay. It also finds the model by item id rather than by the stack's item_model
        // component.
        if (stack.isEmpty()) return;
        ItemModel model = models.getItemModel(BuiltInRegistries.ITEM.getKey(stack.getItem()));
        if (model != null) model.update(state, stack, this, context, level instanceof ClientLevel c ? c : null, owner, seed);
    }
}
