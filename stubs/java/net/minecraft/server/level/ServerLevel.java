// Stand-in for Minecraft's ServerLevel: the server's level; runs block ticks and sends particles to players.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel(ResourceKey<Level> dimension) {
        super(dimension, false);
    }

    /** Recorded as "particle" (what: the options, data: the count); returns the number of players it reaches. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        records.add(new Record("particle", BlockPos.containing(x, y, z), particle, count));
        return players().size();
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> list = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof ServerPlayer p) list.add(p);
        return list;
    }
}
