// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager (plain, only what the mods call).
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;

/** The loaded resources (data or assets) of all packs. */
public interface ResourceManager {
    /** Files under &lt;ns&gt;/&lt;path&gt;/ (recursively) whose id passes the filter; ids are ns:path/rest. */
    Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter);

    default Optional<Resource> getResource(Identifier id) {
        String path = id.getPath();
        return Optional.ofNullable(listResources(path.substring(0, Math.max(0, path.lastIndexOf('/'))), id::equals).get(id));
    }
}
