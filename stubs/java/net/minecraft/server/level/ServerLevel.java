// Stand-in for Minecraft's ServerLevel: the server's level; runs block ticks and sends particles to players.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.Loader;

public class ServerLevel extends Level {
    public ServerLevel(ResourceKey<Level> dimension) {
        super(dimension, false);
    }

    // Recorded; the local client level takes the state and update tag, as a block update packet does.
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        super.sendBlockUpdated(pos, oldState, newState, flags);
        ClientLevel client = FMLEnvironment.dist == Dist.CLIENT && this == Loader.serverLevel ? Minecraft.getInstance().level : null;
        if (client == null || !client.dimension().equals(dimension())) return;
        client.setBlock(pos, getBlockState(pos), Block.UPDATE_KNOWN_SHAPE);
        BlockEntity be = getBlockEntity(pos), copy = client.getBlockEntity(pos);
        if (be != null && copy != null) copy.handleUpdateTag(be.getUpdateTag(registryAccess()), registryAccess());
    }

    // Recorded as "particle" (data: the count); returns the number of players it reaches.
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        records.add(new Record("particle", BlockPos.containing(x, y, z), particle, count));
        // Counts every player in the level whatever the distance and ignores the spread and speed
        // arguments, unlike Minecraft, which counts only players close enough to be sent the
        // particles.
        return players().size();
    }

    // Runs here, then on the local client level where it holds the same block (the block event packet).
    @Override
    public void blockEvent(BlockPos pos, Block block, int id, int param) {
        super.blockEvent(pos, block, id, param);
        ClientLevel client = FMLEnvironment.dist == Dist.CLIENT && this == Loader.serverLevel ? Minecraft.getInstance().level : null;
        if (client != null && client.dimension().equals(dimension()) && client.getBlockState(pos).is(block))
            client.blockEvent(pos, block, id, param);
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> list = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof ServerPlayer p) list.add(p);
        return list;
    }
}
