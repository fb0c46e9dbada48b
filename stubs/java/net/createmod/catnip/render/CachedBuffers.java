// Stand-in for Catnip's CachedBuffers: model buffers for block states and partial models.
package net.createmod.catnip.render;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.joml.Matrix4f;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public final class CachedBuffers {
    private CachedBuffers() {
    }

    /** The block model of the state, from the block renderer. */
    public static SuperByteBuffer block(BlockState state) {
        // Builds a new buffer on every call; Catnip caches one buffer per state and returns that
        // shared one.
        return new SuperByteBuffer(quads(Minecraft.getInstance().getBlockRenderer().getBlockModel(state), state),
                new Matrix4f());
    }

    /** The partial's baked model (no quads while it is not baked). */
    public static SuperByteBuffer partial(PartialModel partial, BlockState state) {
        return new SuperByteBuffer(quads(partial.get(), state), new Matrix4f());
    }

    /** The partial's model with the transform (the partial turned to face the direction) baked in. */
    public static SuperByteBuffer partialDirectional(PartialModel partial, BlockState state, Direction direction,
            Supplier<PoseStack> transform) {
        return new SuperByteBuffer(quads(partial.get(), state), new Matrix4f(transform.get().last().pose()));
    }

    private static List<BakedQuad> quads(BakedModel model, BlockState state) {
        List<BakedQuad> quads = new ArrayList<>();
        if (model == null)
            return quads;
        RandomSource random = RandomSource.create(42L);
        for (Direction side : Direction.values())
            quads.addAll(model.getQuads(state, side, random, ModelData.EMPTY, null));
        quads.addAll(model.getQuads(state, null, random, ModelData.EMPTY, null));
        return quads;
    }
}
