/*
 * Tells the client to start playing a disc at a block position, with a source string, a title and
 * a start offset in milliseconds. The composite codec encodes the position, the source, the title
 * and then the offset, which it writes as a variable-length long. The handler ignores the packet
 * when the client has music download disabled. Otherwise it queues the playback call onto the main
 * client thread.
 */
package com.almetec.customdiscs.network;

import com.almetec.customdiscs.Config;
import com.almetec.customdiscs.CustomDiscsMod;
import com.almetec.customdiscs.client.DiscPlaybackManager;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server -> Client. Tells the client to play a streaming sound at a BlockPos.
 */
public record PlayDiscPacket(
        BlockPos pos,
        String source,
        String title,
        long startOffsetMs
) implements CustomPacketPayload {

    public static final Type<PlayDiscPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("customdiscs", "play_disc")
    );

    /**
     * The field order here is the wire order, so the decoder rebuilds the record from position,
     * source, title and offset in that same sequence.
     */
    public static final StreamCodec<ByteBuf, PlayDiscPacket> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, PlayDiscPacket::pos,
            ByteBufCodecs.STRING_UTF8, PlayDiscPacket::source,
            ByteBufCodecs.STRING_UTF8, PlayDiscPacket::title,
            ByteBufCodecs.VAR_LONG, PlayDiscPacket::startOffsetMs,
            PlayDiscPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PlayDiscPacket packet, IPayloadContext context) {
        // This check runs before anything is logged or queued, so a client with downloads disabled
        // does neither.
        if (!Config.CLIENT.enableMusicDownload.get()) return;

        CustomDiscsMod.LOGGER.debug("[Packet] Received PlayDiscPacket: {} at {}, offset={}ms",
                packet.title(), packet.pos(), packet.startOffsetMs());
        // Playback is queued through the context so that DiscPlaybackManager.play runs on the main
        // client thread and not on the network thread.
        context.enqueueWork(() ->
                DiscPlaybackManager.play(packet.pos(), packet.source(), packet.title(), packet.startOffsetMs())
        );
    }
}
