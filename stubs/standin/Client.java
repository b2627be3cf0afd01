// Stand-in for the game client of a single-player game: its registration, login, input, tick and render frame.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.CalculatePlayerTurnEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterItemModelsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import org.lwjgl.glfw.GLFW;

/**
 * The client half of {@link Host}. Its state lives in {@code Minecraft.getInstance()}.
 * <ul>
 * <li>Registration: client payload handlers, particle providers, key mappings, GUI layers (above the vanilla
 * crosshair and hotbar), menu screens, item model types, client item extensions and client reload listeners;
 * then the item models (items/*.json) bake and the reload listeners run over the class-path assets.</li>
 * <li>Login: a ClientLevel showing the server level and a LocalPlayer with the ServerPlayer's id and UUID;
 * it becomes the client handlers' context player. When the server player changes level, the client gets a
 * ClientLevel showing the new one.</li>
 * <li>{@link #tick()}: the sync (the server's inventory, health, game mode and abilities reach the client;
 * position, rotation, sneaking, sprinting and the selected slot go to whichever side did not change them
 * since the last sync, the server winning), the camera follows the player, Minecraft.tick() runs the
 * client tick, and the sync again.</li>
 * <li>{@link #frame()} (one per tick, partial tick 1): RenderFrameEvent.Pre; queued mouse movement turns
 * the player through CalculatePlayerTurnEvent; the camera follows the player; ComputeFovModifierEvent
 * (1.15 while sprinting), ViewportEvent.ComputeFov (the fov option times the modifier) and
 * ComputeCameraAngles; in first person RenderHandEvent for both hands (not cancelled: the vanilla hand,
 * {@link #vanillaHands()}), and SubmitCustomGeometryEvent,
 * into a recording SubmitNodeCollector; then, unless the HUD is hidden, each GUI layer bottom to top,
 * after RenderGuiLayerEvent.Pre (cancelled: skipped), into a recording GuiGraphicsExtractor; over them the open
 * screen, with the cursor of {@link #mouseAt} (GUI layer null).</li>
 * </ul>
 */
public final class Client {
    private static final DeltaTracker DELTA = runsNormally -> 1f;
    /** The mouse sensitivity option (0..1) before CalculatePlayerTurnEvent. */
    private static final double SENSITIVITY = 0.5;

    private record Synced(double x, double y, double z, float yRot, float xRot, boolean shift, boolean sprint, int slot) {
        static Synced of(net.minecraft.world.entity.player.Player p) {
            return new Synced(p.getX(), p.getY(), p.getZ(), p.getYRot(), p.getXRot(), p.isShiftKeyDown(), p.isSprinting(),
                    p.getInventory().getSelectedSlot());
        }

        void applyTo(net.minecraft.world.entity.player.Player p) {
            p.setPos(x, y, z);
            p.setYRot(yRot);
            p.setXRot(xRot);
            p.setShiftKeyDown(shift);
            p.setSprinting(sprint);
            p.getInventory().setSelectedSlot(slot);
        }
    }

    private final Minecraft mc = Minecraft.getInstance();
    private final Map<String, KeyMapping> keys = new LinkedHashMap<>();
    private final List<RegisterGuiLayersEvent.Layer> layers = new ArrayList<>();
    private ServerPlayer serverPlayer;
    private Level shown;
    private Synced synced;
    private double turnX;
    private double turnY;
    private double mouseX;
    private double mouseY;
    private float fov;
    private ViewportEvent.ComputeCameraAngles angles;
    private SubmitNodeCollector submitted = new SubmitNodeCollector();
    private final List<InteractionHand> vanillaHands = new ArrayList<>();
    private GuiGraphicsExtractor gui = new GuiGraphicsExtractor(Gui.WIDTH, Gui.HEIGHT);

