package app.console;

/**
 * Gives the bytes read and the bytes written since the previous call.
 */
public interface ByteCounter {

	public IndexHolder takeBytesRead();
	public int takeBytesWritten();

}
