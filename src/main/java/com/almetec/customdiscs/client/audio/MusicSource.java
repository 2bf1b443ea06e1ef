package com.almetec.customdiscs.client.audio;

import com.almetec.customdiscs.util.CustomDiscFiles;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Routes a {@code server://<name>} URI to an InputStream backed by
 * the {@link PacketFileDownloader}.
 * <p>
 * The returned stream is always wrapped in a {@link BufferedInputStream}
 * with a 1 MiB buffer.
 */
public final class MusicSource {

    public static final String SERVER_SCHEME = "server://";

    private static final int PREFETCH_BYTES = 1 * 1024 * 1024;

    private MusicSource() {
    }

    public static InputStream open(String rawSource) throws IOException {
        if (rawSource != null && rawSource.startsWith(SERVER_SCHEME)) {
            InputStream raw = openServerFile(rawSource.substring(SERVER_SCHEME.length()));
            // Because this is a BufferedInputStream, AudioStreamFactory marks it directly instead
            // of wrapping it again.
            return new BufferedInputStream(raw, PREFETCH_BYTES);
        }
        throw new IOException("Unsupported audio source, only server:// is allowed: " + rawSource);
    }

    private static InputStream openServerFile(String rawName) throws IOException {
        // The name is sanitized before it becomes a cache file name and a request to the server.
        String safeName = CustomDiscFiles.sanitize(rawName);
        return PacketFileDownloader.requestStream(safeName);
    }
    
}
