// Stand-in for NeoForge's RegisterSpriteSourceTypesEvent: mods register sprite source types for atlases.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.renderer.texture.atlas.SpriteSourceType;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterSpriteSourceTypesEvent extends Event implements IModBusEvent {
    public final Map<ResourceLocation, SpriteSourceType> types = new LinkedHashMap<>();

    public SpriteSourceType register(ResourceLocation id, SpriteSourceType type) {
        if (types.putIfAbsent(id, type) != null)
            throw new IllegalStateException("Sprite source type " + id + " is registered twice");
        return type;
    }
}
