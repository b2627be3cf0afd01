/*
 * Checks that guns are drawn correctly in the client, all through the host's own render path.
 * Asset lookup comes first: every generated gun needs a visual with the expected bones and
 * animations. The first-person frame must swap the vanilla hands for the gun and arms, and aiming
 * must centre the sight. The item model must draw the gun in third person and nothing in the GUI.
 * Aiming an 8x scope must replace the gun with a scope overlay. Each test starts empty-handed,
 * then gives itself a gun through the give command and ticks so that the frames it inspects
 * include that gun.
 */
package de.ixvenia.b7arsenal.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import de.ixvenia.b7arsenal.core.B7;
import de.ixvenia.b7arsenal.core.content.GeneratedContent;
import de.ixvenia.b7arsenal.core.gun.AttachmentSlot;
import de.ixvenia.b7arsenal.core.gun.GunAttachments;
import de.ixvenia.b7arsenal.core.gun.GunStacks;
import de.ixvenia.b7arsenal.server.Play;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Client;
import standin.Host;

/** The gun's visuals: assets from the placeholder art, the first-person view model, the item model, the scope overlay, clips. */
class GunRenderTest {
    /**
     * The gun model's texture; filtering the submitted render nodes by this identifier is how the
     * tests tell gun geometry apart from arms, attachments and the world.
     */
    private static final Identifier TEXTURE = B7.id("textures/geo/placeholder.png");
    private final Host host = Host.get();
    private final Client client = host.client();
    private final Minecraft mc = Minecraft.getInstance();
    private final ServerPlayer player = host.player();

    @BeforeEach
    void emptyHanded() {
        Play.emptyHanded();
    }

    /**
     * The boolean is passed to the give command as its last argument. Twenty ticks let the item
     * reach the hand and a few frames be submitted before any assertion reads them.
     */
    private void hold(String gun, boolean full) {
        host.command("/b7arsenal give b7_arsenal:" + gun + " 1 " + full);
        host.tick(20);
    }

    /** The vertices the last frame submitted with the placeholder gun texture. */
    private List<SubmitNodeCollector.Vertex> gunVertices(SubmitNodeCollector collector) {
        // Keeps only nodes whose render type uses the gun texture and flattens their vertex lists.
        // An empty result means no gun was drawn in the last frame.
        return collector.submitted.stream().filter(n -> n.type().texture().equals(TEXTURE)).flatMap(n -> n.vertices().stream()).toList();
    }

    @Test
    void everyGunGetsItsVisualWithTheBonesAndClipsOfThePlaceholder() {
        // The id is the failure message, so a missing visual names the gun that lacks it.
        for (GeneratedContent.GunEntry gun : GeneratedContent.GUNS) assertNotNull(GunAssets.gun(B7.id(gun.id())), gun.id());
        GunVisual visual = GunAssets.gun(B7.id("kessler_kp9"));
        assertEquals(TEXTURE, visual.texture);
        // A negative index would mean the bone was not found in the model, so every bone the
        // renderer attaches to must resolve.
        assertTrue(visual.handR >= 0 && visual.handL >= 0 && visual.muzzle >= 0 && visual.eject >= 0 && visual.aim >= 0 && visual.mag >= 0);
        assertEquals(5, visual.mounts.size());
        assertTrue(visual.anims.has("reload") && visual.anims.has("bolt"));
        // the scope's aim point is its aim bone
        assertEquals(1f, GunAssets.attachment(B7.id("scope_longshot_8x")).aimPoint.y, 1e-4f);
    }

