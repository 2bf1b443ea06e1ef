package com.almetec.customdiscs;

import static com.almetec.customdiscs.util.CustomDiscFiles.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CustomDiscFilesTest {

    @Test
    void namesAndChunksFollowTheRulesThatTheCallersCheck() {
        // traversal and separators leave a flat name, the same when sanitised again
        assertEquals("passwd", sanitize("../../etc/passwd"));
        assertEquals("a.mp3", sanitize("C:\\music\\a.mp3"));
        assertEquals("b.ogg", sanitize(sanitize("x/ b.ogg")));
        // names that could leave or hide in the folder
        for (String name : new String[] { "", ".", "..", sanitize("dir/.."), ".uploaders.properties" }) {
            assertTrue(isSuspiciousPath(name), name);
        }
        assertFalse(isSuspiciousPath("my song.mp3"));
        // the upload screen's types, in any case
        assertTrue(hasAllowedExtension("A.WAV") && hasAllowedExtension("b.Mp3") && hasAllowedExtension("c.ogg"));
        // Only the last extension counts.
        assertFalse(hasAllowedExtension("notes.txt") || hasAllowedExtension("song.mp3.exe"));
        // public uploads: music files, but no dot-files and no partials
        assertTrue(isPublicUpload("song.ogg"));
        assertFalse(isPublicUpload(".uploaders.properties") || isPublicUpload("song.ogg.1234.partial")
                || isPublicUpload("notes.txt"));
        // a chunk lies inside [0, totalSize]
        assertTrue(isValidChunk(0, 10, 10) && isValidChunk(4, 6, 10));
        assertFalse(isValidChunk(5, 6, 10) || isValidChunk(-1, 1, 10) || isValidChunk(0, -1, 10));
        // MAX_VALUE + 10 wraps to a negative int, so an end check done by int addition would
        // accept this chunk.
        assertFalse(isValidChunk(Integer.MAX_VALUE, 10, Integer.MAX_VALUE), "int overflow");
    }
}
