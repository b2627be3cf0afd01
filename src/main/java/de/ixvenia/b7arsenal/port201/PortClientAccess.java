package de.ixvenia.b7arsenal.port201;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.player.Player;

/**
 * The class in the harness that names client-only types. Common code reaches the client only through this class,
 * and only on the client dist, so it is safe to reference from common code on a dedicated server.
 */
final class PortClientAccess {

    private PortClientAccess() {
    }

    /** The local player, or {@code null} outside a world. */
    static Player player() {
        Minecraft mc = Minecraft.m_91087_();
        // When there is no client instance, the result is null rather than an exception.
        return mc == null ? null : mc.f_91074_;
    }

    /** Client half of attachment sync: applies the payload to the client level. */
    static void applyAttachmentSync(Attachments.SyncPayload payload) {
        Minecraft mc = Minecraft.m_91087_();
        // apply receives null when there is no client instance, so it must accept a null level.
        payload.apply(mc == null ? null : mc.f_91073_);
    }

    /**
     * The client's registry access: the connection's registries when connected, else the level's, else
     * {@code null}.
     */
    static RegistryAccess registryAccess() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null) {
            return null;
        }
        if (mc.m_91403_() != null) {
            return mc.m_91403_().m_105152_();
        }
        return mc.f_91073_ != null ? mc.f_91073_.m_9598_() : null;
    }
}
