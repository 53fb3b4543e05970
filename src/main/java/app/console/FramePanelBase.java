/*
 * Abstract AWT panel whose subclasses attach to a Frame and later detach.
 */
package app.console;

import java.awt.Frame;
import java.awt.Panel;

public abstract class FramePanelBase extends Panel {
	public abstract void attachToFrame(Frame frame);
	public abstract void detach();
}
