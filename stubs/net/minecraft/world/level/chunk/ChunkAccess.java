// Stand-in for Minecraft 1.21.1 (not Mojang's code): only what Custom Discs and the launcher call.
package net.minecraft.world.level.chunk;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** One 16x16 column of a level's blocks. */
public record ChunkAccess(Map<BlockPos, BlockState> blocks, Map<BlockPos, BlockEntity> blockEntities, long chunkKey) {
    public static long key(BlockPos pos) {
        return ((long) (pos.getX() >> 4) << 32) | ((pos.getZ() >> 4) & 0xFFFFFFFFL);
    }

    public Set<BlockPos> getBlockEntitiesPos() {
        return blockEntities.keySet().stream().filter(p -> key(p) == chunkKey).collect(Collectors.toSet());
    }

    public BlockState getBlockState(BlockPos pos) {
        return key(pos) == chunkKey ? blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()) : Blocks.AIR.defaultBlockState();
    }
}
