// Stand-in for NeoForge's PayloadRegistrar: registers payload types with their codec, direction and handler.
package net.neoforged.neoforge.network.registration;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private static final Map<ResourceLocation, Registration<?>> REGISTERED = new LinkedHashMap<>();

    /**
     * The version is ignored here, while NeoForge uses it to check that both sides agree on their
     * payloads.
     */
    public PayloadRegistrar(String version) {
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(new Registration<>(type, codec, handler, true));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(new Registration<>(type, codec, handler, false));
    }

    private PayloadRegistrar add(Registration<?> registration) {
        ResourceLocation id = registration.type().id();
        if (REGISTERED.containsKey(id))
            throw new IllegalStateException("Payload " + id + " is registered twice");
        REGISTERED.put(id, registration);
        return this;
    }

    public static Map<ResourceLocation, Registration<?>> registered() {
        return Collections.unmodifiableMap(REGISTERED);
    }

    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toServer) {
    }
}
