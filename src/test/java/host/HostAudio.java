package host;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.SystemClock;
import java.nio.ByteBuffer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The host's audio output: as a device's audio track does, it plays what is written at the track's
 * sample rate on the app's clock (the playback head moves while playing, stops on pause, starts
 * again at 0 on flush) and takes no more than its buffer holds ahead of the head. Robolectric alone
 * counts every byte written as played at once, so a player reaches the end of any sound at once.
 * Registered in robolectric.properties.
 */
@Implements(AudioTrack.class)
public class HostAudio extends ShadowAudioTrack {
    @RealObject private AudioTrack track;
    private long writtenFrames;
    private long playedFrames;
    private long playingSince = -1;

    @Implementation
    @Override
    protected void play() {
        super.play();
        if (playingSince < 0) {
            playingSince = SystemClock.uptimeMillis();
        }
    }

    @Implementation
    protected void native_pause() {
        playedFrames = head();
        playingSince = -1;
    }

    @Implementation
    @Override
    protected void flush() {
        super.flush();
        writtenFrames = 0;
        playedFrames = 0;
        if (playingSince >= 0) {
            playingSince = SystemClock.uptimeMillis();
        }
    }

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        return (int) head();
    }

    @Implementation
    @Override
    protected int native_write_byte(byte[] audioData, int offsetInBytes, int sizeInBytes, int format, boolean isBlocking) {
        return written(super.native_write_byte(audioData, offsetInBytes, room(sizeInBytes), format, isBlocking));
    }

    @Implementation
    @Override
    protected int native_write_native_bytes(Object audioData, int positionInBytes, int sizeInBytes, int format, boolean blocking) {
        return written(super.native_write_native_bytes(audioData, positionInBytes, room(sizeInBytes), format, blocking));
    }

    @Implementation
    @Override
    protected int native_write_native_bytes(ByteBuffer audioData, int positionInBytes, int sizeInBytes, int format, boolean blocking) {
        return written(super.native_write_native_bytes(audioData, positionInBytes, room(sizeInBytes), format, blocking));
    }

    private long head() {
        long frames = playedFrames;
        if (playingSince >= 0) {
            frames += (SystemClock.uptimeMillis() - playingSince) * track.getSampleRate() / 1000;
        }
        return Math.min(frames, writtenFrames);
    }

    /** The bytes of a write that fit in the buffer, in whole frames. */
    private int room(int sizeInBytes) {
        long free = Math.max(0, native_get_buffer_size_frames() - (writtenFrames - head()));
        return (int) Math.min(sizeInBytes, free * frameSize());
    }

    private int written(int bytes) {
        if (bytes > 0) {
            writtenFrames += bytes / frameSize();
        }
        return bytes;
    }

    private int frameSize() {
        int bytesPerSample;
        switch (track.getAudioFormat()) {
            case AudioFormat.ENCODING_PCM_8BIT: bytesPerSample = 1; break;
            case AudioFormat.ENCODING_PCM_FLOAT: case AudioFormat.ENCODING_PCM_32BIT: bytesPerSample = 4; break;
            case AudioFormat.ENCODING_PCM_24BIT_PACKED: bytesPerSample = 3; break;
            default: bytesPerSample = 2;
        }
        return Math.max(1, track.getChannelCount()) * bytesPerSample;
    }
}
