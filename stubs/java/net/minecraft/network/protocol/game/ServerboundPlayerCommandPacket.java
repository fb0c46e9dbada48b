// Stand-in for Minecraft's ServerboundPlayerCommandPacket: a player's action request to the server.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ServerboundPlayerCommandPacket implements Packet<Object> {
    private final Action action;

    /**
     * Drops the entity, whose id Minecraft's packet keeps.
     */
    public ServerboundPlayerCommandPacket(Entity entity, Action action) { this.action = action; }

    public Action getAction() { return action; }

    public enum Action { START_FALL_FLYING }
}
