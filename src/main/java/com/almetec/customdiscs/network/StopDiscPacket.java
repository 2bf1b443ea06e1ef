/*
 * Tells the client to stop the disc playing at a block position. The codec maps the block-position
 * codec directly onto the record, so the position is the whole payload. The handler queues the
 * stop call onto the main client thread.
 */
package com.almetec.customdiscs.network;

import com.almetec.customdiscs.client.DiscPlaybackManager;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server -> Client. Tells the client to stop music at the given BlockPos.
 */
public record StopDiscPacket(BlockPos pos) implements CustomPacketPayload {

    public static final Type<StopDiscPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("customdiscs", "stop_disc")
    );

    public static final StreamCodec<ByteBuf, StopDiscPacket> STREAM_CODEC = BlockPos.STREAM_CODEC
            .map(StopDiscPacket::new, StopDiscPacket::pos);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(StopDiscPacket packet, IPayloadContext context) {
        context.enqueueWork(() ->
                DiscPlaybackManager.stop(packet.pos())
        );
    }
}
