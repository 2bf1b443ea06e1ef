/*
 * Receives one chunk of a client upload on the server and writes it into a partial file for that
 * player. On the last chunk it moves that file to its final name and gives the player a disc that
 * points at it. Every chunk is checked for name, extension, declared size and bounds. The chunk at
 * offset zero also starts an upload session, which applies cooldown and quota rules; later chunks
 * are accepted only from the player that owns the session. Results reach the client as a chat
 * message plus an upload-complete packet, sent on completion and on failures after the session
 * starts.
 */
package com.almetec.customdiscs.network;

import com.almetec.customdiscs.Config;
import com.almetec.customdiscs.CustomDiscsMod;
import com.almetec.customdiscs.component.CustomDiscData;
import com.almetec.customdiscs.init.ModDataComponents;
import com.almetec.customdiscs.init.ModItems;
import com.almetec.customdiscs.server.UploadAttribution;
import com.almetec.customdiscs.server.UploadSession;
import com.almetec.customdiscs.util.CustomDiscFiles;
import com.almetec.customdiscs.util.ModPaths;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client -> Server. Chunk of a file being uploaded to the uploads directory.
 *
 * <p>Validation:
 * <ol>
 *   <li>Extension must be on the allowed list.</li>
 *   <li>Sanitised filename must not be a suspicious path.</li>
 *   <li>Total declared size must not exceed {@code Config.maxUploadBytes}.</li>
 *   <li>Each chunk's offset+length must fall within {@code totalSize}.</li>
 *   <li>Per-player cooldown and storage quota checks happen on the first chunk.</li>
 * </ol>
 */
