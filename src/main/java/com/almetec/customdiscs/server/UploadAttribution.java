/*
 * Persists which player uploaded each file, as a properties file mapping file name to uploader
 * name. Every public call is synchronized and rereads the whole file, so each record or remove is
 * a load, a change and a full rewrite. snapshot returns an immutable copy. Read or write failures
 * are logged and treated as an empty or unsaved store rather than thrown.
 */
package com.almetec.customdiscs.server;

import com.almetec.customdiscs.CustomDiscsMod;
import com.almetec.customdiscs.util.ModPaths;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class UploadAttribution {

    private static final File STORE = ModPaths.ATTRIBUTION_STORE.toFile();

    private UploadAttribution() {}

    public static synchronized void record(String fileName, String uploader) {
        Properties props = load();
        props.setProperty(fileName, uploader);
        save(props);
    }

    public static synchronized void remove(String fileName) {
        Properties props = load();
        // Skips the rewrite when the name was not present.
        if (props.remove(fileName) != null) save(props);
    }

    public static synchronized Map<String, String> snapshot() {
        Properties props = load();
        Map<String, String> out = new HashMap<>(props.size());
        for (String key : props.stringPropertyNames()) {
            out.put(key, props.getProperty(key));
        }
        return Map.copyOf(out);
    }

    private static Properties load() {
        Properties props = new Properties();
        // A missing store yields empty properties, and the first save creates the file.
        if (!STORE.isFile()) return props;
        try (Reader r = Files.newBufferedReader(STORE.toPath(), StandardCharsets.UTF_8)) {
            props.load(r);
        } catch (IOException e) {
            CustomDiscsMod.LOGGER.warn("[UploadAttribution] Could not read {}: {}",
                    STORE.getName(), e.getMessage());
        }
        return props;
    }

    private static void save(Properties props) {
        try (Writer w = Files.newBufferedWriter(STORE.toPath(), StandardCharsets.UTF_8)) {
            props.store(w, "Custom Discs file uploader attribution");
        } catch (IOException e) {
            CustomDiscsMod.LOGGER.warn("[UploadAttribution] Could not write {}: {}",
                    STORE.getName(), e.getMessage());
        }
    }
}
