/*
 * Wraps an OutputStream so that writes go straight to the wrapped stream while a synchronized
 * counter tallies the bytes sent. takeBytesWritten returns that tally and resets it to zero.
 * Helpers write unsigned 16- and 32-bit values in big-endian byte order.
 */
package app.console;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * RFB output stream that counts the bytes written.
 */
public class RfbOutputStream extends DataOutputStream implements ByteCounter {
    OutputStream out;
    int bytesWritten;

    public RfbOutputStream(OutputStream out) {
        super(out);
        this.out = out;
    }

    public void write(int b) throws IOException {
        out.write(b);
        synchronized (this) { bytesWritten++; }
    }

    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        synchronized (this) { bytesWritten += len; }
    }

    /**
     * Goes through the counted three-argument write, so whole arrays are counted too.
     */
    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    // writes the low 16 bits, big-endian
    public final void writeUInt16(int v) throws IOException {
        // Example: 0x1234 is sent as 0x12 and then 0x34; bits above the low 16 are dropped.
        write((v >> 8) & 0xff);
        write(v & 0xff);
    }

    // writes the low 32 bits, big-endian
    public final void writeUInt32(long v) throws IOException {
        write((int)((v >> 24) & 0xff));
        write((int)((v >> 16) & 0xff));
        write((int)((v >> 8) & 0xff));
        write((int)(v & 0xff));
    }


  public synchronized IndexHolder takeBytesRead() {
        return new IndexHolder(0);
    }


  public synchronized int takeBytesWritten() {
        // Reading and clearing under the same lock the writers use means each byte is counted in
        // this call or the next one, and never lost.
        final int byteCount = bytesWritten;
        bytesWritten = 0;
        return byteCount;
    }

}
