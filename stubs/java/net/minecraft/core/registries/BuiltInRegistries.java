// Stand-in for Minecraft's BuiltInRegistries: the game's registries, looked up by key.
package net.minecraft.core.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    private static final Map<ResourceLocation, Registry<?>> BY_KEY = new LinkedHashMap<>();
    private static final ResourceLocation AIR = ResourceLocation.withDefaultNamespace("air");

    public static final Registry<Block> BLOCK = add(new Registry<>(Registries.BLOCK, AIR));
    public static final Registry<Item> ITEM = add(new Registry<>(Registries.ITEM, AIR));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(new Registry<>(Registries.BLOCK_ENTITY_TYPE, null));
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(new Registry<>(Registries.CREATIVE_MODE_TAB, null));
    public static final Registry<SoundEvent> SOUND_EVENT = add(new Registry<>(Registries.SOUND_EVENT, null));
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = add(new Registry<>(Registries.DATA_COMPONENT_TYPE, null));

    private BuiltInRegistries() {}

    private static <T> Registry<T> add(Registry<T> registry) {
        BY_KEY.put(registry.key().location(), registry);
        return registry;
    }

    /** The registry with the key; a registry unknown so far is created empty (as a mod's new registry). */
    public static synchronized Registry<?> byKey(ResourceKey<? extends Registry<?>> key) {
        // Any unknown key gets a new empty registry that is kept; Minecraft's registry of
        // registries gives null for a key it does not hold.
        return BY_KEY.computeIfAbsent(key.location(), id -> newRegistry(key));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Registry<?> newRegistry(ResourceKey<? extends Registry<?>> key) {
        return new Registry((ResourceKey) key, null);
    }
}