public record UploadChunkPacket(
        String fileName,
        String title,
        byte[] data,
        int offset,
        int totalSize
) implements CustomPacketPayload {

    public static final Type<UploadChunkPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("customdiscs", "upload_chunk")
    );

    public static final StreamCodec<FriendlyByteBuf, UploadChunkPacket> STREAM_CODEC = CustomPacketPayload.codec(
            UploadChunkPacket::write,
            UploadChunkPacket::new
    );

    private UploadChunkPacket(FriendlyByteBuf buf) {
        // Field order must match write: name, title, bytes, offset, then total.
        this(buf.readUtf(), buf.readUtf(), buf.readByteArray(), buf.readInt(), buf.readInt());
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeUtf(fileName);
        buf.writeUtf(title);
        buf.writeByteArray(data);
        buf.writeInt(offset);
        buf.writeInt(totalSize);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext context) {
        context.enqueueWork(() -> {
            // Handles the packet only on the server. The cast below depends on this check.
            if (context.player().level().isClientSide) return;
            ServerPlayer player = (ServerPlayer) context.player();
            String uploaderName = player.getName().getString();

            // ---- Basic filename / extension checks ----------------------
            String safeName = CustomDiscFiles.sanitize(fileName);
            // The name is sanitised before both checks, so the extension test sees the cleaned
            // name, while the log records the raw one.
            if (CustomDiscFiles.isSuspiciousPath(safeName) || !CustomDiscFiles.hasAllowedExtension(safeName)) {
                CustomDiscsMod.LOGGER.warn("Player {} tried to upload disallowed name: {}", uploaderName, fileName);
                player.sendSystemMessage(Component.translatable("customdiscs.error.disallowed_type"));
                return;
            }

            int maxSize = Config.SERVER.maxUploadBytes.get();
            // A zero or negative size is refused as well as an oversized one. The message shows
            // the limit in whole megabytes through integer division; for example, 10485760 bytes
            // shows as 10.
            if (totalSize <= 0 || totalSize > maxSize) {
                CustomDiscsMod.LOGGER.warn("Player {} sent totalSize={} (limit {})", uploaderName, totalSize, maxSize);
                player.sendSystemMessage(Component.translatable("customdiscs.error.file_too_large", maxSize / 1024 / 1024));
                return;
            }
            // A chunk with bad bounds is only logged; the player gets no message.
            if (!CustomDiscFiles.isValidChunk(offset, data.length, totalSize)) {
                CustomDiscsMod.LOGGER.warn("Player {} sent chunk with invalid offset={} len={} total={}",
                        uploaderName, offset, data.length, totalSize);
                return;
            }

            // ---- Storage directory / path ------------------------------
            if (!ModPaths.ensureDir(ModPaths.UPLOADS_DIR)) return;
            File uploadDir = ModPaths.UPLOADS_DIR.toFile();
            // The partial name is derived from both the sanitised name and the player's UUID,
            // while the final file uses the sanitised name alone.
            File partial = new File(uploadDir, UploadSession.partialName(safeName, player.getUUID()));
            File finalFile = new File(uploadDir, safeName);

            if (offset == 0) {
                // If the file already exists, just give the disc instead of re-uploading.
                if (finalFile.exists() && finalFile.length() > 0) {
                    giveDisc(player, safeName);
                    player.sendSystemMessage(Component.translatable("customdiscs.info.file_exists", title));
                    PacketDistributor.sendToPlayer(player, new UploadCompletePacket(true, title));
                    return;
                }

                // Check cooldown and quotas and start the upload session.
                UploadSession.StartResult check = UploadSession.tryStart(
                        player.getUUID(), uploaderName, safeName, totalSize);
                // A pattern switch must be exhaustive, so any new StartResult type needs a case
                // here. Every result except Ok ends handling of this chunk.
                switch (check) {
                    case UploadSession.StartResult.CooldownRemaining(long secs) -> {
                        player.sendSystemMessage(Component.translatable("customdiscs.error.upload_cooldown", secs));
                        return;
                    }
                    case UploadSession.StartResult.QuotaExceeded ignored -> {
                        CustomDiscsMod.LOGGER.warn("Player {} upload rejected, storage full", uploaderName);
                        player.sendSystemMessage(Component.translatable("customdiscs.error.storage_full"));
                        return;
                    }
                    case UploadSession.StartResult.PerPlayerLimitReached(int limit) -> {
                        CustomDiscsMod.LOGGER.warn("Player {} upload rejected, per-player file limit reached ({})",
                                uploaderName, limit);
                        player.sendSystemMessage(Component.translatable("customdiscs.error.upload_quota_exceeded", limit));
                        return;
                    }
                    case UploadSession.StartResult.AlreadyInProgress ignored -> {
                        // A second offset=0 chunk for a session that's already active is ignored.
                        CustomDiscsMod.LOGGER.warn("Player {} started a second upload of {}, ignoring",
                                uploaderName, safeName);
                        return;
                    }
                    case UploadSession.StartResult.Ok ignored -> {
                        // proceed
                    }
                }
                // Clears a partial file left from an earlier attempt, so that this upload starts
                // from an empty file. A failed delete is only logged, and writing then goes over
                // the old contents.
                if (partial.exists() && !partial.delete()) {
                    CustomDiscsMod.LOGGER.warn("Failed to delete leftover {}", partial.getName());
                }
            } else if (!UploadSession.isOwner(player.getUUID(), safeName)) {
                // A follow-up chunk for a session this player doesn't own is dropped.
                CustomDiscsMod.LOGGER.warn("Player {} sent chunk for {} without an active upload session",
                        uploaderName, safeName);
                return;
            }

            // ---- Write chunk into the partial file ------------------------
            boolean complete = offset + data.length >= totalSize;

            // Mode rw creates the partial file if it is missing. Seeking before writing places
            // each chunk at its own offset.
            try (RandomAccessFile raf = new RandomAccessFile(partial, "rw")) {
                raf.seek(offset);
                raf.write(data);
                if (complete) {
                    // Sets the file to exactly totalSize bytes on the final chunk, cutting off
                    // anything past the declared end.
                    raf.setLength(totalSize);
                }
            } catch (IOException e) {
                CustomDiscsMod.LOGGER.error("Error writing chunk for {}: {}", safeName, e.getMessage());
                // On a write error the session is marked failed and the partial file is deleted
                // before the client is told of the failure.
                UploadSession.markFailed(safeName);
                partial.delete();
                player.sendSystemMessage(Component.translatable("customdiscs.error.save_failed", e.getMessage()));
                PacketDistributor.sendToPlayer(player, new UploadCompletePacket(false, e.getMessage()));
                return;
            }

            // Intermediate chunks end here with no reply. The client hears back only on an error
            // or on the final chunk.
            if (!complete) return;

            // Re-check the storage quota before promoting the file.
            if (UploadSession.exceedsStorageQuota(totalSize)) {
                CustomDiscsMod.LOGGER.warn("Player {} upload rejected at finalize, storage full", uploaderName);
                UploadSession.markFailed(safeName);
                partial.delete();
                player.sendSystemMessage(Component.translatable("customdiscs.error.storage_full"));
                PacketDistributor.sendToPlayer(player, new UploadCompletePacket(false, "storage full"));
                return;
            }

            // Move the partial file to its final name.
            try {
                // The file is moved before anything else happens, so the session is completed,
                // attribution is recorded and the disc is given only once the final file exists. A
                // failed move skips all of these.
                moveIntoPlace(partial.toPath(), finalFile.toPath());
                UploadSession.markComplete(player.getUUID(), safeName);
                UploadAttribution.record(safeName, uploaderName);
                CustomDiscsMod.LOGGER.info("File {} fully uploaded by {} ({} bytes)",
                        safeName, uploaderName, totalSize);
                giveDisc(player, safeName);
                player.sendSystemMessage(Component.translatable("customdiscs.success.disc_created", title));
                PacketDistributor.sendToPlayer(player, new UploadCompletePacket(true, title));
            } catch (IOException e) {
                CustomDiscsMod.LOGGER.error("Error finalising {}: {}", safeName, e.getMessage());
                UploadSession.markFailed(safeName);
                partial.delete();
                player.sendSystemMessage(Component.translatable("customdiscs.error.save_failed", e.getMessage()));
                PacketDistributor.sendToPlayer(player, new UploadCompletePacket(false, e.getMessage()));
            }
        });
    }

    /**
     * Moves the partial file into place.
     * Prefers ATOMIC_MOVE and falls back to a regular REPLACE_EXISTING move
     * if the filesystem doesn't support atomic renames.
     */
    private static void moveIntoPlace(Path from, Path to) throws IOException {
        try {
            // With REPLACE_EXISTING, a file that appeared under the final name since the existence
            // check at offset zero is overwritten.
            Files.move(from, to, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            Files.move(from, to, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private void giveDisc(ServerPlayer player, String safeName) {
        ItemStack disc = new ItemStack(ModItems.CUSTOM_MUSIC_DISC.get());
        disc.set(ModDataComponents.DISC_DATA.get(), new CustomDiscData("server://" + safeName, title));
        // If the inventory has no room for the disc, it is dropped at the player instead.
        if (!player.getInventory().add(disc)) {
            player.drop(disc, false);
        }
    }
}
