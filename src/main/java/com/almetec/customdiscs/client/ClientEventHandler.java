/*
 * Ties disc playback and download upkeep to client events on the game bus: each client tick passes
 * the current level to DiscPlaybackManager.stopOrphaned, logging in calls
 * PacketFileDownloader.cleanCache and logging out calls DiscPlaybackManager.stopAll.
 */
package com.almetec.customdiscs.client;

import com.almetec.customdiscs.client.audio.PacketFileDownloader;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "customdiscs", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public class ClientEventHandler {

    // ======== 客户端清理 ========

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        ClientLevel level = Minecraft.getInstance().level;
        // Minecraft.level is null while no world is joined, such as on the title screen, so ticks
        // there skip the call.
        if (level != null) {
            DiscPlaybackManager.stopOrphaned(level);
        }
    }

    @SubscribeEvent
    public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        PacketFileDownloader.cleanCache();
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        DiscPlaybackManager.stopAll();
    }
}
