package app.console;

/**
 * Gives a current frame holder and the number of frames.
 */
public interface FrameSource {

	public IndexHolder getFrame();
	public int getFrameCount();

}