    Client() {
        for (KeyMapping key : List.of(mc.options.keyAttack, mc.options.keyUse, mc.options.keyShift)) keys.put(key.getName(), key);
        layers.add(new RegisterGuiLayersEvent.Layer(VanillaGuiLayers.CROSSHAIR, (g, dt) -> {
            if (!mc.options.getCameraType().isFirstPerson() || mc.gui.screen() != null) return;
            int cx = g.guiWidth() / 2, cy = g.guiHeight() / 2;
            g.fill(cx - 4, cy, cx + 5, cy + 1, 0xFFFFFFFF);
            g.fill(cx, cy - 4, cx + 1, cy + 5, 0xFFFFFFFF);
        }));
        // The game draws sprites, the off-hand slot and nothing for spectators; here only items
        // and an outline.
        layers.add(new RegisterGuiLayersEvent.Layer(VanillaGuiLayers.HOTBAR, (g, dt) -> {
            int x0 = g.guiWidth() / 2 - 91, y = g.guiHeight() - 19;
            Inventory inv = mc.player.getInventory();
            for (int i = 0; i < Inventory.SELECTION_SIZE; i++) g.item(inv.getItem(i), x0 + 3 + i * 20, y);
            g.outline(x0 + inv.getSelectedSlot() * 20, y - 3, 22, 22, 0xFFFFFFFF);
        }));
    }

    /** The client's mod-bus registration events (posted on every mod bus), then the client resource reload. */
    void register(Consumer<Event> postToMods) {
        postToMods.accept(new RegisterClientPayloadHandlersEvent());
        postToMods.accept(new RegisterParticleProvidersEvent(mc.particleEngine));
        RegisterKeyMappingsEvent keyEvent = new RegisterKeyMappingsEvent();
        postToMods.accept(keyEvent);
        for (KeyMapping key : keyEvent.mappings()) keys.put(key.getName(), key);
        postToMods.accept(new RegisterGuiLayersEvent(layers));
        postToMods.accept(new RegisterMenuScreensEvent());
        postToMods.accept(new RegisterItemModelsEvent());
        postToMods.accept(new RegisterClientExtensionsEvent());
        AddClientReloadListenersEvent reload = new AddClientReloadListenersEvent();
        postToMods.accept(reload);
        mc.getModelManager().reload(mc.getResourceManager());
        reload.listeners().values().forEach(listener -> listener.reload(mc.getResourceManager()));
    }

    /** The player joins: the client's level and player, with the server player's id and UUID. */
    void logIn(ServerPlayer player, ServerLevel level) {
        // No ClientPlayerNetworkEvent.LoggingIn is posted here, while NeoForge posts it on login
        // as it posts LoggingOut in logOut.
        serverPlayer = player;
        mc.player = new LocalPlayer(new ClientLevel(level), player.getScoreboardName(), player.getId(), player.getUUID());
        enter(level);
        mc.setConnection(new ClientPacketListener());
        Network.clientContextPlayer = mc.player;
        sync();
    }

    /** The client's level becomes a view of this server level, with the player in it. */
    private void enter(Level level) {
        // The same LocalPlayer moves into each new ClientLevel; the game makes a new LocalPlayer
        // on a level change and NeoForge posts ClientPlayerNetworkEvent.Clone.
        shown = level;
        mc.level = new ClientLevel(level);
        mc.level.addFreshEntity(mc.player);
        mc.particleEngine.setLevel(mc.level);
    }

