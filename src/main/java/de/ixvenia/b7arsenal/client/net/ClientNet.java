/*
 * Routes two gun payloads from the server on the client, with each handler deferring its work to
 * the client thread through enqueueWork. Gun actions are split by entity id between local and
 * remote gun state. Hit feedback drives the HUD marker and a UI sound played through playUi.
 */
package de.ixvenia.b7arsenal.client.net;

import de.ixvenia.b7arsenal.client.hud.GunHud;
import de.ixvenia.b7arsenal.client.state.LocalGun;
import de.ixvenia.b7arsenal.client.state.RemoteShooters;
import de.ixvenia.b7arsenal.core.config.B7Config;
import de.ixvenia.b7arsenal.core.net.GunActionS2C;
import de.ixvenia.b7arsenal.core.net.HitFeedbackS2C;
import de.ixvenia.b7arsenal.core.registry.B7Sounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;

/**
 * Client-side payload handling for gun networking. Actions of other players go to
 * {@link RemoteShooters}; actions of the local player go to {@link LocalGun}.
 */
public final class ClientNet {
    private ClientNet() {}

    public static void register(RegisterClientPayloadHandlersEvent e) {
        e.register(GunActionS2C.TYPE, (p, ctx) -> ctx.enqueueWork(() -> onGunAction(p)));
        e.register(HitFeedbackS2C.TYPE, (p, ctx) -> ctx.enqueueWork(() -> onHit(p)));
    }

    private static void onGunAction(GunActionS2C a) {
        Minecraft mc = Minecraft.getInstance();
        // Actions that arrive while there is no local player are dropped.
        if (mc.player == null) return;
        if (a.entityId() == mc.player.getId()) {
            LocalGun.I.onServerAction(a);
        } else {
            RemoteShooters.onAction(a);
        }
    }

    private static void onHit(HitFeedbackS2C h) {
        // The marker depends on the config flag, but the sound below plays either way.
        if (B7Config.on(B7Config.CLIENT.hitMarker, true)) {
            GunHud.hit(h.headshot(), h.kill(), h.armorBlocked());
        }
        // A kill outranks a headshot, so a headshot kill uses the kill sound.
        String id = h.kill() ? "ui_kill" : h.headshot() ? "ui_headshot" : "ui_hitmarker";
        // Plain hits get random pitch jitter: random()*0.08 lies in [0, 0.08), and subtracting
        // 0.04 gives a pitch in [0.96, 1.04).
        float pitch = h.kill() ? 1.0f : h.headshot() ? 1.05f : 1.0f + (float)((Math.random() * 0.08) - 0.04);
        float vol = h.kill() ? 0.80f : 0.55f;
        playUi(id, pitch, vol);
    }

    /** Plays a UI sound, scaled by the gun volume setting; silent when the resulting volume is zero. */
    public static void playUi(String id, float pitch, float vol) {
        Holder<SoundEvent> ev = B7Sounds.get(id);
        // An unknown sound id plays nothing.
        if (ev == null) return;
        // For example, a kill at 0.80 with gunVolume 0.5 plays at 0.40, and a gunVolume of 0 or
        // below is skipped by the next check.
        float v = vol * (float) B7Config.num(B7Config.CLIENT.gunVolume, 1.0);
        if (v <= 0f) return;
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(ev.value(), pitch, v));
    }
}
