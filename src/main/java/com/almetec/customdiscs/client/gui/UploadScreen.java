/*
 * Lets a player pick an audio file, uploads it to the server in 256 KiB packets and shows progress
 * until the server answers or a timeout passes. The file picker and the upload each run on their
 * own daemon thread so the native dialog and file reads never block rendering. Those threads share
 * state with the render thread only through the volatile status, progress and flag fields. The
 * flow runs chooseFile, then startUpload, then uploadTask, then waitForServer. It ends when either
 * onServerResponse or the timeout check in render clears waitingForServer.
 */
package com.almetec.customdiscs.client.gui;

import com.almetec.customdiscs.Config;
import com.almetec.customdiscs.CustomDiscsMod;
import com.almetec.customdiscs.network.UploadChunkPacket;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

public class UploadScreen extends Screen {

    /**
     * 256 * 1024 = 262144 bytes, used both as the read buffer length and the BufferedInputStream
     * size, so each packet carries at most this many bytes.
     */
    private static final int CHUNK_SIZE = 256 * 1024;

    private EditBox titleEdit;
    /**
     * The picker, upload and render threads all read and write these fields; volatile makes each
     * write visible to the others without locking.
     */
    private volatile File selectedFile;
    private volatile String status;
    private volatile boolean uploading = false;
    private volatile boolean waitingForServer = false;
    private volatile long waitingSince = 0;
    private volatile float progress = 0f;

    public UploadScreen() {
        super(Component.translatable("customdiscs.screen.upload"));
        this.status = Component.translatable("customdiscs.status.select_file").getString();
    }

    @Override
    protected void init() {
        int cx = width / 2;
        int cy = height / 2;

        titleEdit = new EditBox(font, cx - 100, cy - 40, 200, 20, Component.translatable("customdiscs.upload.title_hint"));
        titleEdit.setHint(Component.translatable("customdiscs.upload.title_hint"));
        addRenderableWidget(titleEdit);

        addRenderableWidget(Button.builder(Component.translatable("customdiscs.gui.choose_file"), b -> chooseFile())
                .bounds(cx - 100, cy - 10, 200, 20).build());

        addRenderableWidget(Button.builder(Component.translatable("customdiscs.gui.upload"), b -> startUpload())
                .bounds(cx - 100, cy + 20, 200, 20).build());
    }

    /**
     * The native dialog blocks until the user closes it, so it runs off the render thread.
     * Cancelling returns null and leaves the selection and status unchanged.
     */
    private void chooseFile() {
        Thread t = new Thread(() -> {
            // The filter strings are allocated on this thread's LWJGL stack and freed when the try
            // block exits, after the dialog has returned.
            try (MemoryStack stack = MemoryStack.stackPush()) {
                PointerBuffer filters = stack.mallocPointer(3)
                        .put(stack.UTF8("*.wav"))
                        .put(stack.UTF8("*.mp3"))
                        .put(stack.UTF8("*.ogg"))
                        .flip();
                String result = TinyFileDialogs.tinyfd_openFileDialog(Component.translatable("customdiscs.dialog.select_music").getString(), null, filters, Component.translatable("customdiscs.dialog.music_files").getString(), false);
                if (result != null) {
                    File f = new File(result);
                    long size = f.length();
                    // The limit comes from the server config, so an oversized file is rejected
                    // before any packet is sent. The MB figures in the message are truncated, so
                    // 5.9 MB reports as 5.
                    int maxSize = Config.SERVER.maxUploadBytes.get();
                    if (size > maxSize) {
                        status = Component.translatable("customdiscs.error.file_too_large_client", size / 1024 / 1024, maxSize / 1024 / 1024).getString();
                        return;
                    }
                    selectedFile = f;
                    status = Component.translatable("customdiscs.status.file_selected", f.getName(), formatSize(size)).getString();
                    if (titleEdit.getValue().isEmpty()) {
                        // Strips one trailing audio extension in any letter case, e.g. "Song.MP3"
                        // becomes "Song". A typed title is never overwritten.
                        String name = f.getName().replaceAll("(?i)\\.(wav|mp3|ogg)$", "");
                        titleEdit.setValue(name);
                    }
                }
            } catch (Exception e) {
                status = Component.translatable("customdiscs.status.picker_error", e.getMessage()).getString();
            }
        }, "CustomDiscs-FilePicker");
        t.setDaemon(true);
        t.start();
    }

    private void startUpload() {
        if (selectedFile == null || !selectedFile.exists()) {
            status = Component.translatable("customdiscs.status.no_file").getString();
            return;
        }
        // Setting uploading here, before the thread starts, makes a second click during an upload
        // return at this check.
        if (uploading || waitingForServer) return;
        uploading = true;
        progress = 0f;
        Thread t = new Thread(this::uploadTask, "CustomDiscs-Upload");
        t.setDaemon(true);
        t.start();
    }

