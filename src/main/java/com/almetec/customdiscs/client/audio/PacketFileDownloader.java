/*
 * Fetches named audio files from the server over packets and caches them on disk, with one
 * download per name tracked in ACTIVE. requestStream serves a cached file directly; otherwise it
 * registers a download record, sends RequestFilePacket and returns the record's
 * BlockingInputStream. Incoming chunks go through acceptChunk to that download's own single-thread
 * executor, which writes each chunk at its offset into a .partial file and pushes it into the
 * stream. Reaching the announced size calls completeDownload, which renames the file and finishes
 * the stream; failDownload and cancelAll tear the download down and fail the stream instead. A
 * second request for a name already downloading waits for the finished file rather than sharing
 * the stream, and cleanCache trims finished files oldest first.
 */
package com.almetec.customdiscs.client.audio;

import com.almetec.customdiscs.Config;
import com.almetec.customdiscs.CustomDiscsMod;
import com.almetec.customdiscs.network.RequestFilePacket;
import com.almetec.customdiscs.util.BlockingInputStream;
import com.almetec.customdiscs.util.ModPaths;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicLong;

import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client-side coordinator for streamed audio downloads.
 * <p>
 * {@link #requestStream(String)} returns a cached file if present;
 * otherwise it registers a download, asks the server for the file and
 * returns a {@link BlockingInputStream} that is fed as chunks arrive.
 * {@link #acceptChunk(String, byte[], int, int)} hands each chunk to a
 * per-download single-thread executor, which writes it into the
 * {@code .partial} file and offers it to the queue.
 * <p>
 * On {@link #completeDownload(String)} we move the {@code .partial} file
 * to its real name and finish the queue.
 */
public final class PacketFileDownloader {

    private static final int QUEUE_CAP_BYTES = 4 * 1024 * 1024; 
    
    /**
     * Active downloads keyed by sanitized file name. An entry exists from registration until
     * completeDownload or failDownload removes it, and its presence is what routes chunks and
     * makes later requests wait.
     */
    private static final Map<String, ActiveDownload> ACTIVE = new ConcurrentHashMap<>();

    private PacketFileDownloader() {
    }

    public static InputStream requestStream(String safeName) throws IOException {
        Path finalPath = ModPaths.CACHE_DIR.resolve(safeName);

        // An empty file does not count as cached, so a zero-byte leftover starts a new download.
        if (Files.isRegularFile(finalPath) && Files.size(finalPath) > 0) {
            CustomDiscsMod.LOGGER.debug("[PacketDownloader] Cache hit: {}", safeName);
            return Files.newInputStream(finalPath);
        }

        if (!ModPaths.ensureDir(ModPaths.CACHE_DIR)) {
            throw new IOException("Could not create cache directory");
        }

        // The config value is in seconds, so 30 becomes 30000 ms. It is passed to the stream and
        // also used as the wait limit for concurrent requesters.
        long timeoutMs = Config.CLIENT.packetDownloadTimeoutSeconds.get() * 1000L;

        // compute's lambda cannot assign a local, so this one-element array records whether this
        // call created the entry; only the creator sends the request packet.
        final boolean[] created = { false };
        // compute runs atomically per key, so concurrent callers for one name end up with a single
        // record. An IOException inside is wrapped in RuntimeException, leaves no entry behind and
        // escapes requestStream unchecked.
        ActiveDownload fresh = ACTIVE.compute(safeName, (k, existing) -> {
            if (existing != null) return existing;
            try {
                Path partial = ModPaths.CACHE_DIR.resolve(safeName + ".partial");
                // Any leftover .partial is deleted and the new one truncated, so stale bytes never
                // mix with the new download.
                Files.deleteIfExists(partial);

                FileChannel writer = FileChannel.open(partial, 
                		StandardOpenOption.WRITE,
                        StandardOpenOption.CREATE, 
                        StandardOpenOption.TRUNCATE_EXISTING);

                BlockingInputStream queue = new BlockingInputStream(QUEUE_CAP_BYTES, timeoutMs);
                // One daemon thread per download applies chunks one after another, in the order
                // acceptChunk submitted them. Being a daemon, it does not keep the JVM alive.
                ExecutorService applyExecutor = Executors.newSingleThreadExecutor(r -> {
                    Thread t = new Thread(r, "CustomDiscs-ChunkApply-" + k);
                    t.setDaemon(true);
                    return t;
                });
                created[0] = true;
                return new ActiveDownload(queue, writer, partial, finalPath, applyExecutor);
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        });

        if (!created[0]) {
            return awaitCachedFile(safeName, finalPath, timeoutMs);
        }

        // If sending fails, the newly registered entry is torn down through failDownload, so later
        // requests don't wait on a download that was never asked for.
        try {
            PacketDistributor.sendToServer(new RequestFilePacket(safeName));
            CustomDiscsMod.LOGGER.debug("[PacketDownloader] Streaming start: {}", safeName);
        } catch (Exception e) {
            failDownload(safeName, new IOException("Request packet failed", e));
            throw new IOException("Request packet failed", e);
        }

        return fresh.queue;
    }

    // Another caller already started this download. Either we'll see a
    // finished file shortly, or it failed and we should report an error.
    private static InputStream awaitCachedFile(String safeName, Path finalPath, long timeoutMs) throws IOException {
        CustomDiscsMod.LOGGER.debug("[PacketDownloader] Awaiting in-flight download of {}", safeName);

        // Waits at least one second even if the configured timeout is zero or less, polling every
        // 50 ms.
        long deadline = System.currentTimeMillis() + Math.max(1000L, timeoutMs);
        while (System.currentTimeMillis() < deadline) {
            if (Files.isRegularFile(finalPath) && Files.size(finalPath) > 0) {
                return Files.newInputStream(finalPath);
            }
            // A missing entry means the download ended. The file is checked once more because it
            // may have been moved into place since the check above; otherwise the download is
            // treated as failed.
            if (!ACTIVE.containsKey(safeName)) {
                if (Files.isRegularFile(finalPath) && Files.size(finalPath) > 0) {
                    return Files.newInputStream(finalPath);
                }
                throw new IOException("Concurrent download of " + safeName + " produced no cache file");
            }
            try { Thread.sleep(50); }
            catch (InterruptedException e) {
                // Restores the interrupt flag before converting to InterruptedIOException, so
                // callers further up still see it.
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("Interrupted awaiting download of " + safeName);
            }
        }
        throw new IOException("Timed out awaiting concurrent download of " + safeName);
    }

    public static void acceptChunk(String safeName, byte[] data, int offset, int totalSize) {
        // Chunks for names without an entry (never requested, finished, failed or cancelled) are
        // logged and dropped.
        ActiveDownload ctx = ACTIVE.get(safeName);
        if (ctx == null) {
            CustomDiscsMod.LOGGER.warn("[PacketDownloader] Chunk for inactive download: {}", safeName);
            return;
        }
        try {
            // Rejection happens once completion or failure has shut the executor down.
            ctx.applyExecutor.execute(() -> applyChunk(safeName, ctx, data, offset, totalSize));
        } catch (RejectedExecutionException ree) {
            // download already finished or failed; drop the chunk
        }
    }

    private static void applyChunk(String safeName, ActiveDownload ctx, byte[] data, int offset, int totalSize) {
        try {
            // Writes at the absolute file position given by offset, so chunks land in their place
            // on disk regardless of arrival order, while the queue receives them in the order they
            // are applied.
            ctx.diskWriter.write(ByteBuffer.wrap(data), offset);
            ctx.queue.offer(data);
            // Completion counts bytes, not positions. With totalSize 300000 and chunks of 131072,
            // 131072 and 37856 bytes, the running total reaches 300000 on the third chunk, and
            // completeDownload runs on this apply thread.
            long w = ctx.written.addAndGet(data.length);
            if (w >= totalSize) {
                completeDownload(safeName);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            failDownload(safeName, new IOException("Interrupted while buffering chunk", e));
        } catch (IOException e) {
            failDownload(safeName, e);
        }
    }

    public static void completeDownload(String safeName) {
        // Removing the entry first makes this act once: later calls, stray chunks and failDownload
        // find no entry and return.
        ActiveDownload ctx = ACTIVE.remove(safeName);
        if (ctx == null) return;
        // shutdown, unlike shutdownNow, does not interrupt the running apply task, which may be
        // the caller itself.
        ctx.applyExecutor.shutdown();
        try {
            ctx.diskWriter.close();
            move(ctx.partialPath, ctx.finalPath);
            CustomDiscsMod.LOGGER.debug("[PacketDownloader] Download complete: {} ({} bytes)", 
            		safeName, Files.size(ctx.finalPath));
        } catch (IOException e) {
            CustomDiscsMod.LOGGER.error("[PacketDownloader] Could not finalise {}: {}",
            		safeName, e.getMessage());
        } finally {
            // The stream is finished even if closing or renaming failed, so readers reach the end
            // of data instead of waiting for chunks that will not come.
            ctx.queue.finish();
        }
    }

    public static void failDownload(String safeName, IOException err) {
        ActiveDownload ctx = ACTIVE.remove(safeName);
        if (ctx == null) return;
        // Interrupts a running apply task and discards queued ones. The partial file is then
        // closed and deleted, and readers receive err from the queue.
        ctx.applyExecutor.shutdownNow();
        CustomDiscsMod.LOGGER.warn("[PacketDownloader] Download failed for {}: {}", 
        		safeName, err.getMessage());
        try { ctx.diskWriter.close(); } catch (IOException ignored) {
        }
        try { Files.deleteIfExists(ctx.partialPath); } catch (IOException ignored) {
        }
        ctx.queue.fail(err);
    }

    public static void cancelAll() {
        // Copies the keys first, because each failDownload removes its entry from the map being
        // walked.
        for (String k : ACTIVE.keySet().toArray(new String[0])) {
            failDownload(k, new IOException("cancelled"));
        }
    }
    
    /**
     * Tries an atomic replace first and falls back to a plain replacing move where the file system
     * cannot move atomically.
     */
    private static void move(Path src, Path dst) throws IOException {
        try {
            Files.move(src, dst, StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            Files.move(src, dst, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    public static void cleanCache() {
        int maxMb = Config.CLIENT.maxCacheSizeMb.get();
        // A limit of zero or less turns trimming off.
        if (maxMb <= 0) return;

        // For example, 256 MB becomes 268435456 bytes.
        long maxBytes = (long) maxMb * 1024L * 1024L;
        File dir = ModPaths.CACHE_DIR.toFile();
        if (!dir.exists()) return;

        // Partial files are left out of both the total and the deletion list.
        File[] files = dir.listFiles(f -> f.isFile() && !f.getName().endsWith(".partial"));
        if (files == null || files.length == 0) return;

        long total = Arrays.stream(files).mapToLong(File::length).sum();
        if (total <= maxBytes) return;

        // delete oldest files first until the cache fits
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (File f : files) {
            if (total <= maxBytes) break;
            // Skips a file whose name matches an active download key.
            if (ACTIVE.containsKey(f.getName())) continue;
            long size = f.length();
            // Only a successful delete lowers the total; a failed one stays counted, so trimming
            // moves on to newer files.
            if (f.delete()) {
                total -= size;
                CustomDiscsMod.LOGGER.debug("[Cache] Deleted old cache file: {} ({} KB)",
                        f.getName(), size / 1024);
            }
        }
    }

    private record ActiveDownload(
            BlockingInputStream queue,
            FileChannel diskWriter,
            Path partialPath,
            Path finalPath,
            ExecutorService applyExecutor,
            AtomicLong written) {

        /**
         * Starts the written counter at zero for each new download.
         */
        ActiveDownload(BlockingInputStream queue, FileChannel diskWriter,
                Path partialPath, Path finalPath, ExecutorService applyExecutor) {
            this(queue, diskWriter, partialPath, finalPath, applyExecutor, new AtomicLong());
        }
    }
 
}
