/*
 * Checks the client effects of firing by ticking the host and collecting, frame by frame, every
 * non-empty geometry node the client submitted, along with the sounds the level played.
 * drawnDuring returns the distinct render types and also appends the nodes themselves to a list,
 * which the casing check then inspects vertex by vertex. Each test starts empty-handed after 30
 * ticks, with the sound log cleared.
 */
package de.ixvenia.b7arsenal.client.fx;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixvenia.b7arsenal.client.render.FxTextures;
import de.ixvenia.b7arsenal.core.B7;
import de.ixvenia.b7arsenal.core.net.ShotFxS2C;
import de.ixvenia.b7arsenal.server.Play;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.SubmitNodeCollector.Submitted;
import net.minecraft.client.renderer.SubmitNodeCollector.Vertex;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Client;
import standin.Host;
import standin.Network;

/** Shot, tracer, flash, impact, decal and flyby effects with their sounds, as the frames draw them. */
class GunFxTest {
    private final Host host = Host.get();
    private final Client client = host.client();
    private final Minecraft mc = Minecraft.getInstance();
    private final ServerPlayer player = host.player();
    /**
     * Filled by drawnDuring across a whole test. JUnit's default per-method lifecycle gives each
     * test a new list.
     */
    private final List<Submitted> nodes = new ArrayList<>();

    @BeforeEach
    void emptyHanded() {
        Play.emptyHanded();
        host.tick(30);
        mc.level.sounds.clear();
    }

    /** Ticks, collecting the geometry (type, with vertices) every frame drew. */
    private Set<RenderType> drawnDuring(int ticks) {
        Set<RenderType> drawn = new HashSet<>();
        for (int i = 0; i < ticks; i++) {
            host.tick(1);
            // Nodes with no vertices are skipped, so only geometry that was actually drawn counts.
            client.submitted().submitted.stream().filter(n -> !n.vertices().isEmpty()).forEach(n -> {
                drawn.add(n.type());
                nodes.add(n);
            });
        }
        return drawn;
    }

    private List<Identifier> sounds() { return mc.level.sounds.stream().map(s -> s.sound().location()).toList(); }

    @Test
    void aBurstIntoTheFloorFlashesPlaysTheFireSoundDrawsTracersAndLeavesDecals() {
        // The player looks steeply down, so the burst hits the floor close by.
        player.setXRot(80f);
        host.command("/b7arsenal give b7_arsenal:nordvik_nl5 1 true");
        host.tick(20);
        client.press(mc.options.keyAttack);
        // Twelve ticks of held fire make the burst. Two more ticks after release are added to the
        // same set.
        Set<RenderType> drawn = drawnDuring(12);
        client.release(mc.options.keyAttack);
        drawn.addAll(drawnDuring(2));

        assertTrue(sounds().contains(B7.id("fire_lmg")), sounds().toString());
        assertTrue(drawn.stream().anyMatch(t -> t.name().equals("eyes") && t.texture().equals(FxTextures.fallback("flash_rifle"))), drawn.toString());
        assertTrue(drawn.stream().anyMatch(t -> t.name().equals("eyes") && t.texture().equals(FxTextures.fallback("tracer"))), drawn.toString());
        // first-person casings (no shell model: a tinted box) and their clink
        assertTrue(drawn.stream().anyMatch(t -> t.name().equals("entity_cutout") && t.texture().equals(FxTextures.white())), drawn.toString());
        assertTrue(sounds().contains(B7.id("casing_brass")), sounds().toString());
        // entity_cutout culls back faces: each face of the box winds counter-clockwise seen from where its normal points
        List<Vertex> box = nodes.stream().filter(n -> n.type().name().equals("entity_cutout") && n.type().texture().equals(FxTextures.white()))
                .flatMap(n -> n.vertices().stream()).toList();
        assertFalse(box.isEmpty());
        // Each quad is four vertices. The first three give two edges, and their cross product must
        // point along the vertex normal. Example: a=(0,0,0), b=(1,0,0), c=(1,1,0) gives (0,0,1),
        // so with normal (0,0,1) the product is 1 and the face passes.
        for (int q = 0; q < box.size(); q += 4) {
            Vertex a = box.get(q), b = box.get(q + 1), c = box.get(q + 2);
            float ux = b.x() - a.x(), uy = b.y() - a.y(), uz = b.z() - a.z(), vx = c.x() - a.x(), vy = c.y() - a.y(), vz = c.z() - a.z();
            // q / 4 % 6 names which of the six box faces failed, counting across several boxes.
            assertTrue((uy * vz - uz * vy) * a.nx() + (uz * vx - ux * vz) * a.ny() + (ux * vy - uy * vx) * a.nz() > 0, "face " + q / 4 % 6);
        }
        // the bullets hit the stone floor: its sound, and a decal on it
        assertTrue(sounds().contains(B7.id("impact_stone")), sounds().toString());
        assertTrue(drawn.stream().anyMatch(t -> t.name().equals("entity_translucent") && t.texture().equals(FxTextures.fallback("impact_stone"))), drawn.toString());
    }

    @Test
    void aRemoteTracerShotAtThePlayerFliesByTheEar() {
        // from 30 blocks ahead, a block beside the eye, with a tracer; the shooter is not loaded on the client
        Network.sendToClient(player, new ShotFxS2C(-1, B7.id("nordvik_nl5"), 1.5, mc.player.getEyeY(), 30.5, 180f, 0f, 0f, 1L, 1, ShotFxS2C.TRACER));
        Set<RenderType> drawn = drawnDuring(4);
        assertTrue(drawn.stream().anyMatch(t -> t.name().equals("eyes") && t.texture().equals(FxTextures.fallback("tracer"))), drawn.toString());
        // Both the fire sound and the flyby must play even though no shooter entity exists on the
        // client.
        assertTrue(sounds().containsAll(List.of(B7.id("fire_lmg"), B7.id("bullet_flyby"))), sounds().toString());
    }
}
