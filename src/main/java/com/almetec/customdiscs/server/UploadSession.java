/*
 * Admits or refuses the start of an upload and tracks which player holds each in-progress file
 * name. tryStart checks, in order, the player's cooldown, the total storage quota, the per-player
 * file count from UploadAttribution, and finally claims the name. The claim comes last, so a
 * refused start leaves nothing to release. markComplete or markFailed releases the claim, and only
 * markComplete starts the cooldown; cleanupOnDisconnect releases a leaving player's claims and
 * deletes their partial files.
 */
package com.almetec.customdiscs.server;

import com.almetec.customdiscs.Config;
import com.almetec.customdiscs.CustomDiscsMod;
import com.almetec.customdiscs.util.ModPaths;

import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class UploadSession {

    public sealed interface StartResult {

        record Ok() implements StartResult {}

        record CooldownRemaining(long seconds) implements StartResult {}

        record AlreadyInProgress() implements StartResult {}

        // The server's total upload storage quota would be exceeded.
        record QuotaExceeded() implements StartResult {}

        // The player has hit their per-player file limit.
        record PerPlayerLimitReached(int limit) implements StartResult {}
    }

    /**
     * Maps each safe file name to the UUID holding it; putIfAbsent makes the claim atomic.
     */
    private static final Map<String, UUID> IN_PROGRESS = new ConcurrentHashMap<>();

    /**
     * Holds the time, in ms, of each player's last completed upload.
     */
    private static final Map<UUID, Long> UPLOAD_COOLDOWNS = new ConcurrentHashMap<>();

    private UploadSession() {}

    public static StartResult tryStart(UUID uploader, String uploaderName,
                                       String safeName, int totalSize) {
        // 1. Per-player cooldown
        long cooldownMs = Config.SERVER.uploadCooldownSeconds.get() * 1000L;
        if (cooldownMs > 0) {
            long last = UPLOAD_COOLDOWNS.getOrDefault(uploader, 0L);
            // Integer division rounds down: with a 30 s cooldown and a completion 29.5 s ago, 500
            // / 1000 gives 0 and the start is allowed. A player with no entry gets a large
            // negative value and passes.
            long remainingSeconds = (last + cooldownMs - System.currentTimeMillis()) / 1000;
            if (remainingSeconds > 0) return new StartResult.CooldownRemaining(remainingSeconds);
        }

        // 2. Global storage quota
        if (exceedsStorageQuota(totalSize)) {
            return new StartResult.QuotaExceeded();
        }

        // 3. Per-player file count limit (attribution based)
        int perPlayerLimit = Config.SERVER.perPlayerFileLimit.get();
        // Counts files attributed to this player's name; a null name, or a limit of 0 or less,
        // skips the check.
        if (perPlayerLimit > 0 && uploaderName != null) {
            long owned = UploadAttribution.snapshot().values().stream()
                    .filter(uploaderName::equals)
                    .count();
            if (owned >= perPlayerLimit) {
                return new StartResult.PerPlayerLimitReached(perPlayerLimit);
            }
        }

        // 4. Duplicate file check
        if (IN_PROGRESS.putIfAbsent(safeName, uploader) != null) {
            return new StartResult.AlreadyInProgress();
        }

        return new StartResult.Ok();
    }

    public static boolean isOwner(UUID uploader, String safeName) {
        return uploader.equals(IN_PROGRESS.get(safeName));
    }

    public static boolean exceedsStorageQuota(int additionalBytes) {
        int maxTotalMb = Config.SERVER.maxTotalStorageMb.get();
        if (maxTotalMb <= 0) return false;
        // The long cast avoids int overflow, since 2048 MB is 2,147,483,648 bytes, one past
        // Integer.MAX_VALUE.
        long limitBytes = (long) maxTotalMb * 1024 * 1024;
        return currentUploadFolderSize() + additionalBytes > limitBytes;
    }

    public static String partialName(String safeName, UUID uploader) {
        // Embedding the uploader's UUID keeps the partial files of different players apart, and
        // the .partial suffix keeps them out of the quota total.
        return safeName + "." + uploader + ".partial";
    }

    public static void markComplete(UUID uploader, String safeName) {
        IN_PROGRESS.remove(safeName);
        UPLOAD_COOLDOWNS.put(uploader, System.currentTimeMillis());
    }

    public static void markFailed(String safeName) {
        IN_PROGRESS.remove(safeName);
    }

    public static void cleanupOnDisconnect(UUID uploader) {
        IN_PROGRESS.entrySet().removeIf(e -> {
            if (!e.getValue().equals(uploader)) return false;
            // The partial file is deleted and the claim is released in the same step for each of
            // the player's entries.
            ModPaths.UPLOADS_DIR.resolve(partialName(e.getKey(), uploader))
                    .toFile().delete();
            CustomDiscsMod.LOGGER.info(
                    "[UploadSession] Cleaned up partial upload for disconnected player: {}",
                    e.getKey());
            return true;
        });
    }

    public static void clear() {
        IN_PROGRESS.clear();
        UPLOAD_COOLDOWNS.clear();
    }

    private static long currentUploadFolderSize() {
        File[] files = ModPaths.UPLOADS_DIR.toFile().listFiles(f ->
                f.isFile() && !f.getName().startsWith(".") && !f.getName().endsWith(".partial"));
        if (files == null) return 0;
        long total = 0;
        for (File f : files) total += f.length();
        return total;
    }
}
