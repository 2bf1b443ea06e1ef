package com.almetec.customdiscs.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * An {@link InputStream} backed by an internal queue of byte chunks produced by another thread.
 * The producer blocks in {@link #offer(byte[])} while the queued bytes would exceed the cap; the
 * consumer blocks in {@code read} until data, end of stream, failure, or the read timeout.
 *
 * Pitfall: NEVER write to this from the same thread that will read it, or it can deadlock.
 */
public final class BlockingInputStream extends InputStream {

	/**
	 * Default read timeout (30s): if nothing arrives while the stream isn't finished/closed/failed,
	 * the read fails instead of hanging forever on a stalled producer.
	 */
	private static final long DEFAULT_READ_TIMEOUT_MS = 30_000L;

	private final long readTimeoutMs;

	private final Deque<byte[]> queue = new ArrayDeque<>();
	private final Object lock = new Object();
	private final int maxBufferedBytes;

	private byte[] current;
	private int currentPos;
	/**
	 * Counts every unread byte, including the rest of the current chunk, so it drops on read
	 * rather than on poll.
	 */
	private int bufferedBytes;
	private boolean finished;
	private boolean closed;
	private IOException failure;

	/**
	 * @param maxBufferedBytes cap on the number of queued, unread bytes.
	 */
	public BlockingInputStream(int maxBufferedBytes) {
		this(maxBufferedBytes, DEFAULT_READ_TIMEOUT_MS);
	}

	public BlockingInputStream(int maxBufferedBytes, long readTimeoutMs) {
		if (maxBufferedBytes < 1) {
			throw new IllegalArgumentException("maxBufferedBytes must be > 0");
		}
		this.maxBufferedBytes = maxBufferedBytes;
		// A zero or negative timeout falls back to the default.
		this.readTimeoutMs = readTimeoutMs > 0 ? readTimeoutMs : DEFAULT_READ_TIMEOUT_MS;
	}

	/**
	 * Blocks until room is available, then enqueues one chunk.
	 * Null or empty chunks are ignored. The chunk is silently dropped once the stream is finished,
	 * closed, or failed.
	 */
	public void offer(byte[] data) throws InterruptedException {
		if (data == null || data.length == 0) return;
		synchronized (lock) {
			while (!finished && !closed && failure == null
				&& bufferedBytes + data.length > maxBufferedBytes) {
				lock.wait();
			}
			// Rechecked after waking, since finish, close or fail may have ended the wait rather
			// than freed room.
			if (finished || closed || failure != null) return;
			queue.add(data);
			bufferedBytes += data.length;
			lock.notifyAll();
		}
	}

	/** Producer signals normal completion; the consumer sees EOF after draining the queue. */
	public void finish() {
		synchronized (lock) {
			finished = true;
			lock.notifyAll();
		}
	}

	/**
	 * Producer signals failure; the consumer's next read that needs a new chunk throws an
	 * IOException wrapping the first recorded cause.
	 */
	public void fail(IOException cause) {
		synchronized (lock) {
			if (failure == null) failure = cause;
			lock.notifyAll();
		}
	}

	@Override
	public int read() throws IOException {
		synchronized (lock) {
			if (!ensureCurrent()) return -1;
			// Masking keeps the result in 0..255 so a 0xFF byte is not mistaken for the -1
			// end-of-stream value.
			int b = current[currentPos++] & 0xFF;
			bufferedBytes--;
			// Wakes a producer blocked in offer waiting for room.
			lock.notifyAll();
			advanceIfDrained();
			return b;
		}
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (b == null) throw new NullPointerException();
		if (off < 0 || len < 0 || off + len > b.length) throw new IndexOutOfBoundsException();
		if (len == 0) return 0;
		synchronized (lock) {
			if (!ensureCurrent()) return -1;
			// Never reads past the current chunk, so a call may return fewer bytes than requested
			// even when more are queued.
			int toCopy = Math.min(len, current.length - currentPos);
			System.arraycopy(current, currentPos, b, off, toCopy);
			currentPos += toCopy;
			bufferedBytes -= toCopy;
			lock.notifyAll();
			advanceIfDrained();
			return toCopy;
		}
	}

	@Override
	public int available() {
		synchronized (lock) {
			return bufferedBytes;
		}
	}

	@Override
	public void close() {
		synchronized (lock) {
			closed = true;
			// Queued data is discarded and the count zeroed; the notify wakes a blocked producer,
			// which then drops its chunk.
			queue.clear();
			current = null;
			bufferedBytes = 0;
			lock.notifyAll();
		}
	}

	/** Ensures `current` points at unread bytes, blocking until data, EOF, failure, or timeout. Returns false on EOF. */
	private boolean ensureCurrent() throws IOException {
		while (current == null || currentPos >= current.length) {
			// A failure takes precedence even over chunks still queued, which are never delivered.
			if (failure != null) throw new IOException("BlockingInputStream failed", failure);
			if (closed) return false;
			current = queue.poll();
			currentPos = 0;
			if (current == null) {
				if (finished) return false;
				try {
					long before = System.nanoTime();
					lock.wait(readTimeoutMs);
					// Wait can return early on a notify or spuriously; only a full timeout with
					// nothing changed counts as a stall, otherwise the loop waits again.
					long waitedMs = (System.nanoTime() - before) / 1_000_000L;
					if (queue.isEmpty() && !finished && failure == null && !closed
						&& waitedMs >= readTimeoutMs) {
						throw new IOException("BlockingInputStream timed out after " + readTimeoutMs
							+ "ms with no data");
					}
				} catch (InterruptedException e) {
					// Restores the interrupt flag that catching the exception cleared.
					Thread.currentThread().interrupt();
					throw new InterruptedIOException("read interrupted");
				}
			}
		}
		return true;
	}

	private void advanceIfDrained() {
		if (current != null && currentPos >= current.length) {
			current = null;
		}
	}
}