    void logOut() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.player));
        mc.gui.setScreen(null);
        mc.setConnection(null);
        mc.player = null;
        mc.level = null;
        Network.clientContextPlayer = null;
    }

    // API for tests

    /** A key mapping by name: the vanilla "key.attack", "key.use", "key.sneak", or one a mod registered. */
    public KeyMapping key(String name) { return Objects.requireNonNull(keys.get(name), name); }

    /**
     * The key (or mouse button) of the mapping goes down: a mouse button posts InputEvent.MouseButton.Pre
     * first (cancelled: nothing more), then the mapping is down with a click queued; a keyboard key posts
     * InputEvent.Key after that, as the game's input handlers do. With a screen open, it gets the key or
     * click instead.
     */
    public void press(KeyMapping key) { input(key, GLFW.GLFW_PRESS); }

    /** The key goes up again. */
    public void release(KeyMapping key) { input(key, GLFW.GLFW_RELEASE); }

    private void input(KeyMapping key, int action) {
        boolean down = action == GLFW.GLFW_PRESS;
        if (key.getType() == InputConstants.Type.MOUSE) {
            MouseButtonInfo info = new MouseButtonInfo(key.getCode(), 0);
            // Only Pre is posted, not the game's InputEvent.MouseButton.Post, and a release with a
            // screen open only lifts the mapping, where the game calls the screen's mouseReleased.
            if (NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(info, action)).isCanceled()) return;
            if (mc.gui.screen() != null && down) mc.gui.screen().mouseClicked(new MouseButtonEvent(mouseX, mouseY, info), false);
            else key.setDown(down);
        } else {
            KeyEvent event = new KeyEvent(key.getCode(), 0, 0);
            if (mc.gui.screen() != null && down) mc.gui.screen().keyPressed(event);
            else key.setDown(down);
            NeoForge.EVENT_BUS.post(new InputEvent.Key(event, action));
        }
    }

    /** The mouse wheel turns (positive: up); unless InputEvent.MouseScrollingEvent is cancelled, the hotbar selection moves. */
    public void scroll(double dy) {
        if (mc.gui.screen() != null) {
            mc.gui.screen().mouseScrolled(mouseX, mouseY, 0, dy);
            return;
        }
        // Any non-zero dy moves one slot (dy 3 from slot 4 gives 3); the game moves one slot per
        // whole scroll step, and spectators change flying speed instead.
        if (NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(0, dy)).isCanceled() || dy == 0) return;
        Inventory inv = mc.player.getInventory();
        inv.setSelectedSlot(Math.floorMod(inv.getSelectedSlot() - (int) Math.signum(dy), Inventory.SELECTION_SIZE));
    }

    /** The mouse moves by (dx, dy) pixels; the next frame turns the player by it. */
    public void moveMouse(double dx, double dy) {
        turnX += dx;
        turnY += dy;
    }

    /** The cursor goes to (x, y) on the GUI: an open screen sees it there (hover, clicks, the wheel). */
    public void mouseAt(double x, double y) {
        mouseX = x;
        mouseY = y;
    }

    /**
     * The mod list's config button for a mod: the mod's IConfigScreenFactory makes its config screen over the
     * open screen, and it opens. False when the mod registered none (the mod list shows no button).
     */
    public boolean openConfigScreen(ModContainer mod) {
        Screen parent = mc.gui.screen();
        return mod.getCustomExtension(IConfigScreenFactory.class).map(f -> {
            mc.gui.setScreen(f.createScreen(mod, parent));
            return true;
        }).orElse(false);
    }

    /** The world field of view of the last frame, in degrees. */
    public float fov() { return fov; }

    /** The camera angles of the last frame (yaw, pitch, roll after ViewportEvent.ComputeCameraAngles). */
    public ViewportEvent.ComputeCameraAngles cameraAngles() { return angles; }

    /** What the last frame drew on the HUD. */
    public GuiGraphicsExtractor gui() { return gui; }

    /** The geometry the last frame submitted (hands and world). */
    public SubmitNodeCollector submitted() { return submitted; }

    /** The hands the last frame drew the vanilla way (RenderHandEvent not cancelled). */
    public List<InteractionHand> vanillaHands() { return vanillaHands; }

    // tick and frame

    /** One client tick (Minecraft.tick), between the sync's two halves: what the server changed arrives first, what the client changed leaves after. */
    public void tick() {
        if (mc.player != null) {
            sync();
            mc.gameRenderer.mainCamera().setup(mc.player);
        }
        mc.tick();
        if (mc.player != null) sync();
    }

    private void sync() {
        if (serverPlayer.level() != shown) enter(serverPlayer.level());
        LocalPlayer local = mc.player;
        Inventory from = serverPlayer.getInventory();
        Inventory to = local.getInventory();
        for (int i = 0; i < from.getContainerSize(); i++) {
            ItemStack s = from.getItem(i);
            ItemStack c = to.getItem(i);
            if (s.getCount() != c.getCount() || !ItemStack.isSameItemSameComponents(s, c)) to.setItem(i, s.copy());
        }
        local.setHealth(serverPlayer.getHealth());
        local.setGameMode(serverPlayer.gameMode());
        local.getAbilities().instabuild = serverPlayer.getAbilities().instabuild;
        local.getAbilities().mayfly = serverPlayer.getAbilities().mayfly;
        local.getAbilities().flying = serverPlayer.getAbilities().flying;
        local.getAbilities().invulnerable = serverPlayer.getAbilities().invulnerable;
        local.getAbilities().mayBuild = serverPlayer.getAbilities().mayBuild;
        Synced server = Synced.of(serverPlayer);
        Synced client = Synced.of(local);
        if (!server.equals(synced)) {
            server.applyTo(local);
            synced = server;
        } else if (!client.equals(synced)) {
            client.applyTo(serverPlayer);
            synced = client;
        }
    }

    /** One render frame. */
    public void frame() {
        // NeoForge also posts RenderFrameEvent.Post at the end of each frame; this stub never
        // does.
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre(DELTA));
        LocalPlayer player = mc.player;
        if (player == null) return;
        // The game's invert-mouse option and smooth camera are not applied here.
        if (turnX != 0 || turnY != 0) {
            double s = NeoForge.EVENT_BUS.post(new CalculatePlayerTurnEvent(SENSITIVITY)).getMouseSensitivity() * 0.6 + 0.2;
            double f = s * s * s * 8.0 * 0.15;
            player.setYRot((float) (player.getYRot() + turnX * f));
            player.setXRot((float) (player.getXRot() + turnY * f));
            turnX = turnY = 0;
        }
        mc.gameRenderer.mainCamera().setup(player);
        // Only sprinting sets the modifier here; the game derives it from movement speed
        // (sprinting gives 1.15), flying and a drawn bow, scaled by the FOV effects option and
        // eased in over ticks.
        float modifier = NeoForge.EVENT_BUS.post(new ComputeFovModifierEvent(player, player.isSprinting() ? 1.15f : 1f)).getNewFovModifier();
        fov = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(mc.gameRenderer.mainCamera(), mc.options.fov().get() * modifier)).getFOV();
        angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(mc.gameRenderer.mainCamera(), player.getYRot(), player.getXRot(), 0f));

        submitted = new SubmitNodeCollector();
        LevelRenderState state = new LevelRenderState();
        state.cameraRenderState.pos = mc.gameRenderer.mainCamera().position();
        NeoForge.EVENT_BUS.post(new SubmitCustomGeometryEvent(state, new PoseStack(), submitted));
        vanillaHands.clear();
        // The game also leaves the hands out with the HUD hidden, while sleeping and in spectator
        // mode; only the camera type is checked here.
        if (mc.options.getCameraType().isFirstPerson()) {
            for (InteractionHand hand : InteractionHand.values()) {
                // 15 << 20 is full sky light with no block light, whatever the player's position;
                // the game uses the light where the player stands.
                if (!NeoForge.EVENT_BUS.post(new RenderHandEvent(hand, new PoseStack(), submitted, 15 << 20, 1f)).isCanceled()) vanillaHands.add(hand);
            }
        }

        gui = new GuiGraphicsExtractor(Gui.WIDTH, Gui.HEIGHT);
        if (!mc.gui.hud.isHidden()) {
            for (RegisterGuiLayersEvent.Layer layer : layers) {
                // NeoForge also posts RenderGuiLayerEvent.Post after each drawn layer; only Pre is
                // posted here.
                if (NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(layer.id(), gui, DELTA)).isCanceled()) continue;
                gui.layer = layer.id();
                layer.layer().render(gui, DELTA);
            }
            gui.layer = null;
        }
        if (mc.gui.screen() != null) mc.gui.screen().extractRenderState(gui, (int) mouseX, (int) mouseY, 1f);
    }
}
