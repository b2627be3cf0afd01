/*
 * Client-side crafting screen that lists one bench's recipes, filters them by group tab, and shows
 * the selected recipe's result, stats, materials and craft controls, sending crafts to the server.
 * init builds the buttons and calls refresh. refresh reloads recipes when the definition
 * generation changes and hands off to filter, which rebuilds the visible list and clamps scroll,
 * selection and count. containerTick repeats refresh every tick and sets button states from
 * maxCraftable. The mouse handlers change group, scroll and selected, and rendering draws tabs,
 * list and detail in that order from the same shared fields. Tab and row geometry is computed the
 * same way in mouseClicked and tabs/list, so changes must stay in sync.
 */
package de.ixvenia.b7arsenal.client.screen;

import de.ixvenia.b7arsenal.client.hud.Draw;
import de.ixvenia.b7arsenal.compat.dtc.DtcCompat;
import de.ixvenia.b7arsenal.core.data.AttachmentDef;
import de.ixvenia.b7arsenal.core.data.BenchRecipe;
import de.ixvenia.b7arsenal.core.data.Defs;
import de.ixvenia.b7arsenal.core.data.GunDef;
import de.ixvenia.b7arsenal.core.data.WeaponQualityMaterials;
import de.ixvenia.b7arsenal.core.gun.GunStacks;
import de.ixvenia.b7arsenal.core.gun.GunStats;
import de.ixvenia.b7arsenal.core.menu.WorkbenchMenu;
import de.ixvenia.b7arsenal.core.net.ClientCaches;
import de.ixvenia.b7arsenal.core.net.CraftC2S;
import de.ixvenia.b7arsenal.core.progression.Quality;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jspecify.annotations.Nullable;

/**
 * The workbench's recipe browser: the {@link Defs recipes} of this bench, their groups as tabs above a
 * scrollable list, and a detail panel for the selected recipe with the result (hover it for its full
 * tooltip), its stats, the required materials and a craft-count stepper. Left click selects a tab or
 * row, shift on the stepper buttons steps by ten, the Max button crafts as many as the inventory allows.
 * The actual craft runs server-side ({@link CraftC2S}).
 */
public class WorkbenchScreen extends AbstractContainerScreen<WorkbenchMenu> {
    /**
     * Panel size handed to the superclass; every layout offset below is relative to its top-left
     * corner.
     */
    private static final int W = 340, H = 216;
    /**
     * LIST_Y at 34 leaves room for the tab strip, drawn from LIST_Y - 16 to LIST_Y - 4 above the
     * nine 18-pixel rows.
     */
    private static final int ROW = 18, LIST_X = 6, LIST_Y = 34, LIST_W = 162, LIST_ROWS = 9;
    private static final Identifier BG = Draw.tex("gui/workbench");

    /**
     * Bench key from the menu type; it selects which recipes are loaded and which translation
     * prefix groupName uses for tab labels.
     */
    private final String bench;
    private List<BenchRecipe> all = List.of();
    private final List<BenchRecipe> shown = new ArrayList<>();
    private final List<String> groups = new ArrayList<>();
    /**
     * Starting at -1 makes the first refresh reload, unless Defs.generation() itself returns -1.
     */
    private long gen = -1;
    /**
     * Index into groups.
     */
    private int group = -1;     // -1 = All
    private int scroll;
    private @Nullable BenchRecipe selected;
    /**
     * Kept between 1 and min(64, maxCraftable) by setCount.
     */
    private int count = 1;
    private Button minus, plus, craft, craftMax;

