/*
 * Feeds hand-made byte sequences to the rectangle decoders and reads the resulting pixels back.
 * renderer wraps the bytes in one RfbInputStream, attaches it to a fresh RfbClientProtocol as the
 * source of a 32 by 32 renderer drawing on a Canvas in a shown frame, and pixel copies one pixel
 * out of screenImage. In this byte colour format, as rawAndCopyRect shows, 0x07, 0x38 and 0xC0
 * come out red, green and blue. The tests cover raw, copy, Hextile and Tight data, truncated
 * input, an unknown Tight filter and push-back larger than the stream's buffer.
 */
package app.console;

import static org.junit.Assert.*;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.zip.Deflater;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rectangle decoders on byte input they must accept or reject. */
public class DecoderTest {

    static final int RED = 0xFF0000, GREEN = 0x00FF00, BLUE = 0x0000FF;
    static Frame frame;
    static Canvas view = new Canvas();

    @BeforeClass
    public static void show() {
        frame = new Frame();
        frame.add(view);
        frame.setSize(100, 100);
        frame.setVisible(true);
    }

    @AfterClass
    public static void hide() {
        frame.dispose();
    }

    /** A 32x32 renderer reading the given bytes. */
    static ScreenRenderer renderer(ScreenRenderer r, int... bytes) {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) data[i] = (byte) bytes[i];
        RfbClientProtocol p = new RfbClientProtocol(new ConnectionSettings(), System.out);
        // All three stream fields point at one stream, so whichever of them a decoder reads
        // consumes the same bytes in order.
        p.input = p.reader = p.bufferedInput = new RfbInputStream(new ByteArrayInputStream(data));
        r.setSource(p);
        r.setPreferredSize(new Dimension(32, 32));
        return r;
    }

    static ScreenRenderer bytes(int... data) {
        return renderer(new J14ByteColorRFBRenderer(view), data);
    }

    static int pixel(ScreenRenderer r, int x, int y) {
        BufferedImage copy = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        // Drawing the screen image shifted by (-x, -y) lands pixel (x, y) on the 1 by 1 copy; the
        // mask drops alpha.
        copy.getGraphics().drawImage(r.screenImage, -x, -y, null);
        return copy.getRGB(0, 0) & 0xFFFFFF;
    }

    @Test
    public void rawAndCopyRect() throws IOException {
        ScreenRenderer r = bytes(0x07, 0x38, 0xC0, 0xFF);
        // Four pixels are read row by row, so (0,0) is red, (1,0) green and (0,1) blue.
        r.decodeRawRect(0, 0, 2, 2, false);
        assertEquals(RED, pixel(r, 0, 0));
        assertEquals(GREEN, pixel(r, 1, 0));
        assertEquals(BLUE, pixel(r, 0, 1));
        // After the copy, (11,10) holds what (1,0) held, so the 2 by 2 block appears at offset
        // (10,10).
        r.copyRect(0, 0, 10, 10, 2, 2);
        assertEquals(GREEN, pixel(r, 11, 10));
    }

    @Test(expected = EOFException.class)
    public void truncatedRawIsRejected() throws IOException {
        // Three bytes for four pixels run out, so the decoder throws EOFException.
        bytes(0x07, 0x07, 0x07).decodeRawRect(0, 0, 2, 2, false);
    }

    /** More than the 64 KiB push-back buffer pushed back while it holds nothing is read again first. */
    @Test
    public void largePushBackIsReadAgain() throws IOException {
        RfbInputStream in = new RfbInputStream(new ByteArrayInputStream(new byte[] {7}));
        byte[] data = new byte[70000];
        data[69999] = 5;
        in.pushBack(data, 0, data.length);
        byte[] back = new byte[70001];
        // The first 70000 bytes come from the pushed-back array and the last byte from the wrapped
        // stream, so index 69999 is 5 and index 70000 is 7.
        in.readFully(back);
        assertEquals(5, back[69999]);
        assertEquals(7, back[70000]);
    }

    @Test
    public void hextileBackgroundAndSubrects() throws IOException {
        // one 16x16 tile: background green, foreground red, one 2x1 subrect at (3,4)
        ScreenRenderer r = bytes(0x02 | 0x04 | 0x08, 0x38, 0x07, 1, 0x34, 0x10);
        r.decodeHextile(0, 0, 16, 16, false);
        assertEquals(GREEN, pixel(r, 0, 0));
        assertEquals(RED, pixel(r, 3, 4));
        assertEquals(RED, pixel(r, 4, 4));
        assertEquals(GREEN, pixel(r, 5, 4));
    }

    @Test
    public void tightFillAndZlibData() throws IOException {
        byte[] pixels = new byte[16 * 16];
        // Index 17 of a 16-pixel-wide tile is pixel (1,1), set to blue; all other pixels stay 0.
        pixels[17] = (byte) 0xC0;
        Deflater deflater = new Deflater();
        deflater.setInput(pixels);
        deflater.finish();
        byte[] zipped = new byte[512];
        int n = deflater.deflate(zipped);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // 0x80 and 0x07 make a fill rectangle in red; 0x01 starts the zlib rectangle, whose length
        // follows in compact form: the low seven bits with the high bit set, then the rest, so n =
        // 20 gives 0x94, 0x00.
        data.write(new byte[] {(byte) 0x80, 0x07, 0x01, (byte) (n | 0x80), (byte) (n >> 7)});
        data.write(zipped, 0, n);
        int[] bytes = new int[data.size()];
        for (int i = 0; i < bytes.length; i++) bytes[i] = data.toByteArray()[i] & 0xFF;
        ScreenRenderer r = bytes(bytes);
        ((ByteColorRFBRenderer) r).decodeTight(16, 16, 16, 16);
        assertEquals(RED, pixel(r, 20, 20));
        ((ByteColorRFBRenderer) r).decodeTight(0, 0, 16, 16);
        assertEquals(BLUE, pixel(r, 1, 1));
        // The zero bytes of the inflated tile come out black.
        assertEquals(0, pixel(r, 0, 0));
    }

    @Test
    public void tightUnknownFilterIsRejected() {
        try {
            ((ByteColorRFBRenderer) bytes(0x40, 0x02)).decodeTight(0, 0, 4, 4);
            fail();
        } catch (IOException e) {
            assertEquals("Incorrect tight filter id: 2", e.getMessage());
        }
    }
}
