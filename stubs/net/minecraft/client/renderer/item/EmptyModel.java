// Stand-in for Minecraft's net.minecraft.client.renderer.item.EmptyModel (plain: the item model type "minecraft:empty", which draws nothing).
package net.minecraft.client.renderer.item;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4fc;
import org.jspecify.annotations.Nullable;

public class EmptyModel implements ItemModel {
    @Override
    public void update(ItemStackRenderState state, ItemStack stack, ItemModelResolver resolver, ItemDisplayContext context,
            @Nullable ClientLevel level, @Nullable ItemOwner owner, int seed) { }

    public record Unbaked() implements ItemModel.Unbaked {
        public static final MapCodec<Unbaked> MAP_CODEC = MapCodec.of((u, o) -> DataResult.success(o), o -> DataResult.success(new Unbaked()));

        @Override public MapCodec<Unbaked> type() { return MAP_CODEC; }
        @Override public ItemModel bake(BakingContext context, Matrix4fc transform) { return new EmptyModel(); }
        @Override public void resolveDependencies(ResolvableModel.Resolver resolver) { }
    }
}
