/*
 * Feeds server hits and particles to the client and inspects what BloodClient keeps. It keeps
 * droplets in flight and a splats book of BloodQuad decals that can be looked up by position.
 * Tests advance time with host.tick and watch landing, drying, rain ageing, recycling, wound drips
 * and footprints. Several tests change BloodClientConfig values, write them back in finally blocks
 * and call ClientSettings.refresh where the copied settings must change at once.
 */
package de.ixvenia.dtcblood.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixvenia.b7arsenal.core.registry.B7DamageTypes;
import de.ixvenia.dtcblood.client.particle.BloodQuad;
import de.ixvenia.dtcblood.config.BloodClientConfig;
import de.ixvenia.dtcblood.config.BloodServerConfig;
import de.ixvenia.dtcblood.particle.BlobOptions;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/** The client side: particles from the server become droplets, splats, pools, drips and footprints. */
class BloodClientTest {
    /**
     * The block layer mobs and decals sit on, one above Host.FLOOR_Y.
     */
    private static final int FLOOR = Host.FLOOR_Y + 1;
    private final Host host = Host.get();
    private final ServerLevel level = host.level();
    /**
     * A melee source from the player, used for every hit in this class.
     */
    private final DamageSource melee = level.damageSources().source(B7DamageTypes.MELEE, host.player(), host.player());

    /** A world change clears every book, so each test starts without decals. */
    @BeforeEach
    void freshBooks() {
        BloodClient.ensureLevel(null);
        host.tick(1);
        // Puts the player back at the start, since the footprint test moves it.
        host.player().setPos(0.5, FLOOR, 0.5);
    }

    private Zombie zombie(double x, double z) {
        Zombie zombie = new Zombie(EntityType.ZOMBIE, level);
        zombie.setPos(x, FLOOR, z);
        level.addFreshEntity(zombie);
        return zombie;
    }

    private static BloodQuad decalAt(double x, double z) {
        // Searches 1.5 blocks around x, z at floor height and skips quads already gone; the cast
        // lets null through when nothing matches.
        return (BloodQuad) BloodClient.splats().nearest(x, FLOOR, z, 1.5, owner -> owner instanceof BloodQuad q && !q.gone());
    }

    @Test
    void aHitSpraysDropletsThatLandAsSplats() {
        Zombie zombie = zombie(2.5, 0.5);
        zombie.hurtServer(level, melee, 4f);
        // Checked with no tick in between: droplets exist as soon as the hit is handled, but none
        // has landed yet.
        assertTrue(BloodClient.droplets().size() > 0, "droplets in flight");
        assertEquals(0, BloodClient.splats().size());
        // 40 ticks give the droplets time to fall to the floor and become splats.
        host.tick(40);
        assertTrue(BloodClient.splats().size() > 0, "they landed");
        BloodQuad splat = decalAt(2.5, 0.5);
        assertEquals(BloodServerConfig.color(BloodServerConfig.COLOR_DARK, 0), splat.color());
        zombie.discard();
    }

    @Test
    void aKillLeavesAPoolThatFootprintsCarryAway() {
        zombie(-3.5, 2.5).hurtServer(level, melee, 40f);
        // One tick is enough for the pool to arrive and still be fresh.
        host.tick(1);
        BloodQuad pool = decalAt(-3.5, 2.5);
        assertTrue(pool.isFreshPool());

        host.player().setPos(-3.5, FLOOR, 2.5);
        host.tick(40); // the spray's droplets settle meanwhile
        int before = BloodClient.splats().size();
        // Worked: three strides of 0.8 with two ticks each end at x -3.5 + 2.4 = -1.1.
        for (int step = 1; step <= 3; step++) {
            host.player().setPos(-3.5 + step * 0.8, FLOOR, 2.5);
            host.tick(2);
        }
        assertEquals(before + 3, BloodClient.splats().size(), "one print per stride");
        // The last print carries the pool's colour from the blood stepped in.
        assertEquals(pool.color(), decalAt(-1.1, 2.5).color());
    }

