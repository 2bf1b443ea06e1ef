/*
 * Records jukebox positions per dimension in concurrent sets so they can be listed with getAll.
 * untrack deletes a dimension's entry once its set empties, and getAll returns the live set, or an
 * immutable empty set for an unknown dimension.
 */
package com.almetec.customdiscs.server;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class JukeboxTracker {

    private static final Map<ResourceKey<Level>, Set<BlockPos>> tracked =
            new ConcurrentHashMap<>();

    public static void track(ResourceKey<Level> dim, BlockPos pos) {
        tracked.computeIfAbsent(dim, k -> ConcurrentHashMap.newKeySet()).add(pos);
    }

    public static void untrack(ResourceKey<Level> dim, BlockPos pos) {
        tracked.computeIfPresent(dim, (k, set) -> {
            set.remove(pos);
            // Returning null from computeIfPresent removes the dimension's mapping.
            return set.isEmpty() ? null : set;
        });
    }

    public static Set<BlockPos> getAll(ResourceKey<Level> dim) {
        return tracked.getOrDefault(dim, Collections.emptySet());
    }

    public static void clear() {
        tracked.clear();
    }
}
