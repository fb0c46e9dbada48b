// Stand-in for Ponder's WorldSectionElement: a shown part of the scene world and its offset.
package net.createmod.ponder.api.element;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class WorldSectionElement {
    public final Set<BlockPos> positions;
    public Vec3 offset = Vec3.ZERO;

    public WorldSectionElement(Set<BlockPos> positions) {
        this.positions = positions;
    }
}
