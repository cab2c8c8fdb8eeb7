// Stand-in for Minecraft's OptionInstance: one named option value (saved in options.txt).
package net.minecraft.client;

public final class OptionInstance<T> {
    private T value;

    public OptionInstance(T initial) {
        this.value = initial;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        // The value is stored as given. Minecraft validates it and runs the option's change
        // callback.
        this.value = value;
    }
}
