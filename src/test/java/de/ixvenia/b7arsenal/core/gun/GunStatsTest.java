/*
 * Tests stat computation on a rifle built from inline JSON, plus one magazine attachment, with no
 * data pack involved. stats() fits the given attachments by their slot and passes one rank for
 * every skill into GunStats.compute. Each test then compares the result with numbers traced by
 * hand from the JSON. The spread test checks three things about ShotSpread: the same seed gives
 * the same pellet, every pellet is a unit vector within the cone, and the base spread blends
 * linearly between the stance and aim values.
 */
package de.ixvenia.b7arsenal.core.gun;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import de.ixvenia.b7arsenal.core.data.AttachmentDef;
import de.ixvenia.b7arsenal.core.data.GunDef;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

/** The stat rules of {@link GunStats} and the shared spread of {@link ShotSpread}. */
class GunStatsTest {
    /**
     * A small rifle definition: three damage tiers, 600 rpm, a 5-round magazine with extensions 8
     * and 10, and an auto-mode adjustment. The tactical reload totals 2.6.
     */
    private static final GunDef RIFLE = gun("ridgeway_r700", """
            {"skill_family": "PRECISION", "damage_by_tier": [10, 12, 14], "rpm": 600,
             "magazine": 5, "magazine_ext": [8, 10], "fire_modes": ["semi", "auto"],
             "mode_adjust": {"auto": {"damage": -2, "rpm": 150}},
             "reload": {"tactical": {"feed": 1.3, "total": 2.6}}}""");
    /**
     * The magazine's mods use each operation kind once: mul, add and set.
     */
    private static final AttachmentDef MAG = attachment("mag_2", """
            {"type": "extended_mag", "mag_level": 2, "weight": 0.5,
             "mods": {"damage": {"mul": 1.5}, "spread": {"add": 1}, "aim_spread": {"set": 0.1}}}""");

    private static GunStats stats(FireMode mode, int quality, int rank, AttachmentDef... atts) {
        // An EnumMap keyed by slot, so a second attachment for the same slot replaces the first.
        Map<AttachmentSlot, AttachmentDef> fitted = new EnumMap<>(AttachmentSlot.class);
        for (AttachmentDef a : atts) fitted.put(a.slot, a);
        // The lambda returns the same rank for every skill, so rank 5 grants every skill's rank-5
        // effects at once.
        return GunStats.compute(RIFLE, fitted, mode, quality, skill -> rank);
    }

    @Test
    void tierModeAndAttachmentsSetTheStats() {
        GunStats plain = stats(FireMode.SEMI, 1, 0);
        // Damage follows the tier table.
        assertEquals(10f, plain.nearDamage);
        assertEquals(14f, stats(FireMode.SEMI, 3, 0).nearDamage);
        // The auto adjust adds to damage and rate of fire.
        GunStats auto = stats(FireMode.AUTO, 1, 0);
        // Auto adds -2 to tier-1 damage (10 - 2 = 8) and 150 to the rpm (600 + 150 = 750).
        assertEquals(8f, auto.nearDamage);
        assertEquals(750f, auto.rpm);
        // The interval is 60000 ms / 750 rounds per minute = 80 ms.
        assertEquals(80f, auto.intervalMs, 1e-3f);
        // The magazine's mods: damage x1.5, hip spread +1, aimed spread set; its level opens magazine_ext[1].
        GunStats fitted = stats(FireMode.SEMI, 1, 0, MAG);
        // 10 damage times 1.5 gives 15.
        assertEquals(15f, fitted.nearDamage);
        assertEquals(plain.spreadStand + 1f, fitted.spreadStand, 1e-5f);
        assertEquals(0.1f, fitted.spreadAim);
        assertEquals(5, plain.capacity);
        // Magazine level 2 picks magazine_ext[1], which is 10, while without it the base capacity
        // is 5.
        assertEquals(10, fitted.capacity);
        assertEquals(plain.weight + 0.5f, fitted.weight, 1e-5f);
    }

