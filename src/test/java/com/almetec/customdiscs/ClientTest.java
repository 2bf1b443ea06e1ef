/*
 * Drives the client and server through the booted game: a disc played again comes from the cache
 * with no new request, two reads of one file at once share one download, joining trims the cache,
 * turning downloads off stops play, and logging out, stopping the server or leaving the world
 * clears uploads, sessions, trackers and downloads. All tests share one boot and one request
 * counter, so each compares the counter before and after its own steps. Tests that leave a disc in
 * the jukebox end by using it again, so the next test finds it empty.
 */
package com.almetec.customdiscs;

import static org.junit.jupiter.api.Assertions.*;

import com.almetec.customdiscs.client.audio.PacketFileDownloader;
import com.almetec.customdiscs.network.RequestFilePacket;
import com.almetec.customdiscs.network.UploadChunkPacket;
import com.almetec.customdiscs.server.JukeboxTicker;
import com.almetec.customdiscs.server.JukeboxTracker;
import com.almetec.customdiscs.server.UploadSession;
import com.almetec.customdiscs.util.ModPaths;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ClientTest {
    /**
     * Counts every RequestFilePacket the server receives across the whole class; tests read it
     * before and after their steps rather than expecting a fixed value.
     */
    private static final AtomicInteger REQUESTS = new AtomicInteger();

    /** Counts the RequestFilePackets that reach the server, then hands them on. */
    @BeforeAll
    @SuppressWarnings("unchecked")
    static void boot() throws Exception {
        // Game.boot empties the uploads, cache and config folders and writes a server config with
        // a zero upload cooldown before starting the game, so uploads in quick succession are not
        // refused.
        Game.boot();
        // Permission level 0 is enough for /disc upload; z = 3 keeps the player within hearing of
        // the jukebox, whose sound plays at 0.5 64.5 0.5.
        Game.run("op 0", "tp 0 64 3");
        ResourceLocation id = RequestFilePacket.TYPE.id();
        // The cast is unchecked because the registry holds registrations of any payload type; the
        // original is kept so the wrapper can delegate to it.
        var real = (PayloadRegistrar.Registration<RequestFilePacket>) PayloadRegistrar.TO_SERVER.get(id);
        // Reuses the original codec so packets still decode, and counts before handing each packet
        // to the original handler, so the game behaves as before.
        PayloadRegistrar.TO_SERVER.put(id, new PayloadRegistrar.Registration<>(real.codec(), (packet, context) -> {
            REQUESTS.incrementAndGet();
            real.handler().handle(packet, context);
        }));
    }

    @Test
    void aSecondPlayComesFromTheCache() throws Exception {
        // A half-second disc is played to its end, so the file has been downloaded and cached
        // before the counter is read.
        int mark = Game.play("Twice", 0.5);
        Game.await(mark, "[SOUND] end");
        int requests = REQUESTS.get();
        // The use ends the play; the five-tick wait comes before the disc is selected and put in
        // again.
        Game.run("use", "wait 5");
        Game.hold("Twice");
        mark = Game.run("use");
        Game.await(mark, "[SOUND] end");
        // An unchanged count means the second play read the cached file and sent no request.
        assertEquals(requests, REQUESTS.get());
        Game.run("use");
    }

    @Test
    void aSecondRequestDuringADownloadWaitsForIt() throws Exception {
        // Two seconds at 8000 Hz, 16-bit mono make 32000 bytes of samples, long enough that the
        // second read starts while the first download is still running.
        Path file = Game.wav("shared.wav", 2);
        Game.upload(file, "Shared");
        int requests = REQUESTS.get();
        // Both reads run on the common pool at the same time and request the same name.
        CompletableFuture<byte[]> first = CompletableFuture.supplyAsync(() -> readAll("shared.wav"));
        CompletableFuture<byte[]> second = CompletableFuture.supplyAsync(() -> readAll("shared.wav"));
        assertArrayEquals(Files.readAllBytes(file), first.get());
        assertArrayEquals(Files.readAllBytes(file), second.get());
        // Only one request for two reads: the second waited on the first's download instead of
        // sending its own.
        assertEquals(requests + 1, REQUESTS.get());
    }

    /**
     * supplyAsync takes a Supplier, which cannot throw checked exceptions, so the IOException is
     * wrapped; get() then reports it as an ExecutionException.
     */
    private static byte[] readAll(String name) {
        try (InputStream in = PacketFileDownloader.requestStream(name)) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    void joiningTrimsTheCacheOldestFirst() throws Exception {
        // Two 700 KB files make 1400 KB, over the 1 MB limit set below; removing only the older
        // one leaves 700 KB, under 1024 KB.
        Files.createDirectories(ModPaths.CACHE_DIR);
        Path oldest = ModPaths.CACHE_DIR.resolve("oldest.wav"), newer = ModPaths.CACHE_DIR.resolve("newer.wav");
        for (Path p : new Path[] { oldest, newer }) Files.write(p, new byte[700 * 1024]);
        // Moving the older file's time back a minute fixes which one is oldest, since both were
        // just written.
        Files.setLastModifiedTime(oldest, FileTime.fromMillis(System.currentTimeMillis() - 60_000));
        Config.CLIENT.maxCacheSizeMb.set(1);
        try {
            // Posting the join event runs the trim; the finally restores the 500 MB limit even if
            // the event throws, so later tests keep a large cache.
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(Minecraft.getInstance().player));
        } finally {
            Config.CLIENT.maxCacheSizeMb.set(500);
        }
        assertFalse(Files.exists(oldest));
        assertTrue(Files.exists(newer));
        // The surviving file is removed so it does not count against later cache checks.
        Files.delete(newer);
    }

    @Test
    void withDownloadsOffNothingPlaysAndAPlayingDiscStops() throws Exception {
        Game.play("Opt Out", 10);
        // The mark is taken before downloads are turned off, so the end line that turning them off
        // causes is found after it.
        int mark = Game.run();
        Config.CLIENT.enableMusicDownload.set(false);
        try {
            // Turning the option off stops the disc already playing.
            Game.await(mark, "[SOUND] end");
            int requests = REQUESTS.get();
            Game.run("use", "wait 5");
            Game.hold("Opt Out");
            // With downloads off, putting the disc back in must neither print a sound line within
            // 20 ticks nor send a request.
            mark = Game.run("use", "wait 20");
            assertFalse(Game.printed(mark, "[SOUND]"));
            assertEquals(requests, REQUESTS.get());
        } finally {
            // Restores the option before the use takes the disc out, even if an assertion failed.
            Config.CLIENT.enableMusicDownload.set(true);
            Game.run("use");
        }
    }

    @Test
    void loggingOutMidUploadLeavesNoPartialFile() throws Exception {
        // The partial file's name comes from the file name and the uploader's UUID.
        Path partial = ModPaths.UPLOADS_DIR.resolve(UploadSession.partialName("half.wav", Game.player().getUUID()));
        // Sends only the first 10 of 20 bytes, so the upload stays open with its partial file on
        // disk.
        PacketDistributor.sendToServer(new UploadChunkPacket("half.wav", "Half", new byte[10], 0, 20));
        // Gives the server two ticks to handle the chunk before the file is checked.
        Game.run("wait 2");
        assertTrue(Files.exists(partial));
        // The logout of the uploader deletes the unfinished partial file.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(Game.player()));
        assertFalse(Files.exists(partial));
    }

    @Test
    void serverStoppingClearsTheTrackersAndSessions() throws Exception {
        // The sound ends after half a second, yet the jukebox session still exists, so the stop
        // event has something to clear.
        Game.await(Game.play("Stopping", 0.5), "[SOUND] end");
        assertTrue(JukeboxTicker.hasSession(Level.OVERWORLD, Main.JUKEBOX_POS));
        // Half of a 20-byte upload opens a session owned by this player.
        PacketDistributor.sendToServer(new UploadChunkPacket("open.wav", "Open", new byte[10], 0, 20));
        Game.run("wait 2");
        assertTrue(UploadSession.isOwner(Game.player().getUUID(), "open.wav"));
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(Minecraft.getInstance().getSingleplayerServer()));
        assertTrue(JukeboxTracker.getAll(Level.OVERWORLD).isEmpty());
        assertFalse(JukeboxTicker.hasSession(Level.OVERWORLD, Main.JUKEBOX_POS));
        assertFalse(UploadSession.isOwner(Game.player().getUUID(), "open.wav"));
        // Files.delete throws if the file is absent, so this also requires the partial file to
        // remain after the stop; it is removed here as cleanup.
        Files.delete(ModPaths.UPLOADS_DIR.resolve(UploadSession.partialName("open.wav", Game.player().getUUID())));
        Game.run("use");
    }

    @Test
    void leavingTheWorldStopsEveryDiscAndCancelsDownloads() throws Exception {
        Game.play("Leaving", 10);
        // The name was never uploaded, so this stream stays open waiting for data that never
        // comes.
        InputStream download = PacketFileDownloader.requestStream("never-uploaded.wav");
        int mark = Game.run();
        // Leaving the world must both end the playing sound and fail the waiting download.
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(Minecraft.getInstance().player));
        Game.await(mark, "[SOUND] end");
        assertThrows(IOException.class, download::readAllBytes);
        Game.run("use");
    }

    @Test
    void aTrackWhoseJukeboxIsGoneFromTheLevelStops() throws Exception {
        Game.play("Orphan", 10);
        // The tracker forgets the jukebox first, so the sound has to be stopped because the block
        // is gone rather than because of the tracker.
        JukeboxTracker.untrack(Level.OVERWORLD, Main.JUKEBOX_POS);
        int mark = Game.run();
        Minecraft.getInstance().getSingleplayerServer().overworld().setBlock(Main.JUKEBOX_POS, Blocks.AIR.defaultBlockState(), null);
        Game.await(mark, "[SOUND] end");
        // Puts a jukebox back and unloads and loads it, so it is tracked again for the tests that
        // follow.
        Game.run("place", "unload", "load");
    }
}
