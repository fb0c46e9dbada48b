/*
 * Client-to-server request to step the curve style of the reinforced belt selection held in a
 * given hand. The codec packs the hand into one boolean and the direction into one byte. handle
 * acts only if the player may build, the direction is exactly 1 or -1, the stack is a reinforced
 * belt and start equals the selection stored on that stack; then it hands over to
 * ReinforcedBeltItem.cycleStyle.
 */
package com.solsarel.beltsnpieces;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CurveStylePayload(InteractionHand hand, BlockPos start, int direction) implements CustomPacketPayload {

	public static final Type<CurveStylePayload> TYPE = new Type<>(BeltsNPieces.id("curve_style"));
	public static final StreamCodec<RegistryFriendlyByteBuf, CurveStylePayload> CODEC = StreamCodec.of((buf, payload) -> {
		buf.writeBoolean(payload.hand == InteractionHand.OFF_HAND);
		buf.writeBlockPos(payload.start);
		// writeByte keeps only the low 8 bits and readByte sign-extends them, so -1 survives the
		// round trip.
		buf.writeByte(payload.direction);
	}, buf -> new CurveStylePayload(buf.readBoolean() ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND, buf.readBlockPos(), buf.readByte()));

	/**
	 * Defaults the step to 1.
	 */
	public CurveStylePayload(InteractionHand hand, BlockPos start) {
		this(hand, start, 1);
	}

	public static void register(final RegisterPayloadHandlersEvent event) {
		// Protocol version "1"; playToServer accepts this payload only from clients.
		event.registrar("1").playToServer(TYPE, CODEC, CurveStylePayload::handle);
	}

	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	private static void handle(CurveStylePayload payload, IPayloadContext ctx) {
		final var player = ctx.player();
		final var stack = player.getItemInHand(payload.hand);
		// Requiring start to match the stack's selection limits the packet to what the server
		// already has selected.
		if (!player.mayBuild() || Math.abs(payload.direction) != 1 || !stack.is(BeltsNPieces.REINFORCED_BELT.get()) || !payload.start.equals(ReinforcedBeltItem.selection(stack, player.level()))) return;
		ReinforcedBeltItem.cycleStyle(stack, player, payload.direction);
	}
}
