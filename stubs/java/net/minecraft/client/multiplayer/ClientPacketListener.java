// Stand-in for Minecraft's ClientPacketListener: the client's connection; keeps every packet it sends.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;

public class ClientPacketListener {
    /** Host: every packet sent, in order. */
    public final List<Packet<?>> sent = new ArrayList<>();
    /** Host: hands each sent packet to the server side, when a run wires one. */
    public Consumer<Packet<?>> server;

    public void send(Packet<?> packet) {
        sent.add(packet);
        if (server != null)
            server.accept(packet);
    }
}
