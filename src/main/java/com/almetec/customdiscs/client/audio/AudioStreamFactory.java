package com.almetec.customdiscs.client.audio;

import com.almetec.customdiscs.CustomDiscsMod;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import javazoom.spi.mpeg.sampled.convert.MpegFormatConversionProvider;
import javazoom.spi.mpeg.sampled.file.MpegAudioFileReader;
import javazoom.spi.vorbis.sampled.convert.VorbisFormatConversionProvider;
import javazoom.spi.vorbis.sampled.file.VorbisAudioFileReader;

/**
 * Factory that turns a downloaded stream into a 16-bit signed
 * little-endian PCM AudioInputStream, trying the MP3, Vorbis and
 * built-in readers and converters in turn.
 */
public final class AudioStreamFactory {

    /**
     * Maximum amount of bytes we will buffer in memory when sniffing the
     * input.
     */
    private static final int SNIFF_LIMIT = 2 * 1024 * 1024;

    private AudioStreamFactory() {
    }

    /**
     * Detect the container from contents and convert to canonical 16-bit
     * signed PCM
     * @param raw		the source bytes
     * @param sourceTag	just an identifier for the sake of error messages
     * @return			AudioInputStream in PCM_SIGNED 16-bit LE
     * @throws IOException	if reading the stream fails
     * @throws UnsupportedAudioFileException if the format is not known or cannot be converted to PCM
     */
	public static AudioInputStream openAsPcm(InputStream raw, String sourceTag)
            throws IOException, UnsupportedAudioFileException {

        BufferedInputStream bis = raw instanceof BufferedInputStream b ? b : new BufferedInputStream(raw);
        // Marking the start lets each reader that rejects the stream reset to byte 0 for the next
        // one. If a reader consumes more than 2 MiB before rejecting, the mark is no longer valid
        // and reset() throws IOException.
        bis.mark(SNIFF_LIMIT);

        AudioInputStream decoded = tryReaders(bis, sourceTag);

        AudioFormat srcFormat = decoded.getFormat();
        // Already 16-bit signed little-endian, so the stream is returned unconverted, whatever its
        // rate or channel count.
        if (isCanonicalPcm(srcFormat)) return decoded;

        // A rate or channel count the reader left unspecified (not positive) falls back to 44100
        // Hz stereo. For stereo the frame is 2 * 2 = 4 bytes, and the frame rate equals the sample
        // rate.
        float sampleRate = srcFormat.getSampleRate() > 0 ? srcFormat.getSampleRate() : 44100f;
        int channels = srcFormat.getChannels() > 0 ? srcFormat.getChannels() : 2;
        AudioFormat target = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, sampleRate, 16, channels,
        		channels * 2, sampleRate, false);

        // Converters are tried in a fixed order: MPEG, then Vorbis, then whatever AudioSystem has
        // registered. The first one that accepts the pair is used.
        MpegFormatConversionProvider mpegConv = new MpegFormatConversionProvider();
        if (mpegConv.isConversionSupported(target, srcFormat)) {
            return mpegConv.getAudioInputStream(target, decoded);
        }
        VorbisFormatConversionProvider vorbisConv = new VorbisFormatConversionProvider();
        if (vorbisConv.isConversionSupported(target, srcFormat)) {
            return vorbisConv.getAudioInputStream(target, decoded);
        }
        if (AudioSystem.isConversionSupported(target, srcFormat)) {
            return AudioSystem.getAudioInputStream(target, decoded);
        }

        throw new UnsupportedAudioFileException("Cannot convert format to PCM: " + srcFormat + " (source: " + sourceTag + ")");
    }

    /**
     * Only encoding, sample size and byte order are checked. Channels and rate pass through as
     * they are.
     */
    private static boolean isCanonicalPcm(AudioFormat f) {
        return f.getEncoding() == AudioFormat.Encoding.PCM_SIGNED && f.getSampleSizeInBits() == 16 && !f.isBigEndian();
    }

    private static AudioInputStream tryReaders(BufferedInputStream bis, String sourceTag)
            throws IOException, UnsupportedAudioFileException {
        UnsupportedAudioFileException last = null;
        // The first reader that accepts the stream wins. Only the built-in reader's failure is
        // rethrown; the earlier reader's message is only logged.
        try { return new MpegAudioFileReader().getAudioInputStream(bis); }
        catch (UnsupportedAudioFileException e) { last = e; bis.reset(); }
        try { return new VorbisAudioFileReader().getAudioInputStream(bis); }
        catch (UnsupportedAudioFileException e) { last = e; bis.reset(); }
        try { return AudioSystem.getAudioInputStream(bis); }
        catch (UnsupportedAudioFileException e) {
            CustomDiscsMod.LOGGER.error("[AudioStreamFactory] Unrecognized format: {} (previous error: {})",
                    sourceTag, last != null ? last.getMessage() : "none");
            throw e;
        }
    }
    
}
