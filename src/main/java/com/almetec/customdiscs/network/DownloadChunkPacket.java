/*
 * Carries one chunk of a file from the server to the client and checks it before passing it to the
 * client-side downloader. The codec writes and reads the name, the byte array, the offset and the
 * total size in a fixed order, so both ends must agree on that order. On receipt the handler
 * sanitises the name, checks the chunk bounds against the declared total, and compares the total
 * with the upload limit. Any failed check logs a warning and drops the chunk.
 */
package com.almetec.customdiscs.network;

import com.almetec.customdiscs.Config;
import com.almetec.customdiscs.CustomDiscsMod;
import com.almetec.customdiscs.client.audio.PacketFileDownloader;
import com.almetec.customdiscs.util.CustomDiscFiles;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server -> Client. Chunk of a requested file.
 */
public record DownloadChunkPacket(
        String fileName,
        byte[] data,
        int offset,
        int totalSize
) implements CustomPacketPayload {

    public static final Type<DownloadChunkPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("customdiscs", "download_chunk")
    );

    public static final StreamCodec<FriendlyByteBuf, DownloadChunkPacket> STREAM_CODEC = CustomPacketPayload.codec(
            DownloadChunkPacket::write,
            DownloadChunkPacket::new
    );

    private DownloadChunkPacket(FriendlyByteBuf buf) {
        // Reads the fields in the same order that write emits them. Changing one method without
        // the other shifts every later field.
        this(buf.readUtf(), buf.readByteArray(), buf.readInt(), buf.readInt());
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeUtf(fileName);
        buf.writeByteArray(data);
        buf.writeInt(offset);
        buf.writeInt(totalSize);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Called on the client. Delegates to PacketFileDownloader.
     */
    public void handle(IPayloadContext context) {
        // Drops the chunk unless a client-side player is present, so nothing reaches the
        // downloader on the server side or before the player exists.
        if (context.player() == null || !context.player().level().isClientSide) return;

        // Sanitise the file name coming from the server to guard against path traversal.
        String safeName = CustomDiscFiles.sanitize(fileName);
        if (CustomDiscFiles.isSuspiciousPath(safeName)) {
            CustomDiscsMod.LOGGER.warn("[DownloadChunkPacket] Suspicious file name from server: {}", fileName);
            return;
        }

        // Bounds are checked with the sanitised name already in hand, so the log shows the cleaned
        // name rather than the raw one.
        if (!CustomDiscFiles.isValidChunk(offset, data.length, totalSize)) {
            CustomDiscsMod.LOGGER.warn("[DownloadChunkPacket] Invalid chunk: file={} offset={} len={} total={}",
                    safeName, offset, data.length, totalSize);
            return;
        }

        // Refuse to buffer files larger than the configured upload limit.
        int maxSize = Config.SERVER.maxUploadBytes.get();
        // The size limit comes from the server section of the config, so the client refuses any
        // transfer larger than that configured value.
        if (totalSize > maxSize) {
            CustomDiscsMod.LOGGER.warn("[DownloadChunkPacket] Rejected oversized transfer: {} ({} > {})",
                    safeName, totalSize, maxSize);
            return;
        }

        // Only chunks that pass all three checks get here, and the sanitised name is passed
        // instead of the name received from the server.
        PacketFileDownloader.acceptChunk(safeName, data, offset, totalSize);
    }
}
