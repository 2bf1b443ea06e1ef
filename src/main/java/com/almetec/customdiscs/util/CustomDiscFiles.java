package com.almetec.customdiscs.util;

import java.util.Locale;

/**
 * Rules for the names of uploaded files, shared by the server's packet
 * handlers, the client's downloader and the {@code /disc} command.
 */
public final class CustomDiscFiles {

	/** The types that the upload screen offers. */
	private static final String[] ALLOWED_EXTENSIONS = { ".wav", ".mp3", ".ogg" };

	private CustomDiscFiles() {
	}

	/**
	 * Turns a name from a client or a user into a flat file name: only its
	 * last path segment, with control characters replaced. Idempotent, since
	 * a name is sanitised on the client and again on the server.
	 */
	public static String sanitize(String rawName) {
		if (rawName == null) return "";
		String name = rawName.replace('\\', '/');
		name = name.substring(name.lastIndexOf('/') + 1);
		return name.replaceAll("\\p{Cntrl}", "_").trim();
	}

	/** True for a name that could still leave or hide in the folder: empty, {@code .}, {@code ..} or a dot-file. */
	public static boolean isSuspiciousPath(String name) {
		return name == null || name.isEmpty() || name.startsWith(".")
				|| name.indexOf('/') >= 0 || name.indexOf('\\') >= 0;
	}

	public static boolean hasAllowedExtension(String name) {
		String lower = name.toLowerCase(Locale.ROOT);
		for (String ext : ALLOWED_EXTENSIONS) {
			if (lower.endsWith(ext)) return true;
		}
		return false;
	}

	/** An uploaded music file: neither a dot-file (such as the uploader store) nor an unfinished upload. */
	public static boolean isPublicUpload(String name) {
		return !name.startsWith(".") && !name.endsWith(ModPaths.PARTIAL_SUFFIX) && hasAllowedExtension(name);
	}

	/** True when {@code [offset, offset + length)} lies inside {@code [0, totalSize]}, without int overflow. */
	public static boolean isValidChunk(int offset, int length, int totalSize) {
		return offset >= 0 && length >= 0 && (long) offset + length <= totalSize;
	}
}
