// Stand-in for Minecraft's RenderType: a named render layer, optionally bound to a texture.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public final class RenderType {
    private static final Map<String, RenderType> TYPES = new ConcurrentHashMap<>();
    private final String name;
    private final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    // One instance per name and texture, so types compare by identity as the game's do.
    private static RenderType of(String name, ResourceLocation texture) {
        return TYPES.computeIfAbsent(texture == null ? name : name + "|" + texture, key -> new RenderType(name, texture));
    }

    public static RenderType solid() {
        return of("solid", null);
    }

    public static RenderType translucent() {
        return of("translucent", null);
    }

    public static RenderType lines() {
        return of("lines", null);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return of("entity_cutout_no_cull", texture);
    }

    @Override
    public String toString() {
        return texture == null ? name : name + "[" + texture + "]";
    }
}
