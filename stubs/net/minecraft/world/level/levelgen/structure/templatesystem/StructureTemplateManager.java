// Stand-in for Minecraft's StructureTemplateManager (plain: reads data/<ns>/structure/<path>.nbt, gzipped NBT, once per id).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/** A template is present when its file holds an NBT compound with a three-int "size" list. */
public final class StructureTemplateManager {
    private final ResourceManager resources;
    private final Map<Identifier, Optional<StructureTemplate>> loaded = new ConcurrentHashMap<>();

    public StructureTemplateManager(ResourceManager resources) { this.resources = resources; }

    public Optional<StructureTemplate> get(Identifier id) { return loaded.computeIfAbsent(id, this::load); }

    private Optional<StructureTemplate> load(Identifier id) {
        Optional<Resource> file = resources.getResource(id.withPath(p -> "structure/" + p + ".nbt"));
        if (file.isEmpty()) return Optional.empty();
        try (InputStream raw = file.get().open(); DataInputStream in = new DataInputStream(new GZIPInputStream(raw))) {
            if (in.readByte() != 10) return Optional.empty();
            in.readUTF();
            // Only the size is kept and the tag is not upgraded by its DataVersion; the real
            // manager also loads the palette, blocks and entities and datafixes older templates
            // before loading them.
            if (read(in, 10) instanceof Map<?, ?> root && root.get("size") instanceof List<?> size && size.size() == 3
                    && size.get(0) instanceof Integer x && size.get(1) instanceof Integer y && size.get(2) instanceof Integer z) {
                return Optional.of(new StructureTemplate(x, y, z));
            }
            return Optional.empty();
        } catch (IOException | RuntimeException e) {
            return Optional.empty();
        }
    }

    /** One NBT payload of the given tag type. */
    private static Object read(DataInputStream in, int type) throws IOException {
        return switch (type) {
            case 1 -> in.readByte();
            case 2 -> in.readShort();
            case 3 -> in.readInt();
            case 4 -> in.readLong();
            case 5 -> in.readFloat();
            case 6 -> in.readDouble();
            case 7 -> in.readNBytes(in.readInt());
            case 8 -> in.readUTF();
            case 9 -> {
                int element = in.readByte(), n = in.readInt();
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < n; i++) list.add(read(in, element));
                yield list;
            }
            case 10 -> {
                Map<String, Object> compound = new HashMap<>();
                for (int t; (t = in.readByte()) != 0; ) compound.put(in.readUTF(), read(in, t));
                yield compound;
            }
            case 11 -> {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                yield a;
            }
            case 12 -> {
                long[] a = new long[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                yield a;
            }
            default -> throw new IOException("Unknown NBT tag " + type);
        };
    }
}
