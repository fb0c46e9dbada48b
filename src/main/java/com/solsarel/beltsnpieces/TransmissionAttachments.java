/*
 * After a belt is extended from oldEnd to newStart, links the two ends with a pair of Transmission
 * Chain blocks placed beside them on one shaft side. Both ends must be extension endpoints,
 * face-adjacent, on the same rotation axis, and stepped across that axis rather than along it. The
 * positive side is tried first, then the negative side. The first side where both spots are free
 * and placeable gets the chains, and outside creative mode two chain items are taken from the
 * inventory. Otherwise the player sees a message.
 */
package com.solsarel.beltsnpieces;

import com.serpenssolida.createtransmission.CTBlocks;
import com.serpenssolida.createtransmission.content.chain.AbstractTransmissionChainBlock;
import com.serpenssolida.createtransmission.content.chain.TransmissionChainBlock;
import com.serpenssolida.createtransmission.content.chain.TransmissionChainHelpers;
import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;

/** Links two adjacent belt ends with Transmission Chains on a shaft side. */
public final class TransmissionAttachments {
    private TransmissionAttachments() {
    }

    public static void connect(Level level, Player player, ItemStack belt, BlockPos oldEnd, BlockPos newStart) {
        KineticBlockEntity oldEndpoint = ReinforcedBeltItem.extensionEndpoint(level, oldEnd);
        KineticBlockEntity newEndpoint = ReinforcedBeltItem.extensionEndpoint(level, newStart);
        // A Manhattan distance of 1 means the two ends share a face, and any other layout is
        // silently ignored.
        if (oldEndpoint == null || newEndpoint == null || oldEnd.distManhattan(newStart) != 1) return;

        BlockState oldState = oldEndpoint.getBlockState();
        Direction.Axis axis = ((IRotate) oldState.getBlock()).getRotationAxis(oldState);
        if (((IRotate) newEndpoint.getBlockState().getBlock()).getRotationAxis(newEndpoint.getBlockState()) != axis)
            return;
        // The offset is a unit vector, so getNearest returns the step direction exactly. For
        // example, an offset of (0, 0, 1) gives SOUTH.
        Direction along = Direction.getNearest(newStart.getX() - oldEnd.getX(),
                newStart.getY() - oldEnd.getY(), newStart.getZ() - oldEnd.getZ());
        // A step along the shaft axis would place the ends end to end, leaving no shared side for
        // the chains.
        if (along.getAxis() == axis) return;

        TransmissionChainBlock chain = CTBlocks.TRANSMISSION_CHAIN.get();
        // Totals chain items across every slot, so two stacks of one each also meet the
        // requirement of two.
        int available = 0;
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++)
            if (inventory.getItem(i).is(chain.asItem())) available += inventory.getItem(i).getCount();
        if (!player.isCreative() && available < 2) {
            player.displayClientMessage(Component.literal(
                    "Two Transmission Chains are required to link the belt ends."), true);
            return;
        }

        for (Direction side : new Direction[]{Direction.get(Direction.AxisDirection.POSITIVE, axis),
                Direction.get(Direction.AxisDirection.NEGATIVE, axis)}) {
            BlockPos a = oldEnd.relative(side);
            BlockPos b = newStart.relative(side);
            // Each chain faces back toward its belt end, away from the side it sits on.
            Direction facing = side.getOpposite();
            TransmissionChainHelpers.ChainDirection direction = TransmissionChainHelpers.ChainDirection.of(facing);
            BlockState stateA = chain.defaultBlockState()
                    .setValue(AbstractTransmissionChainBlock.FACING, facing)
                    .setValue(AbstractTransmissionChainBlock.CONNECTION_TYPE,
                            TransmissionChainHelpers.ConnectionType.CHAIN)
                    .setValue(AbstractTransmissionChainBlock.CONNECTION_SIDE,
                            direction.getSideFromDirection(along));
            // Same facing as stateA, but its connection side points the opposite way, so the two
            // chains connect toward each other.
            BlockState stateB = stateA.setValue(AbstractTransmissionChainBlock.CONNECTION_SIDE,
                    direction.getSideFromDirection(along.getOpposite()));

            boolean clear = true;
            for (BlockPos pos : new BlockPos[]{a, b}) {
                // Each spot must be loaded, inside the build height and world border, allowed for
                // this player and item, and plain air with no fluid and no block entity.
                if (!level.hasChunkAt(pos) || level.isOutsideBuildHeight(pos)
                        || !level.getWorldBorder().isWithinBounds(pos)
                        || !level.mayInteract(player, pos)
                        || !player.mayUseItemAt(pos, facing, belt)
                        || !level.getBlockState(pos).isAir()
                        || !level.getFluidState(pos).isEmpty()
                        || level.getBlockEntity(pos) != null) {
                    clear = false;
                    break;
                }
            }
            if (!clear || !level.isUnobstructed(stateA, a, CollisionContext.of(player))
                    || !level.isUnobstructed(stateB, b, CollisionContext.of(player)))
                continue;

            // Uses UPDATE_CLIENTS only. Neighbours are notified only after both chains are placed.
            boolean placedA = level.setBlock(a, stateA, Block.UPDATE_CLIENTS);
            // b is tried only when a was placed, so a failure leaves at most a to undo.
            boolean placedB = placedA && level.setBlock(b, stateB, Block.UPDATE_CLIENTS);
            if (placedB) {
                level.updateNeighborsAt(a, chain);
                level.updateNeighborsAt(b, chain);
                if (!player.isCreative()) {
                    int remaining = 2;
                    // Takes two items across stacks in slot order. For example, stacks of 1 and 5
                    // become 0 and 4.
                    for (int i = 0; i < inventory.getContainerSize() && remaining > 0; i++) {
                        ItemStack item = inventory.getItem(i);
                        if (!item.is(chain.asItem())) continue;
                        int count = Math.min(remaining, item.getCount());
                        item.shrink(count);
                        remaining -= count;
                    }
                    inventory.setChanged();
                }
                return;
            }
            // Undo the half-placed pair before trying the other side
            if (placedA) {
                level.removeBlock(a, false);
            }
        }
        // Reached only when neither shaft side could take both chains.
        player.displayClientMessage(Component.literal("No clear shaft-side space for Transmission Chains."), true);
    }
}
