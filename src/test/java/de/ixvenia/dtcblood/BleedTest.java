/*
 * Follows blood from server damage to the particle packets the client receives. Each hit marks the
 * Play log, damages a mob on the host's level and returns the LevelParticles that followed. The
 * assertions compare particle options with values computed by SprayModel and BloodServerConfig, so
 * they follow those formulas rather than fixed numbers. Mobs stand at different x positions, one
 * block above Host.FLOOR_Y at z 0.5, and are discarded at the end so they do not linger in the
 * shared level.
 */
package de.ixvenia.dtcblood;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixvenia.b7arsenal.core.registry.B7DamageTypes;
import de.ixvenia.b7arsenal.server.Play;
import de.ixvenia.dtcblood.config.BloodServerConfig;
import de.ixvenia.dtcblood.core.SprayModel;
import de.ixvenia.dtcblood.particle.BlobOptions;
import de.ixvenia.dtcblood.particle.SprayOptions;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.Network.LevelParticles;

/** Bleed on hit and the death pool, from the server's damage events to the particles that reach the client. */
class BleedTest {
    private final Host host = Host.get();
    private final ServerLevel level = host.level();

    private <T extends LivingEntity> T spawn(T mob, double x) {
        // Positioned before it is added, so the mob enters the level already at x.
        mob.setPos(x, Host.FLOOR_Y + 1, 0.5);
        level.addFreshEntity(mob);
        return mob;
    }

    /** The particles the hit sent. */
    private List<LevelParticles> hit(LivingEntity mob, DamageSource source, float damage) {
        Play.mark();
        // Cleared so a hit straight after another is not held back by the mob's damage cooldown.
        mob.damageCooldownTime = 0;
        mob.hurtServer(level, source, damage);
        return Play.received(LevelParticles.class);
    }

    @Test
    void aShotSpraysAwayFromTheShooterOncePerThrottleUnlessHeavy() {
        Zombie zombie = spawn(new Zombie(EntityType.ZOMBIE, level), 8.5);
        DamageSource bullet = level.damageSources().source(B7DamageTypes.BULLET, host.player(), host.player());

        // The damage in this test totals 3 + 3 + 8 + 1 = 15, below a zombie's 20 health, so no
        // death pool adds a second particle to any count.
        List<LevelParticles> sent = hit(zombie, bullet, 3f);
        assertEquals(1, sent.size());
        SprayOptions spray = assertInstanceOf(SprayOptions.class, sent.get(0).options());
        assertEquals(BloodServerConfig.color(BloodServerConfig.COLOR_DARK, 0), spray.color());
        // The spray moves almost entirely along +x, away from the shooter on the smaller-x side.
        assertTrue(spray.dx() > 0.9f, "flies on from the shooter (+x)");
        assertEquals(SprayModel.speed(SprayModel.CAUSE_RANGED, false, false, 0f), spray.speed());
        assertEquals(0.15f, spray.gravity());
        // Worked: 8.5 minus the zombie's half-width of 0.3 gives 8.2, the face toward the shooter.
        assertEquals(8.5 - 0.3, sent.get(0).x(), 1e-6, "on the side facing the shooter");

        assertEquals(0, hit(zombie, bullet, 3f).size(), "inside the throttle");
        assertEquals(1, hit(zombie, bullet, 8f).size(), "heavy hits bypass it");
        // Waiting out the configured throttle ticks opens the window again, so even a 1-point hit
        // sprays.
        host.tick(BloodServerConfig.THROTTLE_TICKS.get());
        assertEquals(1, hit(zombie, bullet, 1f).size(), "throttle over");
        zombie.discard();
    }

    @Test
    void meleeIsSlowerAndWiderAndAGreenMobBleedsItsConfiguredColour() {
        Creeper creeper = spawn(new Creeper(EntityType.CREEPER, level), 2.0);
        DamageSource melee = level.damageSources().source(B7DamageTypes.MELEE, host.player(), host.player());
        SprayOptions spray = (SprayOptions) hit(creeper, melee, 2f).get(0).options();
        // Green mobs use COLOR_GREEN, whose value, set back below, is #4E8A1E.
        assertEquals(0xFF4E8A1E, spray.color());
        assertEquals(SprayModel.speed(SprayModel.CAUSE_MELEE, false, false, 0f), spray.speed());
        assertEquals(SprayModel.spread(SprayModel.CAUSE_MELEE, false), spray.spread());

        BloodServerConfig.COLOR_GREEN.set("#00FF00");
        try {
            // Ticks past the throttle so this second hit is not swallowed and shows the changed
            // colour.
            host.tick(BloodServerConfig.THROTTLE_TICKS.get());
            assertEquals(0xFF00FF00, ((SprayOptions) hit(creeper, melee, 2f).get(0).options()).color());
        } finally {
            // Restored in finally so a failed assertion does not leave the colour changed for
            // other tests.
            BloodServerConfig.COLOR_GREEN.set("#4E8A1E");
        }
        creeper.discard();
    }

    @Test
    void noBloodDamageSendsNothing() {
        Zombie zombie = spawn(new Zombie(EntityType.ZOMBIE, level), 3.5);
        ResourceKey<DamageType> starve = ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace("starve"));
        // 25 damage kills the zombie outright, yet the starve source sends neither spray nor pool.
        assertEquals(0, hit(zombie, new DamageSource(starve, new DamageType("starve", 0f), null, null), 25f).size());
        assertTrue(zombie.isDeadOrDying(), "not even a pool");
        zombie.discard();
    }

    @Test
    void aKillLeavesAPoolSizedByTheBody() {
        Zombie zombie = spawn(new Zombie(EntityType.ZOMBIE, level), -4.5);
        DamageSource melee = level.damageSources().source(B7DamageTypes.MELEE, host.player(), host.player());
        // 40 damage kills, so a spray arrives first and then the pool.
        List<LevelParticles> sent = hit(zombie, melee, 40f);
        assertInstanceOf(SprayOptions.class, sent.get(0).options());
        LevelParticles pool = sent.get(1);
        // Worked size: 0.35 + 0.6 × 0.55 = 0.68.
        assertEquals(new BlobOptions(BlobOptions.Kind.POOL, BloodServerConfig.color(BloodServerConfig.COLOR_DARK, 0),
                0.35f + 0.6f * 0.55f), pool.options());
        // The zombie stands at FLOOR_Y + 1, and the pool sits 0.2 above that.
        assertEquals(Host.FLOOR_Y + 1.2, pool.y(), 1e-9);
    }
}
