package app.console;

/**
 * Gives a current frame holder and the number of frames.
 */
public interface ByteCounter {

	public IndexHolder getFrame();
	public int getFrameCount();

}
