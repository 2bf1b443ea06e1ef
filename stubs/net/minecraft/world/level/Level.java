// Stand-in for Minecraft 1.21.1 (not Mojang's code): only what Custom Discs and the launcher call.
package net.minecraft.world.level;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

/** Blocks, block entities and unloaded chunks; the client's level shares them with the server's. */
public class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    protected final Map<BlockPos, BlockState> blocks;
    protected final Map<BlockPos, BlockEntity> blockEntities;
    protected final Set<Long> unloadedChunks;
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, Map<BlockPos, BlockState> blocks,
                    Map<BlockPos, BlockEntity> blockEntities, Set<Long> unloadedChunks) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.blocks = blocks;
        this.blockEntities = blockEntities;
        this.unloadedChunks = unloadedChunks;
    }

    protected Level(Level shared, boolean isClientSide) {
        // Client and server share these maps here; Minecraft's client keeps its own copy, synced
        // by packets.
        this(shared.dimension, isClientSide, shared.blocks, shared.blockEntities, shared.unloadedChunks);
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public long getGameTime() {
        return gameTime;
    }

    public boolean isLoaded(BlockPos pos) {
        return !unloadedChunks.contains(ChunkAccess.key(pos));
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Unloaded chunks read as air here; a Minecraft server level loads the chunk instead.
        return isLoaded(pos) ? blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()) : Blocks.AIR.defaultBlockState();
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return isLoaded(pos) ? blockEntities.get(pos) : null;
    }

    /** Places a block with its block entity (or none); AIR removes both. */
    public synchronized void setBlock(BlockPos pos, BlockState state, BlockEntity blockEntity) {
        // Minecraft's setBlock takes update flags, and the block creates its entity.
        blocks.put(pos, state);
        if (blockEntity != null) blockEntities.put(pos, blockEntity);
        else blockEntities.remove(pos);
    }

    public ChunkAccess getChunk(BlockPos pos) {
        return new ChunkAccess(blocks, blockEntities, ChunkAccess.key(pos));
    }

    public void setChunkLoaded(BlockPos pos, boolean loaded) {
        if (loaded) unloadedChunks.remove(ChunkAccess.key(pos));
        else unloadedChunks.add(ChunkAccess.key(pos));
    }
}
