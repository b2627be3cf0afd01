/*
 * Adds a half-block shift on top of GunSpecialRenderer's context transform for FIXED and ON_SHELF
 * displays. Third-person hands get the same shift only while a VR hand-drawing flag is false. The
 * flag is a static boolean read by reflection from an optional class, which is looked up once and
 * cached in gesucht and vrZeichnet.
 */
package de.ixvenia.b7arsenal.client.render;

import java.lang.reflect.Field;

import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Matrix4f;

/**
 * Kompatibilitäts-Brücke zu B7physik.
 *
 * Die VR-Prüfung läuft per Reflection, damit B7physik nicht installiert sein muss.
 */
public final class B7GunMitte {
    private static boolean gesucht;
    private static Field vrZeichnet;

    private B7GunMitte() {
    }

    /**
     * Wendet die Waffenausrichtung an; FIXED und ON_SHELF bekommen immer den Ausgleich,
     * die dritte Person nur ohne VR-Handzeichnung.
     */
    static Matrix4f contextTransform(GunVisual gunVisual, ItemDisplayContext displayContext, Matrix4f out) {
        Matrix4f dst = GunSpecialRenderer.contextTransform(gunVisual, displayContext, out);
        // translateLocal puts the shift after the existing transform, in the outer space.
        if (ausgleichen(displayContext)) dst.translateLocal(0.5f, 0.5f, 0.5f);
        return dst;
    }

    static boolean ausgleichen(ItemDisplayContext displayContext) {
        if (displayContext == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND || displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND) return !vrHandZeichnung();
        return displayContext == ItemDisplayContext.FIXED || displayContext == ItemDisplayContext.ON_SHELF;
    }

    private static boolean vrHandZeichnung() {
        // The lookup runs only on the first call, and a failed lookup caches null, so it is never
        // retried.
        if (!gesucht) {
            gesucht = true;
            try {
                // Passing false loads the class without running its static initialiser.
                Class<?> klasse = Class.forName("de.block7.physik.client.vr.Waffe", false, B7GunMitte.class.getClassLoader());
                Field feld = klasse.getDeclaredField("reentrant");
                feld.setAccessible(true);
                vrZeichnet = feld;
            } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
                vrZeichnet = null;
            }
        }
        if (vrZeichnet == null) return false;
        try {
            // A null receiver reads the static field, and any read failure counts as no VR
            // drawing.
            return vrZeichnet.getBoolean(null);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }
}
