/*
 * Component action that asks each visited component for input focus.
 */
package app.console;

import java.awt.Component;

class FocusRequester2 extends ComponentAction {

    public void visit(Component c) {
	c.requestFocus();
    }

}
