package de.ixvenia.b7arsenal.client.render;

import de.ixvenia.b7arsenal.client.anim.GunAnimator;
import de.ixvenia.b7arsenal.client.camera.AimSteady;
import de.ixvenia.b7arsenal.client.fx.ClientFx;
import de.ixvenia.b7arsenal.core.B7;
import de.ixvenia.b7arsenal.core.gun.GunStacks;
import de.ixvenia.b7arsenal.core.net.ImpactFxS2C;
import de.ixvenia.b7arsenal.core.net.ShotFxS2C;
import de.ixvenia.b7arsenal.core.registry.B7Items;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterItemModelsEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client-only render wiring: resource listeners, the gun item model type, client
 * extensions for guns, the scope overlay layer and FX for received payloads.
 */
public final class ClientRender {
    private ClientRender() {}
    private static boolean initialised;

    public static void init(IEventBus mod) {
        // Registers the listeners only once.
        if (initialised) return;
        // A second call would otherwise add every handler again, and each event would then reach
        // it twice.
        initialised = true;

        mod.addListener(ClientRender::onReloadListeners);
        mod.addListener(ClientRender::onItemModels);
        mod.addListener(ClientRender::onClientExtensions);
        mod.addListener(ClientRender::onGuiLayers);
        mod.addListener(ClientRender::onPayloads);
        // The first five listeners use the mod bus for registration and lifecycle events. These
        // three run on the game event bus.
        NeoForge.EVENT_BUS.addListener(ClientRender::onRenderHand);
        NeoForge.EVENT_BUS.addListener(ClientRender::onSubmitCustom);
        NeoForge.EVENT_BUS.addListener(ClientRender::onClientTick);
    }

    private static void onReloadListeners(AddClientReloadListenersEvent e) {
        e.addListener(B7.id("gun_assets"), new GunAssets.Listener());
    }

    private static void onItemModels(RegisterItemModelsEvent e) {
        e.register(B7.id("gun"), GunItemModel.Unbaked.MAP_CODEC);
    }

    private static void onClientExtensions(RegisterClientExtensionsEvent e) {
        // Attach the gun client extensions to every registered gun item.
        Item[] guns = B7Items.guns().values().stream()
                .map(h -> h.get())
                .toArray(Item[]::new);
        // When no guns exist, registerItem is skipped rather than called with an empty array.
        if (guns.length > 0) e.registerItem(GunItemExtensions.INSTANCE, guns);
    }

    private static void onGuiLayers(RegisterGuiLayersEvent e) {
        // Registering below the crosshair keeps the vanilla crosshair drawn on top of the scope
        // overlay.
        e.registerBelow(VanillaGuiLayers.CROSSHAIR,
                B7.id("scope_overlay"), ScopeOverlay::render);
    }

    private static void onPayloads(RegisterClientPayloadHandlersEvent e) {
        // These handlers also defer to the main client thread, as ClientFx touches client state.
        e.register(ShotFxS2C.TYPE, (p, ctx) -> ctx.enqueueWork(() -> ClientFx.onShotFx(p)));
        e.register(ImpactFxS2C.TYPE, (p, ctx) -> ctx.enqueueWork(() -> ClientFx.onImpactFx(p)));
    }

    private static void onRenderHand(RenderHandEvent e) {
        FirstPersonRenderer.onRenderHand(e);
    }

    private static void onSubmitCustom(SubmitCustomGeometryEvent e) {
        // A failing FX render is logged once instead of propagating.
        try { ClientFx.renderWorld(e); } catch (RuntimeException ex) {
            // The fixed key means only the first failure is logged. Later failures are swallowed
            // silently.
            GunAssets.warnOnce("fx:world", "world fx render failed: {}", ex.toString());
        }
    }

    /**
     * Post runs after the client's own tick logic for this tick.
     */
    private static void onClientTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        // Clear the scope overlay unless a gun is held in the main hand in first person.
        if (mc.player == null || !GunStacks.isGun(mc.player.getMainHandItem()) || !mc.options.getCameraType().isFirstPerson()) {
            // This runs every tick while the condition holds, including when the overlay is
            // already clear.
            ScopeOverlay.clear();
        }
        try {
            // Failures are logged once instead of propagating out of the client tick.
            GunAnimator.tick();
            // All three calls share one try. An exception in an earlier call skips the later ones
            // for that tick.
            ClientFx.tick();
            AimSteady.tick();
        } catch (RuntimeException ex) { GunAssets.warnOnce("tick", "client gun tick failed: {}", ex.toString()); }
    }
}
