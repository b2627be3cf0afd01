// Stand-in for Minecraft's resource packs: one pack made of every data/ (or assets/) tree on the class path.
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Lists and opens the files under {@code <type>/<namespace>/<path>} in every class-path directory,
 * type being "data" or "assets". Ids come out sorted.
 */
public final class ClasspathResources implements ResourceManager {
    private final String type;

    public ClasspathResources(String type) { this.type = type; }

    @Override
    public Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) {
        Map<Identifier, Resource> out = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        try {
            Enumeration<URL> roots = ClasspathResources.class.getClassLoader().getResources(type);
            while (roots.hasMoreElements()) listDir(Path.of(URI.create(roots.nextElement().toString())), path, filter, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }

    private static void listDir(Path root, String path, Predicate<Identifier> filter, Map<Identifier, Resource> out) throws IOException {
        try (Stream<Path> namespaces = Files.list(root)) {
            for (Path ns : namespaces.toList()) {
                Path dir = ns.resolve(path);
                if (!Files.isDirectory(dir)) continue;
                try (Stream<Path> files = Files.walk(dir)) {
                    for (Path f : files.filter(Files::isRegularFile).toList()) {
                        String rel = ns.relativize(f).toString().replace('\\', '/');
                        add(ns.getFileName().toString(), rel, f.toUri().toURL(), filter, out);
                    }
                }
            }
        }
    }

    private static void add(String namespace, String rel, URL url, Predicate<Identifier> filter, Map<Identifier, Resource> out) {
        Identifier id = Identifier.tryParse(namespace + ":" + rel);
        // When two class-path roots hold the same id, the first root found wins; Minecraft keeps
        // the file from the highest-priority pack instead.
        if (id != null && filter.test(id)) out.putIfAbsent(id, new Resource(url));
    }
}