    @Test
    void splatsDryExpireSoonerInTheRainAndAreRecycledPastTheCap() {
        BloodClientConfig.SPLAT_LIFETIME.set(5);
        BloodClientConfig.DRYING_TIME.set(1);
        // Refreshed so the short lifetime and drying time reach ClientSettings before the
        // particles are added.
        ClientSettings.refresh();
        try {
            // The pool at 4.5, 4.5 and the splat at 4.5, -4.5 lie far apart, so each decalAt finds
            // its own quad.
            Minecraft.getInstance().level.addParticle(new BlobOptions(BlobOptions.Kind.POOL, 0xFF8A0303, 0.5f), 4.5, FLOOR + 0.2, 4.5, 0, 0, 0);
            Minecraft.getInstance().level.addParticle(new BlobOptions(BlobOptions.Kind.SPLAT, 0xFF8A0303, 0.2f), 4.5, FLOOR, -4.5, 0, 1, 0);
            BloodQuad pool = decalAt(4.5, 4.5);
            BloodQuad splat = decalAt(4.5, -4.5);
            // 21 ticks runs just past the drying time, yet neither decal has expired.
            host.tick(21);
            assertFalse(pool.isFreshPool(), "dried after dryingTime");
            assertFalse(splat.gone());

            level.setRainLevel(1f);
            // Stone three blocks above the pool roofs it, so only the splat is open to the rain.
            level.setBlockAndUpdate(new BlockPos(4, FLOOR + 3, 4), Blocks.STONE.defaultBlockState());
            host.tick(30);
            assertTrue(splat.gone(), "rain washed the open splat away (five times the ageing)");
            assertFalse(pool.gone(), "the roofed pool ages normally");

            // A cap of 0 leaves no room, so the remaining pool is recycled.
            BloodClientConfig.MAX_SPLATS.set(0);
            host.tick(25);
            assertTrue(pool.gone(), "no room left: recycled");
        } finally {
            // Weather, roof and config values are put back so later tests run dry and with the
            // usual caps.
            level.setRainLevel(0f);
            level.setBlockAndUpdate(new BlockPos(4, FLOOR + 3, 4), Blocks.AIR.defaultBlockState());
            BloodClientConfig.SPLAT_LIFETIME.set(180);
            BloodClientConfig.DRYING_TIME.set(60);
            BloodClientConfig.MAX_SPLATS.set(600);
            ClientSettings.refresh();
        }
    }

    @Test
    void badlyHurtCreaturesDripAndTheirDropsSplat() {
        BloodClientConfig.WOUND_DRIP_RATE.set(5.0);
        Zombie zombie = zombie(0.5, -3.5);
        // At 1 health with a raised drip rate, drops are expected within the 200 ticks below.
        zombie.setHealth(1f);
        try {
            host.tick(200);
            assertTrue(BloodClient.droplets().size() > 0, "hanging drops");
            assertTrue(BloodClient.splats().size() > 0, "their drops landed");
        } finally {
            BloodClientConfig.WOUND_DRIP_RATE.set(1.0);
            zombie.discard();
        }
    }

    @Test
    void configsLoadWithTheScreenAndTheClientCopyFollowsThem() {
        ModContainer mod = host.mod("b7_blood");
        // The server config must come first as SYNCED, and the client config second as CLIENT.
        assertEquals(BloodServerConfig.SPEC, mod.getConfigs().get(0).spec());
        assertEquals(ModConfig.Type.SYNCED, mod.getConfigs().get(0).type());
        assertEquals(BloodClientConfig.SPEC, mod.getConfigs().get(1).spec());
        assertEquals(ModConfig.Type.CLIENT, mod.getConfigs().get(1).type());
        assertTrue(BloodServerConfig.ready() && BloodClientConfig.SPEC.isLoaded());
        // The mod registers a screen factory that builds NeoForge's ConfigurationScreen.
        assertInstanceOf(ConfigurationScreen.class, mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(mod, null));

        BloodClientConfig.INTENSITY.set(0.0);
        try {
            // No explicit refresh here: after 20 ticks the client copy has picked up intensity 0
            // by itself.
            host.tick(20);
            assertEquals(0f, ClientSettings.intensity);
            Zombie zombie = zombie(2.5, -2.5);
            zombie.hurtServer(level, melee, 4f);
            assertEquals(0, BloodClient.droplets().size(), "intensity 0 is off");
            zombie.discard();
        } finally {
            BloodClientConfig.INTENSITY.set(1.0);
        }
    }
}
