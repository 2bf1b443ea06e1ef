/*
 * Mod entry point, built by the loader with the mod event bus. The constructor first registers
 * both config specs, then attaches the deferred registers for sounds, jukebox songs, data
 * components and items to the bus. Finally it subscribes registerPackets, which declares every
 * network payload once RegisterPayloadHandlersEvent fires.
 */
package com.almetec.customdiscs;

import com.mojang.logging.LogUtils;
import com.almetec.customdiscs.init.ModDataComponents;
import com.almetec.customdiscs.init.ModItems;
import com.almetec.customdiscs.init.ModJukeboxSongs;
import com.almetec.customdiscs.init.ModSounds;
import com.almetec.customdiscs.network.DownloadChunkPacket;
import com.almetec.customdiscs.network.OpenUploadScreenPacket;
import com.almetec.customdiscs.network.PlayDiscPacket;
import com.almetec.customdiscs.network.RequestFilePacket;
import com.almetec.customdiscs.network.StopDiscPacket;
import com.almetec.customdiscs.network.UploadChunkPacket;
import com.almetec.customdiscs.network.UploadCompletePacket;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;

@Mod(CustomDiscsMod.MOD_ID)
public class CustomDiscsMod {
    public static final String MOD_ID = "customdiscs";
    public static final Logger LOGGER = LogUtils.getLogger();

    public CustomDiscsMod(IEventBus modEventBus) {
        // The SERVER config type is per-world and sent to connecting clients. The CLIENT type
        // stays local to each player's machine.
        ModLoadingContext.get().getActiveContainer().registerConfig(
                ModConfig.Type.SERVER, Config.SERVER_SPEC);
        ModLoadingContext.get().getActiveContainer().registerConfig(
                ModConfig.Type.CLIENT, Config.CLIENT_SPEC);

        // Attaching the deferred registers here, in the constructor, lets their entries be created
        // when the registry events fire later during loading. Attaching them after those events
        // would leave the entries unregistered.
        ModSounds.SOUNDS.register(modEventBus);
        ModJukeboxSongs.JUKEBOX_SONGS.register(modEventBus);
        ModDataComponents.DATA_COMPONENTS.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        // A method reference is used because the event arrives on the mod bus, not the game bus,
        // and the listener only has to run once.
        modEventBus.addListener(CustomDiscsMod::registerPackets);

        LOGGER.info("Custom Discs loaded!");
    }

    private static void registerPackets(RegisterPayloadHandlersEvent event) {
        // "1" is the protocol version for every payload below. Client and server must declare the
        // same version for these payloads to be accepted.
        PayloadRegistrar registrar = event.registrar("1");

        // playToClient payloads are sent by the server and handled on the client, and playToServer
        // payloads go the other way. This gives five client-bound and two server-bound payloads,
        // each decoded by its STREAM_CODEC before its handler runs. Some handlers are static
        // methods and others are instance methods on the payload, but both forms receive the
        // payload and its context.
        registrar.playToClient(PlayDiscPacket.TYPE, PlayDiscPacket.STREAM_CODEC, (payload, context) ->
                PlayDiscPacket.handle(payload, context));

        registrar.playToClient(StopDiscPacket.TYPE, StopDiscPacket.STREAM_CODEC, (payload, context) ->
                StopDiscPacket.handle(payload, context));

        // Uploads travel client to server as chunks, and the server later answers with
        // UploadCompletePacket. Downloads are requested through RequestFilePacket and delivered
        // back as DownloadChunkPacket.
        registrar.playToServer(UploadChunkPacket.TYPE, UploadChunkPacket.STREAM_CODEC, (payload, context) ->
                payload.handle(context));

        registrar.playToClient(OpenUploadScreenPacket.TYPE, OpenUploadScreenPacket.STREAM_CODEC, (payload, context) ->
                payload.handle(context));

        registrar.playToServer(RequestFilePacket.TYPE, RequestFilePacket.STREAM_CODEC, (payload, context) ->
                payload.handle(context));

        registrar.playToClient(DownloadChunkPacket.TYPE, DownloadChunkPacket.STREAM_CODEC, (payload, context) ->
                payload.handle(context));

        registrar.playToClient(UploadCompletePacket.TYPE, UploadCompletePacket.STREAM_CODEC, (payload, context) ->
                UploadCompletePacket.handle(payload, context));
    }
}
