package com.almetec.customdiscs;

import static org.junit.jupiter.api.Assertions.fail;

import com.almetec.customdiscs.util.ModPaths;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import net.minecraft.client.main.Main;

/** Boots the stand-in game once for all tests, in Surefire's working directory, and plays it as the console does. */
final class Game {
    private Game() {}

    /**
     * Each call wipes the folders and boots again; test classes call it from their own setup.
     */
    static synchronized void boot() throws Exception {
        for (Path dir : List.of(ModPaths.UPLOADS_DIR, ModPaths.CACHE_DIR, Path.of("config"))) {
            if (Files.exists(dir)) {
                try (Stream<Path> files = Files.walk(dir)) {
                    // Reverse order deletes files before their folders, since a folder must be
                    // empty to be deleted.
                    files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
        }
        Files.createDirectories(Path.of("config"));
        // A cooldown of 0 lets tests upload back to back; it must be written before Main.boot
        // reads the config.
        Files.writeString(Path.of("config/customdiscs-server.toml"), "[privacy]\nuploadCooldownSeconds = 0\n");
        Main.boot();
    }

    /** Runs console lines; returns the mark of the output before them. */
    static int run(String... lines) {
        // Output before the mark is skipped by await and printed.
        int mark = Main.OUT.size();
        for (String line : lines) Main.exec(line);
        return mark;
    }

    /** Waits up to 20 s for a line after the mark that contains the text, and returns it. */
    static String await(int mark, String text) throws InterruptedException {
        // 400 tries of 50 ms give the 20 s.
        for (int i = 0; i < 400; i++) {
            for (String line : Main.OUT.stream().skip(mark).toList()) {
                if (line.contains(text)) return line;
            }
            Thread.sleep(50);
        }
        // fail always throws; its generic return type only lets this compile.
        return fail("no line with '" + text + "' in " + Main.OUT.stream().skip(mark).toList());
    }

    static boolean printed(int mark, String text) {
        return Main.OUT.stream().skip(mark).anyMatch(line -> line.contains(text));
    }

    /** Copies a test file to a temporary folder, to be chosen in the file dialog. */
    static Path file(String resource, String name) throws IOException {
        Path file = Files.createTempDirectory("music").resolve(name);
        try (var in = Game.class.getResourceAsStream("/audio/" + resource)) {
            Files.copy(in, file);
        }
        return file;
    }

    /** Opens the upload screen, chooses the file in the dialog (the dialog's answer is the test's) and types the title. */
    static void choose(Path file, String title) throws Exception {
        run("/disc upload", "wait 2");
        // The file dialog takes its answer from this file in the working directory.
        Files.writeString(Path.of("dialog-answer.txt"), file.toString());
        run("click Choose File");
        // Waits up to 5 s for the file to be taken or refused.
        for (int i = 0; i < 100 && !screen().contains("Selected:") && !screen().contains("too large"); i++) Thread.sleep(50);
        // With a null title the screen keeps the one it filled in.
        if (title != null) run("type " + title);
    }

    /** Uploads the file through the screen and waits for the server's answer. */
    static int upload(Path file, String title) throws Exception {
        choose(file, title);
        int mark = run("click Upload");
        await(mark, "[CHAT]");
        return mark;
    }

    /** A silent 16-bit mono wav of the given length, to be chosen in the file dialog. */
    static Path wav(String name, double seconds) throws IOException {
        // Two bytes per sample at 8000 Hz: 2 s gives 32000 bytes, or 16000 frames.
        byte[] pcm = new byte[(int) (8000 * seconds) * 2];
        Path file = Files.createTempDirectory("music").resolve(name);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(8000, 16, 1, true, false),
                pcm.length / 2), AudioFileFormat.Type.WAVE, file.toFile());
        return file;
    }

    static ServerPlayer player() {
        // Assumes one player on the integrated server.
        return Minecraft.getInstance().getSingleplayerServer().getPlayers().get(0);
    }

    /** Selects the slot of the disc with this title. */
    static void hold(String title) {
        ItemStack[] items = player().getInventory().items;
        for (int i = 0; i < items.length; i++) {
            // Disc names end in " - " and the title, as in "Custom Music Disc - Item Song".
            if (!items[i].isEmpty() && items[i].getItem().getName(items[i]).getString().endsWith(" - " + title)) {
                run("select " + i);
                return;
            }
        }
        fail("no disc " + title);
    }

    /** Uploads a wav of this length, then puts its disc into the jukebox and waits for it to start. */
    static int play(String title, double seconds) throws Exception {
        upload(wav(title + ".wav", seconds), title);
        hold(title);
        int mark = run("use");
        await(mark, "[SOUND] start");
        return mark;
    }

    /** The milliseconds played, from the sound engine's end line. */
    static long played(String endLine) {
        // Keeps only the number before " ms played".
        return Long.parseLong(endLine.replaceAll(".*: (\\d+) ms played.*", "$1"));
    }

    static String screen() {
        int mark = run("screen");
        return String.join("\n", Main.OUT.stream().skip(mark).toList());
    }
}
