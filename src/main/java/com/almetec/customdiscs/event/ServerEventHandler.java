/*
 * Keeps the server's set of jukebox positions in step with the world and drives playback each
 * tick. Chunk loads and item use on a jukebox add positions to JukeboxTracker. Block breaks and
 * chunk unloads remove them, invalidate JukeboxTicker's entry and send nearby players a stop
 * packet. Each server level tick walks that dimension's tracked positions and passes live
 * jukeboxes to JukeboxTicker, or calls handleRemoved where the block entity is gone. Server stop
 * clears all three static stores, and logout passes the player's UUID to UploadSession.
 */
package com.almetec.customdiscs.event;

import com.almetec.customdiscs.Config;
import com.almetec.customdiscs.server.JukeboxTicker;
import com.almetec.customdiscs.server.JukeboxTracker;
import com.almetec.customdiscs.server.UploadSession;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.UseItemOnBlockEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "customdiscs", bus = EventBusSubscriber.Bus.GAME)
public class ServerEventHandler {

    // ======== 服务器清理 ========

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // These stores are static, so without clearing them, positions from this server would
        // remain if another server started in the same JVM.
        JukeboxTicker.clear();
        JukeboxTracker.clear();
        UploadSession.clear();
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();
        UploadSession.cleanupOnDisconnect(id);
    }

    // ======== Tracker 事件 ========

    @SubscribeEvent
    public static void onUseItemOnBlock(UseItemOnBlockEvent event) {
        // Client-side events are ignored, because tracking and packets exist only on the server.
        if (event.getLevel().isClientSide()) return;
        BlockPos pos = event.getPos();
        if (!event.getLevel().getBlockState(pos).is(Blocks.JUKEBOX)) return;
        if (event.getLevel() instanceof ServerLevel sl) {
            // Tracking on use catches a jukebox that no chunk-load scan added.
            JukeboxTracker.track(sl.dimension(), pos);
            // 延迟 1 tick 再处理，等交互结果生效
            sl.getServer().tell(new TickTask(sl.getServer().getTickCount() + 1, () -> JukeboxTicker.tickNow(sl, pos)));
            return;
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getLevel().isClientSide()) return;
        // The check uses the state reported by the event, which is the block being broken.
        if (!event.getState().is(Blocks.JUKEBOX)) return;
        BlockPos pos = event.getPos();
        if (event.getLevel() instanceof Level level) {
            ResourceKey<Level> dim = level.dimension();
            // The position is untracked before the stop broadcast, so later level ticks no longer
            // visit it.
            JukeboxTracker.untrack(dim, pos);
            JukeboxTicker.invalidate(dim, pos);
            if (level instanceof ServerLevel sl) {
                JukeboxEventHandler.onDiscRemoved(sl, pos);
            }
        }
    }

    @SubscribeEvent
    public static void onServerLevelTick(LevelTickEvent.Post event) {
        if (event.getLevel().isClientSide()) return;
        if (event.getLevel() instanceof ServerLevel sl) {
            // Only positions in this level's dimension are visited, and an empty set ends the tick
            // before the config is read.
            Set<BlockPos> set = JukeboxTracker.getAll(sl.dimension());
            if (set.isEmpty()) return;
            // The radius is read once per tick and squared, so each player check is a plain
            // comparison.
            double effectiveRadius = Config.effectiveBroadcastRadius();
            double radiusSq = effectiveRadius * effectiveRadius;
            ResourceKey<Level> dim = sl.dimension();
            set.forEach(pos -> {
                BlockEntity be = sl.getBlockEntity(pos);
                if (be instanceof JukeboxBlockEntity jukebox) {
                    // 有播放 Session → 正常处理
                    if (JukeboxTicker.hasSession(dim, pos)) {
                        JukeboxTicker.tick(sl, pos, jukebox);
                        return;
                    }
                    // 无 Session 时仅在附近有玩家时处理
                    boolean nearPlayer = hasPlayerWithin(sl, pos, radiusSq);
                    if (nearPlayer) {
                        JukeboxTicker.tick(sl, pos, jukebox);
                    }
                } else {
                    // 方块实体已不存在且区块已加载 → 交由 handleRemoved() 处理
                    if (sl.isLoaded(pos)) {
                        JukeboxTicker.handleRemoved(sl, pos);
                    }
                }
            });
        }
    }

    /**
     * Returns on the first player in range, using the same squared block-distance rule as
     * onDiscRemoved.
     */
    private static boolean hasPlayerWithin(ServerLevel sl, BlockPos center, double radiusSq) {
        for (ServerPlayer p : sl.players()) {
            if (p.blockPosition().distSqr(center) <= radiusSq) return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (event.getLevel().isClientSide()) return;
        // Chunk load needs only the dimension key, so any Level is enough here.
        if (event.getLevel() instanceof Level level) {
            ResourceKey<Level> dim = level.dimension();
            ChunkAccess chunk = event.getChunk();
            // Only positions that hold block entities are scanned, not every block. A jukebox
            // always has a block entity, so none are missed.
            chunk.getBlockEntitiesPos().forEach(pos -> {
                if (chunk.getBlockState(pos).is(Blocks.JUKEBOX)) {
                    JukeboxTracker.track(dim, pos);
                }
            });
        }
    }

    @SubscribeEvent
    public static void onChunkUnload(ChunkEvent.Unload event) {
        if (event.getLevel().isClientSide()) return;
        if (event.getLevel() instanceof ServerLevel sl) {
            ResourceKey<Level> dim = sl.dimension();
            ChunkAccess chunk = event.getChunk();
            // Mirrors the chunk-load scan so that every jukebox tracked from this chunk is removed
            // again.
            chunk.getBlockEntitiesPos().forEach(pos -> {
                if (chunk.getBlockState(pos).is(Blocks.JUKEBOX)) {
                    JukeboxTracker.untrack(dim, pos);
                    JukeboxTicker.invalidate(dim, pos);
                    // Unloading sends nearby players the same stop packet as breaking the jukebox.
                    JukeboxEventHandler.onDiscRemoved(sl, pos);
                }
            });
        }
    }
}
