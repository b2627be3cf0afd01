// Stand-in for Minecraft's net.minecraft.network.chat.ComponentSerialization (plain: components as JSON text on the wire).
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** Sends a component as JSON: text or translate (+fallback, with), extra, styles. */
public final class ComponentSerialization {
    /**
     * The wire form is a UTF-8 JSON string, unlike Minecraft, which sends components as NBT.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = StreamCodec.of(
            (buf, c) -> new FriendlyByteBuf(buf).writeUtf(toJson(c).toString()),
            buf -> fromJson(JsonParser.parseString(new FriendlyByteBuf(buf).readUtf())));

    private ComponentSerialization() {}

    static JsonElement toJson(Component component) {
        if (!(component instanceof MutableComponent c)) return new JsonPrimitive(component.getString());
        JsonObject o = new JsonObject();
        if (c.text() != null) o.addProperty("text", c.text());
        else o.addProperty("translate", c.key());
        if (c.fallback() != null) o.addProperty("fallback", c.fallback());
        if (c.args().length > 0) {
            JsonArray with = new JsonArray();
            for (Object arg : c.args()) with.add(arg instanceof Component a ? toJson(a) : new JsonPrimitive(String.valueOf(arg)));
            o.add("with", with);
        }
        if (!c.getSiblings().isEmpty()) {
            JsonArray extra = new JsonArray();
            for (Component s : c.getSiblings()) extra.add(toJson(s));
            o.add("extra", extra);
        }
        if (!c.styles().isEmpty()) {
            JsonArray styles = new JsonArray();
            // Formats go out as a list of their names, a field Minecraft's JSON lacks; it writes
            // color, bold and similar keys instead.
            for (ChatFormatting f : c.styles()) styles.add(f.name());
            o.add("styles", styles);
        }
        return o;
    }

    static Component fromJson(JsonElement json) {
        if (json.isJsonPrimitive()) return Component.literal(json.getAsString());
        JsonObject o = json.getAsJsonObject();
        MutableComponent c;
        if (o.has("text")) {
            c = Component.literal(o.get("text").getAsString());
        } else {
            JsonArray with = o.has("with") ? o.getAsJsonArray("with") : new JsonArray();
            Object[] args = new Object[with.size()];
            for (int i = 0; i < args.length; i++) args[i] = with.get(i).isJsonPrimitive() ? with.get(i).getAsString() : fromJson(with.get(i));
            String key = o.get("translate").getAsString();
            c = o.has("fallback") ? Component.translatableWithFallback(key, o.get("fallback").getAsString(), args) : Component.translatable(key, args);
        }
        if (o.has("extra")) for (JsonElement e : o.getAsJsonArray("extra")) c.append(fromJson(e));
        if (o.has("styles")) for (JsonElement e : o.getAsJsonArray("styles")) c.withStyle(ChatFormatting.valueOf(e.getAsString()));
        return c;
    }
}
