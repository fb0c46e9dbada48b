/*
 * Sends a reinforced belt controller's position and its full cargo tag from the server to the
 * client. There, the registered handler passes the tag to that controller's block entity. The
 * codec writes the position first and then the tag, and reads them back in that order. A missing
 * tag fails the read.
 */
package com.solsarel.beltsnpieces;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Full cargo refresh for a reinforced belt controller. */
public record BeltCargoPayload(BlockPos controller, CompoundTag cargo) implements CustomPacketPayload {
    public static final Type<BeltCargoPayload> TYPE = new Type<>(BeltsNPieces.id("belt_cargo"));
    /**
     * The writer and reader must keep the same field order, position and then tag, or the decoded
     * payload is garbled.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BeltCargoPayload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeBlockPos(payload.controller);
                buf.writeNbt(payload.cargo);
            },
            buf -> new BeltCargoPayload(buf.readBlockPos(), Objects.requireNonNull(buf.readNbt()))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToClient(TYPE, CODEC, (BeltCargoPayload payload, IPayloadContext context) -> {
            Level level = context.player().level();
            // Updates for positions in chunks the client hasn't loaded are dropped. So are updates
            // where the block entity found is not a reinforced pulley.
            if (!level.hasChunkAt(payload.controller))
                return;

            if (level.getBlockEntity(payload.controller) instanceof ReinforcedPulleyBlockEntity belt)
                belt.receiveCargo(payload.cargo, level.registryAccess());
        });
    }
}
