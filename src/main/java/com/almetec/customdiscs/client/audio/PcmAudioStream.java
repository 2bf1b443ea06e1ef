/*
 * Presents a 16-bit signed little-endian PCM stream to the game's sound engine as mono audio at
 * the same sample rate. Each read turns a byte request into a whole number of source frames, reads
 * them fully or up to the end of the stream, and downmixes them. Once the stream is closed, reads
 * return empty buffers.
 */
package com.almetec.customdiscs.client.audio;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

import net.minecraft.client.sounds.AudioStream;

public final class PcmAudioStream implements AudioStream {

    private final AudioInputStream pcm;
    private final AudioFormat outputFormat;
    private final int srcChannels;
    private final int srcFrameSize;

    private boolean closed;

    public PcmAudioStream(AudioInputStream pcm) {
        this.pcm = pcm;
        AudioFormat in = pcm.getFormat();
        // Input other than 16-bit signed little-endian PCM is rejected, because read() decodes
        // every sample as a two-byte little-endian value.
        if (in.getSampleSizeInBits() != 16
                || in.isBigEndian()
                || in.getEncoding() != AudioFormat.Encoding.PCM_SIGNED) {
            throw new IllegalArgumentException("Expected 16-bit signed LE PCM, got " + in);
        }
        this.srcChannels = in.getChannels();
        this.srcFrameSize = srcChannels * 2;
        // Output is always mono at the source sample rate; multi-channel
        // input is downmixed in read().
        this.outputFormat = new AudioFormat(
                AudioFormat.Encoding.PCM_SIGNED,
                in.getSampleRate(),
                16,
                1,
                2,
                in.getSampleRate(),
                false);
    }

    @Override
    public AudioFormat getFormat() {
        return outputFormat;
    }

    @Override
    public ByteBuffer read(int requestedBytes) throws IOException {
        if (closed) {
            return emptyBuffer();
        }

        // Rounds down to whole mono frames: a request of 4097 becomes 4096 bytes, which is 2048
        // output frames and needs 8192 source bytes from stereo input.
        int outBytes = requestedBytes - (requestedBytes & 1);
        if (outBytes <= 0) {
            return emptyBuffer();
        }
        int outFrames = outBytes / 2;
        int srcBytes = outFrames * srcFrameSize;

        byte[] srcBuf = new byte[srcBytes];
        int totalRead = 0;
        // Keeps reading until the request is filled or the stream ends, since a single read may
        // return fewer bytes.
        while (totalRead < srcBytes) {
            int n = pcm.read(srcBuf, totalRead, srcBytes - totalRead);
            if (n == -1) {
                break;
            }
            totalRead += n;
        }

        // A trailing partial frame is dropped; if not even one whole frame was read, an empty
        // buffer is returned.
        int srcFrames = totalRead / srcFrameSize;
        if (srcFrames == 0) {
            return emptyBuffer();
        }
        int actualOutBytes = srcFrames * 2;

        ByteBuffer out = ByteBuffer.allocateDirect(actualOutBytes).order(ByteOrder.LITTLE_ENDIAN);
        if (srcChannels == 1) {
            out.put(srcBuf, 0, actualOutBytes);
        } else {
            // average the first two channels of each frame
            for (int i = 0; i < srcFrames; i++) {
                int p = i * srcFrameSize;
                // The low byte is masked, the high byte is sign-extended by the shift, and the
                // short cast keeps the signed 16-bit value.
                int left = (short) ((srcBuf[p] & 0xff) | (srcBuf[p + 1] << 8));
                int right = (short) ((srcBuf[p + 2] & 0xff) | (srcBuf[p + 3] << 8));
                // The arithmetic shift averages and rounds toward negative infinity, so 1000 and
                // -3001 give -1001. Any channels beyond the second are ignored.
                int mono = (left + right) >> 1;
                out.put((byte) (mono & 0xff));
                out.put((byte) ((mono >> 8) & 0xff));
            }
        }
        out.flip();
        return out;
    }

    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }
        // The flag is set before closing the source, so repeat calls return at once.
        closed = true;
        pcm.close();
    }

    private static ByteBuffer emptyBuffer() {
        return ByteBuffer.allocate(0).order(ByteOrder.LITTLE_ENDIAN);
    }
    
}
