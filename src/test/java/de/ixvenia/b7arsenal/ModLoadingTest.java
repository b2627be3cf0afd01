/*
 * Checks the running game that Host.get() returns against the mod's wiring. Every generated gun
 * must be registered as a GunItem with a definition under the same id, and the repair kit item
 * must exist. Every client-to-server and server-to-client payload type must be registered with the
 * network. The login must already have pushed the definitions to the client, and the info command
 * must answer.
 */
package de.ixvenia.b7arsenal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixvenia.b7arsenal.core.B7;
import de.ixvenia.b7arsenal.core.content.GeneratedContent;
import de.ixvenia.b7arsenal.core.data.Defs;
import de.ixvenia.b7arsenal.core.item.GunItem;
import de.ixvenia.b7arsenal.core.net.AimC2S;
import de.ixvenia.b7arsenal.core.net.BenchLocksS2C;
import de.ixvenia.b7arsenal.core.net.CancelReloadC2S;
import de.ixvenia.b7arsenal.core.net.CraftC2S;
import de.ixvenia.b7arsenal.core.net.DefsSyncS2C;
import de.ixvenia.b7arsenal.core.net.FireModeC2S;
import de.ixvenia.b7arsenal.core.net.GunActionS2C;
import de.ixvenia.b7arsenal.core.net.HitFeedbackS2C;
import de.ixvenia.b7arsenal.core.net.ImpactFxS2C;
import de.ixvenia.b7arsenal.core.net.InspectC2S;
import de.ixvenia.b7arsenal.core.net.MeleeC2S;
import de.ixvenia.b7arsenal.core.net.ProneC2S;
import de.ixvenia.b7arsenal.core.net.RefitC2S;
import de.ixvenia.b7arsenal.core.net.ReloadC2S;
import de.ixvenia.b7arsenal.core.net.ShootC2S;
import de.ixvenia.b7arsenal.core.net.ShotFxS2C;
import de.ixvenia.b7arsenal.core.net.SkillRanksS2C;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.Network;

/** Mod loading: the host constructs b7_arsenal, its registries, payloads, data and command are in place. */
class ModLoadingTest {
    @Test
    void bootRegistersItemsPayloadsDefinitionsAndCommand() {
        Host host = Host.get();
        for (GeneratedContent.GunEntry gun : GeneratedContent.GUNS) {
            // Passing gun.id() as the message names the gun that failed. The registry item and the
            // definition are looked up by the same B7.id.
            assertInstanceOf(GunItem.class, BuiltInRegistries.ITEM.getValue(B7.id(gun.id())), gun.id());
            assertNotNull(Defs.gun(B7.id(gun.id())), gun.id());
        }
        assertTrue(BuiltInRegistries.ITEM.containsKey(B7.id("repair_kit")));
        // The id string in each failure message names the payload type that is not registered.
        for (var type : List.of(ShootC2S.TYPE, ReloadC2S.TYPE, CancelReloadC2S.TYPE, FireModeC2S.TYPE, AimC2S.TYPE,
                MeleeC2S.TYPE, InspectC2S.TYPE, ProneC2S.TYPE, CraftC2S.TYPE, RefitC2S.TYPE, DefsSyncS2C.TYPE,
                SkillRanksS2C.TYPE, BenchLocksS2C.TYPE, ShotFxS2C.TYPE, HitFeedbackS2C.TYPE, ImpactFxS2C.TYPE, GunActionS2C.TYPE)) {
            assertTrue(Network.isRegistered(type), type.id().toString());
        }
        // the login synced the definitions to the client
        assertFalse(host.received(DefsSyncS2C.class).isEmpty());
        // the command is there; with an empty hand it refuses
        assertEquals(List.of("Hold a B7 gun."), host.command("/b7arsenal info"));
    }
}
