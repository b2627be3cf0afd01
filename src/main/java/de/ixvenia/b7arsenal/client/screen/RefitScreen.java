/*
 * Shows a refit screen for the gun in one fixed inventory slot, reading the stack again on every
 * call so that server-side changes appear at once. Clicks on a slot row change `selected`, and
 * clicks on a candidate row send a `RefitC2S` with that candidate's inventory index; the remove
 * button sends -1 instead, and the screen never edits the stack itself. `selected` and
 * `candScroll` are shared by the click, scroll and draw code, and a new slot selection resets the
 * scroll. `extractBackground` draws the header, slot rows, candidate list and stats, and computes
 * a second `GunStats` for the hovered candidate to colour the differences.
 */
package de.ixvenia.b7arsenal.client.screen;

import de.ixvenia.b7arsenal.client.hud.Draw;
import de.ixvenia.b7arsenal.client.input.B7Keys;
import de.ixvenia.b7arsenal.core.config.B7Config;
import de.ixvenia.b7arsenal.core.data.AttachmentDef;
import de.ixvenia.b7arsenal.core.data.Defs;
import de.ixvenia.b7arsenal.core.data.GunDef;
import de.ixvenia.b7arsenal.core.gun.AttachmentSlot;
import de.ixvenia.b7arsenal.core.gun.GunAttachments;
import de.ixvenia.b7arsenal.core.gun.GunStacks;
import de.ixvenia.b7arsenal.core.gun.GunStats;
import de.ixvenia.b7arsenal.core.net.RefitC2S;
import de.ixvenia.b7arsenal.core.progression.Quality;
import de.ixvenia.b7arsenal.core.progression.SkillRanks;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jspecify.annotations.Nullable;

/// Refit screen for the gun in a given inventory slot. Slot rows on the left select which
/// attachment slot is edited; the right column lists compatible attachments from the inventory;
/// the stat column shows the current setup and, while a candidate is hovered, its changed values.
public class RefitScreen extends Screen {
    /**
     * W and H are the panel size, ROW is the candidate row height, SLOT_Y is the offset of the
     * first slot row and SROW is the slot row height; mouseClicked and extractBackground both use
     * these values for hit tests and drawing, so a change must suit both.
     */
    private static final int W = 320, H = 200, ROW = 20, SLOT_Y = 58, SROW = 18;

    /**
     * Index into the player's inventory, fixed at construction; the stack itself is never kept and
     * is looked up again on each use.
     */
    private final int gunSlot;
    /**
     * left and top are set in init; selected indexes def.slots and is clamped only when read in
     * slot(); candScroll is the index of the first visible candidate.
     */
    private int left, top, selected, candScroll;
    private Button remove;

    public RefitScreen(int gunSlot) {
        super(Component.translatable("gui.b7_arsenal.refit"));
        this.gunSlot = gunSlot;
    }

    /**
     * The minecraft field may be null before the screen is initialised, so every caller must
     * handle a null player.
     */
    private @Nullable LocalPlayer player() {
        return minecraft == null ? null : minecraft.player;
    }

    /**
     * Returns EMPTY when there is no player or the slot holds something other than a gun, which is
     * how tick notices the gun has been moved away.
     */
    private ItemStack gun() {
        LocalPlayer player = player();
        if (player == null) return ItemStack.EMPTY;
        ItemStack stack = player.getInventory().getItem(gunSlot);
        return GunStacks.isGun(stack) ? stack : ItemStack.EMPTY;
    }

    private @Nullable GunDef def() {
        return Defs.gun(gun());
    }

    @Override
    protected void init() {
        // Centres the panel; init runs again on resize, so the remove button is rebuilt at the new
        // position.
        left = (width - W) / 2;
        top = (height - H) / 2;
        // Sends -1 in place of an inventory index; the candidate path only sends indices counted
        // up from 0.
        remove = addRenderableWidget(Button.builder(Component.translatable("gui.b7_arsenal.remove"), b -> {
            AttachmentSlot slot = slot();
            if (slot != null) ClientPacketDistributor.sendToServer(new RefitC2S(slot, -1));
        }).bounds(left + 8, top + H - 26, 70, 20).build());
    }

    /**
     * Clamps selected into the current slot list, so for example selected 5 on a gun with 3 slots
     * yields the slot at index 2; null when there is no gun definition or it has no slots.
     */
    private @Nullable AttachmentSlot slot() {
        GunDef def = def();
        return def == null || def.slots.isEmpty() ? null
                : def.slots.get(Math.max(0, Math.min(selected, def.slots.size() - 1)));
    }

