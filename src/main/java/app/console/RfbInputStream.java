/*
 * Wraps a server input stream with big-endian primitive readers and a modified UTF-8 string
 * reader. Each of them takes bytes from an internal push-back array first and falls back to the
 * wrapped stream. Every successful read adds to a byte counter under the object's lock, and
 * pushBack subtracts from it. takeBytesRead hands the count out and zeroes it, so a caller can
 * measure how many bytes a message used. The array starts at 64 KiB and is replaced by a larger
 * one only inside pushBack.
 */
package app.console;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;

/**
 * Big-endian reader with its own push-back buffer. Reads drain the buffer first and go to the
 * wrapped stream only once it is empty. bytesConsumed counts bytes read since the last
 * takeBytesRead, minus bytes pushed back.
 */
public class RfbInputStream
    extends FilterInputStream
	implements ByteCounter
{
    private int bytesConsumed;
    private int bufferCapacity = 0;
    /**
     * bufferPos to bufferLimit is the unread window; once they meet, reads go to the wrapped
     * stream.
     */
    private int bufferLimit = 0;
    private byte[] buffer = null;
    private int bufferPos = 0;
    public RfbInputStream( InputStream in) {
        super( in);
        bufferCapacity = 65536;
        buffer = new byte[bufferCapacity];


    }

	/**
	 * Returns -1 only from the wrapped stream at end of input. Buffered bytes are masked with 255,
	 * so 0xFF comes back as 255, not -1.
	 */
	private final int readBufferedByte()
	            throws IOException
	{
	    int available = bufferLimit - bufferPos;
	    if (available <= 0) {
            return in.read();
        }       // Empty buffer
	    return buffer[bufferPos++] & 255;
		}

	/**
	 * May return fewer than len bytes because one call never mixes buffered and stream bytes; with
	 * 3 bytes buffered, a 10-byte request yields 3.
	 */
	private final int readBuffered( byte[] buf, int off, int len)
	            throws IOException {
	    int available = bufferLimit - bufferPos;
	    if (available <= 0) {
            return in.read( buf, off, len);
        }       // Empty buffer
	    int n = Math.min(len, available);
	    System.arraycopy( buffer, bufferPos, buf, off, n);
	    bufferPos += n;
	    return n;
		}

    /**
     * Puts bytes back in front of the unread data, so they are read again next.
     */
    public void pushBack( byte[] buf, int off, int len) {
      if( len == 0 ) {
	      return;
      }

      synchronized( this ) {
		    // The counter is clamped at zero, so pushing back more than was counted leaves 0
		    // rather than a negative value.
		    if( (bytesConsumed - len) > 0 ) {
			    bytesConsumed -= len;
		    } else {
			    bytesConsumed = 0;
            }
        }

        int available = bufferLimit - bufferPos;
        // Unread bytes must move up by len to make room in front. When the array is too small for
        // both parts, it is replaced by one of exactly available + len bytes. Example: 10 unread
        // bytes at position 100 plus 4 pushed leaves the unread bytes at 4..13, the pushed ones at
        // 0..3, and the limit at 14.
        if( available > 0 || len > bufferCapacity ) {
			if( (available + len) > bufferCapacity ) {
				bufferCapacity = available + len;
				byte[] newBuffer = new byte[bufferCapacity];
				System.arraycopy( buffer, bufferPos, newBuffer, len, available);
				buffer = newBuffer;
			} else {
				System.arraycopy( buffer, bufferPos, buffer, len, available);
                            }
        }

        // With nothing unread and len within capacity, the pushed bytes simply overwrite the front
        // of the array.
        bufferPos = 0;
        bufferLimit = available + len;
	    System.arraycopy( buf, off, buffer, bufferPos, len);
	}

    public final int read( byte b[])
                throws IOException
    {
        return read( b, 0, b.length);
    }

    public final int read( byte b[], int off, int len)
                throws IOException
    {
            int count = readBuffered( b, off, len);

                    synchronized( this ) {
			    		if (count > 0) bytesConsumed += count;
                    }

        return count;
    }

    public final int read()
                throws IOException
    {
        int ch = readBufferedByte();

        synchronized( this ) {
		    if (ch >= 0) ++bytesConsumed;
        }

		return ch;
    }


	public final void readFully( byte b[])
	            throws IOException
	{
        readFullyAt( b, 0, b.length);
	}

	public final void readFullyAt( byte b[], int off, int len)
	            throws IOException
	{
	    if(len < 0) {
        throw new IndexOutOfBoundsException();
        }
	    int n = 0;
	    // Loops because readBuffered can return short counts. The count is added only once all len
	    // bytes are in, so an EOFException midway leaves the counter unchanged.
	    while(n < len) {
	        int count = readBuffered( b, off + n, len - n);
	        if(count < 0) {
            throw new EOFException();
        }
	        n += count;
				}

                    synchronized( this ) {
			            bytesConsumed += len;
                    }
	}

	public final boolean readBoolean()
	            throws IOException
	{
	    int ch = readBufferedByte();
	    if(ch < 0) {
        throw new EOFException();
        }

                    synchronized( this ) {
			            ++bytesConsumed;
                    }
	    return ch != 0;
	}

	public final byte readByte()
	            throws IOException
	{
	    int ch = readBufferedByte();
	    if(ch < 0) {
        throw new EOFException();
        }

                    synchronized( this ) {
                        ++bytesConsumed;
                    }
	    return (byte)ch;
	}

	public final int readUnsignedByte()
	            throws IOException
	{
	    int ch = readBufferedByte();
	    if(ch < 0) {
        throw new EOFException();
        }

                    synchronized( this ) {
                        ++bytesConsumed;
                    }
	    return ch;
	}

	public final short readShort()
	            throws IOException
	{
	    int ch1 = readBufferedByte();
	    int ch2 = readBufferedByte();
	    // A -1 from either read makes the OR negative, which is the end-of-input check. Bytes FF
	    // FE give -2 here and 65534 from readUnsignedShort.
	    if((ch1 | ch2) < 0) {
        throw new EOFException();
        }

                    synchronized( this ) {
			            bytesConsumed += 2;
                    }
	    return (short)((ch1 << 8) + (ch2 << 0));
	}

	public final int readUnsignedShort()
	            throws IOException
	{
	    int ch1 = readBufferedByte();
	    int ch2 = readBufferedByte();
	    if((ch1 | ch2) < 0) {
        throw new EOFException();
        }

                    synchronized( this ) {
	            	bytesConsumed += 2;
                    }
	    return (ch1 << 8) + (ch2 << 0);
	}

	public final char readChar()
	            throws IOException
	{
	    int ch1 = readBufferedByte();
	    int ch2 = readBufferedByte();
	    if((ch1 | ch2) < 0) {
        throw new EOFException();
        }

                    synchronized( this ) {
        			    bytesConsumed += 2;
                    }
	    return (char)((ch1 << 8) + (ch2 << 0));
	}

	public final int readInt()
	            throws IOException
	{
	    int ch1 = readBufferedByte();
	    int ch2 = readBufferedByte();
	    int ch3 = readBufferedByte();
	    int ch4 = readBufferedByte();
	    if((ch1 | ch2 | ch3 | ch4) < 0)	{
        throw new EOFException();
        }

                    synchronized( this ) {
			            bytesConsumed += 4;
                    }
	    return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
	}

	public final long readLong()
	            throws IOException
	{
	    long ch1 = readBufferedByte();
	    long ch2 = readBufferedByte();
	    long ch3 = readBufferedByte();
	    long ch4 = readBufferedByte();
	    // Combines four bytes big-endian into the long and counts 4; bytes 00 00 01 00 give 256.
	    if((ch1 | ch2 | ch3 | ch4) < 0) {
        throw new EOFException();
        }

                    synchronized( this ) {
			            bytesConsumed += 4;
                    }
	    return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
	}
	public final String readUTF()
	            throws IOException
	{
	    // The string is a two-byte length followed by that many bytes fetched in one readFullyAt,
	    // so the counter grows by 2 + len.
	    int len = readUnsignedShort();
	    StringBuffer buf = new StringBuffer(len);
        byte[] bb = new byte[len];
        readFullyAt(bb, 0, len);
	    for(int i = 0; i < len;) {
	        int inChar0 = bb[i] & 255;
	        // The top four bits of the lead byte pick the form: 0-7 is one byte, 12-13 two bytes,
	        // 14 three bytes. Continuation bytes must match 10xxxxxx, and lead values 8-11 and 15
	        // are rejected.
	        switch(inChar0 >> 4) {
	            case 0:
	            case 1:
	            case 2:
	            case 3:
	            case 4:
	            case 5:
	            case 6:
	            case 7:
	                ++i;
	                buf.append((char)inChar0);
	                break;

	            case 12:
	            case 13:
	                i += 2;
	                if(i > len) {
                throw new UTFDataFormatException();
                }
	                byte inChar1 = bb[i - 1];
	                if((inChar1 & 192) != 128) {
                throw new UTFDataFormatException();
                }
	                // Example: bytes C3 A9 give (3 << 6) | 0x29 = 0xE9.
	                buf.append((char)((inChar0 & 31) << 6 | inChar1 & 63));
	                break;

	            case 14:
	                i += 3;
	                if(i > len) {
                throw new UTFDataFormatException();
                }
	                inChar1 = bb[i - 2];
	                byte inChar2 = bb[i - 1];
	                if((inChar1 & 192) != 128 || (inChar2 & 192) != 128) {
                throw new UTFDataFormatException();
                }
	                buf.append((char)((inChar0 & 15) << 12 | (inChar1 & 63) << 6 | (inChar2 & 63) << 0));
	                break;

	            case 8:
	            case 9:
	            case 10:
	            case 11:
	            default:
	                throw new UTFDataFormatException();
	        }
	    }

	    return new String(buf);
		}

  /**
   * Returns the number of bytes consumed since the last call and resets the counter.
   */
  public synchronized IndexHolder takeBytesRead() {
    // Builds the result before zeroing, under the same lock the readers use for their updates, so
    // no count is lost between the two steps.
    IndexHolder count = new IndexHolder(bytesConsumed);
    bytesConsumed = 0;
    return count;
  }

  //stub
  public synchronized int takeBytesWritten() {
    return 0;
  }

  /**
   * Adds n to the counter without reading anything.
   */
  public synchronized void advanceCount(int n) {
    bytesConsumed += n;
  }



}
