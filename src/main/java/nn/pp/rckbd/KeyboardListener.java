package nn.pp.rckbd;

import java.util.EventListener;

/**
 * Receives the key codes sent by a KeyEventHandler.
 */
public interface KeyboardListener extends EventListener {

	/**
	 * Called for each key press (code | KeyboardEvent.KEY_PRESSED) and release (code).
	 */
	void fired(KeyboardEvent evt);
}
