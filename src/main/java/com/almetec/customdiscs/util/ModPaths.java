package com.almetec.customdiscs.util;

import com.almetec.customdiscs.CustomDiscsMod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Well-known on-disk locations. Relative paths resolve against the JVM working directory.
 */
public final class ModPaths {

	/** Directory for uploaded files. */
	public static final Path UPLOADS_DIR = Path.of("customdiscs_uploads");

	/** Cache directory. */
	public static final Path CACHE_DIR = Path.of("customdiscs_cache");

	/** Properties file inside the uploads directory that records uploaders. */
	public static final Path ATTRIBUTION_STORE = UPLOADS_DIR.resolve(".uploaders.properties");

	/** File name suffix marking an unfinished file. */
	public static final String PARTIAL_SUFFIX = ".partial";

	/**
	 * Holds constants and static helpers only; never instantiated.
	 */
	private ModPaths() {
	}

	/** Creates the directory if missing; logs and returns false if it can't be created. */
	public static boolean ensureDir(Path dir) {
		// Checking first skips the create call when the directory already exists.
		if (Files.isDirectory(dir)) {
			return true;
		}
		try {
			// Also creates missing parents; fails and returns false if a non-directory already
			// occupies the path.
			Files.createDirectories(dir);
			return true;
		} catch (IOException e) {
			CustomDiscsMod.LOGGER.error("[ModPaths] Failed to create {}: {}", dir, e.getMessage());
			return false;
		}
	}
}
