/*
 * Builds small ID3v2 tagged files in a temporary folder and checks that MusicTrackInfo reads text
 * frames in several encodings, the cover picture and version 4's syncsafe frame sizes. It also
 * checks that a file without a tag gives null.
 */
package com.tencent.mtt.filereader.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class MusicTrackInfoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A frame is a four-letter id, a four-byte size, two zero flag bytes and the body; syncsafe
     * sizes carry seven bits per byte as version 4 frames use, while the plain size is a
     * big-endian int as in version 3.
     */
    private static byte[] frame(String id, byte[] body, boolean syncsafe) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(id.getBytes(), 0, 4);
        int n = body.length;
        if (syncsafe) {
            out.write(new byte[]{(byte) (n >> 21 & 0x7f), (byte) (n >> 14 & 0x7f), (byte) (n >> 7 & 0x7f), (byte) (n & 0x7f)}, 0, 4);
        } else {
            out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n}, 0, 4);
        }
        out.write(new byte[2], 0, 2);
        out.write(body, 0, n);
        return out.toByteArray();
    }

    private File mp3(int version, byte[]... frames) throws Exception {
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        for (byte[] f : frames) {
            tag.write(f, 0, f.length);
        }
        tag.write(new byte[16], 0, 16); // padding
        int n = tag.size();
        File file = tmp.newFile();
        FileOutputStream out = new FileOutputStream(file);
        // The tag header is ID3, the version, revision 0, flags 0 and the syncsafe size of the
        // frames plus padding, which leaves out these ten header bytes.
        out.write(new byte[]{'I', 'D', '3', (byte) version, 0, 0, (byte) (n >> 21 & 0x7f), (byte) (n >> 14 & 0x7f), (byte) (n >> 7 & 0x7f), (byte) (n & 0x7f)});
        out.write(tag.toByteArray());
        out.write(new byte[]{(byte) 0xff, (byte) 0xfb, 0x10, 0}); // audio follows
        out.close();
        return file;
    }

    @Test
    public void readsTextFramesInEachEncodingAndTheCover() throws Exception {
        byte[] cover = {1, 2, 3, 4, 5};
        ByteArrayOutputStream apic = new ByteArrayOutputStream();
        // The APIC body is text encoding 0, the null-terminated MIME type, picture type 3, the
        // null-terminated description, then the image bytes.
        apic.write(0);
        apic.write("image/png\0".getBytes(), 0, 10);
        apic.write(3);
        apic.write("cover\0".getBytes(), 0, 6);
        apic.write(cover, 0, cover.length);
        // The first body byte is the text encoding: 3 for UTF-8, and 1 for UTF-16 with the byte
        // order mark that Java's UTF-16 encoder writes; the trailing null after Ann is expected to
        // be stripped.
        File file = mp3(3,
                frame("TIT2", cat(new byte[]{3}, "夜曲".getBytes("UTF-8")), false),
                frame("TPE1", cat(new byte[]{1}, "Ann\0".getBytes("UTF-16")), false),
                frame("TALB", cat(new byte[]{0}, "专辑".getBytes("GBK")), false),
                frame("APIC", apic.toByteArray(), false));

        MusicTrackInfo info = new MusicTrackInfo(file.getPath());
        info.parse();
        assertEquals("夜曲", info.getTextFrame("TIT2", "UTF-8"));
        assertEquals("Ann", info.getTextFrame("TPE1", "UTF-8"));
        // Encoding 0 is read with the caller's charset.
        assertEquals("专辑", info.getTextFrame("TALB", "GBK"));
        assertArrayEquals(cover, info.getImageData());
    }

    @Test
    public void readsSyncsafeFrameSizesOfVersion4AndGivesNullWithoutATag() throws Exception {
        byte[] longTitle = new byte[200];
        java.util.Arrays.fill(longTitle, (byte) 'a');
        longTitle[0] = 3;
        // The title body is the encoding byte 3 plus 199 letters, so its size 200 is written
        // 0,0,1,72; read as plain big-endian, those bytes would give 328.
        File file = mp3(4, frame("TIT2", longTitle, true), frame("TPE1", cat(new byte[]{3}, "B".getBytes()), true));
        MusicTrackInfo info = new MusicTrackInfo(file.getPath());
        info.parse();
        assertEquals(199, info.getTextFrame("TIT2", "UTF-8").length());
        assertEquals("B", info.getTextFrame("TPE1", "UTF-8"));

        // An empty file has no ID3 header, so both getters are expected to give null.
        File plain = tmp.newFile();
        new FileOutputStream(plain).close();
        MusicTrackInfo none = new MusicTrackInfo(plain.getPath());
        none.parse();
        assertNull(none.getTextFrame("TIT2", "UTF-8"));
        assertNull(none.getImageData());
    }

    private static byte[] cat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
