package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MidiPlayerTest {

    /** A format-0 standard MIDI file of one track: one note on and off, then the end of the track. */
    private static final byte[] MIDI = {
        'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
        'M', 'T', 'r', 'k', 0, 0, 0, 12, 0, (byte) 0x90, 60, 64, 96, (byte) 0x80, 60, 0, 0, (byte) 0xff, 0x2f, 0
    };

    private static void play(Context context, byte[] data) {
        try {
            MidiPlayer.playBytes(context, data, 1, 50, null);
            fail("the player's file path is a hidden format string");
        } catch (MailException11 expected) {
            // Playing stops here: the path of the cached file is built from a hidden format string.
        }
    }

    /**
     * Playing a MIDI attachment (job 4): the bytes are cached in a private file, named as MIDI when the header is a
     * standard MIDI file's, before the player opens it; releasing the player drops the file. The player then opens
     * the file by a path made from a hidden format string, which is where the job stops here.
     */
    @Test
    public void midiBytesAreCachedForThePlayerAndDroppedOnRelease() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File midiFile = context.getFileStreamPath(TextDecoder.valueOf("", 5) + TextDecoder.valueOf("", 158));
        File otherFile = context.getFileStreamPath(TextDecoder.valueOf("", 5));

        play(context, MIDI);
        assertArrayEquals(MIDI, Files.readAllBytes(midiFile.toPath()));
        assertFalse(otherFile.exists());

        byte[] notMidi = "RIFF....WAVEfmt ".getBytes("US-ASCII");
        play(context, notMidi);
        assertFalse("the earlier file is released first", midiFile.exists());
        assertArrayEquals(notMidi, Files.readAllBytes(otherFile.toPath()));

        MidiPlayer.release(context);
        assertFalse(otherFile.exists());
    }
}
