// Stand-in for Minecraft's Minecraft: the client singleton holding player, level, aim, options and renderers.
package net.minecraft.client;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public HitResult hitResult;
    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public final LevelRenderer levelRenderer = new LevelRenderer();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final Map<ResourceLocation, TextureAtlas> atlases = new HashMap<>();
    private boolean paused;

    public static Minecraft getInstance() {
        // Creates a client on first use, unlike the game's Minecraft, whose getInstance only
        // returns the instance made at startup.
        if (instance == null)
            instance = new Minecraft();
        return instance;
    }

    /** Host: starts a fresh client (a new run or test). */
    public static Minecraft reset() {
        instance = new Minecraft();
        return instance;
    }

    public boolean isPaused() {
        return paused;
    }

    /** Host: pauses or resumes the game. */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public Entity getCameraEntity() {
        // Always the player in this stub, while the game keeps a separate camera entity that can
        // be another entity, such as one being spectated.
        return player;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation location) {
        return atlas(location)::getSprite;
    }

    /** Host: the atlas at this location, created holding only the missing sprite. */
    public TextureAtlas atlas(ResourceLocation location) {
        return atlases.computeIfAbsent(location, l -> new TextureAtlas());
    }
}
