// Stand-in for Minecraft's DataComponents: the vanilla item data component types.
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data");

    private DataComponents() {}

    private static <T> DataComponentType<T> register(String name) {
        // Built with no codecs, unlike Minecraft, where custom_data carries its own save and
        // network codecs.
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(name),
                DataComponentType.<T>builder().build());
    }
}
