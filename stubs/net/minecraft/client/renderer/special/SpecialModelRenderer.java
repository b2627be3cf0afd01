// Stand-in for Minecraft's net.minecraft.client.renderer.special.SpecialModelRenderer (plain, only what the mods implement).
package net.minecraft.client.renderer.special;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/** Draws an item in code, from an argument taken from the stack. */
public interface SpecialModelRenderer<T> {
    @Nullable T extractArgument(ItemStack stack);

    void submit(@Nullable T argument, PoseStack pose, SubmitNodeCollector collector, int light, int overlay, boolean outlined, int crumble);

    void getExtents(Consumer<Vector3fc> collector);
}
