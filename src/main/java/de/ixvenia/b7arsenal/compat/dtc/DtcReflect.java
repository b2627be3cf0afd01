package de.ixvenia.b7arsenal.compat.dtc;

import de.ixvenia.b7arsenal.core.B7;
import de.ixvenia.b7arsenal.core.config.B7Config;

import java.lang.reflect.Method;

import org.jspecify.annotations.Nullable;

/**
 * Shared, fail-soft reflection plumbing for the DTC bridges. Every bridge resolves its API
 * surface by string name and tolerates breakage by disabling itself with one warning.
 */
final class DtcReflect {

    private DtcReflect() {}

    static boolean enabled() {
        return B7Config.on(B7Config.SERVER.dtcCompat, true);
    }

    /**
     * Returns null when the class is absent or fails to link, so callers can test for presence
     * without catching.
     */
    static @Nullable Class<?> cls(String name) {
        try {
            // Passing false loads the class without running its static initialisers.
            return Class.forName(name, false, DtcReflect.class.getClassLoader());
        } catch (LinkageError | ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Finds public methods only, inherited ones included. A null class yields null, so the result
     * of cls can be passed straight in.
     */
    static @Nullable Method method(@Nullable Class<?> c, String name, Class<?>... params) {
        if (c == null) return null;
        try {
            return c.getMethod(name, params);
        } catch (LinkageError | NoSuchMethodException e) {
            return null;
        }
    }

    /** One warning per bridge when its API surface stops matching. */
    static void warnOnce(boolean[] flag, String what, Throwable t) {
        if (!flag[0]) {
            flag[0] = true;
            B7.LOG.warn("[B7 Arsenal] DTC {} bridge disabled: {}", what, t.toString());
        }
    }
}
