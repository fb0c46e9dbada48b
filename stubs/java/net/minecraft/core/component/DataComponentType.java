// Stand-in for Minecraft's DataComponentType: the key of one typed item data component.
package net.minecraft.core.component;

public final class DataComponentType<T> {
    private DataComponentType() {}

    public static <T> Builder<T> builder() { return new Builder<>(); }

    public static class Builder<T> {
        public DataComponentType<T> build() { return new DataComponentType<>(); }
    }
}
