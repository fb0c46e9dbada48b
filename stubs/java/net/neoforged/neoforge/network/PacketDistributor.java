// Stand-in for NeoForge's PacketDistributor: sends payloads between the local client and the server.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.fml.loading.Loader;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** One connection: the local client, on the server Loader.serverPlayer; payloads go through their codec at once. */
public final class PacketDistributor {
    public static final List<Sent> SENT = new ArrayList<>();

    /** Server view distance in chunks: a player tracks the chunks this close to its own. */
    public static final int VIEW_DISTANCE = 10;

    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload) {
        ServerPlayer sender = Loader.serverPlayer;
        if (sender == null)
            throw new IllegalStateException("No client is connected: Loader.serverPlayer is not set");
        deliver(payload, true, sender);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (player == Loader.serverPlayer)
            deliver(payload, false, player);
        else
            SENT.add(new Sent(payload, false));
    }

    public static void sendToPlayersTrackingChunk(ServerLevel level, ChunkPos chunk, CustomPacketPayload payload) {
        for (Player player : level.players())
            if (player instanceof ServerPlayer serverPlayer && tracks(serverPlayer, chunk))
                sendToPlayer(serverPlayer, payload);
    }

    /**
     * Tracking here is a fixed square of VIEW_DISTANCE chunks around the player's block, not the
     * chunks the server has actually sent to that player as in NeoForge.
     */
    private static boolean tracks(ServerPlayer player, ChunkPos chunk) {
        ChunkPos own = new ChunkPos(player.blockPosition());
        return Math.max(Math.abs(own.x - chunk.x), Math.abs(own.z - chunk.z)) <= VIEW_DISTANCE;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(T payload, boolean toServer, ServerPlayer serverPlayer) {
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.registered().get(payload.type().id());
        if (registration == null)
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered");
        if (registration.toServer() != toServer)
            throw new IllegalStateException("Payload " + payload.type().id() + " may not be sent " + (toServer ? "to the server" : "to a client"));
        Player receiver = toServer ? serverPlayer : Minecraft.getInstance().player;
        Player sender = toServer ? Minecraft.getInstance().player : serverPlayer;
        boolean delivered = receiver != null;
        SENT.add(new Sent(payload, delivered));
        if (!delivered)
            return;
        RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf(sender != null ? sender.level().registryAccess() : receiver.level().registryAccess());
        registration.codec().encode(out, payload);
        RegistryFriendlyByteBuf in = new RegistryFriendlyByteBuf(out.toByteArray(), receiver.level().registryAccess());
        T decoded = registration.codec().decode(in);
        if (in.readableBytes() != 0)
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + in.readableBytes() + " bytes unread");
        registration.handler().handle(decoded, () -> receiver);
    }

    /** A payload sent, and whether a receiver got it. */
    public record Sent(CustomPacketPayload payload, boolean delivered) {
    }
}
