// Stand-in for Minecraft's RegistryFriendlyByteBuf: a FriendlyByteBuf for payloads (no codec here reads its registries).
package net.minecraft.network;

import net.minecraft.core.RegistryAccess;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    /**
     * The registry access is dropped, unlike Minecraft's buffer, which keeps it for
     * registryAccess().
     */
    public RegistryFriendlyByteBuf(RegistryAccess registryAccess) {}

    /** A buffer reading the given bytes (what another buffer wrote). */
    public RegistryFriendlyByteBuf(byte[] bytes, RegistryAccess registryAccess) { super(bytes); }
}