    private record Candidate(int invSlot, ItemStack stack, AttachmentDef def) {
    }

    /// attachment slots allowed per quality tier 1..6
    private static final int[] SLOTS_BY_QUALITY = { 1, 1, 2, 2, 3, 4 };

    /// how many attachments this gun may carry given its quality (the gun's default quality when
    /// quality is disabled), capped by the gun's own slot cap
    private int allowedSlots(ItemStack stack, GunDef def) {
        int quality = B7Config.on(B7Config.SERVER.qualityEnabled, true) ? Quality.of(stack) : def.defaultQuality;
        // Quality is clamped to 1..6 before indexing, then capped by slotCap: quality 4 gives
        // SLOTS_BY_QUALITY[3] = 2, and with slotCap 1 the result is 1.
        return Math.min(SLOTS_BY_QUALITY[Math.max(1, Math.min(6, quality)) - 1], def.slotCap);
    }

    /**
     * Scans inventory slots 0..35 in order and keeps attachments that target this slot and are
     * allowed by the gun; click and draw both rebuild this list, so row i + candScroll maps to the
     * same candidate in each.
     */
    private List<Candidate> candidates(GunDef def, AttachmentSlot slot) {
        List<Candidate> out = new ArrayList<>();
        LocalPlayer player = player();
        if (player == null) return out;
        Inventory inv = player.getInventory();
        for (int s = 0, n = Math.min(inv.getContainerSize(), 36); s < n; s++) { // hotbar + main, not armor/offhand
            ItemStack stack = inv.getItem(s);
            AttachmentDef mod = Defs.attachment(stack);
            if (mod != null && mod.slot == slot && def.allows(mod.id)) out.add(new Candidate(s, stack, mod));
        }
        return out;
    }

