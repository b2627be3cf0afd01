/*
 * Routes each gun item render to either the gun's 3D visual or a fallback icon model. update first
 * sends GUI contexts straight to the icon, then resolves the stack's GunDef and looks up its
 * GunVisual in GunAssets, and falls back to the icon if either is absent. When a visual exists,
 * GunSpecialRenderer.prepare builds the argument for an animated special-model layer. If prepare
 * throws, the failure is logged once per gun and the icon is drawn instead. Unbaked decodes the
 * icon definition, resolves its dependencies and bakes it into the wrapping model.
 */
package de.ixvenia.b7arsenal.client.render;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import de.ixvenia.b7arsenal.core.data.Defs;
import de.ixvenia.b7arsenal.core.data.GunDef;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemModels;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4fc;

/**
 * Item model for guns: renders the gun's 3D visual through {@link GunSpecialRenderer}, and
 * falls back to the wrapped icon model in the GUI, when no visual is loaded for the gun, or
 * when preparing the render fails.
 */
public final class GunItemModel implements ItemModel {
    /**
     * Baked fallback model, drawn in the GUI, when no GunDef or GunVisual resolves, and when
     * prepare fails.
     */
    private final ItemModel icon;

    public GunItemModel(ItemModel icon) {
        this.icon = icon;
    }

    @Override
    public void update(ItemStackRenderState state, ItemStack stack, ItemModelResolver resolver,
                       ItemDisplayContext ctx, ClientLevel level, ItemOwner owner, int seed) {
        // GUI: always the 2D icon
        if (ctx == ItemDisplayContext.GUI) {
            icon.update(state, stack, resolver, ctx, level, owner, seed);
            return;
        }
        GunDef def = Defs.gun(stack);
        GunVisual visual = def == null ? null : GunAssets.gun(def.id);
        if (visual == null) {                            // unresolvable gun: 2D icon
            icon.update(state, stack, resolver, ctx, level, owner, seed);
            return;
        }
        // Only hand contexts pass an entity to prepare; GROUND, FIXED and the others get null, so
        // their pose cannot depend on a holder.
        boolean wearer = ctx == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                || ctx == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                || ctx == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || ctx == ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
        LivingEntity living = wearer && owner != null ? owner.asLivingEntity() : null;
        GunSpecialRenderer.Arg arg;
        try {
            arg = GunSpecialRenderer.prepare(stack, def, visual, ctx, living);
        } catch (RuntimeException e) {                   // item rendering never crashes the UI/hand
            GunAssets.warnOnce("item:" + visual.gunId, "gun item render failed for {}: {}",
                    visual.gunId, e.toString());
            icon.update(state, stack, resolver, ctx, level, owner, seed);
            return;
        }
        state.setAnimated();
        ItemStackRenderState.LayerRenderState layer = state.newLayer();
        // Both the renderer argument and the extents come from the same prepared arg, so the
        // bounds match what is drawn.
        layer.setupSpecialModel(GunSpecialRenderer.INSTANCE, arg);
        layer.setExtents(arg::extents);
    }

    /** Unbaked form of the gun item model; carries the icon model used as fallback. */
    public record Unbaked(ItemModel.Unbaked icon) implements ItemModel.Unbaked {
        /**
         * Decodes a single "icon" field through ItemModels.CODEC, so any item model definition can
         * serve as the fallback.
         */
        public static final MapCodec<GunItemModel.Unbaked> MAP_CODEC = RecordCodecBuilder.mapCodec(inst -> inst
                .group(ItemModels.CODEC.fieldOf("icon").forGetter(GunItemModel.Unbaked::icon))
                .apply(inst, GunItemModel.Unbaked::new));

        @Override
        public MapCodec<? extends ItemModel.Unbaked> type() {
            return MAP_CODEC;
        }

        @Override
        public ItemModel bake(ItemModel.BakingContext ctx, Matrix4fc transform) {
            return new GunItemModel(icon.bake(ctx, transform));
        }

        @Override
        public void resolveDependencies(ResolvableModel.Resolver resolver) {
            // Only the icon needs model dependencies; gun geometry and textures come from the
            // GunAssets reload listener instead.
            icon.resolveDependencies(resolver);
        }
    }
}
