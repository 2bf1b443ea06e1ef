/*
 * Builds the /disc command tree with upload, list and delete branches, each gated by a permission
 * level read from the server config. Upload only sends the player a packet that opens the client
 * upload screen. List, delete suggestions and delete all work on the uploads directory through the
 * same file filter. Delete also clears a matching ".partial" file and the file's uploader record.
 */
package com.almetec.customdiscs.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.almetec.customdiscs.Config;
import com.almetec.customdiscs.network.OpenUploadScreenPacket;
import com.almetec.customdiscs.server.UploadAttribution;
import com.almetec.customdiscs.util.CustomDiscFiles;
import com.almetec.customdiscs.util.ModPaths;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * {@code /disc upload|list|delete}: opens the upload screen for the player,
 * lists uploaded files, or deletes one of them.
 */
public class DiscCommand {

    /**
     * Only regular files whose names CustomDiscFiles.isPublicUpload accepts are counted, listed or
     * suggested.
     */
    private static final FileFilter UPLOADS =
            f -> f.isFile() && CustomDiscFiles.isPublicUpload(f.getName());

    /**
     * The directory is re-listed each time suggestions are requested, so they track files added or
     * removed since registration.
     */
    private static final SuggestionProvider<CommandSourceStack> FILE_SUGGESTIONS =
            (ctx, builder) -> SharedSuggestionProvider.suggest(uploadedFileNames(), builder);

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Each requires lambda calls the config value's get() whenever the requirement is tested,
        // so it is not fixed at registration.
        dispatcher.register(Commands.literal("disc")
                .then(Commands.literal("upload")
                        .requires(src -> src.hasPermission(Config.SERVER.uploadPermLevel.get()))
                        .executes(ctx -> {
                            // Throws for sources that are not players, such as the console, so the
                            // command fails there instead of sending a packet.
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            PacketDistributor.sendToPlayer(player, new OpenUploadScreenPacket());
                            return 1;
                        }))
                .then(Commands.literal("list")
                        .requires(src -> src.hasPermission(Config.SERVER.listPermLevel.get()))
                        .executes(DiscCommand::listFiles))
                .then(Commands.literal("delete")
                        .requires(src -> src.hasPermission(Config.SERVER.deletePermLevel.get()))
                        .then(Commands.argument("filename", StringArgumentType.greedyString())
                                .suggests(FILE_SUGGESTIONS)
                                .executes(ctx -> deleteFile(ctx, StringArgumentType.getString(ctx, "filename")))))
        );
    }

    /**
     * Sorted case-insensitively by name, since the order of
     * {@link File#listFiles} is unspecified.
     */
    private static File[] uploadedFiles() {
        // listFiles returns null when the directory is missing or cannot be read, and the sort and
        // callers all check for that.
        File[] files = ModPaths.UPLOADS_DIR.toFile().listFiles(UPLOADS);
        if (files != null) {
            Arrays.sort(files, Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER));
        }
        return files;
    }

    /**
     * Returns an empty list if the uploads folder cannot be listed.
     */
    private static List<String> uploadedFileNames() {
        File[] files = uploadedFiles();
        if (files == null) return List.of();
        return Arrays.stream(files).map(File::getName).toList();
    }

    private static int listFiles(CommandContext<CommandSourceStack> ctx) {
        File[] files = uploadedFiles();

        // A missing directory and an empty one give the same message and a result of 0.
        if (files == null || files.length == 0) {
            ctx.getSource().sendSuccess(() -> Component.translatable("customdiscs.command.list.empty"), false);
            return 0;
        }

        // One snapshot serves the whole listing, and files with no recorded uploader show "?".
        Map<String, String> uploaders = UploadAttribution.snapshot();
        MutableComponent msg = Component.translatable("customdiscs.command.list.header", files.length);
        for (File f : files) {
            String uploader = uploaders.getOrDefault(f.getName(), "?");
            msg.append(Component.literal("\n  " + f.getName() + " - " + formatSize(f.length()) + " - " + uploader));
        }
        ctx.getSource().sendSuccess(() -> msg, false);
        return files.length;
    }

    private static int deleteFile(CommandContext<CommandSourceStack> ctx, String rawName) {
        // The sanitized name, not the raw argument, is joined to the upload directory, reported in
        // messages and removed from attribution.
        String safeName = CustomDiscFiles.sanitize(rawName);
        File uploadDir = ModPaths.UPLOADS_DIR.toFile();
        File file = new File(uploadDir, safeName);

        // Runs before the existence check with its result ignored, so a leftover partial upload is
        // removed even when the final file is missing.
        new File(uploadDir, safeName + ".partial").delete();

        if (!file.exists()) {
            ctx.getSource().sendFailure(Component.translatable("customdiscs.error.file_not_found", safeName));
            return 0;
        }

        // The uploader record is dropped only after a successful delete. Passing true to
        // sendSuccess also broadcasts the message to other operators and the log.
        if (file.delete()) {
            UploadAttribution.remove(safeName);
            ctx.getSource().sendSuccess(() -> Component.translatable("customdiscs.success.file_deleted", safeName), true);
            return 1;
        } else {
            ctx.getSource().sendFailure(Component.translatable("customdiscs.error.delete_failed", safeName));
            return 0;
        }
    }

    /**
     * Truncates like the client's formatter, e.g. 1048575 bytes gives "1023 KB".
     */
    private static String formatSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) return (bytes / 1024) + " KB";
        return (bytes / 1024 / 1024) + " MB";
    }
}
