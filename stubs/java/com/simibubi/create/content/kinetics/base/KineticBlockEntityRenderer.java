// Stand-in for Create's KineticBlockEntityRenderer: turns a model buffer by a kinetic block entity's rotation.
package com.simibubi.create.content.kinetics.base;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public class KineticBlockEntityRenderer {
    private KineticBlockEntityRenderer() {
    }

    /** Lights the buffer and rotates it about the block's rotation axis by the angle its speed has reached. */
    public static SuperByteBuffer standardKineticRotationTransform(SuperByteBuffer buffer, KineticBlockEntity be,
            int light) {
        BlockState state = be.getBlockState();
        Direction.Axis axis = ((IRotate) state.getBlock()).getRotationAxis(state);
        // rpm: 20 ticks a second, 360 degrees a turn
        float degrees = (AnimationTickHolder.getRenderTime(be.getLevel()) * be.getSpeed() * 3f / 10) % 360;
        // The angle here is render time times speed alone; Create's renderer also adds an offset
        // to it that depends on the block position.
        return buffer.light(light).rotateCentered((float) Math.toRadians(degrees),
                Direction.get(Direction.AxisDirection.POSITIVE, axis));
    }
}