    public WorkbenchScreen(WorkbenchMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, W, H);
        this.bench = menu.type().recipeBench();
    }

    @Override
    protected void init() {
        super.init();
        // With W = 340 and H = 216 the row sits at y 190; minus spans 176–192, plus 218–234, Craft
        // 238–284 and Max 286–334, which ends at the panel's inner edge W - 6.
        int rx = leftPos + 176, by = topPos + H - 26;
        minus = addRenderableWidget(Button.builder(Component.literal("-"),
                b -> setCount(count - (hasShift() ? 10 : 1))).bounds(rx, by, 16, 20).build());
        plus = addRenderableWidget(Button.builder(Component.literal("+"),
                b -> setCount(count + (hasShift() ? 10 : 1))).bounds(rx + 42, by, 16, 20).build());
        craft = addRenderableWidget(Button.builder(Component.translatable("gui.b7_arsenal.craft"),
                b -> craft(count)).bounds(rx + 62, by, 46, 20).build());
        // The Max amount is computed when clicked; if it is 0, craft ignores the click.
        craftMax = addRenderableWidget(Button.builder(Component.translatable("gui.b7_arsenal.craft_all"),
                b -> craft(maxCraftable(selected))).bounds(rx + 110, by, 48, 20).build());
        // Loads recipes when the screen opens; on a later init with an unchanged generation it
        // does nothing and keeps the current state.
        refresh();
    }

    private static boolean hasShift() {
        return Minecraft.getInstance().hasShiftDown();
    }

    private void refresh() {
        // Rebuilding only on a generation change keeps the per-tick calls from containerTick
        // cheap.
        if (gen != Defs.generation()) {
            gen = Defs.generation();
            all = Defs.recipes(bench);
            // A LinkedHashSet drops duplicates but keeps first-seen order, so recipe groups a, b,
            // a give the tabs a, b.
            Set<String> gs = new LinkedHashSet<>();
            for (var r : all) gs.add(r.group);
            groups.clear();
            groups.addAll(gs);
            // If the chosen tab no longer exists after a reload, the view falls back to All.
            if (group >= groups.size()) group = -1;
            filter();
        }
    }

    private void filter() {
        shown.clear();
        for (var r : all) {
            // With group -1 (All) no recipe is skipped.
            if (group >= 0 && !r.group.equals(groups.get(group))) continue;
            shown.add(r);
        }
        // Clamps scroll to 0..shown - LIST_ROWS: 12 recipes allow scroll 0–3, while 5 recipes
        // force 0.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, shown.size() - LIST_ROWS)));
        // Keeps the selection when it is still visible, otherwise picks the first row, or null for
        // an empty list.
        if (selected == null || !shown.contains(selected)) selected = shown.isEmpty() ? null : shown.get(0);
        setCount(1);
    }

    private void setCount(int c) {
        // The upper bound is at least 1, so count stays 1 even when nothing is craftable; with a
        // max of 100 a request of 70 becomes 64, and -5 becomes 1.
        count = Math.max(1, Math.min(Math.max(1, Math.min(64, maxCraftable(selected))), c));
    }

    private void craft(int c) {
        // Guards both a missing selection and a Max click when nothing is craftable.
        if (selected == null || c <= 0) return;
        ClientPacketDistributor.sendToServer(new CraftC2S(selected.id, c));
    }

    /**
     * Sums the counts of every slot in the player inventory that passes
     * WeaponQualityMaterials.usable and matches the material.
     */
    private int have(BenchRecipe.Material m) {
        var inv = this.menu.inventory();
        int n = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            var s = inv.getItem(i);
            if (WeaponQualityMaterials.usable(s) && m.matches(s)) n += s.getCount();
        }
        return n;
    }

    /** How many of {@code r} are craftable with the current inventory (0 if locked or the preview quality is negative). */
    private int maxCraftable(@Nullable BenchRecipe r) {
        // Null or locked recipes count as zero craftable.
        if (r == null || locked(r) != null) return 0;
        // Players with infinite materials get the 64 cap without any inventory check.
        if (menu.inventory().player.hasInfiniteMaterials()) return 64;
        GunDef def = Defs.gun(r.result);
        int q = DtcCompat.previewGunQuality(menu.inventory().player, def);
        // The materials depend on the preview quality, so a negative quality allows no craft.
        if (q < 0) return 0;
        int min = Integer.MAX_VALUE;
        // Each material gives have / per-craft count crafts, and the smallest wins; 10 iron at 3
        // each gives 3 and 5 wood at 2 each gives 2, so the result is 2. Math.max(1, …) prevents
        // division by zero.
        for (var m : WeaponQualityMaterials.required(r, def, q)) min = Math.min(min, have(m) / Math.max(1, m.count()));
        // A recipe with no required materials is capped at 64.
        return min == Integer.MAX_VALUE ? 64 : min;
    }

    private static @Nullable Component locked(BenchRecipe r) {
        // A non-null lock reason from the client cache marks the recipe as locked; the same text
        // is shown as the hint in the detail panel.
        return ClientCaches.benchLocks().get(r.id);
    }

    private static ItemStack icon(BenchRecipe.Material m) {
        // Item materials show that item, or an empty stack if the id is not in the registry.
        if (m.item() != null) return BuiltInRegistries.ITEM.getOptional(m.item()).map(ItemStack::new).orElse(ItemStack.EMPTY);
        if (m.tag() != null) {
            List<Item> items = new ArrayList<>();
            for (var h : BuiltInRegistries.ITEM.getTagOrEmpty(m.tag())) items.add(h.value());
            // Tag materials cycle through the tag's items once per second: at 7.5 s with three
            // items, 7 % 3 picks index 1.
            if (!items.isEmpty()) return new ItemStack(items.get((int) (Util.getMillis() / 1000 % items.size())));
        }
        return ItemStack.EMPTY;
    }

    private static ItemStack result(BenchRecipe r) {
        var s = r.resultStack();
        // Guns are shown with a full magazine.
        return GunStacks.isGun(s) ? GunStacks.withFullMagazine(s) : s;
    }

    private static Component groupName(String bench, String g) {
        return switch (bench) {
            // The fallback capitalises the first letter and turns underscores into spaces, so
            // "assault_rifle" reads "Assault rifle". An empty group stays empty, and the key
            // prefix depends on the bench.
            case "gun" -> Component.translatableWithFallback("b7_arsenal.category." + g, g.isEmpty() ? g : Character.toUpperCase(g.charAt(0)) + g.substring(1).replace('_', ' '));
            case "attachment" -> Component.translatableWithFallback("b7_arsenal.slot." + g, g.isEmpty() ? g : Character.toUpperCase(g.charAt(0)) + g.substring(1).replace('_', ' '));
            default -> Component.translatableWithFallback("gui.b7_arsenal.group." + g, g.isEmpty() ? g : Character.toUpperCase(g.charAt(0)) + g.substring(1).replace('_', ' '));
        };
    }

    @Override
    protected void containerTick() {
        // Ticking refresh picks up reloaded definitions while the screen is open.
        refresh();
        int max = maxCraftable(selected);
        // Shrinks count when materials drop below the current count.
        if (count > Math.max(1, Math.min(64, max))) setCount(count);
        boolean ok = selected != null && max > 0;
        // Craft needs count to fit within max; Max only needs something craftable.
        craft.active = ok && count <= max;
        craftMax.active = ok;
        minus.active = ok && count > 1;
        plus.active = ok && count < Math.min(64, max);
    }

    // ---- input ----

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean dbl) {
        // Panel-relative coordinates so the same layout constants used for drawing apply.
        double rx = e.x() - leftPos, ry = e.y() - topPos;
        // Only the left button is handled here. Every other click goes to the default container
        // handling.
        if (e.button() == 0) { // left click selects a tab or row
            // tabs
            int tx = LIST_X;
            // gi = -1 is the All tab; the width and overflow logic mirrors tabs() so clicks land
            // on the drawn tabs.
            for (int gi = -1; gi < groups.size(); gi++) {
                Component name = gi < 0 ? Component.translatableWithFallback("gui.b7_arsenal.all", "All") : groupName(bench, groups.get(gi));
                int w = font.width(name) + 8;
                // Tabs that would run past the right edge are neither drawn nor clickable.
                if (tx + w > W - 6) break;
                if (rx >= tx && rx < tx + w && ry >= LIST_Y - 16 && ry < LIST_Y - 4) {
                    group = gi;
                    // Switching tabs returns the list to its top before filtering.
                    scroll = 0;
                    filter();
                    return true;
                }
                tx += w + 2;
            }
            // rows
            if (rx >= LIST_X && rx < LIST_X + LIST_W && ry >= LIST_Y && ry < LIST_Y + LIST_ROWS * ROW) {
                // Row under the cursor plus scroll: ry = 70 gives (70 - 34) / 18 = 2, so with
                // scroll 3 it picks shown[5].
                int idx = scroll + (int) ((ry - LIST_Y) / ROW);
                if (idx >= 0 && idx < shown.size()) {
                    selected = shown.get(idx);
                    setCount(1);
                    return true;
                }
            }
        }
        return super.mouseClicked(e, dbl);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        double rx = mx - leftPos, ry = my - topPos;
        if (rx >= LIST_X && rx < LIST_X + LIST_W && ry >= LIST_Y && ry < LIST_Y + LIST_ROWS * ROW) {
            // Scrolling up (sy > 0) moves one row toward the top, clamped to the same range filter
            // uses.
            scroll = Math.max(0, Math.min(Math.max(0, shown.size() - LIST_ROWS), scroll - (int) Math.signum(sy)));
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    // ---- rendering ----

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float pt) {
        super.extractBackground(g, mx, my, pt);
        int x = leftPos, y = topPos;
        // Uses the background texture when it exists, else draws a plain panel with a dark
        // 15-pixel title strip and a rust line under it.
        if (Draw.has(BG)) Draw.blit(g, BG, x, y, W, H, -1);
        else { Draw.panel(g, x, y, x + W, y + H); g.fill(x + 1, y + 1, x + W - 1, y + 15, 0xFF2A241E); g.fill(x + 1, y + 15, x + W - 1, y + 16, Draw.RUST); }
        // Tabs, list and detail are drawn after the background so they appear on top of it.
        tabs(g, x, y, mx, my);
        list(g, x, y, mx, my);
        detail(g, x, y, mx, my);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor g, int mx, int my) {
        g.text(font, title, 8, 4, Draw.BEIGE, true);
        // The hint appears only when the bench has no recipes at all, not when a tab filters
        // everything out.
        if (all.isEmpty()) g.text(font, Component.translatableWithFallback("gui.b7_arsenal.no_recipes", "No recipes"), LIST_X + 2, LIST_Y + 4, Draw.DIM, false);
    }

    private void tabs(GuiGraphicsExtractor g, int x, int y, int mx, int my) {
        int tx = x + LIST_X;
        for (int gi = -1; gi < groups.size(); gi++) {
            Component name = gi < 0 ? Component.translatableWithFallback("gui.b7_arsenal.all", "All") : groupName(bench, groups.get(gi));
            int w = font.width(name) + 8;
            if (tx + w > x + W - 6) break;
            // The selected tab gets the brightest fill and a beige underline; a hovered one gets a
            // middle shade.
            boolean on = gi == group, hot = mx >= tx && mx < tx + w && my >= y + LIST_Y - 16 && my < y + LIST_Y - 4;
            g.fill(tx, y + LIST_Y - 16, tx + w, y + LIST_Y - 4, on ? 0xFF4A3C2C : (hot ? 0xFF3A3026 : 0xFF241F1A));
            if (on) g.fill(tx, y + LIST_Y - 5, tx + w, y + LIST_Y - 4, Draw.BEIGE);
            g.text(font, name, tx + 4, y + LIST_Y - 14, on ? Draw.TEXT : Draw.DIM, false);
            tx += w + 2;
        }
    }

    private void list(GuiGraphicsExtractor g, int x, int y, int mx, int my) {
        int lx = x + LIST_X, ly = y + LIST_Y;
        Draw.inset(g, lx, ly, lx + LIST_W, ly + LIST_ROWS * ROW);
        for (int i = 0; i < LIST_ROWS; i++) {
            int idx = scroll + i;
            if (idx >= shown.size()) break;
            BenchRecipe r = shown.get(idx);
            // sel and hot are 0/1 flags; a selected row's fill takes priority over the hover tint.
            int rowY = ly + i * ROW, sel = r == selected ? 1 : 0, hot = mx >= lx && mx < lx + LIST_W && my >= rowY && my < rowY + ROW ? 1 : 0;
            if (sel != 0) g.fill(lx + 1, rowY, lx + LIST_W - 1, rowY + ROW, 0xFF3C3226);
            else if (hot != 0) g.fill(lx + 1, rowY, lx + LIST_W - 1, rowY + ROW, 0x30FFFFFF);
            ItemStack res = result(r);
            g.item(res, lx + 2, rowY + 1);
            Component locked = locked(r);
            // Locked rows are grey, craftable rows normal, and rows lacking materials reddish.
            int col = locked != null ? 0xFF7A7068 : (maxCraftable(r) > 0 ? Draw.TEXT : 0xFFC08070);
            // The name is fitted to the list width minus the icon column and padding.
            String text = Draw.fit(font, res.getHoverName().getString(), LIST_W - ROW - 8);
            g.text(font, text, lx + ROW + 3, rowY + 5, col, false);
            if (locked != null) g.fill(lx + LIST_W - 6, rowY + 6, lx + LIST_W - 3, rowY + 11, Draw.BAD);
            if (hot != 0) g.setTooltipForNextFrame(font, res, mx, my);
        }
        if (shown.size() > LIST_ROWS) {
            // Thumb height is the visible fraction of 162 pixels with a 10-pixel minimum; 18
            // recipes give 162 * 9 / 18 = 81.
            int h = Math.max(10, LIST_ROWS * ROW * LIST_ROWS / shown.size());
            // Thumb offset scales scroll over its maximum; with 18 recipes, scroll 9 of 9 puts it
            // 81 pixels down, at the bottom.
            int ty = ly + (LIST_ROWS * ROW - h) * scroll / Math.max(1, shown.size() - LIST_ROWS);
            g.fill(lx + LIST_W + 1, ly, lx + LIST_W + 3, ly + LIST_ROWS * ROW, 0x60000000);
            g.fill(lx + LIST_W + 1, ty, lx + LIST_W + 3, ty + h, Draw.BEIGE);
        }
    }

    private void detail(GuiGraphicsExtractor g, int x, int y, int mx, int my) {
        // The detail panel starts at x + 174, right of the list, so dw = 340 - 6 - 174 = 160.
        int dx = x + LIST_X + LIST_W + 6, dy = y + LIST_Y - 16, dw = x + W - 6 - dx;
        Draw.inset(g, dx, dy, dx + dw, y + H - 30);
        BenchRecipe r = selected;
        if (r == null) return;
        GunDef def = Defs.gun(r.result);
        int q = DtcCompat.previewGunQuality(menu.inventory().player, def);
        ItemStack res = result(r);
        // Preview quality is stamped only on the display copy, and only when it is positive.
        if (q > 0) Quality.assignCrafted(res, q);
        // result icon (hover for its full tooltip)
        g.pose().pushMatrix();
        g.pose().translate(dx + 4, dy + 4);
        // Scale 2 draws the 16-pixel icon at 32 pixels, matching the hover box dx + 4 to dx + 36.
        g.pose().scale(2.0f, 2.0f);
        g.item(res, 0, 0);
        g.pose().popMatrix();
        if (mx >= dx + 4 && mx < dx + 36 && my >= dy + 4 && my < dy + 36) g.setTooltipForNextFrame(font, res, mx, my);
        int ty = dy + 6;
        g.text(font, Draw.fit(font, res.getHoverName().getString(), dw - 44), dx + 40, ty, Draw.TEXT, true);
        // A recipe count above one is shown instead of the quality line.
        if (r.count > 1) g.text(font, "× " + r.count, dx + 40, ty + 11, Draw.DIM, false);
        else if (q > 0) g.text(font, Component.translatable("tooltip.b7_arsenal.quality", q), dx + 40, ty + 11, Draw.DIM, false);
        // locked hint
        Component locked = locked(r);
        int cy = dy + 40;
        // Advances past the wrapped hint: 9 pixels per line plus a 4-pixel gap.
        if (locked != null) { g.textWithWordWrap(font, locked, dx + 4, cy, dw - 8, Draw.BAD, false); cy += 9 * Math.max(1, font.split(locked, dw - 8).size()) + 4; }
        AttachmentDef asAtt = Defs.attachment(r.result);
        if (def != null) {
            // Stats use the first fire mode, the attachments effective on the result stack, and
            // the preview quality, or the gun's default when the preview is not positive.
            var stats = GunStats.compute(def, GunStacks.effectiveAttachments(res, def), def.fireModes.get(0), q > 0 ? q : def.defaultQuality, a -> 0);
            for (var s : StatLines.gun(stats)) {
                // Stops at H - 76 so stat lines never reach the materials block at H - 70.
                if (cy > y + H - 76) break;
                g.text(font, s.label(), dx + 4, cy, Draw.DIM, false);
                Draw.bar(g, dx + 66, cy + 2, 52, 4, s.bar(), Draw.BEIGE);
                Draw.textRight(g, font, s.text(), dx + dw - 4, cy, Draw.TEXT);
                cy += 9;
            }
        } else if (asAtt != null) {
            for (var l : StatLines.attachment(asAtt)) {
                if (cy > y + H - 76) break;
                g.text(font, l, dx + 4, cy, Draw.TEXT, false);
                cy += 9;
            }
        }
        // materials
        int matY = y + H - 70;
        g.fill(dx + 2, matY - 3, dx + dw - 2, matY - 2, 0x40FFFFFF);
        g.text(font, Component.translatable("gui.b7_arsenal.materials"), dx + 4, matY, Draw.BEIGE, false);
        boolean creative = menu.inventory().player.hasInfiniteMaterials();
        int n = 0;
        for (var m : WeaponQualityMaterials.required(r, def, q)) {
            // At most six materials in a 3×2 grid with 52-pixel columns and 18-pixel rows.
            if (n >= 6) break;
            int col = n % 3, rw = n / 3;
            int ix = dx + 4 + col * 52, iy = matY + 10 + rw * 18;
            ItemStack is = icon(m);
            g.item(is, ix, iy);
            // Need scales with the chosen count: 4 per craft at count 3 shows x/12.
            int need = m.count() * Math.max(1, count), have = have(m);
            // Creative players always see the "enough" colour.
            boolean ok = creative || have >= need;
            g.text(font, compact(have) + "/" + need, ix + 17, iy + 5, ok ? Draw.GOOD : Draw.BAD, true);
            if (mx >= ix && mx < ix + 16 && my >= iy && my < iy + 16 && !is.isEmpty()) {
                List<Component> tt = new ArrayList<>();
                tt.add(is.getHoverName());
                if (m.tag() != null) tt.add(Component.literal("#" + m.tag().location()).withStyle(ChatFormatting.DARK_GRAY));
                g.setComponentTooltipForNextFrame(font, tt, mx, my);
            }
            n++;
        }
        // count + craft buttons are drawn by their widgets; draw the count between them
        int bx = x + 176, bby = y + H - 26;
        // The count is centred at bx + 29, between the minus button (ending at 192) and the plus
        // button (starting at 218).
        g.text(font, String.valueOf(count), bx + 29 - font.width(String.valueOf(count)) / 2, bby + 6, Draw.TEXT, true);
    }

    private static String compact(int n) {
        // Large amounts shrink to thousands: 12345 becomes "12k".
        return n >= 10000 ? (n / 1000) + "k" : String.valueOf(n);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the workbench is open.
        return false;
    }
}
