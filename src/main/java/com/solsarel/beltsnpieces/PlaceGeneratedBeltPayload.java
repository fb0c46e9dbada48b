/*
 * Client-to-server request to place a reinforced belt from the stack's stored selection to a
 * chosen end block. handle checks that the player may build, holds a ReinforcedBeltItem in the
 * given hand, that start equals the stack's selection and that the end is within reach. It then
 * asks generatedTarget for a target using the player's direction choice and places the belt
 * through the item's place method.
 */
package com.solsarel.beltsnpieces;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PlaceGeneratedBeltPayload(InteractionHand hand, BlockPos start, BlockPos end) implements CustomPacketPayload {

	public static final Type<PlaceGeneratedBeltPayload> TYPE = new Type<>(BeltsNPieces.id("place_generated_belt"));
	public static final StreamCodec<RegistryFriendlyByteBuf, PlaceGeneratedBeltPayload> CODEC = StreamCodec.of((buf, payload) -> {
		buf.writeBoolean(payload.hand == InteractionHand.OFF_HAND);
		buf.writeBlockPos(payload.start);
		buf.writeBlockPos(payload.end);
	}, buf -> new PlaceGeneratedBeltPayload(buf.readBoolean() ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND, buf.readBlockPos(), buf.readBlockPos()));

	public static void register(final RegisterPayloadHandlersEvent event) {
		event.registrar("1")
				.playToServer(TYPE, CODEC, PlaceGeneratedBeltPayload::handle);
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	private static void handle(PlaceGeneratedBeltPayload payload, IPayloadContext ctx) {
		final var player = ctx.player();
		final var level = player.level();
		final var stack = player.getItemInHand(payload.hand);
		// 144 is 12 blocks squared, measured to the centre of end.
		if (!player.mayBuild() || !(stack.getItem() instanceof ReinforcedBeltItem item) || !payload.start.equals(ReinforcedBeltItem.selection(stack, level)) || player.distanceToSqr(Vec3.atCenterOf(payload.end)) > 144D) return;

		// The direction choice read from the stack and player goes to generatedTarget along with
		// both positions.
		final var target = ReinforcedBeltItem.generatedTarget(
				level,
				payload.start,
				payload.end,
				ReinforcedBeltItem.placementDirectionChoice(stack, player)
		);
		// A null target means no belt could be generated, so nothing is placed.
		if (target == null) return;
		// Passes a fixed Direction.UP and the centre of end to place, together with the stored
		// start and the generated target.
		item.place(level, player, stack, payload.start, target, Direction.UP, Vec3.atCenterOf(payload.end));
	}
}