    private void uploadTask() {
        try {
            File f = selectedFile;
            String fileName = f.getName();
            String title = titleEdit.getValue();
            long size = f.length();
            // Offsets and the total are sent as int, so empty files and files over
            // Integer.MAX_VALUE bytes are refused up front.
            if (size <= 0 || size > Integer.MAX_VALUE) {
                status = Component.translatable("customdiscs.status.invalid_size").getString();
                uploading = false;
                return;
            }
            int totalSize = (int) size;
            CustomDiscsMod.LOGGER.debug("[Upload] Starting upload {} ({} bytes)", fileName, totalSize);

            byte[] buffer = new byte[CHUNK_SIZE];
            int offset = 0;
            try (InputStream in = new BufferedInputStream(new FileInputStream(f), CHUNK_SIZE)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Copying exactly n bytes keeps stale tail bytes from an earlier, longer read
                    // out of a short final chunk, and gives each packet its own array.
                    byte[] chunk = Arrays.copyOf(buffer, n);
                    // the server may answer the last chunk before this thread runs again: wait for it first
                    boolean last = offset + n >= totalSize;
                    if (last) waitForServer();
                    PacketDistributor.sendToServer(new UploadChunkPacket(fileName, title, chunk, offset, totalSize));
                    if (last) break;
                    offset += n;
                    // Capped at 95% so the bar never looks finished before the server confirms.
                    // After the first chunk above it is 262144/600000, shown as 43%.
                    progress = Math.min(0.95f, (float) offset / totalSize);
                    status = Component.translatable("customdiscs.status.uploading", (int) (progress * 100)).getString();
                    Thread.sleep(10);
                }
            }
            // Only reached with uploading still true if EOF came before a chunk marked last, e.g.
            // the file shrank after its size was read. A normal run already cleared uploading in
            // waitForServer.
            if (uploading) waitForServer();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and resets both flags so the Upload button works again.
            Thread.currentThread().interrupt();
            status = Component.translatable("customdiscs.status.upload_interrupted").getString();
            uploading = false;
            waitingForServer = false;
        } catch (IOException e) {
            status = Component.translatable("customdiscs.status.upload_error", e.getMessage()).getString();
            CustomDiscsMod.LOGGER.error("[Upload] Failure: {}", e.getMessage());
            uploading = false;
            waitingForServer = false;
        }
    }

    /**
     * waitingSince is written before waitingForServer, so when render sees the flag set it also
     * sees the fresh timestamp. Clearing uploading here is what lets the post-loop check skip a
     * second wait.
     */
    private void waitForServer() {
        uploading = false;
        waitingSince = System.currentTimeMillis();
        waitingForServer = true;
        progress = 0.99f;
        status = Component.translatable("customdiscs.status.waiting_server").getString();
    }

    /**
     * Clears waitingForServer so the timeout check in render stops. With uploading already false,
     * the progress bar is then hidden.
     */
    public void onServerResponse(boolean success, String message) {
        waitingForServer = false;
        if (success) {
            progress = 1.0f;
            status = Component.translatable("customdiscs.status.upload_complete").getString();
        } else {
            progress = 0f;
            status = Component.translatable("customdiscs.status.upload_error", message).getString();
        }
    }

    /**
     * Integer division truncates, e.g. 1536 gives "1 KB" and 5500000 gives "5 MB".
     */
    private static String formatSize(long b) {
        if (b < 1024) return b + " B";
        if (b < 1024 * 1024) return (b / 1024) + " KB";
        return (b / 1024 / 1024) + " MB";
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The timeout is checked here because render runs every frame. The seconds value is
        // multiplied by 1000L so the product is computed as long.
        if (waitingForServer) {
            long timeoutMs = Config.CLIENT.packetDownloadTimeoutSeconds.get() * 1000L;
            if (System.currentTimeMillis() - waitingSince > timeoutMs) {
                waitingForServer = false;
                progress = 0f;
                status = Component.translatable("customdiscs.status.upload_timeout").getString();
            }
        }
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, title, width / 2, 20, 0xFFFFFF);
        g.drawCenteredString(font, status, width / 2, height / 2 + 50, 0xAAAAAA);
        if (uploading || waitingForServer) {
            int barWidth = 200;
            int barHeight = 10;
            int bx = width / 2 - barWidth / 2;
            int by = height / 2 + 70;
            g.fill(bx, by, bx + barWidth, by + barHeight, 0xFF444444);
            // The green fill is 200 px scaled by progress, e.g. 0.43 fills 86 px.
            g.fill(bx, by, bx + (int) (barWidth * progress), by + barHeight, 0xFF00FF00);
        }
    }

    /**
     * Returning false keeps a single-player game, and so its integrated server, running while the
     * screen is open, so chunks are still received and answered.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
