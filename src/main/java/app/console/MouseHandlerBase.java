package app.console;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

public abstract class MouseHandlerBase implements ActionListener {

	/** The most recent anchor point where a button was pressed. */
	protected Point anchorPoint = new Point(0, 0);

	/** The writer to which mouse events are passed. */
	protected RfbWriter handler = null;

	/** The component this handler belongs to. */
	protected Component component;

	/**
	 * An optional handler that may consume mouse events first; null unless
	 * enabled in the configuration.
	 */
	private MouseWheelHandler wheelHandler = null;

	/** The current button state */
	private int buttonState = 0;

	/**
	 * An optional tracker that computes the button state; null unless
	 * enabled in the configuration.
	 */
	private MouseButtonMask buttonMaskTracker = null;

	/**
	 * Indicates whether or not the handler sends absolute positions.
	 * 
	 * @return boolean -- true if the handler sends absolute positions
	 */
	public abstract boolean isAbsolute();

	/** Updates the cursor. */
	public abstract void updateCursor();

	/** Returns the button mask last sent. */
	public abstract int getButtonMask();

	/**
	 * Processes a mouse event. This function is called from handleMouse()
	 * as the end of its input chain.
	 */
	protected abstract void processMouse(MouseEvent event);

	public abstract void actionPerformed(ActionEvent e);

	/** Constructor */
	public MouseHandlerBase(Component component) {
		this.component = component;
		// Both trackers are created together, and only here, so the configuration is read once per
		// handler.
		if (Config.getInstance().useExtendedMouseHandling()) {
			wheelHandler = new MouseWheelHandler();
			buttonMaskTracker = new MouseButtonMask();
		}
	}

	/**
	 * Sets the handler to which the mouse events will be sent.
	 * 
	 * @param handler
	 *            the handler
	 */
	public void setHandler(RfbWriter handler) {
		this.handler = handler;
		// The wheel handler writes to the same writer as this handler.
		if (wheelHandler != null) {
			wheelHandler.setWriter(handler);
		}
	}

	/**
	 * Resets button state - for use across connection events.
	 */
	public void resetButtons() {
		// The tracker path feeds this value back into its next update.
		this.buttonState = 0;
	}

	/**
	 * Updates the button state with the modifiers set with the current
	 * AWTEvent. Be careful with this method as it expects the following
	 * AWTEvent IDs: MOUSE_PRESSED, MOUSE_RELEASED. No other event IDs are
	 * checked, but MouseEvent.getModifiers() must return a valid bit mask.
	 * 
	 * @param evt
	 *            the AWTEvent
	 * 
	 * @return the button state to which buttonState was set.
	 */
	public int updateButtonState(AWTEvent evt) {
		MouseEvent mevt = (MouseEvent) evt;
		if (buttonMaskTracker != null) {
			buttonState = buttonMaskTracker
					.updateButtons(mevt, buttonState);
		} else {
			int newButtonState = 0;
			int modifiers = mevt.getModifiers();
			// Without the tracker only one button is reported, checked left, then right, then
			// middle. Left maps to 1, middle to 2, right to 4; left and right held together give
			// 1.
			if ((modifiers & InputEvent.BUTTON1_MASK) != 0)
				newButtonState = 1;
			else if ((modifiers & InputEvent.BUTTON3_MASK) != 0)
				newButtonState = 4;
			else if ((modifiers & InputEvent.BUTTON2_MASK) != 0)
				newButtonState = 2;
			// A press replaces the state and a release clears it completely; other event IDs leave
			// it unchanged.
			if (mevt.getID() == MouseEvent.MOUSE_PRESSED)
				buttonState = newButtonState;
			else if (mevt.getID() == MouseEvent.MOUSE_RELEASED)
				buttonState = 0;
		}
		return buttonState;
	}

	/**
	 * Offers the event to the wheelHandler first and processes it here if
	 * the wheelHandler does not consume it.
	 * 
	 * @param evt
	 *            the mouse event
	 */
	public void handleMouse(MouseEvent evt) {
		// processMouse runs only when there is no wheel handler or it returns false for the
		// event.
		if (wheelHandler == null
				|| !wheelHandler.handleMouseWheel(evt, getButtonMask()))
			processMouse(evt);
	}
}