    @Override
    public void tick() {
        // Closes once the gun is gone from its slot; the remove button is enabled only while the
        // selected slot has an installed attachment.
        if (gun().isEmpty()) onClose();
        AttachmentSlot slot = slot();
        remove.active = slot != null && GunStacks.attachments(gun()).has(slot);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean dbl) {
        GunDef def = def();
        ItemStack gun = gun();
        // Only button 0 (GLFW's left button) is handled here; other buttons go to the default
        // handling.
        if (def != null && event.button() == 0) {
            double mx = event.x(), my = event.y();
            // Slot rows are SROW high, but the bottom 2px are a gap that ignores clicks; picking a
            // row also resets candScroll so the new list starts at the top.
            for (int i = 0; i < def.slots.size(); i++) {
                int rowY = top + SLOT_Y + i * SROW;
                if (mx >= left + 8 && mx < left + 150 && my >= rowY && my < rowY + SROW - 2) {
                    selected = i;
                    candScroll = 0;
                    return true;
                }
            }
            AttachmentSlot slot = slot();
            if (slot != null) {
                List<Candidate> cands = candidates(def, slot);
                // At most 5 candidates are visible; a click is consumed even when canInstall is
                // false, in which case nothing is sent.
                for (int i = 0; i < 5 && i + candScroll < cands.size(); i++) {
                    int rowY = top + 34 + i * ROW;
                    if (mx >= left + 160 && mx < left + W - 8 && my >= rowY && my < rowY + ROW - 2) {
                        if (canInstall(gun, def, slot))
                            ClientPacketDistributor.sendToServer(new RefitC2S(slot, cands.get(i + candScroll).invSlot()));
                        return true;
                    }
                }
            }
        }
        return super.mouseClicked(event, dbl);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        GunDef def = def();
        AttachmentSlot slot = slot();
        if (def != null && slot != null && mx >= left + 160 && mx < left + W - 8) {
            // Scrolling up (dy > 0) lowers candScroll; the result stays between 0 and size - 5, so
            // with 8 candidates it never exceeds 3. Only the candidate column's X range is
            // checked, not Y.
            candScroll = Math.max(0, Math.min(Math.max(0, candidates(def, slot).size() - 5), candScroll - (int) Math.signum(dy)));
            return true;
        }
        return super.mouseScrolled(mx, my, dx, dy);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // The refit key also closes the screen, letting the same key open and close it.
        if (B7Keys.REFIT.matches(event)) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    private boolean canInstall(ItemStack gun, GunDef def, AttachmentSlot slot) {
        GunAttachments changes = GunStacks.attachments(gun);
        // Replacing an occupied slot needs no free capacity; otherwise the used count must be
        // below the allowance, e.g. allowance 2 with two other slots filled blocks the install.
        return changes.has(slot) || changes.slots().size() < allowedSlots(gun, def);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float partial) {
        super.extractBackground(g, mx, my, partial);
        // Panel, title bar and title are drawn before the early return, so they appear even
        // without a valid gun.
        Draw.panel(g, left, top, left + W, top + H);
        g.fill(left + 1, top + 1, left + W - 1, top + 15, 0xFF2A241E);
        g.fill(left + 1, top + 15, left + W - 1, top + 16, Draw.RUST);
        g.text(font, title, left + 8, top + 4, Draw.BEIGE, true);

        ItemStack gun = gun();
        GunDef def = def();
        LocalPlayer player = player();
        if (def == null || player == null) return;

        // header: gun icon, name and the used/allowed slot counter
        g.pose().pushMatrix();
        g.pose().translate(left + 8, top + 20);
        g.pose().scale(2f, 2f);
        g.item(gun, 0, 0);
        g.pose().popMatrix();
        g.text(font, Draw.fit(font, gun.getHoverName().getString(), 106), left + 44, top + 22, Draw.TEXT, true);
        GunAttachments installed = GunStacks.attachments(gun);
        // The counter turns to the warning colour once used reaches or exceeds the limit.
        int limit = allowedSlots(gun, def), used = installed.slots().size();
        g.text(font, Component.translatableWithFallback("gui.b7_arsenal.slots_used", "Slots: %s / %s", used, limit),
                left + 44, top + 34, used >= limit ? Draw.WARN : Draw.DIM, false);
        if (B7Config.on(B7Config.SERVER.qualityEnabled, true) && Quality.assigned(gun)) {
            int tier = Quality.of(gun);
            // TIER is indexed with tier - 1, so tier 1 uses the first colour.
            g.text(font, Component.translatable("tooltip.b7_arsenal.quality", tier),
                    left + 44, top + 44, Draw.TIER[tier - 1], false);
        }

        // slot rows - only this gun's slots, the selection drives the right column
        Map<AttachmentSlot, AttachmentDef> effective = GunStacks.effectiveAttachments(gun, def);
        for (int i = 0; i < def.slots.size(); i++) {
            AttachmentSlot slot = def.slots.get(i);
            int rowY = top + SLOT_Y + i * SROW;
            boolean selectedRow = i == selected;
            boolean hover = mx >= left + 8 && mx < left + 150 && my >= rowY && my < rowY + SROW - 2;
            g.fill(left + 8, rowY, left + 150, rowY + SROW - 1,
                    selectedRow ? 0xFF3C3226 : hover ? 0xFF2E2720 : 0xC00C0B0A);
            if (selectedRow) g.fill(left + 8, rowY, left + 10, rowY + SROW - 1, Draw.BEIGE);
            g.text(font, Component.translatable(slot.translationKey()), left + 13, rowY + 4, Draw.DIM, false);
            // The name is drawn in TEXT when the stack has its own entry for this slot and in
            // BEIGE when the effective attachment has no installed entry behind it.
            Identifier changeId = installed.get(slot);
            AttachmentDef effectiveAtt = effective.get(slot);
            if (effectiveAtt != null) {
                ItemStack icon = BuiltInRegistries.ITEM.getOptional(effectiveAtt.id)
                        .map(ItemStack::new).orElse(ItemStack.EMPTY);
                g.item(icon, left + 64, rowY);
                String name = Draw.fit(font, icon.getHoverName().getString(), 64);
                g.text(font, name, left + 82, rowY + 4, changeId != null ? Draw.TEXT : Draw.BEIGE, false);
                if (mx >= left + 64 && mx < left + 80 && my >= rowY && my < rowY + 16)
                    g.setTooltipForNextFrame(font, icon, mx, my);
            } else g.text(font, Component.translatable("gui.b7_arsenal.none"), left + 64, rowY + 4, 0xFF6A645A, false);
        }

        // candidate column
        AttachmentSlot slot = slot();
        int colX = left + 158, colW = W - 6 - 158;
        Draw.inset(g, colX, top + 20, colX + colW, top + 20 + 12 + 5 * ROW);
        g.text(font, Component.translatable("gui.b7_arsenal.install"), colX + 4, top + 22, Draw.BEIGE, false);
        // Set by the hovered candidate row below and read later to build the stat preview.
        Candidate previewed = null;
        if (slot != null) {
            List<Candidate> cands = candidates(def, slot);
            // The install check depends only on the slot, not on the candidate, so it greys out
            // every name and adds the locked line to each tooltip alike.
            boolean canInstall = canInstall(gun, def, slot);
            if (cands.isEmpty())
                g.textWithWordWrap(font, Component.translatableWithFallback("gui.b7_arsenal.no_attachments",
                        "No compatible attachments in your inventory"), colX + 6, top + 38, colW - 12, 0xFF7A7068, false);
            for (int i = 0; i < 5 && i + candScroll < cands.size(); i++) {
                Candidate cand = cands.get(i + candScroll);
                int rowY = top + 34 + i * ROW;
                boolean hover = mx >= left + 160 && mx < left + W - 8 && my >= rowY && my < rowY + ROW - 2;
                if (hover) {
                    previewed = cand;
                    g.fill(left + 160, rowY, left + W - 8, rowY + ROW - 2, 0x30FFFFFF);
                }
                g.item(cand.stack(), left + 162, rowY + 1);
                g.text(font, Draw.fit(font, cand.stack().getHoverName().getString(), colW - 32),
                        left + 181, rowY + 5, canInstall ? Draw.TEXT : 0xFF7A7068, false);
                if (hover) {
                    List<Component> tip = new ArrayList<>(StatLines.attachment(cand.def()));
                    tip.addFirst(cand.stack().getHoverName());
                    if (!canInstall) tip.add(Component.translatableWithFallback("gui.b7_arsenal.slot_locked",
                            "No free slot \u2013 higher quality needed").withStyle(ChatFormatting.RED));
                    g.setComponentTooltipForNextFrame(font, tip, mx, my);
                }
            }
        }

        // stat column: current setup; values that the hovered candidate would change are shown
        // with the candidate's value, green when better and red when worse
        int statY = top + 20 + 12 + 5 * ROW + 6;
        // Current stats use the effective attachments with the gun's fire mode and quality, and
        // skill ranks are looked up per mastered id through the player.
        Map<AttachmentSlot, AttachmentDef> installedEffective = new EnumMap<>(AttachmentSlot.class);
        installedEffective.putAll(effective);
        GunStats current = GunStats.compute(def, installedEffective, GunStacks.state(gun).fireMode(),
                quality(gun, def), mastered -> SkillRanks.rank(player, mastered));
        GunStats preview = null;
        if (previewed != null && slot != null) {
            Map<AttachmentSlot, AttachmentDef> modded = new EnumMap<>(AttachmentSlot.class);
            modded.putAll(effective);
            // The preview differs from the current setup only by the hovered candidate in the
            // selected slot, so every stat difference comes from that attachment.
            modded.put(slot, previewed.def());
            preview = GunStats.compute(def, modded, GunStacks.state(gun).fireMode(),
                    quality(gun, def), mastered -> SkillRanks.rank(player, mastered));
        }
        List<StatLines.Stat> stats = StatLines.gun(current);
        List<StatLines.Stat> compared = preview == null ? null : StatLines.gun(preview);
        // two columns of 10px entries
        for (int i = 0; i < stats.size(); i++) {
            // Entries fill two 76px columns row by row: i = 3 lands in column 1, row 1; drawing
            // stops once a row would pass the panel's bottom edge.
            int col = i % 2, row = i / 2;
            int sx = left + 160 + col * 76, sy = statY + row * 10;
            if (sy > top + H - 10) break;
            StatLines.Stat stat = stats.get(i);
            g.text(font, Draw.fit(font, stat.label().getString(), 38), sx, sy, Draw.DIM, false);
            String value = stat.text();
            int color = Draw.TEXT;
            if (compared != null) {
                // Preview stats are matched by index, relying on StatLines.gun listing stats in
                // the same order for both setups; differences of 0.001 or less keep the current
                // value and colour.
                float delta = compared.get(i).raw() - stat.raw();
                if (Math.abs(delta) > 0.001f) {
                    // Green when the change goes in the stat's better direction: a
                    // higher-is-better stat that rises, or a lower-is-better stat that falls;
                    // otherwise red.
                    color = (stat.higherBetter() == delta > 0) ? Draw.GOOD : Draw.BAD;
                    value = compared.get(i).text();
                }
            }
            Draw.textRight(g, font, Draw.fit(font, value, 34), sx + 74, sy, color);
        }
    }

    /**
     * Same quality rule as allowedSlots, used here to feed the stat computation.
     */
    private static int quality(ItemStack gun, GunDef def) {
        return B7Config.on(B7Config.SERVER.qualityEnabled, true) ? Quality.of(gun) : def.defaultQuality;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
