/*
 * Client-to-server request to reshape a reinforced belt by dragging a point on it with Create's
 * wrench. handle bounds-checks every field, resolves the span block entity to its belt controller,
 * enforces the configured adjustment limit, then calls adjustElevation. Refusals for the limit or
 * a failed adjustment are shown on the action bar; other failed checks return silently.
 */
package com.solsarel.beltsnpieces;

import com.simibubi.create.AllItems;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * center is a fraction along the belt path, height a vertical offset and x, z a horizontal offset,
 * all limited in handle.
 */
public record DragBeltPayload(BlockPos span, double center, double height, double x, double z) implements CustomPacketPayload {
	public static final Type<DragBeltPayload> TYPE = new Type<>(BeltsNPieces.id("drag_belt"));
	public static final StreamCodec<RegistryFriendlyByteBuf, DragBeltPayload> CODEC = StreamCodec.of((buf, payload) -> {
		buf.writeBlockPos(payload.span);
		buf.writeDouble(payload.center);
		buf.writeDouble(payload.height);
		buf.writeDouble(payload.x);
		buf.writeDouble(payload.z);
	}, buf -> new DragBeltPayload(buf.readBlockPos(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble()));

	public static void register(final RegisterPayloadHandlersEvent event) {
		event.registrar("1").playToServer(TYPE, CODEC, DragBeltPayload::handle);
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	private static void handle(DragBeltPayload payload, IPayloadContext ctx) {
		final var player = ctx.player();
		final var level = player.level();
		// center must lie strictly between 0.02 and 0.98, so the very ends cannot be grabbed; the
		// horizontal offset may reach 4 plus a small rounding margin (x=3, z=4 gives 5 and is
		// rejected); 64 is 8 blocks squared. The chunk is checked before getBlockEntity.
		if (!player.mayBuild() || !AllItems.WRENCH.isIn(player.getMainHandItem()) || !Double.isFinite(payload.center) || !Double.isFinite(payload.height)
				|| !Double.isFinite(payload.x) || !Double.isFinite(payload.z) || payload.center <= 0.02D || payload.center >= 0.98D
				|| Math.abs(payload.height) > 4D || Math.hypot(payload.x, payload.z) > 4.000001D || !level.hasChunkAt(payload.span)
				|| player.distanceToSqr(payload.span.getCenter()) > 64D || !(level.getBlockEntity(payload.span) instanceof ReinforcedBeltSpanBlockEntity span)) return;
		final var owner = span.beltController();
		// canGrab on the path decides whether that fraction may be dragged at all.
		if (owner == null || owner.path() == null || !owner.path().canGrab(payload.center)) return;
		// The limit counts stored elevation edits, read from the server config on each packet.
		if (owner.elevationEdits.size() >= BeltsNPiecesConfig.maxBeltAdjustments()) {
			player.displayClientMessage(Component.literal("Belt adjustment limit reached (" + BeltsNPiecesConfig.maxBeltAdjustments() + ")."), true);
			return;
		}
		// A false result means the controller refused the shape; true on displayClientMessage
		// sends the text to the action bar.
		if (!owner.adjustElevation(player, payload.center, payload.height, payload.x, payload.z))
			player.displayClientMessage(Component.literal("Cannot reshape belt here; check clearance, loaded chunks and sharp bends."), true);
	}
}
