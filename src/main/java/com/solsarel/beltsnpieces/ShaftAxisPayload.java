/*
 * Client-to-server packet that carries the hand holding the belt, the selected start position and
 * a shaft axis choice. The server checks the player and item, then stores the choice on the held
 * belt item.
 */
package com.solsarel.beltsnpieces;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ShaftAxisPayload(InteractionHand hand, BlockPos start, int axis) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ShaftAxisPayload> TYPE =
            new CustomPacketPayload.Type<>(BeltsNPieces.id("shaft_axis"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ShaftAxisPayload> CODEC =
            StreamCodec.of((RegistryFriendlyByteBuf buf, ShaftAxisPayload payload) -> {
                // Encodes the hand as one boolean, where true means the off hand.
                buf.writeBoolean(payload.hand == InteractionHand.OFF_HAND);
                buf.writeBlockPos(payload.start);
                // Sent as a single byte and read back unsigned, so the server sees values 0 to
                // 255, and handle accepts only 1 to 4.
                buf.writeByte(payload.axis);
            }, buf -> new ShaftAxisPayload(
                    buf.readBoolean() ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND,
                    buf.readBlockPos(),
                    buf.readUnsignedByte()));

    public static void register(RegisterPayloadHandlersEvent event) {
        // Protocol version "1", accepted only from client to server.
        event.registrar("1").playToServer(TYPE, CODEC, ShaftAxisPayload::handle);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    private static void handle(ShaftAxisPayload payload, IPayloadContext ctx) {
        Player player = ctx.player();
        ItemStack stack = player.getItemInHand(payload.hand);
        // Ignored unless the player may build, holds the belt item in that hand, sends an axis
        // from 1 to 4, and sends a start equal to the item's current selection in the player's
        // level. A packet sent before the selection changed therefore has no effect.
        if (!player.mayBuild() || !stack.is(BeltsNPieces.REINFORCED_BELT.get())
                || payload.axis < 1 || payload.axis > 4
                || !payload.start.equals(ReinforcedBeltItem.selection(stack, player.level()))) return;
        ReinforcedBeltItem.setShaftAxisChoice(stack, payload.axis);
    }
}
