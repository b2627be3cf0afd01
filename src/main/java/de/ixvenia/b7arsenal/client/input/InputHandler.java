/*
 * Turns raw client input into calls on the local gun state and drives its per-tick and per-frame
 * updates. Attack and use presses (from mouse or keyboard) become trigger and aim calls, while the
 * matching vanilla interaction is cancelled so the same press does not also swing or use an item.
 * Scrolling changes zoom while aiming a multi-zoom scope. The client tick runs the gun and
 * remote-shooter updates and then handles the mod's own keys. The frame event passes a clamped
 * frame time to the gun and the camera effects. Nothing runs until register adds each handler to
 * the NeoForge event bus.
 */
package de.ixvenia.b7arsenal.client.input;

import de.ixvenia.b7arsenal.client.camera.CameraEffects;
import de.ixvenia.b7arsenal.client.screen.RefitScreen;
import de.ixvenia.b7arsenal.client.state.Hints;
import de.ixvenia.b7arsenal.client.state.LocalGun;
import de.ixvenia.b7arsenal.client.state.RemoteShooters;
import de.ixvenia.b7arsenal.core.gun.GunStacks;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Util;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

/** Input edges -> LocalGun API, plus the per-frame client tick and camera effects. */
public final class InputHandler {
    /**
     * Nanosecond timestamp of the previous render frame; 0 means no frame has been seen yet, so
     * the first frame gets dt 0.
     */
    private static long lastFrameNanos;

    private InputHandler() {}

    public static void register() {
        NeoForge.EVENT_BUS.addListener(InputHandler::onInteraction);
        NeoForge.EVENT_BUS.addListener(InputHandler::onMouseButton);
        NeoForge.EVENT_BUS.addListener(InputHandler::onKey);
        NeoForge.EVENT_BUS.addListener(InputHandler::onScroll);
        NeoForge.EVENT_BUS.addListener(InputHandler::onClientTick);
        NeoForge.EVENT_BUS.addListener(InputHandler::onFrame);
        NeoForge.EVENT_BUS.addListener(InputHandler::onLogout);
    }

    /** While a gun is in the main hand, the use/attack keys belong to the gun. */
    private static boolean holdingGun() {
        LocalPlayer p = Minecraft.getInstance().player;
        return p != null && GunStacks.isGun(p.getMainHandItem());
    }

    private static void onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        // With a gun in hand, vanilla attack/use is cancelled without a swing; pick-block still works.
        if (!event.isPickBlock() && holdingGun()) {
            event.setSwingHand(false);
            event.setCanceled(true);
        }
    }

    private static void onMouseButton(InputEvent.MouseButton.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.gui.screen() != null || mc.player == null || event.getAction() != GLFW.GLFW_PRESS || !holdingGun()) return;
        // Wraps the raw button info at position 0,0 so matchesMouse can compare it against the
        // attack/use bindings; the cursor position plays no part in that match.
        MouseButtonEvent click = new MouseButtonEvent(0, 0, event.getMouseButtonInfo());
        // Attack is checked first, so if attack and use share a button, the press fires the
        // trigger and never aims.
        if (mc.options.keyAttack.matchesMouse(click)) {
            LocalGun.I.onTriggerPressed();
        } else if (mc.options.keyUse.matchesMouse(click)) {
            HeavyBlockUse.aimPressed(LocalGun.I);
        }
    }

    private static void onKey(InputEvent.Key event) {
        Minecraft mc = Minecraft.getInstance();
        // Keyboard path mirroring onMouseButton, since attack/use may be rebound to keys; only
        // initial presses count, not releases or repeats.
        if (mc.gui.screen() != null || mc.player == null || event.getAction() != GLFW.GLFW_PRESS || !holdingGun()) return;
        if (mc.options.keyAttack.matches(event.getKeyEvent())) {
            LocalGun.I.onTriggerPressed();
        } else if (mc.options.keyUse.matches(event.getKeyEvent())) {
            HeavyBlockUse.aimPressed(LocalGun.I);
        }
    }

    private static void onScroll(InputEvent.MouseScrollingEvent event) {
        // Wheel cycles zoom while aiming a multi-zoom scope; otherwise vanilla hotbar scrolling runs.
        if (Minecraft.getInstance().gui.screen() != null) return;
        if (!LocalGun.I.aiming() || !LocalGun.I.hasMultiZoom()) return;
        double dy = event.getScrollDeltaY();
        if (dy == 0.0) return;
        // Only the sign of the delta matters: dy 2.5 gives +1 and dy -0.5 gives -1, so each scroll
        // event moves one zoom step.
        LocalGun.I.cycleZoom(dy > 0 ? 1 : -1);
        event.setCanceled(true);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        // With no player (menu or between worlds) the gun and remote state is reset and queued key
        // clicks are thrown away, so they cannot fire on the next join.
        if (p == null) {
            LocalGun.I.reset();
            RemoteShooters.clear();
            drainKeys();
            return;
        }
        LocalGun.I.tick(mc);
        RemoteShooters.tick();

        // Clicks are consumed even without a gun so they cannot pile up and fire when a gun is
        // drawn later. toggleProne checks the held gun itself, so prone can always be left.
        boolean hasGun = LocalGun.I.holdingGun();
        while (B7Keys.RELOAD.consumeClick())    if (hasGun) LocalGun.I.requestReload(p);
        while (B7Keys.FIRE_MODE.consumeClick()) if (hasGun) LocalGun.I.requestFireMode(p);
        while (B7Keys.INSPECT.consumeClick())   if (hasGun) LocalGun.I.requestInspect(p);
        while (B7Keys.MELEE.consumeClick())     if (hasGun) LocalGun.I.requestMelee(p);
        while (B7Keys.PRONE.consumeClick())     LocalGun.I.toggleProne();
        // Only the first click can open the screen; any further queued clicks in the same tick see
        // a screen already open and are dropped.
        while (B7Keys.REFIT.consumeClick()) {
            if (hasGun && mc.gui.screen() == null) {
                // The selected hotbar slot index is passed so the screen works on that slot's gun.
                mc.gui.setScreen(new RefitScreen(p.getInventory().getSelectedSlot()));
            }
        }
    }

    /**
     * Empties the click queue of every mod key without acting on it.
     */
    private static void drainKeys() {
        while (B7Keys.RELOAD.consumeClick()) {}
        while (B7Keys.FIRE_MODE.consumeClick()) {}
        while (B7Keys.INSPECT.consumeClick()) {}
        while (B7Keys.MELEE.consumeClick()) {}
        while (B7Keys.PRONE.consumeClick()) {}
        while (B7Keys.REFIT.consumeClick()) {}
    }

    private static void onFrame(RenderFrameEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        long now = Util.getNanos();
        // Frame time in seconds, capped at 0.1: a 16.7 ms frame gives 0.0167, while a 2 s stall
        // gives 0.1.
        float dt = lastFrameNanos == 0L ? 0f : Math.min(0.1f, (now - lastFrameNanos) / 1_000_000_000f);
        // Stored before the pause/no-player check, so time spent paused is not counted as one long
        // frame on resume.
        lastFrameNanos = now;
        if (mc.player == null || mc.isPaused()) return;
        LocalGun.I.frame(mc, dt);
        CameraEffects.frame(mc);
    }

    /**
     * Clears every client-side gun, shooter, camera and hint state so nothing carries over into
     * the next session.
     */
    private static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        LocalGun.I.reset();
        RemoteShooters.clear();
        CameraEffects.reset();
        Hints.clear();
    }
}
