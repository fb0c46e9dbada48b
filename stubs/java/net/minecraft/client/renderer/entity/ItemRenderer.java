// Stand-in for Minecraft's ItemRenderer: item models, and drawing them into buffers (kept for a run to read).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Matrix4f;

public class ItemRenderer {
    /** One item drawn and the pose it was drawn at. */
    public record RenderedItem(ItemStack stack, Matrix4f pose) {
    }

    /** Host: every item drawn, in order. */
    public final List<RenderedItem> rendered = new ArrayList<>();

    /** A block item shows its block's model; any other item a flat square of sprite `<ns>:item/<path>`. */
    public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) {
        // Level, entity and seed are ignored, so no item overrides apply here, unlike Minecraft's
        // getModel, which resolves them.
        if (stack.getItem() instanceof BlockItem block)
            return Minecraft.getInstance().getBlockRenderer().getBlockModel(block.getBlock().defaultBlockState());
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        TextureAtlasSprite sprite = Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                .apply(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "item/" + id.getPath()));
        return new SimpleBakedModel(SimpleBakedModel.box(0, 0, 7.5f / 16, 1, 1, 8.5f / 16, sprite, Direction.NORTH, Direction.SOUTH),
                false, sprite);
    }

    /** Draws the model centred on the pose's origin, one block wide. */
    public void render(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poses, MultiBufferSource buffers,
                       int light, int overlay, BakedModel model) {
        // Context and leftHand are ignored, so no display transform is applied. The render type is
        // always entityCutoutNoCull, whereas Minecraft's renderer applies the model's transform
        // for the context and picks the render type per model.
        if (stack.isEmpty())
            return;
        rendered.add(new RenderedItem(stack.copy(), new Matrix4f(poses.last().pose())));
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(TextureAtlas.LOCATION_BLOCKS));
        poses.pushPose();
        poses.translate(-0.5f, -0.5f, -0.5f);
        List<Direction> sides = new ArrayList<>(List.of(Direction.values()));
        sides.add(null);
        for (Direction side : sides)
            for (BakedQuad quad : model.getQuads(null, side, null, ModelData.EMPTY, null))
                consumer.putBulkData(poses.last(), quad, 1, 1, 1, 1, light, overlay);
        poses.popPose();
    }
}
