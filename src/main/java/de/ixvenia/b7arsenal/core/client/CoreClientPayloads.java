/*
 * Registers client-side handlers for three server-to-client packets: synced definitions, skill
 * ranks and bench locks. Each handler defers its body with enqueueWork, so the update runs on the
 * client's main thread and not on the network thread. The body then passes the payload data on to
 * Defs, SkillRanks or ClientCaches.
 */
package de.ixvenia.b7arsenal.core.client;

import de.ixvenia.b7arsenal.core.B7;
import de.ixvenia.b7arsenal.core.data.Defs;
import de.ixvenia.b7arsenal.core.net.BenchLocksS2C;
import de.ixvenia.b7arsenal.core.net.ClientCaches;
import de.ixvenia.b7arsenal.core.net.DefsSyncS2C;
import de.ixvenia.b7arsenal.core.net.SkillRanksS2C;
import de.ixvenia.b7arsenal.core.progression.SkillRanks;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@EventBusSubscriber(modid = B7.MODID, value = Dist.CLIENT)
public final class CoreClientPayloads {
    private CoreClientPayloads() {}

    @SubscribeEvent
    public static void register(RegisterClientPayloadHandlersEvent event) {
        event.register(DefsSyncS2C.TYPE, (payload, ctx) -> ctx.enqueueWork(() -> {
            // in single-player the integrated server has already installed the defs
            var server = Minecraft.getInstance().getSingleplayerServer();
            // A null singleplayer server means the definitions came from a remote server, so they
            // are decoded and installed here. With an integrated server running, the install is
            // skipped.
            if (server == null) {
                Defs.install(Defs.decode(payload.data()));
            }
        }));
        event.register(SkillRanksS2C.TYPE,
                (payload, ctx) -> ctx.enqueueWork(() -> SkillRanks.acceptClient(payload.ranks())));
        event.register(BenchLocksS2C.TYPE,
                (payload, ctx) -> ctx.enqueueWork(() -> ClientCaches.setBenchLocks(payload.locked())));
    }
}