    @Test
    void skillRanksChangeReloadSpreadAndPierce() {
        GunStats none = stats(FireMode.SEMI, 1, 0), master = stats(FireMode.SEMI, 1, 5);
        // Measured Shot 5 on this rifle reloads 30 % faster, and the phase times shrink with it.
        assertEquals(1f, none.reloadSpeed(false));
        // At Measured Shot rank 5 the reload speed is 1.3, which shortens the phase total to 2.6 /
        // 1.3 = 2.0 seconds.
        assertEquals(1.3f, master.reloadSpeed(false), 1e-5f);
        assertEquals(2f, master.reloadPhase(false).total(), 1e-5f);
        assertEquals(2.6f, none.reloadPhase(true).total(), 1e-5f);
        // Moving Aim 5 tightens the hip spread by a quarter, not the aimed spread.
        assertEquals(none.spreadStand * 0.75f, master.spreadStand, 1e-5f);
        assertEquals(none.spreadAim, master.spreadAim);
        assertEquals(none.spread(false, true, false, false) * 0.75f, master.spread(false, true, true, true), 1e-5f);
        // At rank 5 the armor ignore is 0.2 and the headshot bonus 0.4.
        assertEquals(0.2f, master.armorIgnore);
        assertEquals(0.4f, master.headshotBonus, 1e-5f);
    }

    @Test
    void sameSeedSameDirectionsInsideTheCone() {
        UUID player = UUID.fromString("6a1f0c3e-2b7d-4e59-9c41-0d8e5f7a2b13");
        // The seed depends on the player and the shot number, so it repeats for the same pair and
        // changes with the number.
        long seed = ShotSpread.seed(player, 42);
        assertEquals(seed, ShotSpread.seed(player, 42));
        assertNotEquals(seed, ShotSpread.seed(player, 43));
        double[] a = new double[3], b = new double[3], axis = new double[3];
        // With a spread of 0 the direction is the cone's axis, which each pellet's angle is
        // measured against.
        ShotSpread.direction(30f, -10f, 0f, seed, 0, axis);
        for (int i = 0; i < 200; i++) {
            ShotSpread.direction(30f, -10f, 4f, seed, i, a);
            ShotSpread.direction(30f, -10f, 4f, seed, i, b);
            assertArrayEquals(a, b);
            var v = ShotSpread.pellet(30f, -10f, 4f, seed, i);
            // pellet() must give the same vector as direction() for the same inputs.
            assertArrayEquals(a, new double[] {v.x, v.y, v.z});
            assertEquals(1.0, Math.sqrt(a[0] * a[0] + a[1] * a[1] + a[2] * a[2]), 1e-9);
            // The dot product is capped at 1.0 because rounding can push it just above 1, and acos
            // would then return NaN.
            double angle = Math.toDegrees(Math.acos(Math.min(1.0, a[0] * axis[0] + a[1] * axis[1] + a[2] * axis[2])));
            assertTrue(angle <= 4.0 + 1e-6, "pellet " + i + " at " + angle + " degrees");
        }
        // Without spread the direction is the view direction: yaw 0, pitch 0 looks along +Z.
        ShotSpread.direction(0f, 0f, 0f, seed, 3, a);
        assertArrayEquals(new double[] {0, 0, 1}, a, 1e-12);
        // The cone blends from the stance's hip spread to the aimed spread.
        GunStats st = stats(FireMode.SEMI, 1, 0);
        // A blend of 0.5 lands halfway between the stance spread and the aimed spread.
        assertEquals((st.spreadStand + st.spreadAim) / 2f, ShotSpread.base(st, 0.5f, false, false, false), 1e-5f);
    }

    private static GunDef gun(String path, String json) {
        // Both helpers build definitions in the b7_arsenal namespace straight from the inline
        // JSON.
        return new GunDef(Identifier.fromNamespaceAndPath("b7_arsenal", path), JsonParser.parseString(json).getAsJsonObject());
    }

    private static AttachmentDef attachment(String path, String json) {
        return new AttachmentDef(Identifier.fromNamespaceAndPath("b7_arsenal", path), JsonParser.parseString(json).getAsJsonObject());
    }
}
