/*
 * Client-only entry point for the b7_arsenal mod. Its constructor sets up rendering and hooks key
 * mappings, HUD layers, networking, the workbench menu screen and a resource reload listener onto
 * the mod bus it is given. It puts camera FOV, turn and angle handlers and crosshair hiding on
 * NeoForge's game event bus. It also installs RemoteShooters as the shooter provider and registers
 * NeoForge's generic configuration screen as this mod's config screen.
 */
package de.ixvenia.b7arsenal.client;

import de.ixvenia.b7arsenal.api.B7ArsenalApi;
import de.ixvenia.b7arsenal.client.camera.CameraEffects;
import de.ixvenia.b7arsenal.client.hud.Draw;
import de.ixvenia.b7arsenal.client.hud.GunHud;
import de.ixvenia.b7arsenal.client.input.B7Keys;
import de.ixvenia.b7arsenal.client.input.InputHandler;
import de.ixvenia.b7arsenal.client.net.ClientNet;
import de.ixvenia.b7arsenal.client.render.ClientRender;
import de.ixvenia.b7arsenal.client.screen.WorkbenchScreen;
import de.ixvenia.b7arsenal.client.state.RemoteShooters;
import de.ixvenia.b7arsenal.core.B7;
import de.ixvenia.b7arsenal.core.registry.B7Menus;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = "b7_arsenal", dist = Dist.CLIENT)
public final class B7ArsenalClient {
    public B7ArsenalClient(IEventBus bus, ModContainer container) {
        ClientRender.init(bus);
        bus.addListener(B7Keys::register);
        bus.addListener(GunHud::registerLayers);
        bus.addListener(ClientNet::register);
        bus.addListener(B7ArsenalClient::screens);
        bus.addListener(B7ArsenalClient::reloadListeners);
        InputHandler.register();
        // The camera and crosshair handlers subscribe to game events, so they go on
        // NeoForge.EVENT_BUS instead of the mod bus passed to the constructor.
        NeoForge.EVENT_BUS.addListener(CameraEffects::computeFov);
        NeoForge.EVENT_BUS.addListener(CameraEffects::fovModifier);
        NeoForge.EVENT_BUS.addListener(CameraEffects::playerTurn);
        NeoForge.EVENT_BUS.addListener(CameraEffects::cameraAngles);
        NeoForge.EVENT_BUS.addListener(GunHud::hideVanillaCrosshair);
        B7ArsenalApi.setShooterProvider(true, RemoteShooters::provide);
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }

    private static void screens(RegisterMenuScreensEvent event) {
        // Every screen opened for a WORKBENCH menu is built as a WorkbenchScreen from that menu,
        // the player inventory and the title.
        event.register(B7Menus.WORKBENCH.get(),
                (menu, inv, title) -> new WorkbenchScreen(menu, inv, title));
    }

    private static void reloadListeners(AddClientReloadListenersEvent event) {
        // Draw's cache is cleared on every client resource reload. The listener is registered
        // under the id built from hud_textures.
        event.addListener(B7.id("hud_textures"), (ResourceManagerReloadListener) manager ->
                Draw.clearCache());
    }
}
