/*
 * Opens the upload screen when the open-upload packet arrives. The screen change is queued through
 * the payload context so that it runs on the main client thread.
 */
package com.almetec.customdiscs.network;

import com.almetec.customdiscs.client.gui.UploadScreen;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client-side packet handler.
 */
public class ClientPacketHandler {

    /**
     * The packet carries no data, so only the context is used here.
     */
    public static void handleOpenUploadScreen(OpenUploadScreenPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Minecraft.getInstance().setScreen(new UploadScreen());
        });
    }
}
