// Stand-in for NeoForge's IPayloadContext: who a received payload came from or went to.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

@FunctionalInterface
public interface IPayloadContext {
    /** On the server the sending player; on the client the local player. */
    Player player();
}
