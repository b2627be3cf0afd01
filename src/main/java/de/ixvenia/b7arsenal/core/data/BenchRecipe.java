/*
 * Builds one workbench recipe from JSON. The constructor reads bench, group, result and count with
 * defaults, and turns each materials entry into a Material that holds either an item tag or an
 * item id. resultItem and resultStack look the result up in the item registry each time they are
 * called. Material.matches tests a single stack against one ingredient.
 */
package de.ixvenia.b7arsenal.core.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** A loaded {@code data/<ns>/arsenal/recipe/<name>.json} definition: one workbench craft. */
public final class BenchRecipe {

    public final Identifier id;
    /** Which bench crafts it; defaults to {@code gun}. */
    public final String bench;
    public final String group;
    public final List<Material> materials;
    public final Identifier result;
    public final int count;
    public final JsonObject raw;

    public BenchRecipe(Identifier id, JsonObject json) {
        this.id = id;
        this.raw = json;
        this.bench = Json.s(json, "bench", "gun");
        this.group = Json.s(json, "group", "misc");

        List<Material> mats = new ArrayList<>();
        JsonArray a = Json.arr(json, "materials");
        if (a != null) {
            for (JsonElement e : a) {
                // getAsJsonObject throws if an entry is not an object, and the exception leaves
                // the constructor.
                JsonObject m = e.getAsJsonObject();
                // A count of 0 or less becomes 1.
                int qty = Math.max(1, Json.i(m, "count", 1));
                String tag = Json.s(m, "tag", null);
                if (tag != null) {
                    // The leading # is optional, so #ns:tag and ns:tag name the same tag; an
                    // unparsable id drops the entry.
                    Identifier tagId = Identifier.tryParse(tag.startsWith("#") ? tag.substring(1) : tag);
                    if (tagId != null) mats.add(new Material(TagKey.create(Registries.ITEM, tagId), null, qty));
                } else {
                    // Without a tag key the item key is read instead; when Json.id gives null, the
                    // entry is skipped.
                    Identifier item = Json.id(m, "item");
                    if (item != null) mats.add(new Material(null, item, qty));
                }
            }
        }
        this.materials = List.copyOf(mats);

        Identifier res = Json.id(json, "result");
        // A missing result falls back to minecraft:air rather than null.
        this.result = res != null ? res : Identifier.withDefaultNamespace("air");
        this.count = Math.max(1, Json.i(json, "count", 1));
    }

    /** The result item, or {@code null} if the result id does not resolve. */
    public @Nullable Item resultItem() {
        return BuiltInRegistries.ITEM.getOptional(result).orElse(null);
    }

    public ItemStack resultStack() {
        Item i = resultItem();
        return i == null ? ItemStack.EMPTY : new ItemStack(i, count);
    }

    /** One ingredient: either an item id or a `#namespace:tag`. Exactly one of the two is non-null. */
    public record Material(@Nullable TagKey<Item> tag, @Nullable Identifier item, int count) {

        public boolean matches(ItemStack stack) {
            if (stack.isEmpty()) return false;
            // Tag ingredients test tag membership; item ingredients compare the stack's registry
            // key with the stored id.
            return tag != null ? stack.is(tag) : (item != null && BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(item));
        }

        /** The ingredient in string form. */
        public String describe() {
            return tag != null ? "#" + tag.location() : String.valueOf(item);
        }
    }
}
