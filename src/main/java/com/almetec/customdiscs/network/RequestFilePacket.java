/*
 * Serves a client's request to download an uploaded file. The server checks the file's name and
 * size, then streams it back as a series of download-chunk packets. Validation runs through the
 * payload context's work queue. Reading and sending run on a shared pool of four daemon threads,
 * so file I/O never blocks the handler. When four transfers are already running, further transfers
 * wait in the pool's queue. Each chunk carries the running byte offset and the total size, and the
 * client checks both before buffering.
 */
package com.almetec.customdiscs.network;

import com.almetec.customdiscs.Config;
import com.almetec.customdiscs.CustomDiscsMod;
import com.almetec.customdiscs.util.CustomDiscFiles;
import com.almetec.customdiscs.util.ModPaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client -> Server. Request to download a file from /uploads.
 */
public record RequestFilePacket(String fileName) implements CustomPacketPayload {

    /** Send files in 256 KB chunks to avoid buffering the whole file. */
    private static final int CHUNK_SIZE = 256 * 1024;

    /** Shared pool capped at 4 concurrent transfers; extra requests queue. */
    private static final ExecutorService FILE_TRANSFER_EXECUTOR =
            Executors.newFixedThreadPool(4, new ThreadFactory() {
                // Numbers the threads in their names. The counter only grows, so every thread the
                // pool creates gets the next number.
                final AtomicInteger seq = new AtomicInteger();
                @Override public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "CustomDiscs-FileTransfer-" + seq.incrementAndGet());
                    // Daemon threads let the JVM exit without waiting for transfers still in
                    // progress.
                    t.setDaemon(true);
                    return t;
                }
            });

    public static final Type<RequestFilePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("customdiscs", "request_file")
    );

    public static final StreamCodec<FriendlyByteBuf, RequestFilePacket> STREAM_CODEC = CustomPacketPayload.codec(
            RequestFilePacket::write,
            RequestFilePacket::new
    );

    private RequestFilePacket(FriendlyByteBuf buf) {
        this(buf.readUtf());
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeUtf(fileName);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Server-side handler. Validates the requested file name, then streams
     * it back in chunks from a dedicated thread.
     */
    public void handle(IPayloadContext context) {
        context.enqueueWork(() -> {
            // Acts only on the server side. The cast on the next line relies on this check.
            if (context.player().level().isClientSide) return;
            ServerPlayer player = (ServerPlayer) context.player();

            // Sanitise the requested name, reject suspicious paths and
            // serve only public uploads.
            String safeName = CustomDiscFiles.sanitize(fileName);
            // The name must pass both checks. A refused request is logged with the raw requested
            // name, not the sanitised one.
            if (CustomDiscFiles.isSuspiciousPath(safeName) || !CustomDiscFiles.isPublicUpload(safeName)) {
                CustomDiscsMod.LOGGER.warn("[RequestFilePacket] Player {} requested non-public path: {}",
                        player.getName().getString(), fileName);
                return;
            }

            File file = ModPaths.UPLOADS_DIR.resolve(safeName).toFile();
            if (!file.exists() || !file.isFile()) {
                CustomDiscsMod.LOGGER.warn("[RequestFilePacket] Player {} requested non-existent file: {}",
                        player.getName().getString(), safeName);
                return;
            }
            long length = file.length();
            int maxSize = Config.SERVER.maxUploadBytes.get();
            // Zero-length files and files over the upload limit are refused. Because the limit is
            // an int, passing this check also keeps the length within int range for the cast
            // below.
            if (length <= 0 || length > maxSize) {
                CustomDiscsMod.LOGGER.warn("[RequestFilePacket] File {} outside size limit ({} bytes)",
                        safeName, length);
                return;
            }

            CustomDiscsMod.LOGGER.debug("[RequestFilePacket] Sending {} ({} bytes) to player {}",
                    safeName, length, player.getName().getString());

            int totalSize = (int) length;
            // Submitting to the pool lets the queued work return at once, while the file is read
            // and sent on a transfer thread.
            FILE_TRANSFER_EXECUTOR.submit(() -> sendFile(player, safeName, file, totalSize));
        });
    }

    private static void sendFile(ServerPlayer player, String safeName, File file, int totalSize) {
        // The delay is read once per transfer, so a config change affects only transfers that
        // start later.
        int delayMs = Config.SERVER.chunkSendDelayMs.get();
        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] buffer = new byte[CHUNK_SIZE];
            int bytesRead;
            int offset = 0;

            // Stream the file in fixed-size chunks to avoid loading it all into memory.
            while ((bytesRead = fis.read(buffer)) != -1) {
                // Checked before each chunk, so a disconnect ends the transfer at the next pass
                // without sending anything more.
                if (player.hasDisconnected()) {
                    CustomDiscsMod.LOGGER.info("[RequestFilePacket] Player {} disconnected during transfer of {}",
                            player.getName().getString(), safeName);
                    return;
                }
                // Each packet gets its own array, because buffer is overwritten by the next read.
                byte[] chunk = Arrays.copyOf(buffer, bytesRead);
                PacketDistributor.sendToPlayer(player,
                        new DownloadChunkPacket(safeName, chunk, offset, totalSize));
                offset += bytesRead;

                if (delayMs > 0) {
                    // The delay is applied after every chunk, including the last. For example,
                    // three chunks with a 50 ms delay take at least 150 ms.
                    Thread.sleep(delayMs);
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag and ends the transfer. No further chunks are sent.
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            CustomDiscsMod.LOGGER.error("[RequestFilePacket] Error sending {} to player {}: {}",
                    safeName, player.getName().getString(), e.getMessage());
        }
    }
}
