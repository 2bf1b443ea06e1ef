/*
 * Watches jukeboxes on the server and keeps a per-jukebox listener set, so each nearby player is
 * sent a custom disc's playback once and a stop when they leave or the disc changes. tick samples
 * every tenth game tick and tickNow forces an immediate pass; both feed evaluate, which compares
 * the held item with a copy saved on the previous pass. A new or different disc stops the old
 * listeners and opens a fresh session, and syncWithNearbyPlayers then adds players inside the
 * configured radius and drops those outside it. PREV_ITEM and SESSIONS share the
 * dimension-plus-position key, and invalidate, handleRemoved and clear drop entries from both.
 */
package com.almetec.customdiscs.server;

import com.almetec.customdiscs.Config;
import com.almetec.customdiscs.CustomDiscsMod;
import com.almetec.customdiscs.component.CustomDiscData;
import com.almetec.customdiscs.event.JukeboxEventHandler;
import com.almetec.customdiscs.init.ModDataComponents;
import com.almetec.customdiscs.init.ModItems;
import com.almetec.customdiscs.network.StopDiscPacket;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;

public class JukeboxTicker {

    /**
     * The dimension is part of the key, so jukeboxes at the same coordinates in different
     * dimensions stay separate.
     */
    private record JukeboxKey(ResourceKey<Level> dim, BlockPos pos) {}

    /**
     * Holds the UUIDs of players that were sent the current disc, in a concurrent key set so
     * removeIf, add and remove work on it without external locking.
     */
    private record DiscSession(Set<UUID> listeners) {
        static DiscSession create() {
            return new DiscSession(ConcurrentHashMap.newKeySet());
        }
    }

    /**
     * Holds a copy of the item seen at the last evaluation and is used to detect a disc being
     * inserted, swapped or removed; an absent entry means the jukebox was empty.
     */
    private static final Map<JukeboxKey, ItemStack> PREV_ITEM = new ConcurrentHashMap<>();

    private static final Map<JukeboxKey, DiscSession> SESSIONS = new ConcurrentHashMap<>();

    public static void tick(Level level, BlockPos pos, JukeboxBlockEntity be) {
        if (!(level instanceof ServerLevel sl)) return;
        // Runs only when the game time is divisible by 10, which is twice a second at 20 ticks per
        // second.
        if (level.getGameTime() % 10 != 0) return;

        evaluate(sl, pos, be);
    }

    public static void tickNow(ServerLevel sl, BlockPos pos) {
        if (!(sl.getBlockEntity(pos) instanceof JukeboxBlockEntity be)) return;
        evaluate(sl, pos, be);
    }

    private static void evaluate(ServerLevel sl, BlockPos pos, JukeboxBlockEntity be) {
        JukeboxKey key = new JukeboxKey(sl.dimension(), pos);

        ItemStack current = be.getTheItem();
        // A jukebox never seen before counts as previously empty, so a disc already inside it is
        // treated as newly appeared.
        ItemStack prev = PREV_ITEM.getOrDefault(key, ItemStack.EMPTY);

        boolean prevIsDisc    = !prev.isEmpty() && prev.is(ModItems.CUSTOM_MUSIC_DISC.get());
        boolean currentIsDisc = !current.isEmpty() && current.is(ModItems.CUSTOM_MUSIC_DISC.get());

        if (currentIsDisc) {
            CustomDiscData curData  = current.get(ModDataComponents.DISC_DATA.get());
            CustomDiscData prevData = prevIsDisc ? prev.get(ModDataComponents.DISC_DATA.get()) : null;

            // The same item type with different disc data, for example another uploaded track,
            // counts as a change; Objects.equals treats two null data components as equal.
            boolean discChanged = !prevIsDisc || !Objects.equals(curData, prevData);

            if (discChanged) {
                CustomDiscsMod.LOGGER.debug(
                        "[JukeboxTicker] Disc changed/appeared @ {} → {}", pos,
                        curData != null ? curData.title() : "?");

                // Only players from the old session get the stop packet, and it goes out before
                // syncWithNearbyPlayers sends the new disc on this same pass.
                DiscSession old = SESSIONS.remove(key);
                if (old != null && !old.listeners().isEmpty()) {
                    StopDiscPacket stopPkt = new StopDiscPacket(pos);
                    for (ServerPlayer p : sl.players()) {
                        if (old.listeners().contains(p.getUUID())) {
                            PacketDistributor.sendToPlayer(p, stopPkt);
                        }
                    }
                }

                SESSIONS.put(key, DiscSession.create());
            }

            // Converts ticks to milliseconds at 50 ms per tick, so 200 ticks becomes 10000 ms and
            // a late joiner starts mid-song.
            long offsetMs = be.getSongPlayer().getTicksSinceSongStarted() * 50L;
            syncWithNearbyPlayers(sl, pos, current, key, offsetMs);

        } else if (prevIsDisc) {
            // The session is removed before onDiscRemoved runs, so hasSession already reports
            // false during that call.
            SESSIONS.remove(key);

            JukeboxEventHandler.onDiscRemoved(sl, pos);
        }

        // Stores a copy so that later changes to the live stack in the jukebox cannot alter the
        // saved comparison value.
        if (current.isEmpty()) PREV_ITEM.remove(key);
        else PREV_ITEM.put(key, current.copy());
    }