    @Test
    void aFirstPersonFrameDrawsTheGunAndArmsInsteadOfTheVanillaHandAndAimingCentresTheSight() {
        // Before any gun is held, both vanilla hands are drawn; after it is held the list must be
        // empty, because the gun view model takes over.
        assertEquals(List.of(InteractionHand.MAIN_HAND, InteractionHand.OFF_HAND), client.vanillaHands());
        hold("kessler_kp9", true);
        assertEquals(List.of(), client.vanillaHands());
        List<SubmitNodeCollector.Vertex> hip = gunVertices(client.submitted());
        assertEquals(48, hip.size());
        Identifier skin = mc.player.getSkin().body().texturePath();
        // Counts only skin-textured nodes that actually have vertices, since empty nodes would
        // inflate the arm count.
        assertEquals(4, client.submitted().submitted.stream().filter(n -> n.type().texture().equals(skin) && !n.vertices().isEmpty()).count());
        // at the hip the gun sits right of the view axis; aimed, its sight line is the view axis
        assertTrue(meanX(hip) > 0.05, hip.toString());
        // Holding the use key aims the gun. Ten ticks give the aim transition time to settle
        // before the frame is measured.
        client.press(mc.options.keyUse);
        host.tick(10);
        // The tolerance of 0.005 allows for rounding while still requiring the sight to sit on the
        // view axis.
        assertEquals(0, meanX(gunVertices(client.submitted())), 0.005);
        client.release(mc.options.keyUse);
    }

    private static double meanX(List<SubmitNodeCollector.Vertex> vertices) {
        // average() is empty for an empty list, so orElseThrow makes a frame with no gun vertices
        // fail loudly instead of reading as zero.
        return vertices.stream().mapToDouble(SubmitNodeCollector.Vertex::x).average().orElseThrow();
    }

    @Test
    void theGunItemModelDrawsTheGunInThirdPersonAndItsIconInTheGui() {
        ItemStack gun = new ItemStack(BuiltInRegistries.ITEM.getValue(B7.id("kessler_kp9")));
        ItemStackRenderState hand = new ItemStackRenderState();
        // This resolves the model for the right hand in third person, outside any frame, so the
        // render state holds only this stack.
        mc.getItemModelResolver().updateForTopItem(hand, gun, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, mc.level, mc.player, 0);
        SubmitNodeCollector collector = new SubmitNodeCollector();
        // A fresh PoseStack and collector are used so the vertex count covers only this one item's
        // submission.
        hand.submit(new PoseStack(), collector, 15 << 20, OverlayTexture.NO_OVERLAY);
        assertEquals(48, gunVertices(collector).size());

        ItemStackRenderState gui = new ItemStackRenderState();
        mc.getItemModelResolver().updateForTopItem(gui, gun, ItemDisplayContext.GUI, mc.level, null, 0);
        // In the GUI context the resolver must produce no layers at all; this is what the test
        // demands of the icon.
        assertEquals(List.of(), gui.layers());
    }

    @Test
    void aimingThroughAnEightTimesScopeShowsTheScopeOverlayInsteadOfTheGun() {
        hold("ridgeway_r700", true);
        // The scope is written straight onto the held stack, bypassing the refit screen. A single
        // tick is then enough for the next frame to pick it up.
        GunStacks.setAttachments(player.getMainHandItem(), GunAttachments.NONE.with(AttachmentSlot.SCOPE, B7.id("scope_longshot_8x")));
        host.tick(1);
        // at the hip the scope sits on its mount, and there is no overlay
        Identifier scope = B7.id("textures/geo/attachment/scope_longshot_8x.png");
        // At the hip the scope's own texture must show up with geometry, proving the mount draws
        // it.
        assertTrue(client.submitted().submitted.stream().anyMatch(n -> n.type().texture().equals(scope) && !n.vertices().isEmpty()));
        assertTrue(client.gui().drawn().stream().noneMatch(d -> B7.id("scope_overlay").equals(d.layer())));
        client.press(mc.options.keyUse);
        host.tick(20);
        // The overlay is identified by its GUI layer id, and it must be drawn with the colour
        // 0xFF000000.
        assertTrue(client.gui().drawn().stream().anyMatch(d -> B7.id("scope_overlay").equals(d.layer()) && d.color() == 0xFF000000));
        // While scoped in, not one vertex of the gun may be submitted.
        assertEquals(List.of(), gunVertices(client.submitted()));
        client.release(mc.options.keyUse);
        host.tick(20);
        // After the release and twenty more ticks the full gun geometry returns, so scoping out
        // restores the normal view model.
        assertEquals(48, gunVertices(client.submitted()).size());
    }
}
