package de.ixvenia.b7arsenal.port201;

import net.minecraft.resources.ResourceLocation;

/**
 * 1.21-style factory methods for {@link ResourceLocation}.
 */
public final class ResourceLocations {

    private ResourceLocations() {
    }

    /** {@link ResourceLocation} from its parts. */
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        // An invalid character in either part throws. tryBuild returns null instead.
        return new ResourceLocation(namespace, path);
    }

    /** Parses {@code "namespace:path"}; throws on a malformed id. */
    public static ResourceLocation parse(String id) {
        // With no colon, the namespace defaults to minecraft.
        return new ResourceLocation(id);
    }

    /** A {@code minecraft:path} location. */
    public static ResourceLocation withDefaultNamespace(String path) {
        return new ResourceLocation("minecraft", path);
    }

    /** Parses {@code "namespace:path"}, or null when malformed instead of throwing. */
    public static ResourceLocation tryParse(String id) {
        // Callers must null-check the result.
        return ResourceLocation.m_135820_(id);
    }

    /** Builds from its parts, or null when malformed, for callers that just validate. */
    public static ResourceLocation tryBuild(String namespace, String path) {
        return ResourceLocation.m_214293_(namespace, path);
    }
}
