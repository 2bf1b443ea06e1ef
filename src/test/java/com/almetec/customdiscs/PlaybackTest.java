/*
 * Plays uploaded discs in the jukebox and checks what the sound engine prints: where and how a
 * song starts, how much of it plays, and when it stops for a player who is far away, leaves, or
 * finds the jukebox ejected, unloaded or broken. Each test puts a disc in and ends by taking it
 * out or replacing the jukebox, so the next test starts with an empty jukebox at the origin.
 */
package com.almetec.customdiscs;

import static org.junit.jupiter.api.Assertions.*;

import com.almetec.customdiscs.client.DiscPlaybackManager;
import com.almetec.customdiscs.network.DownloadChunkPacket;
import com.almetec.customdiscs.network.RequestFilePacket;
import com.almetec.customdiscs.util.ModPaths;

import java.nio.file.Files;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PlaybackTest {

    @BeforeAll
    static void boot() throws Exception {
        Game.boot();
        // z = 3 is near enough to the jukebox to hear it; the tests move to z = 200 to be out of
        // range.
        Game.run("op 0", "tp 0 64 3");
    }

    @Test
    void aDiscInAJukeboxPlaysItsFileAtTheJukebox() throws Exception {
        // A one-second stereo ogg is uploaded under a new name, and that name is also what lands
        // in the cache.
        Game.upload(Game.file("stereo.ogg", "played.ogg"), "Played");
        Game.hold("Played");
        int mark = Game.run("use");
        // The start line gives the jukebox's centre, 0.5 64.5 0.5, and 0 ms played, so play began
        // at the song's start.
        String start = Game.await(mark, "[SOUND] start customdiscs:track_stream at 0.5 64.5 0.5: 0 ms played");
        // The stereo file plays as 16000 Hz mono, the format the decoder produces.
        assertTrue(start.endsWith("16000 Hz, 1 ch"), start);
        long played = Game.played(Game.await(mark, "[SOUND] end"));
        // Up to 150 ms of the one second may be lost to the first tick before play starts.
        assertTrue(played > 850 && played <= 1000, played + " ms of 1000, less the song's first tick");
        assertTrue(Files.exists(ModPaths.CACHE_DIR.resolve("played.ogg")));
        Game.run("use");
    }

    @Test
    void aPlayerWhoComesLaterStartsAtTheOffsetAndOneWhoLeavesStops() throws Exception {
        Game.upload(Game.wav("late.wav", 3), "Late");
        Game.hold("Late");
        // Out of range at z = 200, the disc is put in and nothing plays for 30 ticks.
        int mark = Game.run("tp 0 64 200", "use", "wait 30");
        assertFalse(Game.printed(mark, "[SOUND]"));
        mark = Game.run("tp 0 64 3");
        // Coming back after about 1500 ms, the client starts mid-song, so less than 2000 of the
        // 3000 ms are played.
        long played = Game.played(Game.await(mark, "[SOUND] end"));
        assertTrue(played > 0 && played < 2000, played + " ms of 3000, joined after 1500");

        Game.run("use", "wait 5");
        Game.hold("Late");
        mark = Game.run("use");
        Game.await(mark, "[SOUND] start");
        // Moving out of range ends the sound before it has played 1500 ms.
        mark = Game.run("tp 0 64 200");
        assertTrue(Game.played(Game.await(mark, "[SOUND] end")) < 1500);
        Game.run("tp 0 64 3", "use");
    }

    @Test
    void aPlayerWhoLeavesTheLevelAndReturnsHearsTheDiscAgain() throws Exception {
        // A 20-second disc keeps playing on the server through the leave and the return.
        Game.play("Return", 20);
        Minecraft mc = Minecraft.getInstance();
        MinecraftServer server = mc.getSingleplayerServer();
        ServerPlayer player = Game.player();
        int mark = Game.run();
        // Runs on the server thread so the logout event and the removal from the player list
        // happen together, between ticks.
        server.execute(() -> {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.player));
            server.getPlayers().remove(player);
        });
        Game.await(mark, "[SOUND] end");
        Game.run("wait 20");
        mark = Game.run();
        // Adding the player back and posting the join event makes the client start the
        // still-playing disc again.
        server.execute(() -> {
            server.getPlayers().add(player);
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(mc.player));
        });
        Game.await(mark, "[SOUND] start");
        Game.await(Game.run("use"), "[SOUND] end");
    }

    @Test
    void ejectingUnloadingOrBreakingStopsTheDisc() throws Exception {
        // Each step waits for its own sound line: a use ends it, inserting again starts it,
        // unloading ends it, loading starts it, breaking ends it, and placing restores the jukebox
        // for later tests.
        Game.play("Stops", 20);
        Game.await(Game.run("use"), "[SOUND] end");
        Game.hold("Stops");
        Game.await(Game.run("use"), "[SOUND] start");
        Game.await(Game.run("unload"), "[SOUND] end");
        Game.await(Game.run("load"), "[SOUND] start");
        Game.await(Game.run("break"), "[SOUND] end");
        Game.run("place");
    }

    @Test
    void theNearestPlayingTitleIsTheDiscPlaying() throws Exception {
        // Five blocks from the jukebox along two axes, near enough to count as nearby.
        BlockPos nearby = new BlockPos(5, 64, 5);
        assertEquals(Optional.empty(), DiscPlaybackManager.getNearestPlayingTitle(nearby));
        Game.play("Nearest", 10);
        assertEquals(Optional.of("Nearest"), DiscPlaybackManager.getNearestPlayingTitle(nearby));
        Game.await(Game.run("use"), "[SOUND] end");
        assertEquals(Optional.empty(), DiscPlaybackManager.getNearestPlayingTitle(nearby));
    }

    @Test
    void theServerSendsOnlyPublicUploads() throws Exception {
        Game.upload(Game.file("mono.mp3", "public.mp3"), "Public");
        // A partial file is written directly, so the refusal does not depend on an upload being
        // open.
        Files.writeString(ModPaths.UPLOADS_DIR.resolve("secret.mp3.1234.partial"), "unfinished");
        ResourceLocation id = DownloadChunkPacket.TYPE.id();
        PayloadRegistrar.Registration<?> real = PayloadRegistrar.TO_CLIENT.get(id);
        List<String> sent = new CopyOnWriteArrayList<>();
        // The client's handler is replaced by one that only records names, so the test sees
        // exactly what the server sent.
        PayloadRegistrar.TO_CLIENT.put(id, new PayloadRegistrar.Registration<>(DownloadChunkPacket.STREAM_CODEC,
                (packet, context) -> sent.add(packet.fileName())));
        try {
            // A dot-file, a partial file, a path that sanitises to the same dot-file since only
            // its last segment is kept, and one public upload.
            for (String name : List.of(".uploaders.properties", "secret.mp3.1234.partial", "x/../.uploaders.properties", "public.mp3")) {
                PacketDistributor.sendToServer(new RequestFilePacket(name));
            }
            Game.run("wait 10");
            // Only the public file is sent; the finally puts the real handler back so later
            // downloads work.
            assertEquals(List.of("public.mp3"), sent);
        } finally {
            PayloadRegistrar.TO_CLIENT.put(id, real);
        }
    }
}
