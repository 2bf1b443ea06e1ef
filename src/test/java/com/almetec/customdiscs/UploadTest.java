/*
 * Exercises uploading end to end: the screen, the finished file and its recorded uploader, the
 * list and delete subcommands and their permission levels, the disc's name and tooltips, and the
 * refusals of the screen, of bad chunks, and of sessions held back by cooldown, storage quota or
 * per-player limit. All tests share one boot, and any setting a test changes is restored in a
 * finally so later tests see the defaults.
 */
package com.almetec.customdiscs;

import static org.junit.jupiter.api.Assertions.*;

import com.almetec.customdiscs.server.UploadAttribution;
import com.almetec.customdiscs.server.UploadSession;
import com.almetec.customdiscs.server.UploadSession.StartResult;
import com.almetec.customdiscs.network.UploadChunkPacket;
import com.almetec.customdiscs.util.ModPaths;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.UUID;

import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UploadTest {

    @BeforeAll
    static void boot() throws Exception {
        Game.boot();
        // Level 0 can open the upload screen, since the upload permission level stays at 0 except
        // inside one test.
        Game.run("op 0");
    }

    @Test
    void uploadCommandOpensTheScreen() throws Exception {
        Game.run("/disc upload", "wait 2");
        String screen = Game.screen();
        assertTrue(screen.contains("Upload Music") && screen.contains("[Choose File]"), screen);
        // Upload with no file chosen does nothing but report it.
        Game.run("click Upload");
        assertTrue(Game.screen().contains("No file chosen"));
    }

    @Test
    void uploadThroughTheScreenGivesADisc() throws Exception {
        // A null title leaves the title box to the screen, which fills it from the file name
        // without its extension.
        Game.choose(Game.file("mono.ogg", "Night Drive.ogg"), null);
        assertTrue(Game.screen().contains("[edit: Night Drive]"), "title filled from the file name");
        Game.run("type Night Drive (live)", "click Upload");
        // Polls the screen for up to 5 s, 100 times 50 ms, before the assertion.
        for (int i = 0; i < 100 && !Game.screen().contains("Upload complete!"); i++) Thread.sleep(50);
        assertTrue(Game.screen().contains("Upload complete!"));
        // The stored file matches the resource byte for byte, and no partial file is left behind.
        assertArrayEquals(Files.readAllBytes(Path.of(UploadTest.class.getResource("/audio/mono.ogg").toURI())),
                Files.readAllBytes(ModPaths.UPLOADS_DIR.resolve("Night Drive.ogg")));
        // Dev is the player's name, recorded as the uploader.
        assertEquals("Dev", UploadAttribution.snapshot().get("Night Drive.ogg"));
        Game.hold("Night Drive (live)");
        assertEquals(0, new File("customdiscs_uploads").list((d, n) -> n.endsWith(".partial")).length);
    }

    @Test
    void listShowsTheFilesSortedWithSizeAndUploader() throws Exception {
        // Empties the uploads folder, so the list starts with no files.
        for (File f : ModPaths.UPLOADS_DIR.toFile().listFiles()) f.delete();
        // Listing needs level 2.
        Game.await(Game.run("op 2", "/disc list"), "No music files have been uploaded");
        Game.upload(Game.file("mono.mp3", "zeta.mp3"), "Zeta");
        Game.upload(Game.file("mono.wav", "Alpha.wav"), "Alpha");
        String list = Game.await(Game.run("/disc list"), "Uploaded music files (2):");
        // Names are listed in order, Alpha.wav before zeta.mp3, each with its size rounded to KB
        // and its uploader.
        assertTrue(list.indexOf("Alpha.wav - 31 KB - Dev") < list.indexOf("zeta.mp3 - 4 KB - Dev"), list);
    }

    @Test
    void deleteSuggestsAndRemovesAFile() throws Exception {
        Game.upload(Game.file("mono.mp3", "gone.mp3"), "Gone");
        // Completion with the prefix go offers only gone.mp3.
        Game.await(Game.run("op 2", "complete /disc delete go"), "Suggestions: [gone.mp3]");
        Game.await(Game.run("/disc delete gone.mp3"), "[CHAT] Deleted gone.mp3");
        assertFalse(Files.exists(ModPaths.UPLOADS_DIR.resolve("gone.mp3")));
        // Deleting also removes the uploader record, and a second delete reports the file as
        // missing.
        assertNull(UploadAttribution.snapshot().get("gone.mp3"));
        Game.await(Game.run("/disc delete gone.mp3"), "[CHAT] File not found: gone.mp3");
    }

    @Test
    void theDiscIsNamedAfterItsTitleWithItsSourceInAdvancedTooltips() throws Exception {
        Game.upload(Game.file("mono.wav", "item.wav"), "Item Song");
        int mark = Game.run("inv");
        Game.await(mark, "Custom Music Disc - Item Song");
        // The normal tooltip shows the title and a hint; the advanced one replaces the hint with
        // the file's server path.
        Game.await(mark, "tooltip: ♪ Item Song | Put it in a jukebox to play");
        Game.await(mark, "advanced: ♪ Item Song | server://item.wav");
    }

    @Test
    void subcommandsFollowTheirPermissionLevels() throws Exception {
        // At level 0 list and delete are unknown, and completion offers only upload.
        Game.await(Game.run("op 0", "/disc list"), "Unknown or incomplete command");
        Game.await(Game.run("/disc delete x.wav"), "Unknown or incomplete command");
        Game.await(Game.run("complete /disc "), "Suggestions: [upload]");
        // Raising the upload level to 3 takes upload from a level-2 player while list stays
        // available.
        Config.SERVER.uploadPermLevel.set(3);
        try {
            Game.await(Game.run("op 2", "/disc upload"), "Unknown or incomplete command");
            Game.await(Game.run("/disc list"), "[CHAT] Uploaded");
        } finally {
            Config.SERVER.uploadPermLevel.set(0);
        }
    }

    @Test
    void screenRefusesAFileOverTheLimit() throws Exception {
        Path big = Files.createTempDirectory("music").resolve("big.wav");
        // One byte over the 1 MB limit; both sizes show as 1 MB in the message, yet the file is
        // refused and the screen keeps no file.
        Files.write(big, new byte[1024 * 1024 + 1]);
        Config.SERVER.maxUploadBytes.set(1024 * 1024);
        try {
            Game.choose(big, null);
            assertTrue(Game.screen().contains("File too large: 1 MB (the limit is 1 MB)"));
            Game.run("click Upload");
            assertTrue(Game.screen().contains("No file chosen"));
        } finally {
            // Puts back a 100 MB limit, the size the next test's refusal message names.
            Config.SERVER.maxUploadBytes.set(100 * 1024 * 1024);
        }
    }

    @Test
    void serverRefusesBadChunks() throws Exception {
        int mark = Game.run();
        // A .txt name fails the extension check before anything is written.
        PacketDistributor.sendToServer(new UploadChunkPacket("notes.txt", "t", new byte[10], 0, 10));
        Game.await(mark, "[CHAT] Only wav, mp3 and ogg files can be uploaded");
        // 100 MB plus one byte is over the restored limit, so the server refuses the upload at its
        // first chunk.
        PacketDistributor.sendToServer(new UploadChunkPacket("huge.wav", "t", new byte[10], 0, 100 * 1024 * 1024 + 1));
        Game.await(mark, "[CHAT] File too large: the limit is 100 MB");
        // Offset 5 plus length 10 ends at 15, past the total of 10, so the chunk is out of bounds.
        PacketDistributor.sendToServer(new UploadChunkPacket("bounds.wav", "t", new byte[10], 5, 10));
        // Another player opens the alex.wav session, so this player's chunk for it is refused even
        // though bytes 10 to 20 of 20 are in bounds.
        assertInstanceOf(StartResult.Ok.class, UploadSession.tryStart(UUID.randomUUID(), "Alex", "alex.wav", 20));
        PacketDistributor.sendToServer(new UploadChunkPacket("alex.wav", "t", new byte[10], 10, 20));
        Game.run("wait 3");
        // Neither refused upload may leave a file, partial or finished.
        String[] written = ModPaths.UPLOADS_DIR.toFile().list((d, n) -> n.startsWith("bounds") || n.startsWith("alex"));
        assertEquals("[]", Arrays.toString(written));
        // Clears the session opened for Alex so it does not block later tests.
        UploadSession.markFailed("alex.wav");
    }

    @Test
    void sessionsKeepTheCooldownQuotaAndLimits() throws Exception {
        UUID id = UUID.randomUUID();
        Config.SERVER.uploadCooldownSeconds.set(30);
        try {
            // With a 30 s cooldown: the first start succeeds, a second player cannot start the
            // same file, and after completing the first player must wait before another upload.
            assertInstanceOf(StartResult.Ok.class, UploadSession.tryStart(id, "P1", "one.wav", 10));
            assertInstanceOf(StartResult.AlreadyInProgress.class, UploadSession.tryStart(UUID.randomUUID(), "P2", "one.wav", 10));
            UploadSession.markComplete(id, "one.wav");
            assertInstanceOf(StartResult.CooldownRemaining.class, UploadSession.tryStart(id, "P1", "two.wav", 10));
        } finally {
            Config.SERVER.uploadCooldownSeconds.set(0);
        }
        Files.createDirectories(ModPaths.UPLOADS_DIR);
        // 1048526 bytes on disk plus 100 more make 1048626, over the 1048576 of a 1 MB quota.
        Files.write(ModPaths.UPLOADS_DIR.resolve("quota.wav"), new byte[1024 * 1024 - 50]);
        Config.SERVER.maxTotalStorageMb.set(1);
        try {
            assertInstanceOf(StartResult.QuotaExceeded.class, UploadSession.tryStart(id, "P1", "q.wav", 100));
        } finally {
            Config.SERVER.maxTotalStorageMb.set(5120);
            Files.delete(ModPaths.UPLOADS_DIR.resolve("quota.wav"));
        }
        // The name P3 already has one recorded file, so a limit of one refuses P3 another even
        // though the UUID is the one used for P1 above.
        UploadAttribution.record("owned.wav", "P3");
        Config.SERVER.perPlayerFileLimit.set(1);
        try {
            assertInstanceOf(StartResult.PerPlayerLimitReached.class, UploadSession.tryStart(id, "P3", "n.wav", 10));
        } finally {
            Config.SERVER.perPlayerFileLimit.set(0);
            UploadAttribution.remove("owned.wav");
        }
    }

    @Test
    void anExistingFileGivesTheDiscAtOnce() throws Exception {
        Path file = Game.file("mono.mp3", "again.mp3");
        Game.upload(file, "First");
        // The local file is overwritten after the first upload; the server copy keeping its 4320
        // bytes shows nothing was sent the second time.
        Files.writeString(file, "not sent again");
        Game.await(Game.upload(file, "Second"), "[CHAT] This file is already on the server; here is your disc: Second");
        Game.hold("Second");
        assertEquals(4320, Files.size(ModPaths.UPLOADS_DIR.resolve("again.mp3")));
    }
}
