package de.ixvenia.b7arsenal.client.screen;

import de.ixvenia.b7arsenal.core.data.AttachmentDef;
import de.ixvenia.b7arsenal.core.data.GunDef;
import de.ixvenia.b7arsenal.core.data.Modifier;
import de.ixvenia.b7arsenal.core.gun.GunStats;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.network.chat.Component;

/** The stat sheet for the inspector. Each row carries a 0..1 "goodness" so the UI can fill a bar: bars make a
 * weapon's profile scannable where a wall of numbers is not. All math here is display-only. */
final class StatLines {
    private StatLines() {}

    /** One scannable stat: label, formatted value, and a 0..1 bar fill. */
    record Stat(Component label, float raw, String text, float bar, boolean higherBetter) {}

    /** The gun's spec-sheet, derived from the already-resolved {@link GunStats} (so attachments/overrides
     * are reflected) — no second modifier walk. Order is the familiar gunsmith reading: power, then feel. */
    static List<Stat> gun(GunStats s) {
        List<Stat> rows = new ArrayList<>(8);
        float dmg = s.nearDamage;
        // Shotguns show per-pellet damage times count, so 48 damage over 8 pellets reads "6×8";
        // the bar still uses the total, full at 30.
        rows.add(new Stat(label("damage"), dmg, s.pellets > 1 ? fmt(dmg / s.pellets) + "×" + s.pellets : fmt(dmg), dmg / 30f, true));
        rows.add(new Stat(label("rpm"), s.rpm, String.valueOf(Math.round(s.rpm)), s.rpm / 1200f, true));
        rows.add(new Stat(label("magazine"), s.capacity, String.valueOf(s.capacity), s.capacity / 100f, true));
        float spread = s.spreadStand;
        // Lower-is-better rows invert the fill: 1.5° spread gives 1 - 1.5/6 = 0.75.
        rows.add(new Stat(label("spread"), spread, fmt(spread) + "°", 1f - spread / 6f, false));
        // The peak from the table is scaled by the resolved pitch multiplier, so attachments shift
        // the recoil row.
        float recoil = recoilPeak(s.def) * s.recoilPitch;
        rows.add(new Stat(label("recoil"), recoil, fmt(recoil), 1f - recoil / 8f, false));
        rows.add(new Stat(label("ads"), s.adsTime, fmt(s.adsTime) + "s", 1f - s.adsTime / 0.6f, false));
        // A scale of 1.0 shows "100%"; the bar fills at 1.6.
        rows.add(new Stat(label("range"), s.rangeScale, (Math.round(s.rangeScale * 100)) + "%", s.rangeScale / 1.6f, true));
        rows.add(new Stat(label("mobility"), s.weight, fmt(s.weight) + "kg", 1f - s.weight / 16f, false));
        return rows;
    }

    /** Largest absolute pitch-kick over the recoil pitch table (first entry of each row skipped) — the gun's kick at a glance. */
    static float recoilPeak(GunDef gdef) {
        float peak = 0f;
        // An empty table, or rows of one entry, leave the peak at 0.
        for (float[] pts : gdef.recoil.pitch()) for (int i = 1; i < pts.length; i++) peak = Math.max(peak, Math.abs(pts[i]));
        return peak;
    }

    /** The fit's *role* — what it changes, as parsed data (not feel): zoom range, suppression, and each
     * modifier it contributes. Absolute targets render as "= value"; multipliers as a signed percent;
     * additive modifiers as a signed value. */
    static List<Component> attachment(AttachmentDef att) {
        List<Component> out = new ArrayList<>();
        if (att.zoomLevels() > 0) {
            StringBuilder z = new StringBuilder();
            for (int i = 0; i < att.zoomLevels(); i++) {
                if (i > 0) z.append(" / ");
                z.append(fmt(att.zoom(i)));
            }
            out.add(Component.translatable("tooltip.b7_arsenal.zoom", z.toString()));
        }
        if (att.isSuppressor()) out.add(Component.translatableWithFallback("gui.b7_arsenal.suppressed", "Suppressed"));
        for (Map.Entry<String, Modifier> e : att.mods.entrySet()) {
            Modifier m = e.getValue();
            String val;
            // NaN means no absolute target. Precedence is set, then mul, then add, and a neutral
            // modifier (mul 1, add 0) is skipped. A mul of 0.85 shows "-15%" because the rounded
            // value keeps its own minus sign.
            if (!Float.isNaN(m.set())) val = "= " + fmt(m.set());
            else if (m.mul() != 1f) val = (m.mul() > 1f ? "+" : "") + Math.round((m.mul() - 1f) * 100f) + "%";
            else if (m.add() != 0f) val = (m.add() > 0 ? "+" : "") + fmt(m.add());
            else continue;
            out.add(Component.empty().append(modLabel(e.getKey())).append(": " + val));
        }
        // The magazine level this part unlocks.
        if (att.magLevel > 0) {
            out.add(Component.translatableWithFallback("gui.b7_arsenal.mag_level", "Magazine level %s", att.magLevel));
        }
        return out;
    }

    // Translated where the modifier key names a gun stat the sheet already localises; the rest are gun-
    // specific internal keys shown with the raw id as a fallback.
    private static Component modLabel(String key) {
        String stat = switch (key) {
            case "damage" -> "damage";
            case "rpm" -> "rpm";
            case "spread", "aim_spread", "sneak_spread", "prone_spread" -> "spread";
            case "range" -> "range";
            case "ads" -> "ads";
            case "recoil_pitch", "recoil_yaw" -> "recoil";
            default -> null;
        };
        // Cheap title-case fallback so arbitrary keys never show raw.
        String spaced = key.replace('_', ' ');
        // The empty check avoids charAt(0) failing; "sneak_spread" becomes "Sneak spread".
        String prettyKey = spaced.isEmpty() ? key : Character.toUpperCase(spaced.charAt(0)) + spaced.substring(1);
        // aim_spread maps to a sheet stat but keeps its own key, so it is not shown as plain
        // spread.
        return stat != null && key.equals("aim_spread")
                ? Component.translatableWithFallback("gui.b7_arsenal.mod." + key, prettyKey) // disambiguate "aim" from hip spread
                : stat != null
                    ? label(stat)
                    : Component.translatableWithFallback("gui.b7_arsenal.mod." + key, prettyKey);
    }

    static Component label(String key) {
        return Component.translatable("gui.b7_arsenal.stat." + key);
    }

    /** Compact numbers: near-whole values as integers, otherwise two decimals below 10 and one decimal above. */
    static String fmt(float v) {
        // Values within 0.05 of a whole number print as integers: 2.97 gives "3", 2.94 gives
        // "2.94", 12.34 gives "12.3". Locale.ROOT keeps the decimal point the same in every client
        // language.
        if (Math.abs(v - Math.round(v)) < 0.05f) return String.valueOf(Math.round(v));
        return String.format(Locale.ROOT, Math.abs(v) < 10 ? "%.2f" : "%.1f", v);
    }
}
