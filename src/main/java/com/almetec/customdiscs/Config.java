/*
 * Defines the mod's two NeoForge config specs, one for server settings and one for per-player
 * client settings, and exposes each as a spec plus a holder of typed value handles. Each static
 * block passes a constructor reference to Builder.configure. That constructor defines every entry
 * on the builder, and configure returns the populated holder paired with the finished spec.
 * CustomDiscsMod registers SERVER_SPEC as a SERVER config and CLIENT_SPEC as a CLIENT config.
 * Other code reads the current values through get() on the handles. effectiveBroadcastRadius
 * combines two server values into the radius used for playback packets.
 */
package com.almetec.customdiscs;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Mod configuration split into two specs:
 * <ul>
 *   <li>{@link Server} — server-side settings, synced to clients.</li>
 *   <li>{@link Client} — per-player client settings.</li>
 * </ul>
 */
public class Config {

    // ---- Server config spec -------------------------------------------------
    public static final ModConfigSpec SERVER_SPEC;
    public static final Server SERVER;

    static {
        // configure runs Server's constructor against a fresh builder and returns the filled
        // Server on the left and the spec built from those same definitions on the right. Both
        // fields must come from one pair, or the handles would not belong to the registered spec.
        Pair<Server, ModConfigSpec> serverPair =
                new ModConfigSpec.Builder().configure(Server::new);
        SERVER_SPEC = serverPair.getRight();
        SERVER = serverPair.getLeft();
    }

    // ---- Client config spec -------------------------------------------------
    public static final ModConfigSpec CLIENT_SPEC;
    public static final Client CLIENT;

    static {
        Pair<Client, ModConfigSpec> clientPair =
                new ModConfigSpec.Builder().configure(Client::new);
        CLIENT_SPEC = clientPair.getRight();
        CLIENT = clientPair.getLeft();
    }

    // ------------------------------------------------------------------------
    // Server config
    // ------------------------------------------------------------------------
    public static class Server {

        /**
         * Each field is a handle into SERVER_SPEC rather than a plain value, so callers go through
         * get() and always see the currently loaded setting.
         */
        public final ModConfigSpec.IntValue maxUploadBytes;
        public final ModConfigSpec.IntValue maxTotalStorageMb;
        public final ModConfigSpec.IntValue chunkSendDelayMs;
        public final ModConfigSpec.DoubleValue maxAudibleDistance;
        public final ModConfigSpec.DoubleValue broadcastRadius;
        public final ModConfigSpec.IntValue uploadPermLevel;
        public final ModConfigSpec.IntValue listPermLevel;
        public final ModConfigSpec.IntValue deletePermLevel;
        public final ModConfigSpec.IntValue uploadCooldownSeconds;
        public final ModConfigSpec.IntValue perPlayerFileLimit;

