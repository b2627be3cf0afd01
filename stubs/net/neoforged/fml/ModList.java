// Stand-in for NeoForge's net.neoforged.fml.ModList (plain, only what the mods call).
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Set;

/** Which mods are loaded: the ones the host loads, plus those named in -Dstandin.mods (comma separated). */
public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new LinkedHashSet<>(Set.of("minecraft", "neoforge"));

    private ModList() {
        for (String id : System.getProperty("standin.mods", "").split(",")) if (!id.isBlank()) loaded.add(id.trim());
    }

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }

    /** Host: marks a mod as loaded. */
    public void add(String modId) { loaded.add(modId); }
}
