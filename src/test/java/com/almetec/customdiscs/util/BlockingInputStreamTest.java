/*
 * Checks the stream that hands a producer's chunks to a reader: chunks arrive in order until
 * finish, failing or a silent producer makes the read throw, and offer blocks while the queue is
 * at its byte cap until the reader drains it.
 */
package com.almetec.customdiscs.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class BlockingInputStreamTest {

    @Test
    void theReaderGetsEveryChunkThenEndOfStreamAfterFinish() throws Exception {
        BlockingInputStream in = new BlockingInputStream(16, 1000);
        in.offer(new byte[] { 1, 2 });
        in.offer(new byte[] { 3 });
        in.finish();
        // A chunk offered after finish is dropped, so only bytes 1, 2 and 3 are read.
        in.offer(new byte[] { 4 });
        assertArrayEquals(new byte[] { 1, 2, 3 }, in.readAllBytes());
    }

    @Test
    void aFailureOrASilentProducerFailsTheRead() throws Exception {
        BlockingInputStream failed = new BlockingInputStream(16, 1000);
        failed.fail(new IOException("cancelled"));
        // The read throws an IOException whose cause is the failure given.
        assertEquals("cancelled", assertThrows(IOException.class, failed::read).getCause().getMessage());
        // With a 100 ms wait and no producer, the read gives up with a timed-out error.
        BlockingInputStream silent = new BlockingInputStream(16, 100);
        assertTrue(assertThrows(IOException.class, silent::read).getMessage().contains("timed out"));
    }

    @Test
    void theProducerWaitsWhileTheQueueIsAtItsCap() throws Exception {
        // A cap of 4 bytes is filled by the first chunk, so the second offer must wait.
        BlockingInputStream in = new BlockingInputStream(4, 1000);
        in.offer(new byte[4]);
        Thread producer = new Thread(() -> {
            try {
                in.offer(new byte[] { 9 });
            } catch (InterruptedException ignored) {
            }
        });
        producer.start();
        producer.join(200);
        assertTrue(producer.isAlive(), "held at the cap");
        // Reading the 4 bytes frees the queue, letting the producer finish and its byte 9 follow.
        assertEquals(4, in.read(new byte[4]));
        producer.join(1000);
        assertFalse(producer.isAlive());
        assertEquals(9, in.read());
    }
}
