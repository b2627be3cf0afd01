// Stand-in for Minecraft's net.minecraft.network.chat.Component (plain, only what the mods call).
package net.minecraft.network.chat;

/** Chat text: literal or translated, with appended parts and styles. */
public interface Component {
    /** The text as shown, translations resolved through en_us. */
    String getString();

    static MutableComponent literal(String text) { return new MutableComponent(text, null, null, new Object[0]); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, null, args); }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return new MutableComponent(null, key, fallback, args);
    }

    static MutableComponent empty() { return literal(""); }
}