    private static void syncWithNearbyPlayers(ServerLevel sl, BlockPos pos,
                                              ItemStack disc, JukeboxKey key,
                                              long offsetMs) {
        DiscSession session = SESSIONS.get(key);
        // evaluate creates the session just before calling here, so a miss is only logged and the
        // sync is skipped.
        if (session == null) {
            CustomDiscsMod.LOGGER.warn(
                    "[JukeboxTicker] Missing session for {}", pos);
            return;
        }

        // Forgets listeners no longer present in this level, so if they come back in range they
        // are sent a fresh play.
        session.listeners().removeIf(id -> sl.players().stream().noneMatch(p -> p.getUUID().equals(id)));

        double effectiveRadius = Config.effectiveBroadcastRadius();
        // Squared distances avoid a square root: radius 32 gives 1024, so a player 30 blocks away
        // (900) is in range.
        double maxDistSq = effectiveRadius * effectiveRadius;
        for (ServerPlayer player : sl.players()) {
            double distSq = player.blockPosition().distSqr(pos);
            boolean inRadius = distSq <= maxDistSq;
            UUID uuid = player.getUUID();

            // Play is sent once when a player enters range, players already listening are skipped,
            // and leaving range sends a single stop.
            if (inRadius && !session.listeners().contains(uuid)) {
                JukeboxEventHandler.sendToPlayer(player, pos, disc, offsetMs);
                session.listeners().add(uuid);

            } else if (!inRadius && session.listeners().contains(uuid)) {
                session.listeners().remove(uuid);
                PacketDistributor.sendToPlayer(
                        player, new StopDiscPacket(pos));
            }
        }
    }

    /**
     * Drops both entries without sending stop packets to listeners.
     */
    public static void invalidate(ResourceKey<Level> dim, BlockPos pos) {
        JukeboxKey key = new JukeboxKey(dim, pos);
        PREV_ITEM.remove(key);
        SESSIONS.remove(key);
    }

    public static void clear() {
        PREV_ITEM.clear();
        SESSIONS.clear();
    }

    public static boolean hasSession(ResourceKey<Level> dim, BlockPos pos) {
        return SESSIONS.containsKey(new JukeboxKey(dim, pos));
    }

    /**
     * Unlike invalidate, this stops playback for current listeners and also removes the position
     * from JukeboxTracker.
     */
    public static void handleRemoved(ServerLevel level, BlockPos pos) {

        JukeboxKey key = new JukeboxKey(level.dimension(), pos);

        PREV_ITEM.remove(key);

        DiscSession session = SESSIONS.remove(key);
        if (session != null && !session.listeners().isEmpty()) {
            StopDiscPacket stop = new StopDiscPacket(pos);
            for (ServerPlayer p : level.players()) {
                if (session.listeners().contains(p.getUUID()))
                    PacketDistributor.sendToPlayer(p, stop);
            }
        }

        JukeboxTracker.untrack(level.dimension(), pos);

        CustomDiscsMod.LOGGER.debug("[JukeboxTicker] Jukebox removed @ {}, playback stopped", pos);
    }
}
