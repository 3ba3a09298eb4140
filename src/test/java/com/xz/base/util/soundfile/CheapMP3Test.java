/*
 * Tests CheapSoundFile.create on hand-built MP3 files: frame counting, format fields, frame
 * offsets and gains, writing a range, and the handling of junk, truncated frames and non-MP3
 * input. Offsets are worked from FakeMediaProvider.writeMp3. Its 10-byte ID3 header plus a
 * 100-byte tag body put the first frame at 110, and each of its frames is 417 bytes long.
 */
package com.xz.base.util.soundfile;

import com.xz.ydls.FakeMediaProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.*;

public class CheapMP3Test {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsFramesAndWritesARange() throws Exception {
        File f = FakeMediaProvider.writeMp3(tmp.newFile("a.mp3"), 10, 100);
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            for (int i = 0; i < 10; i++) {
                // Frame i starts at 110 + 417 * i, so this writes at offset 300 inside each frame:
                // frame 0 gets 1 and frame 9 gets 10.
                raf.seek(110 + 417 * i + 300);
                raf.write(i + 1); // a payload byte that tells the frames apart
            }
            raf.seek(110 + 417 + 9);
            raf.write(0x4B); // global_gain 150 in frame 1's side information
        }
        CheapSoundFile s = CheapSoundFile.create(f.getPath(), null);
        assertTrue(s instanceof CheapMP3);
        assertEquals(10, s.getNumFrames());
        assertEquals(44100, s.getSampleRate());
        assertEquals(2, s.getChannels());
        assertEquals(128, s.getAvgBitrateKbps());
        assertEquals(1152, s.getSamplesPerFrame());
        assertEquals(110, s.getSeekableFrameOffset(0));
        assertEquals(110 + 417 * 3, s.getSeekableFrameOffset(3));
        // The offset of frame 10, one past the last, is the end of the file: 110 + 4170 = 4280.
        assertEquals(110 + 417 * 10, s.getSeekableFrameOffset(10));
        assertEquals(150, s.getFrameGains()[1]);
        // Frame 2's side information is all zeros, so its gain reads 0.
        assertEquals(0, s.getFrameGains()[2]);

        File out = tmp.newFile("cut.mp3");
        // Writes three frames starting at frame 2, so the output must equal bytes 944 to 2195 of
        // the source, with the tag left out.
        s.WriteFile(out, 2, 3);
        byte[] all = Files.readAllBytes(f.toPath());
        assertArrayEquals(Arrays.copyOfRange(all, 110 + 417 * 2, 110 + 417 * 5), Files.readAllBytes(out.toPath()));
        CheapSoundFile cut = CheapSoundFile.create(out.getPath(), null);
        assertEquals(3, cut.getNumFrames());
        // The cut has no tag, so its first frame starts at offset 0.
        assertEquals(0, cut.getSeekableFrameOffset(0));
    }

    @Test
    public void skipsJunkAndKnowsOtherVersionsAndTypes() throws Exception {
        // junk, an MPEG-2 mono frame (80 kbit/s, 22.05 kHz: 261 bytes), junk, a second one, then a cut-off one
        File f = tmp.newFile("b.MP3");
        // An MPEG-2 layer III frame is 72 * 80000 / 22050 = 261.2 bytes, rounded down to 261.
        byte[] frame = new byte[261];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xF3;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC4;
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The 0xFF at offset 2 is not completed into a header by the byte after it, so the
            // parser must pass over it and find the real frame at 4.
            out.write(new byte[]{1, 2, (byte) 0xFF, 3});
            out.write(frame);
            out.write(new byte[]{7, 7, 7});
            out.write(frame);
            out.write(frame, 0, 100);
        }
        CheapSoundFile s = CheapSoundFile.create(f.getPath(), null);
        // The trailing 100 bytes hold a header but not a whole frame, so only two frames count.
        assertEquals(2, s.getNumFrames());
        assertEquals(22050, s.getSampleRate());
        assertEquals(1, s.getChannels());
        assertEquals(80, s.getAvgBitrateKbps());
        assertEquals(576, s.getSamplesPerFrame());
        assertEquals(4, s.getSeekableFrameOffset(0));
        // The second frame follows the first frame's 261 bytes and three junk bytes: 4 + 261 + 3 =
        // 268.
        assertEquals(4 + 261 + 3, s.getSeekableFrameOffset(1));

        File text = tmp.newFile("t.mp3");
        Files.write(text.toPath(), "not an mp3".getBytes());
        // A .mp3 name with no frames still yields a parser, just with sample rate 0; a .wav name
        // yields null, and a missing file throws.
        assertEquals(0, CheapSoundFile.create(text.getPath(), null).getSampleRate());
        assertNull(CheapSoundFile.create(tmp.newFile("w.wav").getPath(), null));
        try {
            CheapSoundFile.create(new File(tmp.getRoot(), "none.mp3").getPath(), null);
            fail();
        } catch (FileNotFoundException expected) {
        }
    }
}
