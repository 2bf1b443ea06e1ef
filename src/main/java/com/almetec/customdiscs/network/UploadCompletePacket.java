/*
 * Carries the server's verdict on an upload, a success flag and a message, to the client and
 * passes it to the upload screen if that screen is open. The codec writes the flag and then the
 * string, and the private constructor reads them back in that same order. handle defers the screen
 * lookup to the main thread through the payload context.
 */
package com.almetec.customdiscs.network;

import com.almetec.customdiscs.client.gui.UploadScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UploadCompletePacket(boolean success, String message)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<UploadCompletePacket> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("customdiscs", "upload_complete"));

    public static final StreamCodec<FriendlyByteBuf, UploadCompletePacket> STREAM_CODEC =
            CustomPacketPayload.codec(
                    UploadCompletePacket::write,
                    UploadCompletePacket::new
            );

    private UploadCompletePacket(FriendlyByteBuf buf) {
        // Reads must mirror write, boolean first and then the UTF string, or every packet would be
        // misparsed.
        this(buf.readBoolean(), buf.readUtf());
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeBoolean(success);
        buf.writeUtf(message);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(UploadCompletePacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Screen currentScreen = Minecraft.getInstance().screen;
            // If the player has closed the upload screen or switched to another screen, the
            // response is dropped silently.
            if (currentScreen instanceof UploadScreen screen) {
                screen.onServerResponse(pkt.success(), pkt.message());
            }
        });
    }
}