        /**
         * Entries are grouped into the sections "network", "audio" and "privacy". Each push is
         * matched by a pop before the next push, because a missing pop would nest the following
         * section inside the previous one.
         */
        public Server(ModConfigSpec.Builder builder) {
            // --- Network / Storage ---
            builder.comment("Server-side settings for Custom Discs. Synced to all clients in the world.")
                   .push("network");
            // The default 100 * 1024 * 1024 works out to 104857600 bytes. The lower bound 1024 *
            // 1024 is 1048576 bytes, so an upload limit below 1 MiB is rejected by the range
            // check.
            maxUploadBytes = builder
                    .comment("Maximum size of a single upload in bytes. Default: 100 MB.")
                    .defineInRange("maxUploadBytes", 100 * 1024 * 1024, 1024 * 1024, Integer.MAX_VALUE);
            // Allowed values run from 0 to 1048576 MB. The 0 at the bottom of the range doubles as
            // the unlimited setting described in the entry's comment.
            maxTotalStorageMb = builder
                    .comment("Maximum combined size of the server's upload folder in MB.",
                             "A new upload that would push the folder past this limit is rejected.",
                             "0 = unlimited.")
                    .defineInRange("maxTotalStorageMb", 5120, 0, 1048576);
            // Clamped to 0..500 ms. At the default of 10, a track sent as 100 chunks spends about
            // 1 second in pauses alone.
            chunkSendDelayMs = builder
                    .comment("Pause in milliseconds between audio chunks when streaming a track to a client.",
                             "Lower = faster downloads but more bandwidth load. Higher = gentler on slow links.",
                             "0 = no pacing (saturate the connection).")
                    .defineInRange("chunkSendDelayMs", 10, 0, 500);
            builder.pop();

            // --- Audio / proximity ---
            builder.push("audio");
            maxAudibleDistance = builder
                    .comment("Distance (in blocks) at which a playing disc fades to silence.",
                             "This is the configurable audible range of jukeboxes. Works alongside",
                             "Sound Physics Remastered (the disc plays as a normal positional record,",
                             "so SPR applies its reverb/occlusion on top). Minimum 16 because the sound",
                             "engine cannot fade a linear sound in under 16 blocks.")
                    .defineInRange("maxAudibleDistance", 64.0, 16.0, 256.0);
            // Nothing here forces this value to be at least maxAudibleDistance. For example, 32 is
            // a legal value even when the audible distance is 64, and effectiveBroadcastRadius
            // resolves that case.
            broadcastRadius = builder
                    .comment("Radius (blocks) within which the server sends playback packets to a player.",
                             "Automatically treated as at least maxAudibleDistance so audio is never cut",
                             "before it fades out; raise it above that only to add a head-start margin for",
                             "fast-moving players.")
                    .defineInRange("broadcastRadius", 80.0, 16.0, 320.0);
            builder.pop();

            // --- Privacy / rate limit ---
            builder.push("privacy");
            // All three permission entries share the range 0..4, matching vanilla permission
            // levels. Listing and deleting default to 2, while uploading defaults to 0.
            uploadPermLevel = builder
                    .comment("Minimum vanilla permission level (0-4) required to use /disc upload.",
                             "0 = all players, 2 = operators, 4 = server console only.")
                    .defineInRange("uploadPermLevel", 0, 0, 4);
            listPermLevel = builder
                    .comment("Minimum permission level required to use /disc list.")
                    .defineInRange("listPermLevel", 2, 0, 4);
            deletePermLevel = builder
                    .comment("Minimum permission level required to use /disc delete.")
                    .defineInRange("deletePermLevel", 2, 0, 4);
            uploadCooldownSeconds = builder
                    .comment("Cooldown in seconds between successful uploads, per player.",
                             "0 = no cooldown.")
                    .defineInRange("uploadCooldownSeconds", 30, 0, 3600);
            // Capped at 1000 tracks per player. The default of 0 means no per-player limit.
            perPlayerFileLimit = builder
                    .comment("Maximum number of uploaded tracks a single player may own on the server.",
                             "Counted from the upload-attribution sidecar. 0 = unlimited.")
                    .defineInRange("perPlayerFileLimit", 0, 0, 1000);
            builder.pop();
        }
    }

    // ------------------------------------------------------------------------
    // Client config — local to the player's machine
    // ------------------------------------------------------------------------
    public static class Client {

        public final ModConfigSpec.BooleanValue enableMusicDownload;
        public final ModConfigSpec.IntValue maxCacheSizeMb;
        public final ModConfigSpec.IntValue packetDownloadTimeoutSeconds;

        /**
         * Builds the client spec in the same way, with "privacy" and "network" sections, each
         * pushed and then popped in turn.
         */
        public Client(ModConfigSpec.Builder builder) {
            // --- Privacy: download/play toggle and cache control ---
            builder.comment("Per-player client settings for Custom Discs.")
                   .push("privacy");
            // define with a boolean default produces a BooleanValue with no range, so only true or
            // false is accepted.
            enableMusicDownload = builder
                    .comment("If false, this client will not download or play music from jukeboxes.",
                             "Useful for players who do not want to receive audio from the server.")
                    .define("enableMusicDownload", true);
            maxCacheSizeMb = builder
                    .comment("Maximum size of the local music cache in MB. Oldest files are deleted first.",
                             "0 = disabled (no caching, every play downloads).")
                    .defineInRange("maxCacheSizeMb", 500, 0, 10240);
            builder.pop();

            // --- Network ---
            builder.push("network");
            // The lower bound of 5 seconds stops a player from configuring a timeout too short for
            // any download to finish.
            packetDownloadTimeoutSeconds = builder
                    .comment("How long the client waits for a track download from the server before giving up.")
                    .defineInRange("packetDownloadTimeoutSeconds", 30, 5, 300);
            builder.pop();
        }
    }

    // ------------------------------------------------------------------------
    // Convenience helper — effective broadcast radius guaranteeing no audio cut
    // ------------------------------------------------------------------------
    /** The radius actually used for playback packets: never smaller than maxAudibleDistance. */
    public static double effectiveBroadcastRadius() {
        // With the defaults (80 and 64) this returns 80. If broadcastRadius is set to 32 while
        // maxAudibleDistance stays 64, it returns 64, so packets still reach every player who can
        // hear the disc.
        return Math.max(SERVER.broadcastRadius.get(), SERVER.maxAudibleDistance.get());
    }
}
