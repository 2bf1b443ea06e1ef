/*
 * Tells the client to open the upload screen. The packet carries no data, so its codec writes
 * nothing and decodes every payload to a new empty instance. Handling is passed to the client-side
 * handler class.
 */
package com.almetec.customdiscs.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server -> Client packet that instructs the client to open the upload GUI.
 */
public record OpenUploadScreenPacket() implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<OpenUploadScreenPacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("customdiscs", "open_upload_screen")
    );

    public static final StreamCodec<FriendlyByteBuf, OpenUploadScreenPacket> STREAM_CODEC = CustomPacketPayload.codec(
            (packet, buf) -> {},
            buf -> new OpenUploadScreenPacket()
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext context) {
        // Delegates to the client handler, which queues the screen opening onto the main client
        // thread.
        ClientPacketHandler.handleOpenUploadScreen(this, context);
    }
}
