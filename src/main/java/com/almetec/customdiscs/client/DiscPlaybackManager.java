/*
 * Keeps at most one custom-disc sound per jukebox position in a concurrent map and drives the
 * game's SoundManager from it. play replaces and silences any earlier sound at the same position,
 * while stop and stopAll remove entries and halt their sounds. stopOrphaned drops finished sounds
 * and stops those whose jukebox block has vanished. getNearestPlayingTitle picks the closest
 * still-active sound.
 */
package com.almetec.customdiscs.client;

import com.almetec.customdiscs.CustomDiscsMod;
import com.almetec.customdiscs.client.audio.CustomDiscSoundInstance;
import com.almetec.customdiscs.client.audio.PacketFileDownloader;

import java.util.Comparator;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

/**
 * Central registry of all currently active disc playback sounds on the client.
 */
public class DiscPlaybackManager {

    /** Active custom-disc sounds, keyed by the position of the jukebox block. */
    private static final Map<BlockPos, CustomDiscSoundInstance> ACTIVE = new ConcurrentHashMap<>();

    private DiscPlaybackManager() {}

    public static void play(BlockPos pos, String source, String title, long startOffsetMs) {
        CustomDiscSoundInstance instance = new CustomDiscSoundInstance(pos, source, title, startOffsetMs);
        // The key is made immutable so a caller mutating its BlockPos afterwards cannot change a
        // key already stored in the map. The new instance is stored before the old one is stopped,
        // so the map never holds a sound that has already been stopped.
        CustomDiscSoundInstance previous = ACTIVE.put(pos.immutable(), instance);

        if (previous != null) {
            // Without this stop, a second disc at the same jukebox would play over the first, and
            // the first would no longer be reachable through the map.
            Minecraft.getInstance().getSoundManager().stop(previous);
        }

        CustomDiscsMod.LOGGER.debug("[DiscPlaybackManager] Start: '{}' @ {} (offset={}ms)", title, pos, startOffsetMs);
        Minecraft.getInstance().getSoundManager().play(instance);
    }

    public static void stop(BlockPos pos) {
        // Returns null and does nothing when no sound is registered at the position.
        CustomDiscSoundInstance instance = ACTIVE.remove(pos.immutable());
        if (instance != null) {
            CustomDiscsMod.LOGGER.debug("[DiscPlaybackManager] Stop @ {}", pos);
            Minecraft.getInstance().getSoundManager().stop(instance);
        }
    }

    public static void stopAll() {
        // Pending downloads are cancelled before the sounds are halted, so no download keeps
        // running for a track that has been stopped.
        PacketFileDownloader.cancelAll();
        SoundManager mgr = Minecraft.getInstance().getSoundManager();
        for (CustomDiscSoundInstance instance : ACTIVE.values()) {
            mgr.stop(instance);
        }
        ACTIVE.clear();
        CustomDiscsMod.LOGGER.info("[DiscPlaybackManager] All tracks stopped");
    }

    /**
     * Stops sounds whose jukebox block is no longer present in a loaded chunk,
     * and drops entries whose sound has already finished.
     */
    public static void stopOrphaned(ClientLevel level) {
        SoundManager mgr = Minecraft.getInstance().getSoundManager();
        // removeIf on the entry set deletes entries from ACTIVE directly while iterating.
        ACTIVE.entrySet().removeIf(e -> {
            BlockPos pos = e.getKey();
            CustomDiscSoundInstance instance = e.getValue();
            if (!mgr.isActive(instance)) {
                return true; // already stopped, just remove
            }
            // An unloaded position is kept because its block state cannot be checked. For example,
            // a sound whose chunk is loaded and now holds air is stopped, while one in an unloaded
            // chunk keeps playing.
            if (level.isLoaded(pos) && !level.getBlockState(pos).is(Blocks.JUKEBOX)) {
                CustomDiscsMod.LOGGER.debug("[DiscPlaybackManager] Jukebox gone @ {}, stopping orphaned track", pos);
                mgr.stop(instance);
                return true;
            }
            return false;
        });
    }

    /** Returns the title of the currently playing disc closest to {@code playerPos}, if any. */
    public static Optional<String> getNearestPlayingTitle(BlockPos playerPos) {
        SoundManager mgr = Minecraft.getInstance().getSoundManager();
        // Entries whose sounds have finished are filtered out first. Squared distance keeps the
        // same ordering as true distance without a square root, and an empty map or no active
        // sound yields Optional.empty().
        return ACTIVE.entrySet().stream()
                .filter(e -> mgr.isActive(e.getValue()))
                .min(Comparator.comparingDouble(e -> e.getKey().distSqr(playerPos)))
                .map(e -> e.getValue().title());
    }
}
