// Stand-in for Minecraft's net.minecraft.client.OptionInstance (plain: one option value).
package net.minecraft.client;

/** An option of the options screen. */
public class OptionInstance<T> {
    private T value;

    public OptionInstance(T value) { this.value = value; }

    public T get() { return value; }
    /**
     * Stores any value as given, whereas the game checks it against the option's allowed values
     * and runs its change callback.
     */
    public void set(T value) { this.value = value; }
}
