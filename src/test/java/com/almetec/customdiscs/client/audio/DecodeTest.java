/*
 * Decodes each test file, wav, mp3 and ogg in mono and stereo, through the stream factory and
 * checks that every one becomes 16-bit mono at 16000 Hz and about one second long.
 */
package com.almetec.customdiscs.client.audio;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class DecodeTest {

    @ParameterizedTest
    @ValueSource(strings = { "mono.wav", "mono.mp3", "stereo.mp3", "mono.ogg", "stereo.ogg", "stereo.wav" })
    void eachFormatBecomesMono16BitPcmOfTheSameLength(String file) throws Exception {
        try (PcmAudioStream stream = new PcmAudioStream(AudioStreamFactory.openAsPcm(
                DecodeTest.class.getResourceAsStream("/audio/" + file), file))) {
            AudioFormat format = stream.getFormat();
            assertEquals(1, format.getChannels());
            assertEquals(16, format.getSampleSizeInBits());
            assertEquals(16000f, format.getSampleRate());
            long frames = 0;
            // Reads in 1600-byte blocks until an empty buffer; each 16-bit mono frame is 2 bytes.
            for (ByteBuffer b = stream.read(1600); b.hasRemaining(); b = stream.read(1600)) {
                frames += b.remaining() / 2;
            }
            // 16000 frames is one second at 16 kHz, and 2000 frames of slack allow for decoder
            // padding.
            assertEquals(16000, frames, 2000, "1 s at 16 kHz");
        }
    }
}
